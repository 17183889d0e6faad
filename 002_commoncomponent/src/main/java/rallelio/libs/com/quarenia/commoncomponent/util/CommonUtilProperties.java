package rallelio.libs.com.quarenia.commoncomponent.util;

import java.util.Properties;

/**
 * Definiciones de las claves de las propiedades para las librerias de comun
 */
public abstract class CommonUtilProperties {
	/**
	 * @category PROPERTY_CLASS Una instancia que implemente la interface CertSearchEngineDAO
	 */
	public static final String CERT_IMPL_PROPERTY="rallelio.libs.com.quarenia.commoncomponent.CertSearchEngineDAO.class";
	/**
	 * @category PROPERTY_CLASS Una instancia de CertInfoEngine para poder utilizar los servicios de los servidores de certificacion
	 */
	public static final String CERTINFOENGINE_IMPL_PROPERTY="rallelio.libs.com.quarenia.commoncomponent.CertInfoEngine.class";
	/**
	 * @category PROPERTY_CLASS Una instancia de OCSPEngine para poder utilizar los servicios de los servidores de certificacion
	 */
	public static final String OCSPENGINE_IMPL_PROPERTY="rallelio.libs.com.quarenia.commoncomponent.OcspEngine.class";
	/**
	 * @category PROPERTY_CLASS Una instancia de ProviderEngine para poder utilizar los servicios de los servidores de certificacion
	 */
	public static final String PROVIDERENGINE_IMPL_PROPERTY="rallelio.libs.com.quarenia.commoncomponent.ProviderEngine.class";
	/**
	 * @category PROPERTY_CLASS Una instancia de TimeStampEngine para poder utilizar los servicios de los servidores de sello de tiempo
	 */
	public static final String TIMESTAMPENGINE_IMPL_PROPERTY="rallelio.libs.com.quarenia.commoncomponent.TimeStampEngine.class";
	/**
	 * Implementacion por defecto para el recuperador de contenido externo.
	 */
	public static final String DEFAULT_FECHER_IMPL="rallelio.libs.com.quarenia.commoncomponent.impl.DefaultDetachedFecher";
	/**
	 * Implementacion por defecto (vacia) del motor OCSP.
	 */
	public static final String DEFAULT_OCSPENGINE_IMPL="rallelio.libs.com.quarenia.commoncomponent.impl.EmptyOCSPEngineImpl";
	/**
	 * Implementacion por defecto del motor de proveedores.
	 */
	public static final String DEFAULT_PROVIDERENGINE_IMPL="rallelio.libs.com.quarenia.commoncomponent.impl.DefaultProviderEngineImpl";
	/**
	 * Implementacion por defecto (vacia) del motor de sellos de tiempo.
	 */
	public static final String DEFAULT_TIMESTAMPENGINE_IMPL="rallelio.libs.com.quarenia.commoncomponent.impl.EmptyTimeStampEngineImpl";
	/**
	 * @category PROPERTY_CLASS Una instancia que implemente la interface DetachedResolver
	 */
	public static final String PROPERTY_CLASS_DETACHED_RESOLVER="rallelio.libs.com.quarenia.commoncomponent.DetachedResolver.class";
	/**
	 * @category PROPERTY_CLASS Una instancia que implemente la interface DetachedFecher
	 */
	public static final String PROPERTY_CLASS_DETACHED_FECHER="rallelio.libs.com.quarenia.commoncomponent.DetachedFecher.class";
	/**
	 * @category PROPERTY_STRING Protocolos seguros a utilizar
	 */
	public static final String SECURE_PROTOCOLS_PROPERTY="rallelio.libs.com.quarenia.commoncomponent.secure.protocols";
	/**
	 * Metodo que devuelve la property de un properties como una cadena. Devuelve el parametro por defecto si hay error o no esta puesta
	 * @param prop Properties
	 * @param propertyName Nombre de la propiedad
	 * @param defaultValue Valor por defecto a devolver como atributo en el properties.
	 * @return String valor por defecto o el elemento
	 */
	public static String getPropertyAsString(Properties prop,String propertyName,String defaultValue){
		// A null prop makes getProperty throw. That, like any Throwable, is swallowed and
		// defaultValue is returned.
		String result=defaultValue;
		try{
			result=prop.getProperty(propertyName,defaultValue);
		}catch(Throwable ex){			
		}
		return result;
	}
	/**
	 * Metodo que devuelve la property de un properties como un boolean. Devuelve el parametro por defecto si hay error o no esta puesta
	 * @param prop Properties
	 * @param propertyName Nombre de la propiedad
	 * @param bDefault Valor por defecto a devolver como atributo en el properties.
	 * @return boolean valor por defecto o el elemento
	 */
	public static boolean getPropertyAsBoolean(Properties prop,String propertyName,boolean bDefault){
		boolean result=bDefault;
		try{
			// A missing key yields the default, because it is passed in as text. Any present value
			// other than "true" in any case gives false, not bDefault, since Boolean.parseBoolean
			// never throws on bad text.
			result=Boolean.parseBoolean(prop.getProperty(propertyName,Boolean.toString(bDefault)));
		}catch(Throwable ex){
		}
		return result;
	}
	/**
	 * Metodo que devuelve la property de un properties como un entero. Devuelve el parametro por defecto si hay error o no esta puesta
	 * @param prop Properties
	 * @param propertyName Nombre de la propiedad
	 * @param iDefault Valor por defecto a devolver como atributo en el properties.
	 * @return int valor por defecto o el elemento
	 */
	public static int getPropertyAsInt(Properties prop,String propertyName,int iDefault){
		int result=iDefault;
		try{
			// Non-numeric text, surrounding spaces or a value outside the int range throw
			// NumberFormatException. That is caught and iDefault is returned. For example,
			// "2147483648" yields iDefault.
			result=Integer.parseInt(prop.getProperty(propertyName,Integer.toString(iDefault)));
		}catch(Throwable ex){
		}
		return result;
	}
	/**
	 * Metodo que devuelve la property de un properties como una cadena. Devuelve nulo por defecto si  no esta puesta
	 * @param prop Properties
	 * @param propertyName Nombre de la propiedad
	 * @return String valor por defecto o el elemento
	 */
	public static String getPropertyAsString(Properties prop,String propertyName){
		// With a null default, a missing key or a null prop returns null.
		return CommonUtilProperties.getPropertyAsString(prop,propertyName,null);
	}
	/**
	 * Metodo que devuelve la property de un properties como un boolean. Devuelve false por defecto si no esta puesta
	 * @param prop Properties
	 * @param propertyName Nombre de la propiedad
	 * @return boolean valor por defecto o el elemento
	 */
	public static boolean getPropertyAsBoolean(Properties prop,String propertyName){
		// Missing keys and unparsable values both give false.
		return CommonUtilProperties.getPropertyAsBoolean(prop, propertyName, false);
	}
	/**
	 * Metodo que devuelve la property de un properties como un entero. Devuelve cero si  no esta puesta
	 * @param prop Properties
	 * @param propertyName Nombre de la propiedad
	 * @return int valor por defecto o el elemento
	 */
	public static int getPropertyAsInt(Properties prop,String propertyName){
		// Missing keys and unparsable values both give 0.
		return CommonUtilProperties.getPropertyAsInt(prop, propertyName, 0);
	}
}
