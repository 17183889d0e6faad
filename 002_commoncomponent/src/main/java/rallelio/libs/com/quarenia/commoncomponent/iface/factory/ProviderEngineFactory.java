/*
 * Delegates to ImplementationLoader.create with a default class, so a missing property still picks
 * an implementation.
 */
package rallelio.libs.com.quarenia.commoncomponent.iface.factory;

import java.util.Properties;

import rallelio.libs.com.quarenia.commoncomponent.iface.ProviderEngineIface;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonUtilProperties;

/**
 * Builds the ProviderEngineIface named by CommonUtilProperties.PROVIDERENGINE_IMPL_PROPERTY, by default
 * CommonUtilProperties.DEFAULT_PROVIDERENGINE_IMPL.
 */
public class ProviderEngineFactory {

	public static ProviderEngineIface createProviderEngineImpl(Properties pro) throws Exception {
		// A class with a public (Properties) constructor receives pro there; otherwise its public
		// no-arg constructor is used.
		return ImplementationLoader.create(pro, CommonUtilProperties.PROVIDERENGINE_IMPL_PROPERTY, CommonUtilProperties.DEFAULT_PROVIDERENGINE_IMPL, ProviderEngineIface.class);
	}
}
