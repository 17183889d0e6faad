package rallelio.libs.com.quarenia.xmlcomponent.sa.signature.policy;

import java.util.ArrayList;

/**
 * Clase que contendra los parametros necesarios para generar el elemento UserNoticeInfo que incluye el qualifier de tipo
 * UserNotice
 */

public class ParamsXAdESUserNoticeInfo extends ParamsXAdESPolicyQualifier {

	private String explicitText;

	private String organization;

	/**
	 * Raw list whose element type is not fixed here. It stays null until setNoticeNumbers is
	 * called. The setter keeps the caller's own list rather than a copy, and the getter returns
	 * that same list.
	 */
	private ArrayList noticeNumbers;

	public ParamsXAdESUserNoticeInfo(){
	}

	public String getExplicitText() {
		return explicitText;
	}

	public void setExplicitText(String explicitText) {
		this.explicitText = explicitText;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public ArrayList getNoticeNumbers() {
		return noticeNumbers;
	}

	public void setNoticeNumbers(ArrayList noticeNumbers) {
		this.noticeNumbers = noticeNumbers;
	}
}
