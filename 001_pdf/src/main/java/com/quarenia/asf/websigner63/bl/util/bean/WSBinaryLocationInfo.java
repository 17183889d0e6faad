/*
 * Holds the fields of a CAdES signer-location attribute as plain strings. The CAdES helper reads
 * them through the getters when it builds the signed attributes, and it treats null and empty
 * strings alike as absent.
 */
package com.quarenia.asf.websigner63.bl.util.bean;

/** Lugar de firma (signer-location de CAdES). */
public class WSBinaryLocationInfo {

	private String countryName;
	private String localityName;
	/**
	 * The six postal lines are encoded in order as UTF8Strings inside postalAddress [2], and unset
	 * lines are skipped. With only postalAddress3 and countryName set, the result is SEQUENCE {
	 * [0] country, [2] SEQUENCE { line3 } }. With nothing set, no attribute is added.
	 */
	private String postalAddress1;
	private String postalAddress2;
	private String postalAddress3;
	private String postalAddress4;
	private String postalAddress5;
	private String postalAddress6;

	public WSBinaryLocationInfo() {
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getLocalityName() {
		return localityName;
	}

	public void setLocalityName(String localityName) {
		this.localityName = localityName;
	}

	public String getPostalAddress1() {
		return postalAddress1;
	}

	public void setPostalAddress1(String postalAddress1) {
		this.postalAddress1 = postalAddress1;
	}

	public String getPostalAddress2() {
		return postalAddress2;
	}

	public void setPostalAddress2(String postalAddress2) {
		this.postalAddress2 = postalAddress2;
	}

	public String getPostalAddress3() {
		return postalAddress3;
	}

	public void setPostalAddress3(String postalAddress3) {
		this.postalAddress3 = postalAddress3;
	}

	public String getPostalAddress4() {
		return postalAddress4;
	}

	public void setPostalAddress4(String postalAddress4) {
		this.postalAddress4 = postalAddress4;
	}

	public String getPostalAddress5() {
		return postalAddress5;
	}

	public void setPostalAddress5(String postalAddress5) {
		this.postalAddress5 = postalAddress5;
	}

	public String getPostalAddress6() {
		return postalAddress6;
	}

	public void setPostalAddress6(String postalAddress6) {
		this.postalAddress6 = postalAddress6;
	}
}
