/*
 * Holds a certificate policy OID, plus optional qualifier bytes kept as read, and writes them as a
 * DER SEQUENCE into a BAOSInvertido. The last field is written first and the header last.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.smimeattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * PolicyInformation.java
 *
 * PolicyInformation ::= SEQUENCE { policyIdentifier OBJECT IDENTIFIER,
 * policyQualifiers SEQUENCE OF PolicyQualifierInfo OPTIONAL }
 */
public class PolicyInformation {

	private final String policyIdentifier;
	/** TLV completo de policyQualifiers tal como se leyo, o null */
	private final byte[] policyQualifiers;

	public PolicyInformation(String policyOID) {
		this(policyOID, null);
	}

	public PolicyInformation(String policyOID, byte[] policyQualifiers) {
		this.policyIdentifier = policyOID;
		this.policyQualifiers = policyQualifiers;
	}

	public void encode(OutputStream out) throws IOException {
		// The size before writing marks where this structure starts, so size minus this value is
		// the SEQUENCE content length. For an OID taking 11 bytes with no qualifiers, that length
		// is 11.
		int total = ((BAOSInvertido) out).size();
		if (policyQualifiers != null) {
			// The qualifiers are copied verbatim, tag and length included, and are written before
			// the OID so they end up after it.
			out.write(policyQualifiers);
		}
		DerCoder.encodeOID(policyIdentifier, out);
		DerCoder.encodeSEQ(((BAOSInvertido) out).size() - total, out);
	}

	/**
	 * Returns only the OID and leaves out the qualifiers.
	 */
	public String toString() {
		return policyIdentifier;
	}
}
