package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;
import java.security.Principal;

import javax.security.auth.x500.X500Principal;

import rallelio.libs.com.quarenia.tbscrypto.security.X509.X500Name;

/**
 * Name.java
 *
 * Name ::= RDNSequence. Guarda el DER leido, que encode escribe tal cual; el texto y la
 * comparacion (normalizada: mayusculas, blancos, tipos de cadena) los da X500Principal.
 */
public class Name implements Principal {

	private final byte[] der;
	private final X500Principal principal;

	/**
	 * @param der codificacion DER completa del Name
	 * @throws IllegalArgumentException si no es un Name DER
	 */
	public Name(byte[] der) {
		this.principal = new X500Principal(der);
		this.der = der.clone();
	}

	/** Lee un DN en las formas de cadena del JDK (las de getName() incluidas). */
	public Name(String dn) throws IOException {
		this(new X500Name(dn).getEncoded());
	}

	public Name(X500Name name) {
		this(name.getEncoded());
	}

	public String getName() {
		return principal.toString();
	}

	public byte[] getEncoded() {
		return der.clone();
	}

	public boolean isEmpty() {
		return der.length <= 2;
	}

	public void encode(OutputStream out) throws IOException {
		out.write(der);
	}

	public boolean equals(Object o) {
		return (o instanceof Name) && principal.equals(((Name) o).principal);
	}

	public int hashCode() {
		return principal.hashCode();
	}

	public String toString() {
		return getName();
	}
}
