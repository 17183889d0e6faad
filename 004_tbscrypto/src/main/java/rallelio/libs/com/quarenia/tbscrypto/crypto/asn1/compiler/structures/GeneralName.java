package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;

import javax.security.auth.x500.X500Principal;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.security.X509.X500Name;

/**
 * GeneralName.java
 *
 * GeneralName ::= CHOICE { otherName [0], rfc822Name [1], dNSName [2], x400Address [3],
 * directoryName [4], ediPartyName [5], uniformResourceIdentifier [6], iPAddress [7],
 * registeredID [8] }. El tipo es el numero de etiqueta; encode escribe el DER leido.
 */
public class GeneralName {

	private static final String[] TIPOS = { "otherName", "rfc822Name", "dNSName", "x400Address",
			"directoryName", "ediPartyName", "uniformResourceIdentifier", "iPAddress", "registeredID" };

	private final int type;
	private final byte[] der;
	/** Name para directoryName, texto para los demas */
	private final Object value;

	/**
	 * @param type numero de etiqueta (0 a 8)
	 * @param der TLV completo tal como se leyo
	 * @param value Name (tipo 4) o el texto del valor
	 */
	public GeneralName(int type, byte[] der, Object value) {
		this.type = type;
		this.der = der;
		this.value = value;
	}

	/** Un directoryName. */
	public GeneralName(Name name, boolean flag) throws IOException {
		BAOSInvertido out = new BAOSInvertido();
		name.encode(out);
		DerCoder.longitud(out.size(), out);
		out.write(0xA4);
		this.type = 4;
		this.der = out.toByteArray();
		this.value = name;
	}

	public int getType() {
		return type;
	}

	/** URI, correo, DNS... como texto; para directoryName el DN como Name.getName(). */
	public String getName() {
		return (value instanceof Name) ? ((Name) value).getName() : (String) value;
	}

	/** Para directoryName un security.X509.X500Name, si no null. */
	public Object getSunGeneralName() {
		return (value instanceof Name) ? new X500Name(new X500Principal(((Name) value).getEncoded())) : null;
	}

	public void encode(OutputStream out) throws IOException {
		out.write(der);
	}

	public String toString() {
		return TIPOS[type] + ": " + getName();
	}
}
