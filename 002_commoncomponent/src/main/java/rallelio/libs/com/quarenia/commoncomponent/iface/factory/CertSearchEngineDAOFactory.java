package rallelio.libs.com.quarenia.commoncomponent.iface.factory;

import java.util.Properties;

import rallelio.libs.com.quarenia.commoncomponent.iface.CertSearchEngineDAO;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonUtilProperties;

/**
 * Builds the CertSearchEngineDAO named by CommonUtilProperties.CERT_IMPL_PROPERTY (no default: null
 * when the key is missing).
 */
public class CertSearchEngineDAOFactory {

	public static CertSearchEngineDAO createCertSearchEngineDAO(Properties pro) throws Exception {
		return ImplementationLoader.create(pro, CommonUtilProperties.CERT_IMPL_PROPERTY, null, CertSearchEngineDAO.class);
	}
}
