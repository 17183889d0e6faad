package rallelio.libs.com.quarenia.xmlcomponent.xmldsig.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import rallelio.libs.com.quarenia.xmlcomponent.common.util.XMLUtil;

/**
 * Documento XMLDSig analizado: el DOM (con los Id registrados), sus ds:Signature en orden de
 * documento y el estado registrado para cada firma durante la verificacion.
 */
public class XMLDSigData {

    private Document document;
    private List<Element> signatures;
    private ArrayList<Integer> states = new ArrayList<Integer>();

    public XMLDSigData(byte[] xml) throws Exception {
        document = XMLUtil.parse(xml);
        XMLUtil.registerIds(document);
        signatures = XMLUtil.getSignatures(document);
    }

    public Document getDocument() {
        return document;
    }

    public List<Element> getSignatures() {
        return signatures;
    }

    /**
     * Registra el estado (Constants.SIGNATURE_*) de la firma signatureIndex; la ultima llamada prevalece.
     */
    public void setInvalidSignature(Integer state, int signatureIndex) {
        while (states.size() <= signatureIndex)
            states.add(null);
        states.set(signatureIndex, state);
    }

    /**
     * Estado registrado para la firma signatureIndex, o null si no hay ninguno.
     */
    public Integer getSignatureState(int signatureIndex) {
        return signatureIndex < states.size() ? states.get(signatureIndex) : null;
    }
}
