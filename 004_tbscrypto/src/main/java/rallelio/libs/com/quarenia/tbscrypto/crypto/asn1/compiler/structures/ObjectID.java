/*
 * Wraps a dotted OID string and provides shared constants for signed-attribute and related
 * identifiers. Equality and hashing depend on the string alone.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures;

/**
 * ObjectID.java
 *
 * Identificador de objeto ASN.1 (OID) en notacion de puntos.
 */
public class ObjectID {

	/**
	 * Because equals compares text, a new ObjectID built from the same string matches these
	 * constants.
	 */
	public static final ObjectID pkcs7_data = new ObjectID("1.2.840.113549.1.7.1");
	public static final ObjectID contentType = new ObjectID("1.2.840.113549.1.9.3");
	public static final ObjectID messageDigest = new ObjectID("1.2.840.113549.1.9.4");
	public static final ObjectID signingTime = new ObjectID("1.2.840.113549.1.9.5");
	public static final ObjectID id_aa_contentHint = new ObjectID("1.2.840.113549.1.9.16.2.4");
	public static final ObjectID id_aa_timeStampToken = new ObjectID("1.2.840.113549.1.9.16.2.14");
	public static final ObjectID id_aa_ets_sigPolicyId = new ObjectID("1.2.840.113549.1.9.16.2.15");
	public static final ObjectID id_aa_ets_otherSigCert = new ObjectID("1.2.840.113549.1.9.16.2.19");
	public static final ObjectID id_aa_ets_certificateRefs = new ObjectID("1.2.840.113549.1.9.16.2.21");
	public static final ObjectID id_aa_ets_revocationRefs = new ObjectID("1.2.840.113549.1.9.16.2.22");
	public static final ObjectID id_aa_ets_certValues = new ObjectID("1.2.840.113549.1.9.16.2.23");
	public static final ObjectID id_aa_ets_revocationValues = new ObjectID("1.2.840.113549.1.9.16.2.24");
	public static final ObjectID id_aa_ets_escTimeStamp = new ObjectID("1.2.840.113549.1.9.16.2.25");
	public static final ObjectID id_aa_ets_archiveTimestamp = new ObjectID("1.2.840.113549.1.9.16.2.27");

	private final String id;

	/**
	 * The string is stored as given, with no syntax check, so differently written text for one OID
	 * compares unequal.
	 */
	public ObjectID(String oid) {
		this.id = oid;
	}

	/**
	 * @return el OID en notacion de puntos
	 */
	public String getID() {
		return id;
	}

	public boolean equals(Object o) {
		// This is an exact string match, consistent with hashCode, which hashes the same string.
		return (o instanceof ObjectID) && id.equals(((ObjectID) o).id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		return id;
	}
}
