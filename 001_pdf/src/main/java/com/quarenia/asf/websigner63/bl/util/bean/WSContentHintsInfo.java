/*
 * When an instance is set on the CAdES data, the signing helper builds a ContentHints object from
 * the type OID, sets the description on it and adds it to the signing parameters.
 */
package com.quarenia.asf.websigner63.bl.util.bean;

/** Atributo content hints de CAdES. */
public class WSContentHintsInfo {

	private String contentHintsContentDescription;
	private String contentHintsContentTypeOID;

	public WSContentHintsInfo() {
	}

	public String getContentHintsContentDescription() {
		return contentHintsContentDescription;
	}

	public void setContentHintsContentDescription(String contentHintsContentDescription) {
		this.contentHintsContentDescription = contentHintsContentDescription;
	}

	public String getContentHintsContentTypeOID() {
		return contentHintsContentTypeOID;
	}

	public void setContentHintsContentTypeOID(String contentHintsContentTypeOID) {
		this.contentHintsContentTypeOID = contentHintsContentTypeOID;
	}
}
