/*
 * Identifies a certificate for OCSP by a hash algorithm, the hashes of its issuer's name and key,
 * and its serial number. A CertID is either given the hashes or computes them from the issuer
 * certificate. It compares field by field and DER-encodes itself as a SEQUENCE, written in reverse
 * into a BAOSInvertido.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * CertID.java
 *
 * CertID ::= SEQUENCE { hashAlgorithm AlgorithmIdentifier, issuerNameHash OCTET STRING,
 * issuerKeyHash OCTET STRING, serialNumber INTEGER }
 */
public class CertID {

	private final AlgorithmID hashAlgorithm;
	private final byte[] issuerNameHash;
	private final byte[] issuerKeyHash;
	private final BigInteger serialNumber;

	public CertID(AlgorithmID hashAlgorithm, byte[] issuerNameHash, byte[] issuerKeyHash, BigInteger serialNumber) {
		this.hashAlgorithm = hashAlgorithm;
		this.issuerNameHash = issuerNameHash;
		this.issuerKeyHash = issuerKeyHash;
		this.serialNumber = serialNumber;
	}

	/**
	 * CertID del certificado con ese numero de serie emitido por issuer: resumen del DER del
	 * nombre del emisor y del valor del BIT STRING de su clave publica.
	 */
	public CertID(AlgorithmID hashAlgorithm, X509Certificate issuer, BigInteger serialNumber) throws Exception {
		// One MessageDigest serves both hashes; digest() resets it, so the name bytes do not carry
		// into the key hash.
		MessageDigest md = hashAlgorithm.getMessageDigestInstance();
		this.hashAlgorithm = hashAlgorithm;
		// The name hash covers the issuer's subject DER, which is the name its issued certificates
		// carry as their issuer.
		this.issuerNameHash = md.digest(issuer.getSubjectX500Principal().getEncoded());
		// The key hash covers only the BIT STRING value, not the whole SubjectPublicKeyInfo, so
		// the encoded key is parsed with Compiler to extract those bits.
		this.issuerKeyHash = md.digest(new Compiler(new ByteArrayInputStream(issuer.getPublicKey().getEncoded()))
				.SubjectPublicKeyInfo().getSubjectPublicKey().bit);
		this.serialNumber = serialNumber;
	}

	public AlgorithmID getHashAlgorithm() {
		return hashAlgorithm;
	}

	public boolean equals(Object o) {
		if (!(o instanceof CertID)) {
			return false;
		}
		CertID c = (CertID) o;
		// Every field must match, so CertIDs built with different hash algorithms are never equal,
		// even for the same certificate.
		return hashAlgorithm.equals(c.hashAlgorithm) && Arrays.equals(issuerNameHash, c.issuerNameHash)
				&& Arrays.equals(issuerKeyHash, c.issuerKeyHash) && serialNumber.equals(c.serialNumber);
	}

	public int hashCode() {
		// Hashing the serial alone stays consistent with equals, because equal CertIDs always have
		// equal serials.
		return serialNumber.hashCode();
	}

	public void encode(OutputStream out) throws IOException {
		int total = ((BAOSInvertido) out).size();
		// The fields are written last to first (serial, key hash, name hash, algorithm), followed
		// by the header.
		DerCoder.encodeInt(serialNumber, out);
		out.write(issuerKeyHash);
		DerCoder.encodeOCT(issuerKeyHash.length, out);
		out.write(issuerNameHash);
		DerCoder.encodeOCT(issuerNameHash.length, out);
		hashAlgorithm.encode(out);
		// The length covers all four fields written since the mark.
		DerCoder.encodeSEQ(((BAOSInvertido) out).size() - total, out);
	}

	public String toString() {
		return "CertID: serialNumber " + serialNumber;
	}
}
