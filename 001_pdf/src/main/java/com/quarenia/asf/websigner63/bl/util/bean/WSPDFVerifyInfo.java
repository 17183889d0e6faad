package com.quarenia.asf.websigner63.bl.util.bean;

/** Entrada de la verificacion PDF: con data distinto de null se lee dataBytes; si no, pathOfDataToVerify. policyIdentifier es la politica esperada. */
public class WSPDFVerifyInfo extends WSVerifyInfo {

	private Object data;
	private String pathOfDataToVerify;

	public WSPDFVerifyInfo() {
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getPathOfDataToVerify() {
		return pathOfDataToVerify;
	}

	public void setPathOfDataToVerify(String pathOfDataToVerify) {
		this.pathOfDataToVerify = pathOfDataToVerify;
	}
}
