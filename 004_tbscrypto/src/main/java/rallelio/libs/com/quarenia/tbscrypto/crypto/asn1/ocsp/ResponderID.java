/*
 * Holds one of the two ResponderID choices, a Name or a key hash, and writes it as DER. Which
 * constructor was used decides the branch in every method: a non-null name means byName, otherwise
 * byKey. encode writes the inner value, then its length, then the context tag, so it relies on the
 * stream placing each write in front of earlier ones.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;

/**
 * ResponderID.java
 *
 * ResponderID ::= CHOICE { byName [1] EXPLICIT Name, byKey [2] EXPLICIT OCTET STRING }
 */
public class ResponderID {

	private Name name;
	private byte[] keyHash;

	public ResponderID(Name name) {
		this.name = name;
	}

	/** byKey: SHA-1 de la clave publica del respondedor */
	public ResponderID(byte[] keyHash) {
		this.keyHash = keyHash;
	}

	public boolean byName() {
		return name != null;
	}

	public Name getName() {
		return name;
	}

	public byte[] getKeyHash() {
		return keyHash;
	}

	/**
	 * out must be a BAOSInvertido, because its size before and after the inner value gives the
	 * explicit length. For a 20-byte key hash the inner OCTET STRING is 22 bytes, so 22 is written
	 * as the length and then tag 0xA2.
	 */
	public void encode(OutputStream out) throws IOException {
		int total = ((BAOSInvertido) out).size();
		if (name != null) {
			name.encode(out);
		} else {
			out.write(keyHash);
			DerCoder.encodeOCT(keyHash.length, out);
		}
		DerCoder.longitud(((BAOSInvertido) out).size() - total, out);
		out.write(name != null ? 0xA1 : 0xA2);
	}

	public String toString() {
		return name != null ? "byName: " + name : "byKey: " + Util.toString(keyHash);
	}
}
