package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509;

/**
 * CertificateChainInfo.java
 *
 * Cadena de un certificado hasta la raiz de confianza y codigo de error (1 = no esta en el
 * almacen).
 */
public class CertificateChainInfo {

	private int error;
	private java.security.cert.X509Certificate[] certificateChain;

	public CertificateChainInfo() {
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public java.security.cert.X509Certificate[] getCertificateChain() {
		return certificateChain;
	}

	public void setCertificateChain(java.security.cert.X509Certificate[] certificateChain) {
		this.certificateChain = certificateChain;
	}
}
