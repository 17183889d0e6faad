package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs10;

import org.bouncycastle.asn1.x509.X509Name;

/**
 * X509NameExt.java
 *
 * Nombre X.500 de BouncyCastle construido desde un DN en texto ("CN=..., O=..., C=ES") o desde
 * un nombre comun a secas, que se toma como CN.
 */
public class X509NameExt extends X509Name {

	public X509NameExt(String dn) {
		super(dn.indexOf('=') < 0 ? "CN=" + dn : dn);
	}
}
