package rallelio.libs.com.quarenia.commoncomponent.impl;

import java.security.KeyStore;
import java.util.Properties;

import rallelio.libs.com.quarenia.commoncomponent.iface.OCSPEngineIface;

/**
 * Default OCSP engine: it has no OCSP key store and no OCSP certificate passwords.
 */
public class EmptyOCSPEngineImpl implements OCSPEngineIface {

	public EmptyOCSPEngineImpl() {
	}

	public EmptyOCSPEngineImpl(Properties properties) {
	}

	public KeyStore getOcspKeyStore() {
		return null;
	}

	public String getOCSPCertificatePassword(String certSerialNumberHexStr) {
		return null;
	}
}
