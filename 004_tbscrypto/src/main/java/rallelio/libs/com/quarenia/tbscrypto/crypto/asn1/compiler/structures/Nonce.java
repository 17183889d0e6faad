/*
 * Carries the OCSP nonce extension and writes its extension value as the raw bytes inside one
 * OCTET STRING.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;

/**
 * Nonce.java
 *
 * Extension OCSP id-pkix-ocsp-nonce; value es el contenido del extnValue.
 */
public class Nonce extends V3Extension {

	public static final String oid = "1.3.6.1.5.5.7.48.1.2";

	private final byte[] value;

	public Nonce(byte[] value) {
		this.value = value;
	}

	public void encodeValue(OutputStream out) throws IOException {
		// The content is written before its header because the write order is reversed; e.g. 16
		// bytes get an OCTET STRING length of 16.
		out.write(value);
		DerCoder.encodeOCT(value.length, out);
	}

	public String getObjectID() {
		return oid;
	}

	public int hashCode() {
		return oid.hashCode();
	}

	public String toString() {
		return "Nonce: " + Util.toString(value);
	}
}
