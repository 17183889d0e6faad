package rallelio.libs.com.quarenia.xmlcomponent.xmldsig;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.ResultInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultVerifyInfoSet;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ParamsGenerateTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ResultGenerateTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ResultSignatureWithTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ResultVerifyTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.ResultVerifyCertInfo;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonCertValidationUtilities;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonErrorCodeConstants;
import rallelio.libs.com.quarenia.commoncomponent.util.Constants;
import rallelio.libs.com.quarenia.commoncomponent.util.UtilLogs;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Decoder;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Encoder;
import rallelio.libs.com.quarenia.xmlcomponent.XMLComponent;
import rallelio.libs.com.quarenia.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.quarenia.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.quarenia.xmlcomponent.util.XMLCertValidationUtilities;
import rallelio.libs.com.quarenia.xmlcomponent.util.XMLUtilProperties;
import rallelio.libs.com.quarenia.xmlcomponent.xmldsig.util.XMLDSigData;

/**
 * Verificacion de firmas XMLDSig y sello de tiempo de firmas XMLDSig (XMLDSig-T). El sello va en
 * un ds:Object nuevo: xades:QualifyingProperties/UnsignedProperties/UnsignedSignatureProperties/
 * SignatureTimeStamp, con Include del Id de ds:SignatureValue.
 */
public class XMLDSigServerVerifier {

    private static Log log = UtilLogs.getLog(XMLDSigServerVerifier.class);

    public XMLDSigServerVerifier(XMLComponent component) {
    }

    /**
     * Un ResultVerifyInfo por ds:Signature, en orden de documento: 1 si la validacion del nucleo
     * falla, 12 sin KeyInfo, 11 sin certificado, 16 con sello no valido, 24 con fecha no valida; si
     * no, el estado que dejan las comprobaciones del certificado (0 si ninguno).
     */
    public ResultVerifyInfoSet verifyXMLDSig(ParamsVerifyInfo params, boolean addCMSInSignature) throws Throwable {
        return verify(params, params.getDataInDEREncoding(), XMLUtil.getDereferencer(), null);
    }

    /**
     * Comprobaciones (XAdES) de una firma valida con certificado de data: devuelve su estado
     * (Constants.SIGNATURE_*), deja en listCertInfo la entrada i y puede completar info (cuya
     * serverRevocationResponse, si la pone, prevalece).
     */
    public interface SignerCheck {
        int check(ParamsVerifyInfo params, XMLDSigData data, X509Certificate cert, int i, ArrayList listCertInfo, ResultVerifyInfo info) throws Exception;
    }

