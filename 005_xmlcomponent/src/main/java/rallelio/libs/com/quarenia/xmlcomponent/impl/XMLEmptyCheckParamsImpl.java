/*
 * Default user parameter check. XMLCheckParamsFactory creates it by reflection when the properties
 * name no other class. Both checks ignore their arguments and return a result whose error flag is
 * false, so XMLUtil's check methods always go on to the internal CommonParamsChecker.
 */
package rallelio.libs.com.quarenia.xmlcomponent.impl;

import java.io.InputStream;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.ResultInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.quarenia.xmlcomponent.iface.XMLCheckParamsIface;

/**
 * Implementacion por defecto: no comprueba nada y devuelve siempre "sin error".
 */
public class XMLEmptyCheckParamsImpl implements XMLCheckParamsIface {

    /**
     * XMLCheckParamsFactory calls this public no-argument constructor through
     * getConstructor().newInstance().
     */
    public XMLEmptyCheckParamsImpl() {
    }

    public ResultInfo doSignatureParamsCheck(ParamsSignInfo paramsSignInfo, InputStream optCryptogPathTemplateStream,
            InputStream optInfoAddParamsStream) {
        return new ResultInfo(false, "", "");
    }

    public ResultInfo doVerifyParamsCheck(ParamsVerifyInfo paramsVerifyInfo, InputStream optCryptogPathTemplateStream,
            InputStream optInfoAddParamsStream) {
        return new ResultInfo(false, "", "");
    }
}
