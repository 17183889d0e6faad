package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * SingleResponse.java
 *
 * SingleResponse ::= SEQUENCE { certID CertID, certStatus CertStatus, thisUpdate GeneralizedTime,
 * nextUpdate [0] EXPLICIT GeneralizedTime OPTIONAL, singleExtensions [1] EXPLICIT Extensions OPTIONAL }
 * CertStatus ::= CHOICE { good [0] IMPLICIT NULL, revoked [1] IMPLICIT RevokedInfo, unknown [2] IMPLICIT NULL }
 */
public class SingleResponse {

	private final CertID certID;
	private final byte[] certStatus;
	private final Date thisUpdate;
	private final Date nextUpdate;
	private final Extensions singleExtensions;

	/**
	 * @param certStatus TLV completo del CertStatus (80 00, A1 ..., 82 00)
	 * @param nextUpdate null si no viene
	 * @param singleExtensions null si no vienen
	 */
	public SingleResponse(CertID certID, byte[] certStatus, Date thisUpdate, Date nextUpdate, Extensions singleExtensions) {
		this.certID = certID;
		this.certStatus = certStatus;
		this.thisUpdate = thisUpdate;
		this.nextUpdate = nextUpdate;
		this.singleExtensions = singleExtensions;
	}

	public CertID getCertID() {
		return certID;
	}

	/** 0 good, 1 revoked, 2 unknown */
	public int getCertStatus() {
		return certStatus[0] & 0x1F;
	}

	public Date getThisUpdate() {
		return thisUpdate;
	}

	public Date getNextUpdate() {
		return nextUpdate;
	}

	public void encode(OutputStream out) throws IOException {
		int total = ((BAOSInvertido) out).size();
		if (singleExtensions != null) {
			int len = ((BAOSInvertido) out).size();
			singleExtensions.encode(out);
			DerCoder.longitud(((BAOSInvertido) out).size() - len, out);
			out.write(0xA1);
		}
		if (nextUpdate != null) {
			int len = ((BAOSInvertido) out).size();
			DerCoder.encodeGeneralizedTime(nextUpdate, out);
			DerCoder.longitud(((BAOSInvertido) out).size() - len, out);
			out.write(0xA0);
		}
		DerCoder.encodeGeneralizedTime(thisUpdate, out);
		out.write(certStatus);
		certID.encode(out);
		DerCoder.encodeSEQ(((BAOSInvertido) out).size() - total, out);
	}

	public String toString() {
		return certID + " estado " + getCertStatus() + " thisUpdate " + thisUpdate + " nextUpdate " + nextUpdate;
	}
}
