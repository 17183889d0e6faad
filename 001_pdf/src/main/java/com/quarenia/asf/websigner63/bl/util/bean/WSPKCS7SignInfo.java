package com.quarenia.asf.websigner63.bl.util.bean;

/** Datos de una firma PKCS7 (adbe.pkcs7.detached). */
public class WSPKCS7SignInfo extends WSSignInfo {

	public WSPKCS7SignInfo() {
	}
}
