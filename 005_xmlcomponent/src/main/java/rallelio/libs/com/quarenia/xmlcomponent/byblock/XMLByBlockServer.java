package rallelio.libs.com.quarenia.xmlcomponent.byblock;

import java.io.File;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.ResultInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultVerifyInfoSet;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonErrorCodeConstants;
import rallelio.libs.com.quarenia.xmlcomponent.XMLComponent;

/**
 * Firma y verificacion de documentos por bloques. Todavia no implementadas: la firma lanza una
 * excepcion con el codigo VSGS_NSUP y la verificacion lo devuelve en su ResultInfo.
 */
public class XMLByBlockServer {

    public XMLByBlockServer(XMLComponent component) {
    }

    public void sign(ParamsSignInfo params, File inFile, File outFile, byte[] signatureResult, boolean addCMSInSignature) throws Exception {
        throw new Exception(CommonErrorCodeConstants.COMMONCOMPONENT_VSGS_NSUP + ": " + CommonErrorCodeConstants.COMMONCOMPONENT_VSGS_NSUP_MSG);
    }

    public ResultVerifyInfoSet verify(ParamsVerifyInfo params, String tempSignFile) throws Throwable {
        ResultVerifyInfoSet result = new ResultVerifyInfoSet();
        result.setResultInfo(new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_VSGS_NSUP, CommonErrorCodeConstants.COMMONCOMPONENT_VSGS_NSUP_MSG));
        return result;
    }
}
