/*
 * Pairs an algorithm identifier with the public key bits and DER-encodes them as a SEQUENCE,
 * writing the BIT STRING before the algorithm because the write order is reversed.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * SubjectPublicKeyInfo.java
 *
 * SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT STRING }
 */
public class SubjectPublicKeyInfo {

	private final AlgorithmID algorithm;
	private final BitStream subjectPublicKey;

	public SubjectPublicKeyInfo(AlgorithmID algorithm, BitStream subjectPublicKey) {
		this.algorithm = algorithm;
		this.subjectPublicKey = subjectPublicKey;
	}

	public AlgorithmID getAlgorithm() {
		return algorithm;
	}

	public BitStream getSubjectPublicKey() {
		return subjectPublicKey;
	}

	public void encode(OutputStream out) throws IOException {
		int total = ((BAOSInvertido) out).size();
		// The bit and relleno values of the BitStream go straight to DerCoder.encodeBitString.
		DerCoder.encodeBitString(subjectPublicKey.bit, subjectPublicKey.relleno, out);
		algorithm.encode(out);
		// The length spans both the BIT STRING and the algorithm encoding written since the mark.
		DerCoder.encodeSEQ(((BAOSInvertido) out).size() - total, out);
	}

	public byte[] getEncoded() throws IOException {
		// A fresh stream starts at size 0, so the mark in encode is 0 and the result holds only
		// this structure.
		BAOSInvertido out = new BAOSInvertido();
		encode(out);
		return out.toByteArray();
	}
}