    /**
     * Verificacion de verifyXMLDSig sobre la firma xml; las URI externas de sus Reference se
     * resuelven con dereferencer. Con signerCheck, xml se lee como SignedDoc y signerCheck sustituye
     * a las comprobaciones XMLDSig del firmante.
     */
    public static ResultVerifyInfoSet verify(ParamsVerifyInfo params, byte[] xml, URIDereferencer dereferencer, SignerCheck signerCheck) throws Throwable {
        ResultVerifyInfoSet result = new ResultVerifyInfoSet();
        ResultInfo check = XMLUtil.checkVerifyParams(params);
        if (check.getError()) {
            result.setResultInfo(check);
            return result;
        }
        XMLDSigData data;
        try {
            data = signerCheck == null ? new XMLDSigData(xml) : new SignedDoc(xml);
        } catch (Exception e) {
            result.setResultInfo(signerCheck == null
                    ? new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_VSGS_EPX, CommonErrorCodeConstants.COMMONCOMPONENT_VSGS_EPX_MSG)
                    : new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_PVS_EPXGSD, CommonErrorCodeConstants.COMMONCOMPONENT_PVS_EPXGSD_MSG));
            return result;
        }
        if (data.getSignatures().isEmpty()) {
            result.setResultInfo(new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_PVS_NS, CommonErrorCodeConstants.COMMONCOMPONENT_PVS_NS_MSG));
            return result;
        }
        try {
            ArrayList listCertInfo = new ArrayList();
            ArrayList results = new ArrayList();
            for (int i = 0; i < data.getSignatures().size(); i++) {
                Element sigElement = data.getSignatures().get(i);
                DOMValidateContext ctx = XMLUtil.getValidateContext(sigElement);
                ctx.setURIDereferencer(dereferencer);
                XMLSignature signature = XMLUtil.FAC.unmarshalXMLSignature(ctx);
                X509Certificate cert = XMLUtil.getCertificate(signature.getKeyInfo());
                ResultVerifyInfo info = new ResultVerifyInfo();
                int state;
                if (signature.getKeyInfo() == null)
                    state = Constants.XML_SIGNATURE_WITHOUT_KEYINFO;
                else if (cert == null)
                    state = Constants.XML_KEYINFO_WITHOUT_CERTIFICATE;
                else if (!signature.validate(ctx))
                    state = Constants.SIGNATURE_NOT_VALID;
                else
                    state = signerCheck == null ? checkSigner(params, data, sigElement, cert, listCertInfo, i)
                            : signerCheck.check(params, data, cert, i, listCertInfo, info);
                if (listCertInfo.size() <= i)
                    listCertInfo.add(i, null);
                info.setVerifyResult(Integer.valueOf(state));
                if (cert != null)
                    info.setSubject(cert.getSubjectX500Principal().getName());
                if (info.getServerRevocationResponse() == null)
                    info.setServerRevocationResponse((ResultVerifyCertInfo) listCertInfo.get(i));
                results.add(info);
            }
            result = new ResultVerifyInfoSet(results);
            result.setResultInfo(new ResultInfo(false, "", ""));
        } catch (Exception e) {
            log.writeTrace(10, "Error en la verificacion XMLDSig: " + TBSException.getStackTrace(e));
            result.setResultInfo(new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_VXS_ERR, CommonErrorCodeConstants.COMMONCOMPONENT_VXS_ERR_MSG));
        }
        return result;
    }

    /**
     * Sello (si lo hay), fecha y certificado del firmante de una firma valida; deja en
     * listCertInfo la entrada i y devuelve el estado de la firma.
     */
    public static int checkSigner(ParamsVerifyInfo params, XMLDSigData data, Element sigElement, X509Certificate cert, ArrayList listCertInfo, int i)
            throws Exception {
        ResultVerifyTimeStampInfo ts = verifyTimeStamp(sigElement);
        if (ts != null && ts.getResultInfo().getError())
            return Constants.SIGNATURE_TIME_STAMP_NOT_VALID;
        return checkCertificate(params, data, cert, ts == null || ts.getTimeStampInfo() == null ? null : ts.getTimeStampInfo().getTimeStampGenerationDate(),
                Constants.XMLDSIG_FORMAT, listCertInfo, i);
    }

    /**
     * Certificado del firmante: con la validacion de fechas del formato activa, la fecha de firma (si
     * se conoce) debe estar en la validez del certificado y no ser futura (si no, 24) y es la fecha
     * de la comprobacion; si no, la actual. Deja en listCertInfo la entrada i y devuelve el estado.
     */
    public static int checkCertificate(ParamsVerifyInfo params, XMLDSigData data, X509Certificate cert, Date signingTime, long format,
            ArrayList listCertInfo, int i) throws Exception {
        Date date = new Date();
        if (XMLUtilProperties.validateDateEnabled(format) && signingTime != null) {
            if (signingTime.after(date) || signingTime.before(cert.getNotBefore()) || signingTime.after(cert.getNotAfter()))
                return Constants.SIGNATURE_DATE_NOT_VALID;
            date = signingTime;
        }
        if (XMLCertValidationUtilities.verifyCertsForVerify(data, cert, date, listCertInfo, i)) {
            ResultVerifyCertInfo revocation = null;
            if (params.getCheckRevocation()) {
                revocation = CommonCertValidationUtilities.verifyCertStatusForVerify(params, false, cert, date);
                if (revocation != null && revocation.getState() != null)
                    XMLCertValidationUtilities.checkRevocationResultForVerify(revocation, data, listCertInfo, i);
            }
            listCertInfo.add(i, revocation);
        }
        Integer state = data.getSignatureState(i);
        return state == null ? Constants.SIGNATURE_OK : state.intValue();
    }

    /**
     * Anade un sello de tiempo a la firma XMLDSig en Base64 de
     * params.getOriginalDataToTimeStampEncodedInBase64(). Si ya tiene uno valido se devuelve la
     * firma sin cambios con el aviso ATTS_SYEX.
     */
    public ResultSignatureWithTimeStampInfo addTimeStampToSignature(ParamsGenerateTimeStampInfo params) {
        ResultSignatureWithTimeStampInfo result = new ResultSignatureWithTimeStampInfo();
        if (!XMLComponent.isXMLDSigTAllowed()) {
            result.setResultInfo(new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_ATTS_ANP, CommonErrorCodeConstants.COMMONCOMPONENT_ATTS_ANP_MSG));
            return result;
        }
        try {
            if (params.getOriginalDataToTimeStampEncodedInBase64() == null) {
                result.setResultInfo(new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_ATSTS_NN, CommonErrorCodeConstants.COMMONCOMPONENT_ATSTS_NN_MSG));
                return result;
            }
            XMLDSigData data = new XMLDSigData(BASE64Decoder.decode(params.getOriginalDataToTimeStampEncodedInBase64()));
            Element root = data.getDocument().getDocumentElement();
            if (!XMLSignature.XMLNS.equals(root.getNamespaceURI()) || !"Signature".equals(root.getLocalName())) {
                result.setResultInfo(new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_ATSTS_NNDS, CommonErrorCodeConstants.COMMONCOMPONENT_ATSTS_NNDS_MSG));
                return result;
            }
            ResultVerifyTimeStampInfo existing = verifyTimeStamp(root);
            if (existing != null) {
                if (existing.getResultInfo().getError()) {
                    result.setResultInfo(new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_ATSTS_YTTS, CommonErrorCodeConstants.COMMONCOMPONENT_ATSTS_YTTS_MSG));
                } else {
                    result.setSignatureWithTimeStampEncodedInBase64(params.getOriginalDataToTimeStampEncodedInBase64());
                    result.setTimeStampInfo(new ResultVerifyTimeStampInfo[] { existing });
                    result.setResultInfo(new ResultInfo(false, CommonErrorCodeConstants.COMMONCOMPONENT_ATTS_SYEX, CommonErrorCodeConstants.COMMONCOMPONENT_ATTS_SYEX_MSG));
                }
                return result;
            }
            ResultGenerateTimeStampInfo ts = addTimeStamp(root, params);
            result.setSignatureWithTimeStampEncodedInBase64(BASE64Encoder.encode(XMLUtil.serialize(data.getDocument())));
            result.setTimeStampInfo(new ResultVerifyTimeStampInfo[] { ts.getResultVerifyTimeStampInfo() });
            result.setResultInfo(new ResultInfo(false, "", ""));
        } catch (Throwable e) {
            log.writeTrace(10, "Error al anadir el sello de tiempo: " + TBSException.getStackTrace(e));
            result.setResultInfo(new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_ATTS_PERR, CommonErrorCodeConstants.COMMONCOMPONENT_ATTS_PERR_MSG));
        }
        return result;
    }

    /**
     * Sella la c14n de ds:SignatureValue (canonicalizador de las propiedades) con el motor de sellos
     * del componente y anade el sello a la firma. Signature y SignatureValue reciben Id si no lo
     * tienen. tsaClientPolicyAlias y protocol se toman de params si no es null.
     */
    static ResultGenerateTimeStampInfo addTimeStamp(Element signature, ParamsGenerateTimeStampInfo params) throws Throwable {
        Document doc = signature.getOwnerDocument();
        String prefix = signature.getPrefix() == null ? "" : signature.getPrefix() + ":";
        String sigId = XMLUtil.giveId(signature, "Signature-" + UUID.randomUUID());
        Element signatureValue = (Element) signature.getElementsByTagNameNS(XMLSignature.XMLNS, "SignatureValue").item(0);
        String svId = XMLUtil.giveId(signatureValue, "SignatureValue-" + sigId);
        String c14n = XMLUtilProperties.getCanonicalizerProperty();
        ResultGenerateTimeStampInfo ts = XMLUtil.generateTimeStamp(XMLUtil.canonicalize(signatureValue, c14n), params);
        Element object = (Element) signature.appendChild(doc.createElementNS(XMLSignature.XMLNS, prefix + "Object"));
        Element qp = add(object, SignedDoc.XADES_NS, "xades:QualifyingProperties");
        qp.setAttributeNS(null, "Target", "#" + sigId);
        Element stamp = add(add(add(qp, SignedDoc.XADES_NS, "xades:UnsignedProperties"), SignedDoc.XADES_NS, "xades:UnsignedSignatureProperties"),
                SignedDoc.XADES_NS, "xades:SignatureTimeStamp");
        stamp.setAttributeNS(null, "Id", "SignatureTimeStamp-" + sigId);
        add(stamp, SignedDoc.XADES_NS, "xades:Include").setAttributeNS(null, "URI", "#" + svId);
        add(stamp, XMLSignature.XMLNS, prefix + "CanonicalizationMethod").setAttributeNS(null, "Algorithm", c14n);
        add(stamp, SignedDoc.XADES_NS, "xades:EncapsulatedTimeStamp").setTextContent(ts.getTimeStampToken());
        return ts;
    }

    /**
     * Verifica el ultimo SignatureTimeStamp de la firma sobre la c14n del elemento de su Include;
     * null si la firma no tiene sello.
     */
    static ResultVerifyTimeStampInfo verifyTimeStamp(Element signature) throws Exception {
        NodeList stamps = signature.getElementsByTagNameNS(SignedDoc.XADES_NS, "SignatureTimeStamp");
        if (stamps.getLength() == 0)
            return null;
        Element stamp = (Element) stamps.item(stamps.getLength() - 1);
        Element include = (Element) stamp.getElementsByTagNameNS(SignedDoc.XADES_NS, "Include").item(0);
        Element method = (Element) stamp.getElementsByTagNameNS(XMLSignature.XMLNS, "CanonicalizationMethod").item(0);
        Element covered = signature.getOwnerDocument().getElementById(include.getAttribute("URI").substring(1));
        return XMLUtil.verifyTimeStamp(stamp.getElementsByTagNameNS(SignedDoc.XADES_NS, "EncapsulatedTimeStamp").item(0).getTextContent().trim(),
                XMLUtil.canonicalize(covered, method != null ? method.getAttribute("Algorithm") : XMLUtilProperties.getCanonicalizerProperty()));
    }

    private static Element add(Node parent, String namespace, String qualifiedName) {
        return (Element) parent.appendChild(parent.getOwnerDocument().createElementNS(namespace, qualifiedName));
    }
}
