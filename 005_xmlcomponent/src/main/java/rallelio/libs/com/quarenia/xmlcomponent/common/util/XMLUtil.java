package rallelio.libs.com.quarenia.xmlcomponent.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

import rallelio.libs.com.quarenia.commoncomponent.CommonComponent;
import rallelio.libs.com.quarenia.commoncomponent.bl.common.CommonParamsChecker;
import rallelio.libs.com.quarenia.commoncomponent.sa.common.ResultInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ParamsGenerateTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ParamsVerifyTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ResultGenerateTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ResultVerifyTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonErrorCodeConstants;
import rallelio.libs.com.quarenia.commoncomponent.util.Constants;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Encoder;
import rallelio.libs.com.quarenia.xmlcomponent.XMLComponent;
import rallelio.libs.com.quarenia.xmlcomponent.util.XMLUtilProperties;

/**
 * Utilidades DOM y XMLDSig comunes a los servidores del componente.
 */
public class XMLUtil {

    public static final XMLSignatureFactory FAC = XMLSignatureFactory.getInstance("DOM");

    private static final Pattern XML_DECL_ENCODING = Pattern.compile("^<\\?xml[^>]*encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)[\"']");

    /**
     * Juego de caracteres de un XML: el de su BOM, si no el de su declaracion XML, si no defaultEncoding.
     */
    public static String getEncoding(byte[] xml, String defaultEncoding) {
        if (xml.length >= 3 && (xml[0] & 0xFF) == 0xEF && (xml[1] & 0xFF) == 0xBB && (xml[2] & 0xFF) == 0xBF)
            return "UTF-8";
        if (xml.length >= 2 && ((xml[0] & 0xFF) == 0xFE && (xml[1] & 0xFF) == 0xFF || (xml[0] & 0xFF) == 0xFF && (xml[1] & 0xFF) == 0xFE))
            return "UTF-16";
        Matcher m = XML_DECL_ENCODING.matcher(new String(xml, 0, Math.min(xml.length, 200), StandardCharsets.ISO_8859_1));
        return m.find() ? m.group(1) : defaultEncoding;
    }

    /**
     * Formato XAdES segun el espacio de nombres de sus propiedades: Constants.XADES_FORMAT (1.2.2),
     * Constants.XADES_1_3_2_FORMAT (1.3.2) o 0 si no es ninguno de los dos.
     */
    public static long getXadesFormatType(String xml) {
        if (xml.indexOf(SignedDoc.XADES_132_NS) >= 0)
            return Constants.XADES_1_3_2_FORMAT;
        if (xml.indexOf(SignedDoc.XADES_NS) >= 0)
            return Constants.XADES_FORMAT;
        return 0L;
    }

