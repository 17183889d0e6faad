package rallelio.libs.com.quarenia.xmlcomponent.iface;

import java.io.InputStream;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.ResultInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsVerifyInfo;

/**
 * Comprobacion de parametros definida por el usuario. Los servidores la llaman, si esta
 * configurada, antes de las comprobaciones internas; un resultado con error detiene la operacion.
 */
public interface XMLCheckParamsIface {

    public ResultInfo doSignatureParamsCheck(ParamsSignInfo paramsSignInfo, InputStream optCryptogPathTemplateStream,
            InputStream optInfoAddParamsStream);

    public ResultInfo doVerifyParamsCheck(ParamsVerifyInfo paramsVerifyInfo, InputStream optCryptogPathTemplateStream,
            InputStream optInfoAddParamsStream);
}
