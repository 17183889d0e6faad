/*
 * Builds the configured resource fetcher, then pushes the same Properties into it with
 * setProperties. A fetcher built by its no-arg constructor still gets its configuration.
 */
package rallelio.libs.com.quarenia.commoncomponent.iface.factory;

import java.util.Properties;

import rallelio.libs.com.quarenia.commoncomponent.iface.ResourceFetcherIface;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonUtilProperties;

/**
 * Builds the ResourceFetcherIface named by CommonUtilProperties.PROPERTY_CLASS_DETACHED_FECHER, by
 * default CommonUtilProperties.DEFAULT_FECHER_IMPL, and hands it the properties.
 */
public class ResourceFetcherFactory {

	public static ResourceFetcherIface createResourceFetcher(Properties pro) throws Exception {
		ResourceFetcherIface fetcher = ImplementationLoader.create(pro, CommonUtilProperties.PROPERTY_CLASS_DETACHED_FECHER, CommonUtilProperties.DEFAULT_FECHER_IMPL, ResourceFetcherIface.class);
		// Any Throwable from setProperties, Errors included, is rethrown as an Exception naming
		// the fetcher class and keeping the cause.
		try {
			fetcher.setProperties(pro);
		} catch (Throwable e) {
			throw new Exception("Error configurando la clase " + fetcher.getClass().getName() + ": " + e, e);
		}
		return fetcher;
	}
}