    /**
     * Analiza un XML con espacios de nombres. Las DOCTYPE se rechazan salvo que la propiedad
     * eal.entities.resolveEntities valga true.
     */
    public static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", !XMLUtilProperties.getPropertyAsBoolean(
                XMLUtilProperties.getXMLComponentProperties(), XMLUtilProperties.PROPERTY_EAL_RESOLVE_ENTITIES));
        DocumentBuilder db = dbf.newDocumentBuilder();
        db.setErrorHandler(new DefaultHandler());
        return db.parse(new ByteArrayInputStream(xml));
    }

    public static Document newDocument() throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().newDocument();
    }

    /**
     * Serializa un documento (con declaracion XML) o un elemento (sin ella) en UTF-8.
     */
    public static byte[] serialize(Node node) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        if (!(node instanceof Document))
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        t.transform(new DOMSource(node), new StreamResult(out));
        return out.toByteArray();
    }

    /**
     * Elementos ds:Signature del documento, en orden de documento.
     */
    public static List<Element> getSignatures(Document doc) {
        NodeList l = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        List<Element> result = new ArrayList<Element>();
        for (int i = 0; i < l.getLength(); i++)
            result.add((Element) l.item(i));
        return result;
    }

    /**
     * Registra como ID los atributos Id, ID e id de todos los elementos, para que las referencias
     * "#id" se resuelvan.
     */
    public static void registerIds(Document doc) {
        NodeList l = doc.getElementsByTagName("*");
        for (int i = 0; i < l.getLength(); i++) {
            Element e = (Element) l.item(i);
            for (String name : new String[] { "Id", "ID", "id" })
                if (e.hasAttributeNS(null, name))
                    e.setIdAttributeNS(null, name, true);
        }
    }

    /**
     * Canonicaliza el subarbol de un elemento (elemento, atributos y descendientes) con el
     * algoritmo dado; los espacios de nombres heredados se tienen en cuenta.
     */
    public static byte[] canonicalize(Element element, String algorithm) throws Exception {
        final Set<Node> nodes = new LinkedHashSet<Node>();
        collect(element, nodes);
        CanonicalizationMethod c14n = FAC.newCanonicalizationMethod(algorithm, (C14NMethodParameterSpec) null);
        NodeSetData<Node> data = new NodeSetData<Node>() {
            public Iterator<Node> iterator() {
                return nodes.iterator();
            }
        };
        return ((OctetStreamData) c14n.transform(data, null)).getOctetStream().readAllBytes();
    }

    private static void collect(Node node, Set<Node> nodes) {
        nodes.add(node);
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; attributes != null && i < attributes.getLength(); i++)
            nodes.add(attributes.item(i));
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
            collect(child, nodes);
    }

    /**
     * Da al elemento el Id newId si no tiene ninguno y lo registra como ID; devuelve su Id.
     */
    public static String giveId(Element element, String newId) {
        if (!element.hasAttributeNS(null, "Id"))
            element.setAttributeNS(null, "Id", newId);
        element.setIdAttributeNS(null, "Id", true);
        return element.getAttribute("Id");
    }

    /**
     * MessageDigest del URI de un DigestMethod (xmldsig#sha1, xmlenc#sha256, xmlenc#sha512, xmldsig-more#md5).
     */
    public static MessageDigest getMessageDigest(String digestUri) throws NoSuchAlgorithmException {
        String name = digestUri.substring(digestUri.indexOf('#') + 1).toUpperCase();
        return MessageDigest.getInstance(name.startsWith("SHA") ? "SHA-" + name.substring(3) : name);
    }

    /**
     * Sello de tiempo de data con el motor de sellos del componente; tsaClientPolicyAlias y protocol
     * se toman de params si no es null. Sin sello se lanza una excepcion.
     */
    public static ResultGenerateTimeStampInfo generateTimeStamp(byte[] data, ParamsGenerateTimeStampInfo params) throws Throwable {
        ParamsGenerateTimeStampInfo p = new ParamsGenerateTimeStampInfo();
        if (params != null) {
            p.setTsaClientPolicyAlias(params.getTsaClientPolicyAlias());
            p.setProtocol(params.getProtocol());
        }
        p.setOriginalDataToTimeStampEncodedInBase64(BASE64Encoder.encode(data));
        ResultGenerateTimeStampInfo ts = CommonComponent.getTimeStampEngineIface().generateTimeStamp(p);
        if (ts == null || ts.getTimeStampToken() == null || ts.getResultInfo() != null && ts.getResultInfo().getError())
            throw new Exception("El motor de sellos no ha devuelto un sello: " + (ts == null ? null : ts.getResultInfo()));
        return ts;
    }

    /**
     * Verifica con el motor de sellos el sello (Base64) sobre data, integridad incluida.
     */
    public static ResultVerifyTimeStampInfo verifyTimeStamp(String timeStamp, byte[] data) {
        ParamsVerifyTimeStampInfo p = new ParamsVerifyTimeStampInfo();
        p.setTimeStamp(timeStamp);
        p.setOriginalDataSentToTimeStampEncodedInBase64(BASE64Encoder.encode(data));
        p.setCheckIntegrity(true);
        return CommonComponent.getTimeStampEngineIface().verifyTimeStampS(p);
    }

    /**
     * Resuelve las URI externas (con esquema) mediante el ResourceFetcherIface del componente y
     * deja las del propio documento al resolvedor por defecto.
     */
    public static URIDereferencer getDereferencer() {
        return getDereferencer(uri -> new ByteArrayInputStream(CommonComponent.getResourceFetcherIface().getResource(uri)));
    }

    /**
     * Flujo de los datos de una URI externa.
     */
    public interface ExternalData {
        InputStream open(String uri) throws Throwable;
    }

    /**
     * Resuelve las URI externas (con esquema) con el flujo que abre external y deja las del propio
     * documento al resolvedor por defecto.
     */
    public static URIDereferencer getDereferencer(ExternalData external) {
        return (reference, context) -> {
            String uri = reference.getURI();
            if (uri == null || uri.length() == 0 || uri.startsWith("#"))
                return FAC.getURIDereferencer().dereference(reference, context);
            try {
                return new OctetStreamData(external.open(uri), uri, null);
            } catch (Throwable e) {
                throw new URIReferenceException("No se ha podido obtener " + uri + ": " + e, e);
            }
        };
    }

    /**
     * Contexto de validacion de una ds:Signature: clave publica del certificado de su KeyInfo,
     * URI externas segun getDereferencer() y validacion segura salvo en firmas con SHA-1.
     */
    public static DOMValidateContext getValidateContext(Element signature) {
        DOMValidateContext ctx = new DOMValidateContext(new KeySelector() {
            public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context)
                    throws KeySelectorException {
                X509Certificate cert = getCertificate(keyInfo);
                if (cert == null)
                    throw new KeySelectorException("La firma no contiene el certificado del firmante");
                return () -> cert.getPublicKey();
            }
        }, signature);
        ctx.setURIDereferencer(getDereferencer());
        NodeList l = signature.getElementsByTagNameNS(XMLSignature.XMLNS, "*");
        for (int i = 0; i < l.getLength(); i++)
            if (((Element) l.item(i)).getAttribute("Algorithm").endsWith("sha1"))
                ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
        return ctx;
    }

    /**
     * Primer X509Certificate de los X509Data del KeyInfo, o null.
     */
    public static X509Certificate getCertificate(KeyInfo keyInfo) {
        for (Object o : keyInfo == null ? List.of() : keyInfo.getContent())
            if (o instanceof X509Data)
                for (Object c : ((X509Data) o).getContent())
                    if (c instanceof X509Certificate)
                        return (X509Certificate) c;
        return null;
    }

    /**
     * Comprobacion de los parametros de firma: primero la del usuario (XMLComponent.getCheckParamsImpl()),
     * despues la interna de CommonParamsChecker.
     */
    public static ResultInfo checkSignParams(ParamsSignInfo params, InputStream optCryptogPathTemplateStream, InputStream optInfoAddParamsStream) {
        try {
            if (XMLComponent.getCheckParamsImpl() != null) {
                ResultInfo r = XMLComponent.getCheckParamsImpl().doSignatureParamsCheck(params, optCryptogPathTemplateStream, optInfoAddParamsStream);
                if (r.getError())
                    return r;
            }
        } catch (Exception e) {
            return new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_CSP_IMPL, CommonErrorCodeConstants.COMMONCOMPONENT_CSP_IMPL_MSG);
        }
        return new CommonParamsChecker().doInternalSignatureParamsCheck(params, optCryptogPathTemplateStream, optInfoAddParamsStream);
    }

    /**
     * Comprobacion de los parametros de verificacion: la del usuario y despues la interna.
     */
    public static ResultInfo checkVerifyParams(ParamsVerifyInfo params) {
        try {
            if (XMLComponent.getCheckParamsImpl() != null) {
                ResultInfo r = XMLComponent.getCheckParamsImpl().doVerifyParamsCheck(params, null, null);
                if (r.getError())
                    return r;
            }
        } catch (Exception e) {
            return new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_CVP_IMPL, CommonErrorCodeConstants.COMMONCOMPONENT_CVP_IMPL_MSG);
        }
        return new CommonParamsChecker().doInternalVerifyParamsCheck(params, null, null);
    }
}
