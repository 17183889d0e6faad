/*
 * Checks signing parameters when the signature is to be made over a precomputed digest. The digest
 * algorithm id is resolved through the provider engine held by CommonComponent, and the supplied
 * DER digest must have the length that the JCA MessageDigest reports for that algorithm. Problems
 * come back as a ResultInfo whose first argument is true, with a code and a message, rather than
 * as exceptions.
 */
package rallelio.libs.com.quarenia.commoncomponent.bl.common;

import java.io.InputStream;
import java.security.MessageDigest;

import rallelio.libs.com.quarenia.commoncomponent.CommonComponent;
import rallelio.libs.com.quarenia.commoncomponent.sa.common.ResultInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.policymanager.AlgorithmInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.util.UtilLogs;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;

public class CommonParamsChecker{

	private static Log log = UtilLogs.getLog(CommonParamsChecker.class);

	public CommonParamsChecker(){
		super();
	}


	public ResultInfo doInternalSignatureParamsCheck(ParamsSignInfo paramsSignInfo, InputStream cmsDStream, InputStream cmsEFStream){
		ResultInfo result = new ResultInfo(false, "", "");
		try {
			if(paramsSignInfo.getUseDigestValue()){
				// An algorithm id of 0 means none was given; this only writes a trace, and the
				// no-error result is returned.
				if(paramsSignInfo.getDigestAlgorithm().longValue()!=0L){
					AlgorithmInfo algoritmo = CommonComponent.getProviderEngineIface().getAlgorithm(paramsSignInfo.getDigestAlgorithm().longValue());
					if(algoritmo!=null){
						// For example, a description of SHA-256 gives 32, so a 20-byte digest
						// value yields COMMONCOMPONENT_CSP_NDA. An unknown description throws here
						// and ends in COMMONCOMPONENT_CSP_IMPL.
						int dLength = MessageDigest.getInstance(algoritmo.getAlgDescription()).getDigestLength();
						// A length of 0 means the digest implementation cannot report its length,
						// and the digest value is then not checked.
						if(dLength>0){
							if(	paramsSignInfo.getDigestValueInDEREncoding()==null ||
									paramsSignInfo.getDigestValueInDEREncoding().length <= 0 || 
									paramsSignInfo.getDigestValueInDEREncoding().length!=dLength){
								// A missing digest value or a length mismatch is an error.
								result = new ResultInfo(true, "COMMONCOMPONENT_CSP_NDA", "La longitud del digest informado en digestValueInDEREncoding, no es compatible con la longitud permitida por el algoritmo de resumen.");
								log.writeTrace(10, result.getMessage());
							}
						}
					}else{//ERROR
						result = new ResultInfo(true, "COMMONCOMPONENT_CSP_NVDA", "Error. Se ha indicado que se desea realizar la firma por hash, pero no se ha podido obtener el algoritmo de hash especificado");
						
						log.writeTrace(10, result.getMessage());
					}
				}else{
					log.writeTrace(30, "No existen Algoritmo de resumen, necesario para la firma de resumen de datos.");
				}
			}
		} catch (Exception e) {
			// Also reached on a null paramsSignInfo, or before CommonComponent has loaded its
			// provider engine, since both throw NullPointerException above.
			result = new ResultInfo(true, "COMMONCOMPONENT_CSP_IMPL", "Se ha producido un error al realizar la comprobación de los parámetros de firma en la implementación.");
			log.writeTrace(10, "Se ha producido un error al realizar la comprobación de los parametros recibidos. Código de error: "
					+ result.getSubCode()
					+ ". Mensaje de error: "
					+ result.getMessage()
					+ ". Se ha producido la excepción: "
					+ TBSException.getStackTrace(e));
		}

		return result;
	}
	
	
	public ResultInfo doInternalVerifyParamsCheck(ParamsVerifyInfo paramsVerInfo, InputStream cmsDStream, InputStream cmsEFStream) {
		return new ResultInfo(false, "", "");
	}
}
