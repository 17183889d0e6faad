package rallelio.libs.com.quarenia.xmlcomponent.common.util;

import rallelio.libs.com.quarenia.xmlcomponent.xmldsig.util.XMLDSigData;

/**
 * Documento XAdES analizado. Por ahora solo el DOM, las firmas y los estados por firma de
 * XMLDSigData.
 */
public class SignedDoc extends XMLDSigData {

    public SignedDoc(byte[] xml) throws Exception {
        super(xml);
    }
}
