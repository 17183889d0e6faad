package com.quarenia.asf.websigner63.bl.util.wskeystore.info;

/** Resultado de la verificacion de una firma: codigo (0 correcto) y texto del error. */
public class ResultVerifyLevelInfo {

	private Integer verifyResult;
	private String error;

	public ResultVerifyLevelInfo(Integer verifyResult, String error) {
		this.verifyResult = verifyResult;
		this.error = error;
	}

	public Integer getVerifyResult() {
		return verifyResult;
	}

	public String getError() {
		return error;
	}
}
