/*
 * Keeps one process-wide instance of each of six pluggable engines (certificate search, provider,
 * OCSP, time stamp, certificate info and resource fetcher) in static fields shared by every
 * subclass. A subclass calls loadCommonComponentImplementations with its Properties, which asks
 * each factory in turn to build the engines still missing. The static getters then hand those
 * instances to the rest of the library, as CommonParamsChecker does with the provider engine.
 * Until a load has succeeded, the getters return null.
 */
package rallelio.libs.com.quarenia.commoncomponent;

import java.util.Properties;

import rallelio.libs.com.quarenia.commoncomponent.iface.CertInfoEngineIface;
import rallelio.libs.com.quarenia.commoncomponent.iface.CertSearchEngineDAO;
import rallelio.libs.com.quarenia.commoncomponent.iface.OCSPEngineIface;
import rallelio.libs.com.quarenia.commoncomponent.iface.ProviderEngineIface;
import rallelio.libs.com.quarenia.commoncomponent.iface.ResourceFetcherIface;
import rallelio.libs.com.quarenia.commoncomponent.iface.TimeStampEngineIface;
import rallelio.libs.com.quarenia.commoncomponent.iface.factory.CertInfoEngineFactory;
import rallelio.libs.com.quarenia.commoncomponent.iface.factory.CertSearchEngineDAOFactory;
import rallelio.libs.com.quarenia.commoncomponent.iface.factory.OCSPEngineFactory;
import rallelio.libs.com.quarenia.commoncomponent.iface.factory.ProviderEngineFactory;
import rallelio.libs.com.quarenia.commoncomponent.iface.factory.ResourceFetcherFactory;
import rallelio.libs.com.quarenia.commoncomponent.iface.factory.TimeStampEngineFactory;

/**
 * Componentes comunes para las aplicaciones que utilicen este estandar.
 */
public abstract class CommonComponent {

	/**
	 * Static, so the first subclass that loads an engine fixes it for every other subclass in the
	 * same class loader.
	 */
	private static CertSearchEngineDAO 		certSearchEngineDAO;
	private static ProviderEngineIface 		providerEngineIface;
	private static OCSPEngineIface 			ocspEngineIface;
	private static TimeStampEngineIface 	timeStampEngineIface;
	private static CertInfoEngineIface 		certInfoEngineIface;
	private static ResourceFetcherIface 		resourceFetcherIface;

	/**
	 * obtiene el certSearchEngineDAO configurado en el componente
	 */
	public static CertSearchEngineDAO getCertSearchEngineDAO() {
		// Like the other getters, returns null when no load has run yet or when this engine's
		// factory failed.
		return certSearchEngineDAO;
	}

	/**
	 * obtiene el providerEngineIface configurado en el componente
	 */
	public static ProviderEngineIface getProviderEngineIface() {
		return providerEngineIface;
	}

	/**
	 * obtiene el ocspEngineIface configurado en el componente
	 */
	public static OCSPEngineIface getOCSPEngineIface() {
		return ocspEngineIface;
	}

	/**
	 * obtiene el timeStampEngineIface configurado en el componente
	 */
	public static TimeStampEngineIface getTimeStampEngineIface() {
		return timeStampEngineIface;
	}

	/**
	 * obtiene el certInfoEngineIface configurado en el componente
	 */
	public static CertInfoEngineIface getCertInfoEngineIface() {
		return certInfoEngineIface;
	}

	/**
	 * obtiene el resourceFetcherIface configurado en el componente
	 */
	public static ResourceFetcherIface getResourceFetcherIface() {
		return resourceFetcherIface;
	}

	/**
	 * Carga las implementaciones de los componentes comunes definidas por el usuario.
	 */
	protected abstract void loadInternalComponentImplementations();

	/**
	 * Builds the engines in a fixed order: certificate search, OCSP, provider, time stamp,
	 * certificate info, resource fetcher. The first failure stops the method, so engines earlier
	 * in that order stay set and later ones stay null, and a later call retries only the null
	 * ones.
	 */
	protected void loadCommonComponentImplementations(Properties pro)throws Exception {

		try{
			// Only a null slot is filled, so calling again with different Properties leaves an
			// engine that is already built unchanged.
			if (certSearchEngineDAO == null){
				certSearchEngineDAO = CertSearchEngineDAOFactory.createCertSearchEngineDAO(pro);	    		
			}
		}catch (Exception e) {
			// The original exception is kept as the cause, and the message names which engine
			// failed.
			throw new Exception("Error instanciando el CertSearchEngine definido por el usuario", e);		
		}

		try{
			if (ocspEngineIface == null){
				ocspEngineIface = OCSPEngineFactory.createOCSPEngineImpl(pro);
			}
		}catch (Exception e) {
			throw new Exception("Error instanciando el OCSPEngineImpl definido por el usuario", e);
		}

		try{
			if (providerEngineIface == null){
				providerEngineIface = ProviderEngineFactory.createProviderEngineImpl(pro);
			}
		}catch (Exception e) {
			throw new Exception("Error instanciando el ProviderSearchImpl definido por el usuario", e);
		}

		try{
			if (timeStampEngineIface == null){
				timeStampEngineIface = TimeStampEngineFactory.createTimeStampEngineImpl(pro);
			}
		}catch (Exception e) {
			throw new Exception("Error instanciando el TimeStampEngineImpl definido por el usuario", e);
		}

		try{
			if (certInfoEngineIface == null){
				certInfoEngineIface = CertInfoEngineFactory.createCertInfoEngineImpl(pro);
			}
		}catch (Exception e) {
			throw new Exception("Error instanciando el certInfoEngineImpl definido por el usuario", e);		
		}
		
		try{
			if (resourceFetcherIface == null){
				resourceFetcherIface = ResourceFetcherFactory.createResourceFetcher(pro);
			}
		}catch (Exception e) {
			throw new Exception("Error instanciando el resourceFetcherImpl definido por el usuario", e);		
		}

	}
}
