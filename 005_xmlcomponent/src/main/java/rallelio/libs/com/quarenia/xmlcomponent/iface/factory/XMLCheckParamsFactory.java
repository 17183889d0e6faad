package rallelio.libs.com.quarenia.xmlcomponent.iface.factory;

import rallelio.libs.com.quarenia.xmlcomponent.iface.XMLCheckParamsIface;
import rallelio.libs.com.quarenia.xmlcomponent.util.XMLUtilProperties;

/**
 * Crea el XMLCheckParamsIface nombrado en el fichero de propiedades (por defecto
 * XMLEmptyCheckParamsImpl) mediante su constructor publico sin argumentos.
 */
public class XMLCheckParamsFactory {

    public static XMLCheckParamsIface createCheckParamsImpl() throws Exception {
        String className = XMLUtilProperties.getPropertyAsString(XMLUtilProperties.getXMLComponentProperties(),
                XMLUtilProperties.CHECKPARAMS_IMPL_PROPERTY, XMLUtilProperties.DEFAULT_CHECKPARAMS_IMPL);
        return (XMLCheckParamsIface) Class.forName(className).getConstructor().newInstance();
    }
}
