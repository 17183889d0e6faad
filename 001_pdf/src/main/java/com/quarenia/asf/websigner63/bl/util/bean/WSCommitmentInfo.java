/*
 * Holds the commitment-type choice that the CAdES helper encodes as a signed attribute.
 */
package com.quarenia.asf.websigner63.bl.util.bean;

/** Compromiso de firma (commitment-type-indication de CAdES); la descripcion no se codifica. */
public class WSCommitmentInfo {

	/**
	 * The value is DER-encoded as an OID, as the only element of a SEQUENCE. A null or empty value
	 * leaves the attribute out, even when this object is set.
	 */
	private String selectedCommitmentTypeOID;
	private String selectedCommitmentTypeDescription;

	public WSCommitmentInfo() {
	}

	public String getSelectedCommitmentTypeOID() {
		return selectedCommitmentTypeOID;
	}

	public void setSelectedCommitmentTypeOID(String selectedCommitmentTypeOID) {
		this.selectedCommitmentTypeOID = selectedCommitmentTypeOID;
	}

	public String getSelectedCommitmentTypeDescription() {
		return selectedCommitmentTypeDescription;
	}

	public void setSelectedCommitmentTypeDescription(String selectedCommitmentTypeDescription) {
		this.selectedCommitmentTypeDescription = selectedCommitmentTypeDescription;
	}
}
