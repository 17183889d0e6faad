/*
 * Encodes a signature policy qualifier that holds a URI as a DER SEQUENCE of the qualifier's OID
 * followed by the URI as an IA5String.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

public class SigPolicyQualifierInfo {
	private SigPolicyQualifierId sigPolicyQualifierId;

	public SigPolicyQualifierInfo(String sUri) {
		sigPolicyQualifierId = new SigPolicyQualifierId(sUri);
	}

	/**
	 * @param sigPolicyQualifierId
	 *            the sigPolicyQualifierId to set
	 */
	public void setSigPolicyQualifierId(SigPolicyQualifierId sigPolicyQualifierId) {
		this.sigPolicyQualifierId = sigPolicyQualifierId;
	}

	/**
	 * @return the sigPolicyQualifierId
	 */
	public SigPolicyQualifierId getSigPolicyQualifierId() {
		return sigPolicyQualifierId;
	}

	public void encode(java.io.OutputStream bos) {
		// A qualifier without a URI writes nothing, and the stream must be a BAOSInvertido,
		// because its size before and after the writes gives the content length.
		if (sigPolicyQualifierId.getSpuri() != null) {
			int tamano = ((BAOSInvertido) bos).size();
			try {
				// The URI is written before the OID and the SEQUENCE header comes last, so the
				// stream fills back to front and the OID appears first in the final bytes.
				DerCoder.encodeIA5String(sigPolicyQualifierId.getSpuri().getUri(), bos);
				DerCoder.encodeOID(sigPolicyQualifierId.getSpuri().getOID(), bos);
				DerCoder.encodeSEQ(((BAOSInvertido) bos).size() - tamano, bos);
			} catch (java.io.IOException exc) {
				exc.printStackTrace();
			}
		}
	}
}
