/*
 * Adds PDF-specific settings to the CAdES signing data, so one object carries the data bytes, the
 * algorithm and the CAdES attributes into the PDF signer.
 */
package com.quarenia.asf.websigner63.bl.util.bean;

/** Datos de una firma PDF. internalPKCS7Size: bytes reservados para /Contents (null = 12000); tipo: WebSignerCore.MT_PADES para ETSI.CAdES.detached. */
public class WSPDFSignInfo extends WSCADESSignInfo {

	private Integer internalPKCS7Size;
	private String pathFileToReturn;
	/**
	 * Stays at its default of 0 unless set. The example sets it to MT_PADES (9) when asked for
	 * PADES and to 1 otherwise.
	 */
	private int tipo;
	/**
	 * These four policy strings are stored apart from the WSBinaryPolicyInfo returned by
	 * getPolicy(), which is the object the CAdES helper reads. Setting them leaves that object
	 * unchanged.
	 */
	private String policyIdentifier;
	private String precalculatedPolicyHash;
	private String precalculatedPolicyHashAlgorithm;
	private String policyURI;

	public WSPDFSignInfo() {
	}

	public Integer getInternalPKCS7Size() {
		return internalPKCS7Size;
	}

	public void setInternalPKCS7Size(Integer internalPKCS7Size) {
		this.internalPKCS7Size = internalPKCS7Size;
	}

	public String getPathFileToReturn() {
		return pathFileToReturn;
	}

	public void setPathFileToReturn(String pathFileToReturn) {
		this.pathFileToReturn = pathFileToReturn;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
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
