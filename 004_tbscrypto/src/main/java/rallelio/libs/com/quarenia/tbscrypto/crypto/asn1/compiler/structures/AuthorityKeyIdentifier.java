/*
 * Models the authority key identifier extension with three optional fields and writes its
 * extension value as a SEQUENCE wrapped in an OCTET STRING. encodeValue writes in reverse into a
 * BAOSInvertido: first the [2] serial, then the [1] issuer names, then the [0] key id, each with
 * its content before its length and tag, so that they end up in schema order. A null field is left
 * out.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;

/**
 * AuthorityKeyIdentifier.java
 *
 * AuthorityKeyIdentifier ::= SEQUENCE { keyIdentifier [0] OCTET STRING OPTIONAL,
 * authorityCertIssuer [1] GeneralNames OPTIONAL, authorityCertSerialNumber [2] INTEGER OPTIONAL }
 */
public class AuthorityKeyIdentifier extends V3Extension {

	public static final String oid = "2.5.29.35";

	private final byte[] keyIdentifier;
	private final Vector authorityCertIssuer;
	private final BigInteger authorityCertSerialNumber;

	/** Los tres campos son opcionales (null si no vienen); authorityCertIssuer lleva GeneralName. */
	public AuthorityKeyIdentifier(byte[] keyIdentifier, Vector authorityCertIssuer, BigInteger authorityCertSerialNumber) {
		this.keyIdentifier = keyIdentifier;
		this.authorityCertIssuer = authorityCertIssuer;
		this.authorityCertSerialNumber = authorityCertSerialNumber;
	}

	public byte[] getKeyIdentifier() {
		return keyIdentifier;
	}

	public Vector getAuthorityCertIssuer() {
		return authorityCertIssuer;
	}

	public BigInteger getAuthorityCertSerialNumber() {
		return authorityCertSerialNumber;
	}

	/** Escribe el valor (campos del ultimo al primero, SEQUENCE) dentro de su OCTET STRING. */
	public void encodeValue(OutputStream out) throws IOException {
		// This start mark is shared by the SEQUENCE and the OCTET STRING lengths.
		int total = ((BAOSInvertido) out).size();
		if (authorityCertSerialNumber != null) {
			// BigInteger.toByteArray gives minimal two's-complement bytes, so 128 becomes 00 80,
			// which is the content an INTEGER needs.
			byte[] serial = authorityCertSerialNumber.toByteArray();
			out.write(serial);
			DerCoder.longitud(serial.length, out);
			// 0x82 is the primitive context tag [2]; it comes after its length because the write
			// order is reversed.
			out.write(0x82);
		}
		if (authorityCertIssuer != null) {
			// This separate mark makes the [1] length cover only the GeneralName encodings.
			int len = ((BAOSInvertido) out).size();
			// The names are written last to first so that they come out in vector order.
			for (int i = authorityCertIssuer.size() - 1; i >= 0; i--) {
				((GeneralName) authorityCertIssuer.elementAt(i)).encode(out);
			}
			DerCoder.longitud(((BAOSInvertido) out).size() - len, out);
			// 0xA1 is the constructed context tag [1] holding the names directly.
			out.write(0xA1);
		}
		if (keyIdentifier != null) {
			out.write(keyIdentifier);
			DerCoder.longitud(keyIdentifier.length, out);
			// 0x80 is the primitive context tag [0] for the key identifier bytes.
			out.write(0x80);
		}
		DerCoder.encodeSEQ(((BAOSInvertido) out).size() - total, out);
		// The size has grown again since the mark, so this length also includes the SEQUENCE
		// header just written.
		DerCoder.encodeOCT(((BAOSInvertido) out).size() - total, out);
	}

	public String getObjectID() {
		return oid;
	}

	public int hashCode() {
		return oid.hashCode();
	}

	public String toString() {
		return "AuthorityKeyIdentifier: keyIdentifier " + (keyIdentifier == null ? null : Util.toString(keyIdentifier))
				+ ", authorityCertIssuer " + authorityCertIssuer + ", authorityCertSerialNumber " + authorityCertSerialNumber;
	}
}
