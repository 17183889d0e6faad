/*
 * Signs XML or other data as XMLDSig signatures through the javax.xml.crypto.dsig factory held by
 * XMLUtil, and reads signatures back to check a signed element or to recover the signed content. A
 * sign call runs the common parameter checks and checkForm, then getSigner. It then builds
 * References and ds:Object entries for the chosen form and lets an optional SignatureQualifier
 * extend them. signReferences creates and signs the ds:Signature, after which either the qualifier
 * completes the result or an optional XMLDSig-T timestamp is added and the document serialized.
 * Failures are reported as a ResultInfo built through error() or directly, not thrown to the
 * caller. The only instance state is the signature prefix, changed by the setXMLSignaturePrefix
 * overloads and read by later sign calls.
 */
package rallelio.libs.com.quarenia.xmlcomponent.xmldsig;

import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.xml.XMLConstants;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoAccessor;
import rallelio.libs.com.quarenia.commoncomponent.sa.common.ResultInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultFinalDocumentInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ResultVerifyTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.SignCertsIntermediateInformation;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonCertValidationUtilities;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonErrorCodeConstants;
import rallelio.libs.com.quarenia.commoncomponent.util.Constants;
import rallelio.libs.com.quarenia.commoncomponent.util.Util;
import rallelio.libs.com.quarenia.commoncomponent.util.UtilLogs;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Decoder;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Encoder;
import rallelio.libs.com.quarenia.xmlcomponent.XMLComponent;
import rallelio.libs.com.quarenia.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.quarenia.xmlcomponent.sa.signature.ParamsSignXMLInfo;
import rallelio.libs.com.quarenia.xmlcomponent.util.XMLUtilProperties;
import rallelio.libs.com.quarenia.xmlcomponent.xmldsig.util.XMLDSigData;

/**
 * Firma XMLDSig (enveloped, enveloping, detached interna y externa) con javax.xml.crypto.dsig,
 * comprobacion de datos firmados y obtencion del documento original.
 */
public class XMLDSigServer {

    /**
     * One static logger for the whole class; every trace written here uses level 10.
     */
    private static Log log = UtilLogs.getLog(XMLDSigServer.class);

    /** Prefijo de los elementos de las firmas que genera este servidor; "" = espacio de nombres por defecto. */
    private String prefix = Constants.XMLDSIG_DEFAULT_PREFIX;

    /**
     * A new instance starts with Constants.XMLDSIG_DEFAULT_PREFIX as its signature prefix.
     */
    public XMLDSigServer(XMLComponent component) {
    }

    /**
     * Firma XMLDSig segun params.getSignatureFormat(). Los errores se devuelven en el ResultInfo
     * del resultado; nunca se lanza excepcion.
     */
    public ResultSignInfo sign(ParamsSignXMLInfo params, InputStream optCryptogPathTemplateStream, InputStream optInfoAddParamsStream,
            boolean addCMSInSignature) {
        // Passing a null qualifier makes checkForm apply the XMLDSig-T timestamp permission rule,
        // and makes sign serialize and optionally timestamp the signature itself.
        return sign(params, optCryptogPathTemplateStream, optInfoAddParamsStream, (SignatureQualifier) null);
    }

    /**
     * Ampliacion de la firma (XAdES): qualify recibe, antes de firmar, el documento, el Id de la
     * firma, el firmante (certificados y claves), el resumen y las listas de References y ds:Object,
     * que puede modificar; complete termina la firma firmada (en lugar del sello XMLDSig-T) y deja
     * el resultado.
     */
    public interface SignatureQualifier {
        /**
         * Called after the References of the chosen form are built and before signing, so anything
         * appended to refs or objects is covered by SignedInfo. The KeyInfo Reference, if any, is
         * appended later by keyInfo.
         */
        void qualify(Document doc, String sigId, SignCertsIntermediateInformation signer, String digestUri, List<Reference> refs, List<XMLObject> objects)
                throws Exception;

        /**
         * Receives the already signed ds:Signature, looked up by sigId. Its return value is
         * returned by sign as is, so serialization and any timestamp are its responsibility. A
         * Throwable it raises is caught by sign and reported as XSG_RFD.
         */
        ResultSignInfo complete(Element signature, ResultSignInfo result) throws Throwable;
    }

