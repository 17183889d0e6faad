package rallelio.libs.com.quarenia.commoncomponent.iface.factory;

import java.util.Properties;

import rallelio.libs.com.quarenia.commoncomponent.iface.CertInfoEngineIface;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonUtilProperties;

/**
 * Builds the CertInfoEngineIface named by CommonUtilProperties.CERTINFOENGINE_IMPL_PROPERTY (no default: null
 * when the key is missing).
 */
public class CertInfoEngineFactory {

	public static CertInfoEngineIface createCertInfoEngineImpl(Properties pro) throws Exception {
		return ImplementationLoader.create(pro, CommonUtilProperties.CERTINFOENGINE_IMPL_PROPERTY, null, CertInfoEngineIface.class);
	}
}
