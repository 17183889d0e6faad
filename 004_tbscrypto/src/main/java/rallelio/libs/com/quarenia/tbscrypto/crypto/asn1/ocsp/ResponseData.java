/*
 * Models the ResponseData of an OCSP response: responder identity, production time,
 * per-certificate answers and optional extensions. Lookups scan singleResponses in order and
 * return the first answer whose CertID equals the one asked for, or null. getNonce reads the nonce
 * extension back out of the extension list. encode writes the fields from last to first, each
 * length and tag after its content, so the output must be a BAOSInvertido that places each write
 * in front of earlier ones.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Date;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.ParseError;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Nonce;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.V3Extension;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;

/**
 * ResponseData.java
 *
 * ResponseData ::= SEQUENCE { version [0] EXPLICIT INTEGER DEFAULT v1, responderID ResponderID,
 * producedAt GeneralizedTime, responses SEQUENCE OF SingleResponse,
 * responseExtensions [1] EXPLICIT Extensions OPTIONAL }
 */
public class ResponseData {

	/** null si no viene (v1 por defecto) */
	private BigInteger version;
	private ResponderID responderID;
	private Date producedAt;
	private SingleResponse[] singleResponses;
	private Extensions extensions;

	public ResponseData(BigInteger version, ResponderID responderID, Date producedAt, SingleResponse[] singleResponses,
			Extensions extensions) {
		this.version = version;
		this.responderID = responderID;
		this.producedAt = producedAt;
		this.singleResponses = singleResponses;
		this.extensions = extensions;
	}

	public BigInteger getVersion() {
		// A null version stands for the DEFAULT v1, whose INTEGER value is 0.
		return version == null ? BigInteger.ZERO : version;
	}

	public ResponderID getResponderID() {
		return responderID;
	}

	public void setResponderID(ResponderID responderID) {
		this.responderID = responderID;
	}

	public Date getProducedAt() {
		return producedAt;
	}

	public void setProducedAt(Date producedAt) {
		this.producedAt = producedAt;
	}

	public SingleResponse[] getSingleResponses() {
		return singleResponses;
	}

	public void setSingleResponses(SingleResponse[] singleResponses) {
		this.singleResponses = singleResponses;
	}

	public int countSingleResponses() {
		return singleResponses == null ? 0 : singleResponses.length;
	}

	/**
	 * The extension list is created lazily, so a ResponseData built with null extensions gains the
	 * [1] field only once something is added.
	 */
	public void addExtension(V3Extension ext) {
		if (extensions == null) {
			extensions = new Extensions();
		}
		extensions.addExtension(ext);
	}

	public int countExtensions() {
		return extensions == null ? 0 : extensions.countExtensions();
	}

	/** Contenido del extnValue de la extension nonce, o null. */
	public byte[] getNonce() {
		// The extension value is expected to hold an OCTET STRING, and its contents are returned.
		// A missing extension and a value that fails to parse both give null, so a caller can't
		// tell them apart.
		V3Extension ext = (extensions == null) ? null : extensions.getExtension(Nonce.oid);
		try {
			return (ext == null) ? null : new Compiler(new ByteArrayInputStream(ext.getEncodedValue())).octetString();
		} catch (IOException | ParseError e) {
			return null;
		}
	}

	public SingleResponse getCertificateResponse(CertID certID) {
		// countSingleResponses makes a null array behave as empty instead of throwing.
		for (int i = 0; i < countSingleResponses(); i++) {
			if (singleResponses[i].getCertID().equals(certID)) {
				return singleResponses[i];
			}
		}
		return null;
	}

	/** La respuesta sobre cert, con el algoritmo de resumen de cada CertID. */
	public SingleResponse getCertificateResponse(X509Certificate cert, X509Certificate issuer, GeneralName responder)
			throws Exception {
		for (int i = 0; i < countSingleResponses(); i++) {
			CertID id = singleResponses[i].getCertID();
			// A CertID is rebuilt from the issuer and serial with the same hash algorithm as each
			// stored CertID, so responses hashed with different algorithms can still be matched.
			// cert is used only for its serial number; responder is not used.
			if (id.equals(new CertID(id.getHashAlgorithm(), issuer, cert.getSerialNumber()))) {
				return singleResponses[i];
			}
		}
		return null;
	}

	public void encode(OutputStream out) throws IOException {
		// total marks where this SEQUENCE's content begins; everything written after it is counted
		// for the outer length.
		int total = ((BAOSInvertido) out).size();
		if (extensions != null) {
			int len = ((BAOSInvertido) out).size();
			extensions.encode(out);
			DerCoder.longitud(((BAOSInvertido) out).size() - len, out);
			out.write(0xA1);
		}
		int len = ((BAOSInvertido) out).size();
		// Iterating backwards keeps the responses in their given order, because each one is placed
		// in front of the ones already written.
		for (int i = countSingleResponses() - 1; i >= 0; i--) {
			singleResponses[i].encode(out);
		}
		// The SEQUENCE OF wrapper is written even when there are no responses, which gives an
		// empty SEQUENCE.
		DerCoder.encodeSEQ(((BAOSInvertido) out).size() - len, out);
		DerCoder.encodeGeneralizedTime(producedAt, out);
		// responderID writes its own [1] or [2] tag and length.
		responderID.encode(out);
		// A version passed as null is left out. One passed explicitly, even 0, is written inside
		// [0].
		if (version != null) {
			len = ((BAOSInvertido) out).size();
			DerCoder.encodeInt(version, out);
			DerCoder.longitud(((BAOSInvertido) out).size() - len, out);
			out.write(0xA0);
		}
		DerCoder.encodeSEQ(((BAOSInvertido) out).size() - total, out);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Version: ").append(getVersion()).append(Util.lineSep);
		sb.append("ResponderID: ").append(responderID).append(Util.lineSep);
		sb.append("ProducedAt: ").append(producedAt).append(Util.lineSep);
		for (int i = 0; i < countSingleResponses(); i++) {
			sb.append(singleResponses[i]).append(Util.lineSep);
		}
		if (extensions != null) {
			sb.append(extensions);
		}
		return sb.toString();
	}
}