    /**
     * Firma XMLDSig o, con qualifier, la firma que este amplia; como sign.
     */
    public ResultSignInfo sign(ParamsSignXMLInfo params, InputStream optCryptogPathTemplateStream, InputStream optInfoAddParamsStream,
            SignatureQualifier qualifier) {
        ResultSignInfo result = new ResultSignInfo();
        try {
            // The form rules in checkForm run only after the common parameter check passes, so the
            // first error found is the one reported.
            ResultInfo check = XMLUtil.checkSignParams(params, optCryptogPathTemplateStream, optInfoAddParamsStream);
            if (!check.getError())
                check = checkForm(params, qualifier == null);
            if (check.getError()) {
                result.setResultInfo(check);
                return result;
            }
            // When getSigner returns null it has already written the error into result.
            SignCertsIntermediateInformation signer = getSigner(params, result);
            if (signer == null)
                return result;

            int form = params.getSignatureFormat();
            // Every Id in the signature derives from this random value, e.g. "Signature-<uuid>"
            // gives "Object-Signature-<uuid>", "SignedInfo-Signature-<uuid>" and
            // "KeyInfo-Signature-<uuid>".
            String sigId = "Signature-" + UUID.randomUUID();
            // getSigner has already rejected digests for which digestUri returns null, so dm is
            // always built from a supported URI here.
            DigestMethod dm = XMLUtil.FAC.newDigestMethod(digestUri(params.getDigestAlgorithm()), null);
            List<Reference> refs = new ArrayList<Reference>();
            List<XMLObject> objects = new ArrayList<XMLObject>();
            Document doc = null;
            Node parent;
            // Only the detached external form has no local data; every other form needs the data
            // bytes and tries to parse them as XML.
            if (form != Constants.DETACHEDEXTERNA) {
                if (params.getDataInDEREncoding() == null)
                    return error(result, CommonErrorCodeConstants.COMMONCOMPONENT_SGN_DFN, CommonErrorCodeConstants.COMMONCOMPONENT_SGN_DFN_MSG);
                try {
                    doc = XMLUtil.parse(params.getDataInDEREncoding());
                } catch (Exception e) {
                    // A parse failure is fatal except for enveloping, where doc stays null and the
                    // data is later embedded as Base64 text.
                    if (form != Constants.ATACHEDENVELOPING)
                        return error(result, CommonErrorCodeConstants.COMMONCOMPONENT_XSG_NGD, CommonErrorCodeConstants.COMMONCOMPONENT_XSG_NGD_MSG);
                }
                // Data whose root is already a ds:Signature is refused, with a separate error code
                // when a qualifier is extending the signature.
                if (doc != null && XMLSignature.XMLNS.equals(doc.getDocumentElement().getNamespaceURI())
                        && "Signature".equals(doc.getDocumentElement().getLocalName()))
                    return qualifier == null ? error(result, CommonErrorCodeConstants.COMMONCOMPONENT_SENV_SIG, CommonErrorCodeConstants.COMMONCOMPONENT_SENV_SIG_MSG)
                            : error(result, CommonErrorCodeConstants.COMMONCOMPONENT_SXAD_SIG, CommonErrorCodeConstants.COMMONCOMPONENT_SXAD_SIG_MSG);
            }
            // These two forms sign into a new empty document, so the ds:Signature becomes its root
            // element (parent is the document itself).
            if (form == Constants.DETACHEDEXTERNA || form == Constants.ATACHEDENVELOPING) {
                Document data = doc;
                doc = XMLUtil.newDocument();
                parent = doc;
                if (form == Constants.DETACHEDEXTERNA) {
                    // The external Reference carries no transforms; its URI is resolved while
                    // signing by the dereferencer passed to signReferences.
                    refs.add(XMLUtil.FAC.newReference(params.getUrlToSign(), dm));
                } else {
                    // Enveloping: un XML va como elemento del ds:Object; cualquier otro dato, en Base64.
                    String objectId = "Object-" + sigId;
                    // Parsed XML is deep-copied into the new document; non-XML bytes become one
                    // Base64 text node.
                    Node content = data != null ? doc.importNode(data.getDocumentElement(), true)
                            : doc.createTextNode(BASE64Encoder.encode(params.getDataInDEREncoding()));
                    // Bajo un ds:Object del espacio de nombres por defecto (prefijo ""), un XML sin espacio de
                    // nombres declara xmlns="": la c14n al firmar ve entonces lo mismo que en el documento escrito.
                    if (data != null && prefix.length() == 0 && content.getNamespaceURI() == null)
                        ((Element) content).setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns", "");
                    // XML content is referenced without transforms, while Base64 text gets the
                    // BASE64 transform so the digest covers the decoded bytes: data "abc" is
                    // stored as "YWJj" but digested as "abc".
                    List<Transform> transforms = data != null ? null
                            : Collections.singletonList(XMLUtil.FAC.newTransform(Transform.BASE64, (TransformParameterSpec) null));
                    // The ds:Object Id equals the fragment of the Reference URI built next, which
                    // is how that Reference finds the content.
                    objects.add(XMLUtil.FAC.newXMLObject(Collections.singletonList(new DOMStructure(content)), objectId, null, null));
                    refs.add(XMLUtil.FAC.newReference("#" + objectId, dm, transforms, null, null));
                }
            } else {
                // Runs before any getElementById lookup on the parsed document, including the Id
                // checks in the loop below.
                XMLUtil.registerIds(doc);
                // The enveloped transform removes the signature from the signed node set; the
                // signature is inserted inside the signed document, so without it the digest would
                // cover the signature itself.
                List<Transform> enveloped = Collections.singletonList(XMLUtil.FAC.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null));
                if (form == Constants.ATACHEDENVELOPED) {
                    // URI "" references the whole document.
                    refs.add(XMLUtil.FAC.newReference("", dm, enveloped, null, null));
                } else {
                    // checkForm has already ensured the ids are non-empty and unique; the first id
                    // with no element aborts, with that id appended to the message.
                    for (String id : params.getIdToSign()) {
                        if (doc.getElementById(id) == null)
                            return error(result, CommonErrorCodeConstants.COMMONCOMPONENT_XSG_NEF, CommonErrorCodeConstants.COMMONCOMPONENT_XSG_NEF_MSG + ": " + id);
                        refs.add(XMLUtil.FAC.newReference("#" + id, dm, enveloped, null, null));
                    }
                }
                // Only xPaths[0] is used, to select the node that receives the signature as its
                // last child; with no XPaths the root element is used, and an XPath matching
                // nothing gives EFD.
                String[] xPaths = params.getXPaths();
                parent = xPaths == null || xPaths.length == 0 ? doc.getDocumentElement()
                        : (Node) XPathFactory.newInstance().newXPath().evaluate(xPaths[0], doc, XPathConstants.NODE);
                if (parent == null)
                    return error(result, CommonErrorCodeConstants.COMMONCOMPONENT_XSG_EFD, CommonErrorCodeConstants.COMMONCOMPONENT_XSG_EFD_MSG);
            }
            if (qualifier != null)
                qualifier.qualify(doc, sigId, signer, digestUri(params.getDigestAlgorithm()), refs, objects);
            // The instance prefix is read only here, so a prefix change affects only later sign
            // calls.
            signReferences(params, signer, parent, sigId, refs, objects, prefix, XMLUtil.getDereferencer());

            if (qualifier != null)
                return qualifier.complete(doc.getElementById(sigId), result);
            // An XMLDSig-T timestamp is added only on the plain XMLDSig path; a failure is
            // reported as XSG_PTS rather than as a generic signing error.
            if (params.getTimeStamp()) {
                try {
                    XMLDSigServerVerifier.addTimeStamp(doc.getElementById(sigId), null);
                } catch (Throwable e) {
                    log.writeTrace(10, "Error al sellar la firma XMLDSig: " + TBSException.getStackTrace(e));
                    return error(result, CommonErrorCodeConstants.COMMONCOMPONENT_XSG_PTS, CommonErrorCodeConstants.COMMONCOMPONENT_XSG_PTS_MSG);
                }
            }
            // For enveloped and detached internal this is the input document containing the
            // signature; for enveloping and detached external it is the signature document.
            result.setSignature(XMLUtil.serialize(doc));
            result.setResultInfo(new ResultInfo(false, "", ""));
        } catch (Throwable e) {
            log.writeTrace(10, "Error al realizar la firma XMLDSig: " + TBSException.getStackTrace(e));
            // Any other failure, including one from the qualifier, is reported as XSG_RFD with the
            // exception's text appended.
            return error(result, CommonErrorCodeConstants.COMMONCOMPONENT_XSG_RFD, CommonErrorCodeConstants.COMMONCOMPONENT_XSG_RFD_MSG + " " + e);
        }
        return result;
    }

    /**
     * Certificado y clave de firma de params (CertInfoEngine), ya comprobados para firmar; null si
     * hay error (resumen no soportado, certificado no disponible o no valido), que queda en result.
     */
    public static SignCertsIntermediateInformation getSigner(ParamsSignInfo params, ResultSignInfo result) throws Exception {
        // The digest is checked first, so an unsupported one such as MD5 fails with XSG_NDM before
        // any certificate is looked up.
        if (digestUri(params.getDigestAlgorithm()) == null) {
            error(result, CommonErrorCodeConstants.COMMONCOMPONENT_XSG_NDM, CommonErrorCodeConstants.COMMONCOMPONENT_XSG_NDM_MSG);
            return null;
        }
        SignCertsIntermediateInformation info = CommonCertValidationUtilities.getSignCertsIntermediateInformation(params);
        if (info.getResultInfo() != null && info.getResultInfo().getError()) {
            result.setResultInfo(info.getResultInfo());
            return null;
        }
        // verifiCertsForSign reports through result, so its outcome is read back from result on
        // the next line.
        CommonCertValidationUtilities.verifiCertsForSign(params, info.getCertificates(), info.getPrivateKeys(), info.getAlgorithm(), result);
        return result.getResultInfo() != null && result.getResultInfo().getError() ? null : info;
    }

    /**
     * Crea bajo parent la ds:Signature sigId sobre refs (mas la Reference del KeyInfo si la
     * combinacion de un ParamsSignXMLInfo lo firma) y objects, y la firma con el primer
     * certificado y clave de signer. Las URI externas se resuelven con dereferencer.
     */
    public static void signReferences(ParamsSignInfo params, SignCertsIntermediateInformation signer, Node parent, String sigId, List<Reference> refs,
            List<XMLObject> objects, String prefix, URIDereferencer dereferencer) throws Exception {
        String digest = digestUri(params.getDigestAlgorithm());
        // Only the first private key, and in keyInfo only the first certificate, are used for
        // signing.
        PrivateKey key = signer.getPrivateKeys()[0];
        // keyInfo must run before SignedInfo is built because it can append the KeyInfo Reference
        // to refs. Non-XML parameters get the settings of a fresh ParamsSignXMLInfo.
        KeyInfo keyInfo = keyInfo(params instanceof ParamsSignXMLInfo ? (ParamsSignXMLInfo) params : new ParamsSignXMLInfo(),
                signer.getCertificates()[0], sigId, refs, XMLUtil.FAC.newDigestMethod(digest, null));
        XMLSignature signature = XMLUtil.FAC.newXMLSignature(
                XMLUtil.FAC.newSignedInfo(
                        XMLUtil.FAC.newCanonicalizationMethod(XMLUtilProperties.getCanonicalizerProperty(), (C14NMethodParameterSpec) null),
                        XMLUtil.FAC.newSignatureMethod(signatureUri(key.getAlgorithm(), digest), null), refs, "SignedInfo-" + sigId),
                keyInfo, objects, sigId, "SignatureValue-" + sigId);
        // The signature is marshalled as the last child of parent.
        DOMSignContext ctx = new DOMSignContext(key, parent);
        // An empty prefix writes the signature elements in the default namespace instead of with a
        // prefix.
        ctx.setDefaultNamespacePrefix(prefix);
        ctx.setURIDereferencer(dereferencer);
        signature.sign(ctx);
    }

    /**
     * Reglas de forma de los parametros XMLDSig y del sello de tiempo; null si no hay error.
     */
    private static ResultInfo checkForm(ParamsSignXMLInfo params, boolean xmldsigTimeStamp) {
        // Returns a non-error ResultInfo, not null, when every rule passes; sign tests getError on
        // it.
        String[] xPaths = params.getXPaths();
        boolean hasXPaths = xPaths != null && xPaths.length > 0;
        String combination = params.getSigningCertificateAndKeyInfoCombination();
        // With a combination, its subject key identifier part must agree with the flag: a
        // combination containing "AND_INCLUDE_SUBJECT_KEY_IDENTIFIER" with the flag false gives
        // CPX_EIP. A null combination skips this rule.
        if (combination != null && combination.contains("AND_INCLUDE_SUBJECT_KEY_IDENTIFIER") != params.getIncludeSubjectKeyIdentifier())
            return new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_CPX_EIP, CommonErrorCodeConstants.COMMONCOMPONENT_CPX_EIP_MSG);
        // The XMLDSig-T permission is checked only for plain XMLDSig signing.
        if (xmldsigTimeStamp && params.getTimeStamp() && !XMLComponent.isXMLDSigTAllowed())
            return new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_ATTS_ANP, CommonErrorCodeConstants.COMMONCOMPONENT_ATTS_ANP_MSG);
        switch (params.getSignatureFormat()) {
        case Constants.ATACHEDENVELOPED:
            // Enveloped allows at most one XPath, the one that selects where the signature goes.
            if (hasXPaths && xPaths.length > 1)
                return new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_CSP_FPINCOMP, CommonErrorCodeConstants.COMMONCOMPONENT_CSP_FPINCOMP_MSG);
            break;
        case Constants.ATACHEDENVELOPING:
            // An enveloping signature is the root of a new document, so an insertion XPath has no
            // meaning there.
            if (hasXPaths)
                return new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_CSP_AtEIngXP, CommonErrorCodeConstants.COMMONCOMPONENT_CSP_AtEIngXP_MSG);
            break;
        case Constants.DETACHEDINTERNA:
            String[] ids = params.getIdToSign();
            // Each id must be non-null and non-empty, and HashSet.add returning false catches
            // repeats: ["a","b","a"] fails on the third entry.
            if (ids == null || ids.length == 0)
                return new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_CSP_NPFD, CommonErrorCodeConstants.COMMONCOMPONENT_CSP_NPFD_MSG);
            Set<String> seen = new HashSet<String>();
            for (String id : ids) {
                if (id == null || id.length() == 0)
                    return new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_CSP_NEFN, CommonErrorCodeConstants.COMMONCOMPONENT_CSP_NEFN_MSG);
                if (!seen.add(id))
                    return new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_CSP_NPIdR, CommonErrorCodeConstants.COMMONCOMPONENT_CSP_NPIdR_MSG);
            }
            break;
        case Constants.DETACHEDEXTERNA:
            if (hasXPaths)
                return new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_CSP_DetExtXP, CommonErrorCodeConstants.COMMONCOMPONENT_CSP_DetExtXP_MSG);
            // The external URL must be present and must pass Util.checkUrlVulnerability against
            // the component properties.
            if (params.getUrlToSign() == null || params.getUrlToSign().length() == 0)
                return new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_CPX_EIP2, CommonErrorCodeConstants.COMMONCOMPONENT_CPX_EIP2_MSG);
            if (!Util.checkUrlVulnerability(XMLUtilProperties.getXMLComponentProperties(), params.getUrlToSign()))
                return new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_CPX_PDEE, CommonErrorCodeConstants.COMMONCOMPONENT_CPX_PDEE_MSG);
            break;
        default:
            // Any format outside the four handled ones is rejected as TFD.
            return new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_XSG_TFD, CommonErrorCodeConstants.COMMONCOMPONENT_XSG_TFD_MSG);
        }
        return new ResultInfo(false, "", "");
    }

    /**
     * KeyInfo segun la combinacion de los parametros (null = X509Certificate, mas X509SKI si se pide
     * el identificador de clave). Si la combinacion firma el KeyInfo, se le da Id y se anade su Reference.
     */
    private static KeyInfo keyInfo(ParamsSignXMLInfo params, X509Certificate cert, String sigId, List<Reference> refs, DigestMethod dm) {
        KeyInfoFactory kif = XMLUtil.FAC.getKeyInfoFactory();
        String combination = params.getSigningCertificateAndKeyInfoCombination();
        // With "NOT_INCLUDE_KEY_INFO" the signature has no KeyInfo, and no KeyInfo Reference is
        // added.
        if (combination != null && combination.contains("NOT_INCLUDE_KEY_INFO"))
            return null;
        // X509Data children are added in this order: IssuerSerial, subject key identifier,
        // certificate.
        List<Object> x509 = new ArrayList<Object>();
        if (combination != null && combination.contains("AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER"))
            x509.add(kif.newX509IssuerSerial(cert.getIssuerX500Principal().getName(), cert.getSerialNumber()));
        // Without a combination the includeSubjectKeyIdentifier flag decides; with one, only its
        // text decides.
        if (combination == null ? params.getIncludeSubjectKeyIdentifier() : combination.contains("AND_INCLUDE_SUBJECT_KEY_IDENTIFIER"))
            x509.add(rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.getSubjectKeyIdentifier(cert));
        // A null combination always includes the certificate.
        if (combination == null || combination.contains("AND_INCLUDE_X509_SIGNING_CERTIFICATE"))
            x509.add(cert);
        String keyInfoId = null;
        // A signed KeyInfo gets Id "KeyInfo-" plus sigId, and a Reference to it with no transforms
        // is appended after the data References.
        if (combination != null && (combination.startsWith("SIGN_KEY_INFO") || combination.contains("INCLUDE_AND_SIGN_KEY_INFO"))) {
            keyInfoId = "KeyInfo-" + sigId;
            refs.add(XMLUtil.FAC.newReference("#" + keyInfoId, dm, null, null, "Reference-" + keyInfoId));
        }
        // JSR-105 rejects an empty X509Data list with IllegalArgumentException, which sign reports
        // as XSG_RFD.
        return kif.newKeyInfo(Collections.singletonList(kif.newX509Data(x509)), keyInfoId);
    }

    /**
     * URI del resumen para el identificador de Constants (0 = SHA-256); null si JSR-105 no lo
     * soporta (MD5).
     */
    public static String digestUri(Long algorithm) {
        // A null algorithm counts as 0, which maps to SHA-256 like SHA256_DIGEST_ALGORITHM; any id
        // not matched below returns null.
        long id = algorithm == null ? 0L : algorithm.longValue();
        if (id == Constants.SHA_DIGEST_ALGORITHM)
            return DigestMethod.SHA1;
        if (id == 0L || id == Constants.SHA256_DIGEST_ALGORITHM)
            return DigestMethod.SHA256;
        if (id == Constants.SHA512_DIGEST_ALGORITHM)
            return DigestMethod.SHA512;
        return null;
    }

    private static String signatureUri(String keyAlgorithm, String digestUri) {
        // Takes the fragment of the digest URI, e.g. DigestMethod.SHA256 gives "sha256" and
        // DigestMethod.SHA1 gives "sha1".
        String sha = digestUri.substring(digestUri.indexOf('#') + 1);
        if ("DSA".equals(keyAlgorithm))
            return "sha1".equals(sha) ? SignatureMethod.DSA_SHA1 : SignatureMethod.DSA_SHA256;
        if ("sha1".equals(sha) && "RSA".equals(keyAlgorithm))
            return SignatureMethod.RSA_SHA1;
        // All other cases use the xmldsig-more namespace: EC with sha256 gives ecdsa-sha256, and
        // any key algorithm other than DSA or EC gives rsa-, e.g. rsa-sha512.
        return "http://www.w3.org/2001/04/xmldsig-more#" + ("EC".equals(keyAlgorithm) ? "ecdsa-" : "rsa-") + sha;
    }

    /**
     * Deja en result el error code/message (trazado) y lo devuelve.
     */
    public static <T extends InfoAccessor> T error(T result, String code, String message) {
        // Generic in result so a caller can write "return error(result, ...)" and keep its own
        // result type.
        log.writeTrace(10, message);
        result.setResultInfo(new ResultInfo(true, code, message));
        return result;
    }

    /**
     * Comprueba que el elemento con Id idSignedData esta cubierto por una Reference "#idSignedData"
     * de una firma valida y, si se dan las AC (DER o PEM), que el firmante lo emite la AC de usuario
     * y esta la AC raiz. Con el tipo XMLDSIG_WITH_TIMESTAMP tambien se verifica el sello.
     */
    public ResultInfo checkSignedData(byte[] xmlDsigSignature, String idSignedData, InputStream rootCAFileStream, InputStream userCAFileStream,
            String xmlDsigSignatureType) {
        XMLDSigData data;
        try {
            // Input that XMLDSigData cannot read is reported as CSD_FIN.
            data = new XMLDSigData(xmlDsigSignature);
        } catch (Exception e) {
            return new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_CSD_FIN, CommonErrorCodeConstants.COMMONCOMPONENT_CSD_FIN_MSG);
        }
        try {
            // A null idSignedData, or one with no element, falls through to CSD_RFN.
            if (idSignedData != null && data.getDocument().getElementById(idSignedData) != null) {
                // Signatures are tried in order; the first one with a matching Reference decides
                // the result, and later ones are not examined.
                for (Element sigElement : data.getSignatures()) {
                    DOMValidateContext ctx = XMLUtil.getValidateContext(sigElement);
                    XMLSignature signature = XMLUtil.FAC.unmarshalXMLSignature(ctx);
                    Reference ref = null;
                    // If several References match, the last one is kept.
                    for (Object o : signature.getSignedInfo().getReferences())
                        if (("#" + idSignedData).equals(((Reference) o).getURI()))
                            ref = (Reference) o;
                    if (ref == null)
                        continue;
                    // Both the whole signature and the Reference to the checked element must
                    // validate.
                    if (!signature.validate(ctx) || !ref.validate(ctx))
                        return new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_NRV_EVF, CommonErrorCodeConstants.COMMONCOMPONENT_NRV_EVF_MSG);
                    X509Certificate subject = XMLUtil.getCertificate(signature.getKeyInfo());
                    // Walks up the chain: the user CA must verify the signer, then the root CA
                    // must verify the user CA, and each CA must also pass chequeaValidez. A
                    // missing stream is skipped, so with only a root CA the root verifies the
                    // signer directly.
                    for (InputStream caStream : new InputStream[] { userCAFileStream, rootCAFileStream }) {
                        if (caStream == null)
                            continue;
                        X509Certificate ca = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(caStream);
                        if (!rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.chequeaValidezYverifica(subject, ca)
                                || !rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.chequeaValidez(ca))
                            return new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_NRV_AFI, CommonErrorCodeConstants.COMMONCOMPONENT_NRV_AFI_MSG);
                        subject = ca;
                    }
                    // The timestamp is checked only for the XMLDSIG_WITH_TIMESTAMP type; a null
                    // verification result also fails as VXT_TSNV.
                    if (Constants.XMLDSIG_WITH_TIMESTAMP.equals(xmlDsigSignatureType)) {
                        ResultVerifyTimeStampInfo ts = XMLDSigServerVerifier.verifyTimeStamp(sigElement);
                        if (ts == null || ts.getResultInfo().getError())
                            return new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_VXT_TSNV, CommonErrorCodeConstants.COMMONCOMPONENT_VXT_TSNV_MSG);
                    }
                    return new ResultInfo(false, "", "");
                }
            }
            return new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_CSD_RFN, CommonErrorCodeConstants.COMMONCOMPONENT_CSD_RFN_MSG);
        } catch (Exception e) {
            log.writeTrace(10, "Error al comprobar los datos firmados: " + TBSException.getStackTrace(e));
            // Any failure while validating, including certificate parsing, is reported as CSD_FIC.
            return new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_CSD_FIC, CommonErrorCodeConstants.COMMONCOMPONENT_CSD_FIC_MSG);
        }
    }

    /**
     * Documento originalmente firmado: enveloped, el documento sin sus ds:Signature; enveloping, el
     * contenido del ds:Object referenciado (decodificado si la Reference lleva la transformada
     * Base64); detached, error GFD_EFD. dataType y el stream no se usan en XMLDSig.
     */
    public ResultFinalDocumentInfo getXMLDSigFinalDocument(byte[] xmlDsigSignature, InputStream optCryptogPathTemplateStream, long dataType) {
        ResultFinalDocumentInfo result = new ResultFinalDocumentInfo();
        Document doc = null;
        try {
            doc = XMLUtil.parse(xmlDsigSignature);
        } catch (Exception e) {
            // Null input is reported as EPR and unparsable input as EPX.
            String code = xmlDsigSignature == null ? CommonErrorCodeConstants.COMMONCOMPONENT_GFDB_EPR : CommonErrorCodeConstants.COMMONCOMPONENT_GFDB_EPX;
            result.setResultInfo(new ResultInfo(true, code, xmlDsigSignature == null ? CommonErrorCodeConstants.COMMONCOMPONENT_GFDB_EPR_MSG
                    : CommonErrorCodeConstants.COMMONCOMPONENT_GFDB_EPX_MSG));
            return result;
        }
        try {
            List<Element> signatures = XMLUtil.getSignatures(doc);
            if (signatures.isEmpty()) {
                result.setResultInfo(new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_GFDB_EPR, CommonErrorCodeConstants.COMMONCOMPONENT_GFDB_EPR_MSG));
                return result;
            }
            // Only the first signature's References are read, in document order, including any in
            // its descendants.
            Element signature = signatures.get(0);
            NodeList refs = signature.getElementsByTagNameNS(XMLSignature.XMLNS, "Reference");
            for (int i = 0; i < refs.getLength(); i++) {
                Element ref = (Element) refs.item(i);
                String uri = ref.getAttribute("URI");
                // An explicit empty URI marks an enveloped signature: every signature is removed
                // and the rest serialized. A missing URI attribute also yields "" but fails
                // hasAttribute, so it does not match here.
                if (ref.hasAttribute("URI") && uri.length() == 0) {
                    for (Element s : signatures)
                        s.getParentNode().removeChild(s);
                    result.setFinalDocument(XMLUtil.serialize(doc));
                } else if (uri.startsWith("#")) {
                    // Only direct ds:Object children of the signature whose Id equals the fragment
                    // match; "#id" References to other elements leave the final document unset.
                    for (Node n = signature.getFirstChild(); n != null; n = n.getNextSibling()) {
                        if (!(n instanceof Element) || !"Object".equals(n.getLocalName()) || !uri.substring(1).equals(((Element) n).getAttribute("Id")))
                            continue;
                        boolean base64 = false;
                        NodeList transforms = ref.getElementsByTagNameNS(XMLSignature.XMLNS, "Transform");
                        // The content counts as Base64 if any Transform of the Reference is
                        // BASE64.
                        for (int j = 0; j < transforms.getLength(); j++)
                            base64 |= Transform.BASE64.equals(((Element) transforms.item(j)).getAttribute("Algorithm"));
                        Node content = n.getFirstChild();
                        // Skips text and whitespace nodes to reach the embedded XML element.
                        while (!base64 && !(content instanceof Element))
                            content = content.getNextSibling();
                        result.setFinalDocument(base64 ? BASE64Decoder.decode(n.getTextContent()) : XMLUtil.serialize(content));
                    }
                }
                // The first Reference that yields a document wins; a detached signature yields
                // none and ends with GFD_EFD.
                if (result.getFinalDocument() != null) {
                    result.setResultInfo(new ResultInfo(false, "", ""));
                    return result;
                }
            }
            result.setResultInfo(new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_GFD_EFD, CommonErrorCodeConstants.COMMONCOMPONENT_GFD_EFD_MSG));
        } catch (Exception e) {
            log.writeTrace(10, "Error al obtener el documento original: " + TBSException.getStackTrace(e));
            result.setResultInfo(new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_GFD_EP, CommonErrorCodeConstants.COMMONCOMPONENT_GFD_EP_MSG));
        }
        return result;
    }

    /**
     * Prefijo de las siguientes firmas de este servidor; null vuelve a "ds", "" usa el espacio de
     * nombres por defecto.
     */
    public void setXMLSignaturePrefix(String prefix) {
        // Null restores the default prefix; "" writes later signatures in the default namespace.
        this.prefix = prefix == null ? Constants.XMLDSIG_DEFAULT_PREFIX : prefix;
    }

    /**
     * Toma el prefijo del XML dado (ver setXMLSignaturePrefix(Document)); si no se puede analizar,
     * se mantiene el actual.
     */
    public void setXMLSignaturePrefix(byte[] prefix) {
        try {
            // Delegates to the Document overload; on a parse error the current prefix is kept.
            setXMLSignaturePrefix(XMLUtil.parse(prefix));
        } catch (Exception e) {
            log.writeTrace(10, "No se ha podido analizar el XML del prefijo; se mantiene el prefijo " + this.prefix);
        }
    }

    /**
     * Toma el prefijo ligado al espacio de nombres XMLDSig en el documento: el de su primera
     * ds:Signature o, si no tiene, el declarado en la raiz; si no hay ninguno, se mantiene el actual.
     */
    public void setXMLSignaturePrefix(Document prefix) {
        List<Element> signatures = XMLUtil.getSignatures(prefix);
        // With no signatures, the prefix bound to the XMLDSig namespace at the root is used, e.g.
        // a root declaring xmlns:sig for that namespace gives "sig".
        String p = signatures.isEmpty() ? prefix.getDocumentElement().lookupPrefix(XMLSignature.XMLNS) : signatures.get(0).getPrefix();
        // A first signature with no prefix sets ""; with no signatures and no prefix found,
        // nothing changes.
        if (!signatures.isEmpty() || p != null)
            this.prefix = p == null ? "" : p;
    }
}
