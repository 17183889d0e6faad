package com.quarenia.asf.websigner63.bl.util.bean;

/** Verificacion de una firma con cualquier otro SubFilter. */
public class WSPKCS7VerifyInfo extends WSVerifyInfo {

	public WSPKCS7VerifyInfo() {
	}
}
