package rallelio.libs.com.quarenia.commoncomponent.iface;

import java.security.KeyStore;

public interface OCSPEngineIface {
	
	/**
	 * Retorna el KeyStore con los certificados que se usarán en OCSP
	 * @return KeyStore.
	 **/
	public KeyStore getOcspKeyStore();
	
	/**
	 * The certificate serial number is passed as a hexadecimal string.
	 */
	public String getOCSPCertificatePassword(String certSerialNumberHexStr);
}
