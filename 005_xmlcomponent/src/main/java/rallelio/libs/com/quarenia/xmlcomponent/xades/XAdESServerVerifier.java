package rallelio.libs.com.quarenia.xmlcomponent.xades;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.ResultInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultVerifyInfoSet;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonErrorCodeConstants;
import rallelio.libs.com.quarenia.xmlcomponent.XMLComponent;

/**
 * Verificacion XAdES. Todavia no implementada: devuelve "Formato de firma no soportado".
 */
public class XAdESServerVerifier {

    public XAdESServerVerifier(XMLComponent component) {
    }

    public ResultVerifyInfoSet verifyXAdES(ParamsVerifyInfo params, boolean addCMSInSignature) throws Throwable {
        ResultVerifyInfoSet result = new ResultVerifyInfoSet();
        result.setResultInfo(new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_VSGS_NSUP, CommonErrorCodeConstants.COMMONCOMPONENT_VSGS_NSUP_MSG));
        return result;
    }
}
