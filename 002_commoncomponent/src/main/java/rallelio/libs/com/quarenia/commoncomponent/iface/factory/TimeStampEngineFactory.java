/*
 * Delegates to ImplementationLoader.create with a default class, so without the property a default
 * engine is still built.
 */
package rallelio.libs.com.quarenia.commoncomponent.iface.factory;

import java.util.Properties;

import rallelio.libs.com.quarenia.commoncomponent.iface.TimeStampEngineIface;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonUtilProperties;

/**
 * Builds the TimeStampEngineIface named by CommonUtilProperties.TIMESTAMPENGINE_IMPL_PROPERTY, by default
 * CommonUtilProperties.DEFAULT_TIMESTAMPENGINE_IMPL.
 */
public class TimeStampEngineFactory {

	public static TimeStampEngineIface createTimeStampEngineImpl(Properties pro) throws Exception {
		// ImplementationLoader uses the implementation's (Properties) constructor when present,
		// else its no-arg one.
		return ImplementationLoader.create(pro, CommonUtilProperties.TIMESTAMPENGINE_IMPL_PROPERTY, CommonUtilProperties.DEFAULT_TIMESTAMPENGINE_IMPL, TimeStampEngineIface.class);
	}
}
