/*
 * Carries the policy reference that turns a CAdES signature into EPES. When a non-null instance is
 * set as the policy, all four fields are copied into the signing parameters. Without one, the
 * signature stays BES.
 */
package com.quarenia.asf.websigner63.bl.util.bean;

/** Politica de firma (CAdES-EPES); el hash precalculado va en Base64. */
public class WSBinaryPolicyInfo {

	private String policyIdentifier;
	/**
	 * This value is given in Base64, and the next field holds the name of its algorithm. The
	 * signer passes both on as they are.
	 */
	private String precalculatedPolicyHash;
	private String precalculatedPolicyHashAlgorithm;
	private String policyURI;

	public WSBinaryPolicyInfo() {
	}

	public String getPolicyIdentifier() {
		return policyIdentifier;
	}

	public void setPolicyIdentifier(String policyIdentifier) {
		this.policyIdentifier = policyIdentifier;
	}

	public String getPrecalculatedPolicyHash() {
		return precalculatedPolicyHash;
	}

	public void setPrecalculatedPolicyHash(String precalculatedPolicyHash) {
		this.precalculatedPolicyHash = precalculatedPolicyHash;
	}

	public String getPrecalculatedPolicyHashAlgorithm() {
		return precalculatedPolicyHashAlgorithm;
	}

	public void setPrecalculatedPolicyHashAlgorithm(String precalculatedPolicyHashAlgorithm) {
		this.precalculatedPolicyHashAlgorithm = precalculatedPolicyHashAlgorithm;
	}

	public String getPolicyURI() {
		return policyURI;
	}

	public void setPolicyURI(String policyURI) {
		this.policyURI = policyURI;
	}
}
