package rallelio.libs.com.quarenia.xmlcomponent.util;

import java.io.InputStream;
import java.util.Properties;

import rallelio.libs.com.quarenia.commoncomponent.util.CommonUtilProperties;
import rallelio.libs.com.quarenia.commoncomponent.util.Constants;
import rallelio.libs.com.quarenia.commoncomponent.util.UtilLogs;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.xmlcomponent.XMLComponent;

/**
 * Componente de utilidades de manejo de properties comunes a los diferentes componentes xml
 */

public class XMLUtilProperties extends CommonUtilProperties {

	private static Log log = UtilLogs.getLog(XMLUtilProperties.class);

	/**
	 *  Propiedades del componente, cargadas desde el fichero de propiedades
	 */
	public static Properties propiedadesXMLComponent=null;

	/**
	 *  Constante que representa la implementacion por defecto que se utiliza
	 *  para validar los parametros que se le pasan a los distintos componentes
	 */
	public static final String DEFAULT_CHECKPARAMS_IMPL = "rallelio.libs.com.quarenia.xmlcomponent.impl.XMLEmptyCheckParamsImpl";

	/**
	 * Nombre de la propiedad para obtener la clase que
	 * implementa el control de parametros
	 */
	public static final String CHECKPARAMS_IMPL_PROPERTY = "rallelio.libs.com.quarenia.xmlcomponent.CheckParams.class";

	/**
	 * Inicio de la cadena comun a todas las propiedades de los resolvers xml
	 */
	public static final String RESOLVER_IMPL_PROPERTY = "rallelio.libs.com.quarenia.xmlcomponent.xmlresolver.";

	/**
	 *  Nombre de la propiedad para saber si se validan las fechas en firmas XMLDSig
	 */
	public static final String SS_VALIDATE_XMLDSIG_DATE = "rallelio.libs.com.quarenia.xmlcomponent.xml.validateDate";

    /**
     * Nombre de la propiedad para saber si se validan las fechas en firmas XAdES
     */
    public static final String SS_VALIDATE_XADES_DATE = "rallelio.libs.com.quarenia.xmlcomponent.xades.validateDate";

    /**
     * Constante para indicar el nombre de la propiedad para obtener el canonicalizer utilizado al generar un componente
     * Firma
     */
    public static final String SS_CANONICALIZER = "rallelio.libs.com.quarenia.xmlcomponent.canonicalizer";

	/**
	 * Constante que indica si hay que resolver entidades explicitas
	 */
	public static final String PROPERTY_EAL_RESOLVE_ENTITIES = "rallelio.libs.com.quarenia.xmlcomponent.eal.entities.resolveEntities";

	/**
	 * Propiedad que indica la clase de acceso a datos para XMLDSig
	 */
	public static final String XMLDSIG_DAL_PROPERTY = "rallelio.libs.com.quarenia.xmlcomponent.xmldsig.xmldsigdal.class";

	/**
	 * Propiedad que indica la clase de acceso a datos para las transformaciones
	 */
	public static final String TRANSFORM_DAL_PROPERTY = "rallelio.libs.com.quarenia.xmlcomponent.xmldsig.class";

	/**
	 * Propiedad que indica la clase que implementa la utilidades de firma de XML
	 * (implementacion particular XML_T)
	 */
	public static final String XMLDSIG_T_PROPERTY = "rallelio.libs.com.quarenia.xmlcomponent.xmldsig.XMLDSig_T";

	/**
	 *  Propiedad que indica la clase que implementa la firma XAdES EPES
	 */
	public static final String XADES_EPES_PROPERTY = "rallelio.libs.com.quarenia.xmlcomponent.xades.XAdES_EPES";

	/**
	 *  Propiedad que indica la clase que implementa la firma XAdES C
	 */
	public static final String XADES_C_PROPERTY = "rallelio.libs.com.quarenia.xmlcomponent.xades.XAdES_C";

