/*
 * Delegates wholly to ImplementationLoader.create, passing a default class, so a missing property
 * still yields an engine.
 */
package rallelio.libs.com.quarenia.commoncomponent.iface.factory;

import java.util.Properties;

import rallelio.libs.com.quarenia.commoncomponent.iface.OCSPEngineIface;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonUtilProperties;

/**
 * Builds the OCSPEngineIface named by CommonUtilProperties.OCSPENGINE_IMPL_PROPERTY, by default
 * CommonUtilProperties.DEFAULT_OCSPENGINE_IMPL.
 */
public class OCSPEngineFactory {

	public static OCSPEngineIface createOCSPEngineImpl(Properties pro) throws Exception {
		// Load, type or constructor failures arrive as an Exception wrapping the cause.
		return ImplementationLoader.create(pro, CommonUtilProperties.OCSPENGINE_IMPL_PROPERTY, CommonUtilProperties.DEFAULT_OCSPENGINE_IMPL, OCSPEngineIface.class);
	}
}
