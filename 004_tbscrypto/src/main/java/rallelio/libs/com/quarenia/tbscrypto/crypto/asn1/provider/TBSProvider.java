package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider;

import java.security.Provider;

/**
 * TBSProvider.java
 *
 * Proveedor JCA "TBSProvider": ofrece CertificateFactory "X.509", que devuelve los
 * X509Certificate y X509CRL propios de la libreria.
 */
public class TBSProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public TBSProvider() {
		super("TBSProvider", "1.0", "TBSProvider: CertificateFactory X.509 de tbscrypto");
		put("CertificateFactory.X.509", TBSCertificateFactory.class.getName());
	}
}
