package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.NoticeReference;

/**
 * Holds either a URI or a user notice. Each constructor sets one and leaves the other null, and
 * SigPolicyQualifierInfo encodes only the URI.
 */
public class SigPolicyQualifierId {
	private SPUri spUri;
	private SPUserNotice spUserNotice;

	public SigPolicyQualifierId(String sUri) {
		spUri = new SPUri();
		spUri.setUri(sUri);
	}

	public SigPolicyQualifierId(NoticeReference[] refs) {
		spUserNotice = new SPUserNotice();
		spUserNotice.setNoticeRef(refs);
	}

	/**
	 * @param spURI
	 *            the spUri to set
	 */
	public void setSpuri(SPUri spURI) {
		this.spUri = spURI;
	}

	/**
	 * @return the spUri
	 */
	public SPUri getSpuri() {
		return spUri;
	}

	/**
	 * @param spUserNotice
	 *            the spUserNotice to set
	 */
	public void setSpuserNotice(SPUserNotice spUserNotice) {
		this.spUserNotice = spUserNotice;
	}

	/**
	 * @return the spUserNotice
	 */
	public SPUserNotice getSpuserNotice() {
		return spUserNotice;
	}

}
