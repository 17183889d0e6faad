package rallelio.libs.com.quarenia.tbscrypto.security.X509;

import java.io.IOException;

import javax.security.auth.x500.X500Principal;

/**
 * X500Name.java
 *
 * Nombre X.500 (DN) apoyado en javax.security.auth.x500.X500Principal: lee las formas de cadena
 * del JDK (RFC 1779/2253, EMAILADDRESS=, OID.n.n=) y se imprime como el JDK imprime los DN de los
 * certificados ("CN=..., OU=..., C=ES").
 */
public class X500Name {

	private final X500Principal principal;

	public X500Name(String dn) throws IOException {
		try {
			principal = new X500Principal(dn);
		} catch (IllegalArgumentException e) {
			throw new IOException("DN incorrecto: " + dn + ": " + e.getMessage());
		}
	}

	public X500Name(X500Principal principal) {
		this.principal = principal;
	}

	/** Codificacion DER del Name. */
	public byte[] getEncoded() {
		return principal.getEncoded();
	}

	public String toString() {
		return principal.toString();
	}
}
