/*
 * Each interface method ignores its arguments, builds a fresh result bean and hands it to the
 * generic helper notConfigured, which stamps an error ResultInfo onto it. Callers detect the
 * missing engine by checking getResultInfo().getError(), not by catching exceptions.
 */
package rallelio.libs.com.quarenia.commoncomponent.impl;

import java.util.Properties;

import rallelio.libs.com.quarenia.commoncomponent.iface.TimeStampEngineIface;
import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoAccessor;
import rallelio.libs.com.quarenia.commoncomponent.sa.common.ResultInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ParamsGenerateTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ParamsVerifyTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ResultGenerateTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ResultSignatureWithTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ResultVerifyTimeStampInfo;

/**
 * Default time-stamp engine, used when none is configured: every method returns its result bean
 * carrying the error COMMONCOMPONENT_TSE_NOCONF. It never returns null and never throws.
 */
public class EmptyTimeStampEngineImpl implements TimeStampEngineIface {

	/**
	 * Both constructors let ImplementationLoader build it with or without Properties; the class
	 * keeps no state, so the properties are dropped.
	 */
	public EmptyTimeStampEngineImpl() {
	}

	public EmptyTimeStampEngineImpl(Properties properties) {
	}

	/**
	 * signatureId and param are unused; nothing is timestamped or changed.
	 */
	public ResultSignatureWithTimeStampInfo addTimeStampToSignatureSLookingTSAAccordingSettings(ParamsGenerateTimeStampInfo param, long signatureId) {
		return notConfigured(new ResultSignatureWithTimeStampInfo());
	}

	public ResultGenerateTimeStampInfo generateTimeStamp(ParamsGenerateTimeStampInfo param) {
		return notConfigured(new ResultGenerateTimeStampInfo());
	}

	public ResultVerifyTimeStampInfo verifyTimeStampS(ParamsVerifyTimeStampInfo param) {
		return notConfigured(new ResultVerifyTimeStampInfo());
	}

	/**
	 * Bounding T by InfoAccessor lets one helper serve all three result types and return the same
	 * object with its concrete type, so call sites need no casts.
	 */
	private static <T extends InfoAccessor> T notConfigured(T result) {
		// A new ResultInfo is made per call, with error set to true and the literal code as
		// subCode, so no two results share one descriptor.
		result.setResultInfo(new ResultInfo(true, "COMMONCOMPONENT_TSE_NOCONF", "No hay motor de sellos de tiempo configurado"));
		return result;
	}
}