	/**
	 *  Propiedad que indica la clase que implementa la firma XAdES T
	 */
	public static final String XADES_T_PROPERTY = "rallelio.libs.com.quarenia.xmlcomponent.xades.XAdES_T";

	/**
	 *  Propiedad que indica la clase que implementa la firma XAdES X
	 */
	public static final String XADES_X_PROPERTY = "rallelio.libs.com.quarenia.xmlcomponent.xades.XADES_X";

	/**
	 *  Propiedad que indica la clase que implementa la firma XAdES XL
	 */
	public static final String XADES_XL_PROPERTY = "rallelio.libs.com.quarenia.xmlcomponent.xades.XAdES_XL";

	/**
	 *  Propiedad que indica la clase que implementa la firma XAdES A
	 */
	public static final String XADES_A_PROPERTY = "rallelio.libs.com.quarenia.xmlcomponent.xades.XAdES_A";

	/**
	 * Metodo que inicializa las propiedades del componente analizando el fichero de propiedades
	 * @return Properties con las propiedades
	 */
	public static Properties getXMLComponentProperties(){
		try {
			// Loaded once and cached in the public static field; assigning null to that field
			// forces a reload on the next call.
			if(propiedadesXMLComponent == null){
				try (InputStream propertyStream =
					XMLUtilProperties.class.getResourceAsStream( XMLComponent.getPropertyFile() )) {
					// Assigned before load, so a failed or partial load leaves this object cached and
					// later calls never retry. If the resource is missing, load receives a null stream
					// and throws, and that exception is caught below. The stream is closed either way.
					propiedadesXMLComponent= new Properties();
					propiedadesXMLComponent.load(propertyStream);
				}
			}
		} catch (Exception e) {
			// Failures are only logged; the caller gets null if the field was never assigned,
			// otherwise whatever was cached.
			log.writeTrace(10, "No se ha podido leer el fichero de propiedades del componente");
		}
		return propiedadesXMLComponent;
	}

	/**
	 * Obtiene la propiedad para obtener el canonicalizador que se utiliza
	 * en el componente de firma
	 * @return Constante correspondiente al canonicalizador
	 */
    public static String getCanonicalizerProperty(){
        // Stays null only if the lookup throws. The W3C exclusive canonicalization with-comments
        // URI is passed as the default value.
        String ret = null;
        try {
            ret = getPropertyAsString(XMLUtilProperties.getXMLComponentProperties(),SS_CANONICALIZER, "http://www.w3.org/2001/10/xml-exc-c14n#WithComments");
        } catch (Exception e){
            log.writeTrace(10, "Error al recuperar la propiedad: " + SS_CANONICALIZER);
        }
        return ret;
    }

    /**
     * Obtiene si se debe realizar la validacion de fechas de las operaciones de firma. Se obtiene por parametro dependiendo del tipo de firma
     * @param type, tipo de la firma
     * @return boolean, indicador de si se realiza la validacion de fechas
     */
    public static boolean validateDateEnabled(long type){
        // False unless the flag reads true; any exception while reading also leaves it false.
        boolean ret = false;
        try {
            // el tipo 2 corresponde a firmas XMLDSig
            if (type == Constants.XMLDSIG_FORMAT){
                if (XMLUtilProperties.getPropertyAsBoolean(XMLUtilProperties.getXMLComponentProperties(), XMLUtilProperties.SS_VALIDATE_XMLDSIG_DATE))
                        ret = true;
            }else{
                if (XMLUtilProperties.getPropertyAsBoolean(XMLUtilProperties.getXMLComponentProperties(), XMLUtilProperties.SS_VALIDATE_XADES_DATE))
                        ret = true;
            }
        } catch (Exception e){
            // Both property names are logged because the exception does not tell which lookup was
            // running.
            log.writeTrace(10, "Error al recuperar la propiedad: " + XMLUtilProperties.SS_VALIDATE_XMLDSIG_DATE + " o " +
                    XMLUtilProperties.SS_VALIDATE_XADES_DATE);
        }
        return ret;
    }
}
