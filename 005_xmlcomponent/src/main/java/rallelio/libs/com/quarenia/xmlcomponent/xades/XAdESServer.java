package rallelio.libs.com.quarenia.xmlcomponent.xades;

import java.io.InputStream;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.ResultInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultRestampingAdESInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonErrorCodeConstants;
import rallelio.libs.com.quarenia.xmlcomponent.XMLComponent;
import rallelio.libs.com.quarenia.xmlcomponent.sa.signature.ParamsSignXAdESInfo;

/**
 * Firma XAdES 1.2.2. Todavia no implementada: cada operacion devuelve "Formato de firma no soportado".
 */
public class XAdESServer {

    public XAdESServer(XMLComponent component) {
    }

    public ResultSignInfo sign(ParamsSignXAdESInfo params, InputStream optCryptogPathTemplateStream, InputStream optInfoAddParamsStream,
            boolean addCMSInSignature) {
        ResultSignInfo result = new ResultSignInfo();
        result.setResultInfo(new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_VSGS_NSUP, CommonErrorCodeConstants.COMMONCOMPONENT_VSGS_NSUP_MSG));
        return result;
    }

    public ResultRestampingAdESInfo addArchiveTimeStamp(byte[] xadesSignature, long format) {
        ResultRestampingAdESInfo result = new ResultRestampingAdESInfo();
        result.setResultInfo(new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_VSGS_NSUP, CommonErrorCodeConstants.COMMONCOMPONENT_VSGS_NSUP_MSG));
        return result;
    }
}
