/*
 * Holds one attribute as an OID string plus its values in insertion order, and DER-encodes it as a
 * SEQUENCE of the OID and a SET of the values, writing in reverse order into a BAOSInvertido.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Attribute.java
 *
 * Attribute ::= SEQUENCE { attrType OBJECT IDENTIFIER, attrValues SET OF AttributeValue }
 */
public class Attribute {

	private final String type;
	private final Vector values = new Vector();

	public Attribute(String oid) {
		this.type = oid;
	}

	public void addValue(AttributeValue v) {
		values.addElement(v);
	}

	public String getType() {
		return type;
	}

	public Vector getValues() {
		return values;
	}

	/** Valores del ultimo al primero, cabecera SET, OID y cabecera SEQUENCE. */
	public void encode(OutputStream out) throws IOException {
		// This is the size before any write, and both headers take their length as the growth
		// since this point; out must be a BAOSInvertido or the cast throws.
		int total = ((BAOSInvertido) out).size();
		for (int i = values.size() - 1; i >= 0; i--) {
			((AttributeValue) values.elementAt(i)).encode(out);
		}
		// The length counts only the value bytes, e.g. two 5-byte values taking size from 100 to
		// 110 give 10.
		DerCoder.encodeSET(((BAOSInvertido) out).size() - total, out);
		DerCoder.encodeOID(type, out);
		// This later difference also spans the SET header and the OID, so the SEQUENCE wraps all
		// of them.
		DerCoder.encodeSEQ(((BAOSInvertido) out).size() - total, out);
	}
}
