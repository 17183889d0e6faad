// Stands in for the certificate search engine (CertSearchEngineDAO) that the library's caller names
// in its property file (rallelio.libs.com.quarenia.commoncomponent.CertSearchEngineDAO.class): the
// certificates of a PKCS#12 key store (stubs.keystore.file, stubs.keystore.password), key-entry
// chains included. The other stand-ins of this package read the same store through it.
package stubs.commoncomponent;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.security.auth.x500.X500Principal;

import rallelio.libs.com.quarenia.commoncomponent.iface.CertSearchEngineDAO;

public class P12CertSearchEngineDAO implements CertSearchEngineDAO {

	final KeyStore ks;
	final char[] password;
	final List<X509Certificate> certs = new ArrayList<X509Certificate>();

	public P12CertSearchEngineDAO(Properties props) throws Exception {
		password = props.getProperty("stubs.keystore.password").toCharArray();
		ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(props.getProperty("stubs.keystore.file"))) {
			ks.load(in, password);
		}
		for (String alias : Collections.list(ks.aliases())) {
			Certificate[] chain = ks.getCertificateChain(alias);
			for (Certificate c : chain != null ? chain : new Certificate[] { ks.getCertificate(alias) })
				if (c instanceof X509Certificate && !certs.contains(c))
					certs.add((X509Certificate) c);
		}
	}

	public X509Certificate getCertificate(String issuerDN, BigInteger serialNumber) {
		for (X509Certificate c : certs)
			if (c.getSerialNumber().equals(serialNumber) && c.getIssuerX500Principal().equals(new X500Principal(issuerDN)))
				return c;
		return null;
	}

	public X509Certificate getCertificate(byte[] serial) {
		for (X509Certificate c : certs)
			if (c.getSerialNumber().equals(new BigInteger(serial)))
				return c;
		return null;
	}

	/** The issuers of certificado in order, up to a self-signed one or maxPathLength (-1: no limit). */
	public X509Certificate[] getCertificateChain(X509Certificate certificado, int maxPathLength) {
		List<X509Certificate> path = new ArrayList<X509Certificate>();
		for (X509Certificate c = certificado, next; maxPathLength < 0 || path.size() < maxPathLength; c = next) {
			next = issuer(c);
			if (next == null || next.equals(c))
				break;
			path.add(next);
		}
		return path.toArray(new X509Certificate[0]);
	}

	/** The certificate of the store that issued c and whose key verifies it (a root of the store: itself), or null. */
	X509Certificate issuer(X509Certificate c) {
		for (X509Certificate i : certs) {
			if (i.getSubjectX500Principal().equals(c.getIssuerX500Principal())) {
				try {
					c.verify(i.getPublicKey());
					return i;
				} catch (Exception e) {
					// otra clave con el mismo nombre
				}
			}
		}
		return null;
	}
}
