package com.quarenia.asf.websigner63.bl.util.bean;

/** Verificacion de una firma con SubFilter ETSI.CAdES.detached. */
public class WSCADESVerifyInfo extends WSVerifyInfo {

	public WSCADESVerifyInfo() {
	}
}
