package com.quarenia.asf.websigner63.bl.util.bean;

/** Entrada de la verificacion PKCS7/CAdES: dataBytes es el PKCS7 (con su relleno), detachedDataBytes el contenido firmado (null si va en fichero). */
public class WSVerifyInfo {

	private byte[] dataBytes;
	private boolean byHash;
	private String policyIdentifier;
	private byte[] detachedDataBytes;

	public WSVerifyInfo() {
	}

	public byte[] getDataBytes() {
		return dataBytes;
	}

	public void setDataBytes(byte[] dataBytes) {
		this.dataBytes = dataBytes;
	}

	public void setByHash(boolean byHash) {
		this.byHash = byHash;
	}

	public String getPolicyIdentifier() {
		return policyIdentifier;
	}

	public void setPolicyIdentifier(String policyIdentifier) {
		this.policyIdentifier = policyIdentifier;
	}

	public byte[] getDetachedDataBytes() {
		return detachedDataBytes;
	}

	public void setDetachedDataBytes(byte[] detachedDataBytes) {
		this.detachedDataBytes = detachedDataBytes;
	}
}
