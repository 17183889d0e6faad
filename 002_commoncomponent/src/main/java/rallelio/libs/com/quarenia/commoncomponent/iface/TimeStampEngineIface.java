package rallelio.libs.com.quarenia.commoncomponent.iface;

import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ParamsGenerateTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ParamsVerifyTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ResultGenerateTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ResultSignatureWithTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ResultVerifyTimeStampInfo;

/**
 * Interfaz para el objeto de negocio que se encargará del trabajo con tokens de TimeStamp.
 *
 */
public interface TimeStampEngineIface {
	

	/**
	 * Agrega los TimeStamps a una firma.
	 * 
	 * @throws Throwable 
	 */
	public ResultSignatureWithTimeStampInfo addTimeStampToSignatureSLookingTSAAccordingSettings(ParamsGenerateTimeStampInfo param, long signatureId) throws Throwable;

	/**
	 * Devuelve un token de TimeStamp para el digest generado de forma interna.
	 * @throws Throwable 
	 */
	public ResultGenerateTimeStampInfo generateTimeStamp(ParamsGenerateTimeStampInfo param) throws Throwable;


	/**
	 * Verifica un token de TimeStamp.
	 */
	public ResultVerifyTimeStampInfo verifyTimeStampS(ParamsVerifyTimeStampInfo param);
}
