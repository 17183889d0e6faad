/*
 * Adds the optional CAdES attributes to the common signing data; a null value leaves that
 * attribute out.
 */
package com.quarenia.asf.websigner63.bl.util.bean;

/** Datos de una firma CAdES: politica, content hints, rol, lugar y compromiso. */
public class WSCADESSignInfo extends WSSignInfo {

	private WSBinaryPolicyInfo policy;
	private WSContentHintsInfo contentHints;
	/**
	 * A non-empty role becomes a claimed role in signer-attributes, encoded as a UTF8String. If
	 * role, location or commitment yield any attribute, they are appended to the signed attributes
	 * and the set is signed again with the signer's key.
	 */
	private String role;
	private WSBinaryLocationInfo location;
	private WSCommitmentInfo selectedCommitmentType;

	public WSCADESSignInfo() {
	}

	public WSBinaryPolicyInfo getPolicy() {
		return policy;
	}

	public void setPolicy(WSBinaryPolicyInfo policy) {
		this.policy = policy;
	}

	public WSContentHintsInfo getContentHints() {
		return contentHints;
	}

	public void setContentHints(WSContentHintsInfo contentHints) {
		this.contentHints = contentHints;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public WSBinaryLocationInfo getLocation() {
		return location;
	}

	public void setLocation(WSBinaryLocationInfo location) {
		this.location = location;
	}

	public WSCommitmentInfo getSelectedCommitmentType() {
		return selectedCommitmentType;
	}

	public void setSelectedCommitmentType(WSCommitmentInfo selectedCommitmentType) {
		this.selectedCommitmentType = selectedCommitmentType;
	}
}
