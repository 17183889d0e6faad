package rallelio.libs.com.quarenia.xmlcomponent.common.util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import eu.europa.esig.xades.jaxb.xades122.IncludeType;
import eu.europa.esig.xades.jaxb.xades122.ObjectFactory;
import eu.europa.esig.xades.jaxb.xades122.QualifyingPropertiesType;
import eu.europa.esig.xades.jaxb.xades122.SignedPropertiesType;
import eu.europa.esig.xades.jaxb.xades122.TimeStampType;
import eu.europa.esig.xades.jaxb.xades122.UnsignedSignaturePropertiesType;
import jakarta.xml.bind.JAXBContext;
import rallelio.libs.com.quarenia.commoncomponent.util.Constants;
import rallelio.libs.com.quarenia.xmlcomponent.util.XMLUtilProperties;
import rallelio.libs.com.quarenia.xmlcomponent.xmldsig.util.XMLDSigData;

/**
 * Documento XAdES analizado: lo de XMLDSigData mas, por firma, sus xades:QualifyingProperties
 * (elemento y objeto JAXB 1.2.2; las 1.3.2 se leen con los tipos 1.2.2 cambiando el espacio de
 * nombres) y su subtipo (Constants.XADES_*).
 */
public class SignedDoc extends XMLDSigData {

    public static final String XADES_NS = "http://uri.etsi.org/01903/v1.2.2#";

    public static final String XADES_132_NS = "http://uri.etsi.org/01903/v1.3.2#";

    public static final JAXBContext JAXB;

    static {
        try {
            JAXB = JAXBContext.newInstance(ObjectFactory.class);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private List<Element> qualifyingPropertiesElements = new ArrayList<Element>();

    private List<QualifyingPropertiesType> qualifyingProperties = new ArrayList<QualifyingPropertiesType>();

    public SignedDoc(byte[] xml) throws Exception {
        super(xml);
        for (Element signature : getSignatures()) {
            Element qp = null;
            for (Node object = signature.getFirstChild(); object != null && qp == null; object = object.getNextSibling())
                for (Node n = "Object".equals(object.getLocalName()) ? object.getFirstChild() : null; n != null && qp == null; n = n.getNextSibling())
                    if ("QualifyingProperties".equals(n.getLocalName()) && (XADES_NS.equals(n.getNamespaceURI()) || XADES_132_NS.equals(n.getNamespaceURI())))
                        qp = (Element) n;
            qualifyingPropertiesElements.add(qp);
            qualifyingProperties.add(qp == null ? null
                    : JAXB.createUnmarshaller().unmarshal(XADES_NS.equals(qp.getNamespaceURI()) ? qp : renameNamespace(qp.cloneNode(true), XADES_132_NS, XADES_NS, qp.getPrefix()),
                            QualifyingPropertiesType.class).getValue());
        }
    }

    /**
     * Elemento xades:QualifyingProperties de la firma i, o null si no tiene.
     */
    public Element getQualifyingPropertiesElement(int signatureIndex) {
        return qualifyingPropertiesElements.get(signatureIndex);
    }

    public QualifyingPropertiesType getQualifyingProperties(int signatureIndex) {
        return qualifyingProperties.get(signatureIndex);
    }

    /**
     * Subtipo XAdES de la firma i segun las propiedades presentes: A con ArchiveTimeStamp; X-LONG
     * (tipo 1/2 segun SigAndRefs/RefsOnly) con CertificateValues y RevocationValues; X tipo 1/2; C
     * con las dos referencias completas; T con SignatureTimeStamp; EPES con SignaturePolicyId; si no, BES.
     */
    public int getSubtype(int signatureIndex) {
        QualifyingPropertiesType qp = qualifyingProperties.get(signatureIndex);
        UnsignedSignaturePropertiesType usp = qp == null || qp.getUnsignedProperties() == null ? null
                : qp.getUnsignedProperties().getUnsignedSignatureProperties();
        int xType = usp == null ? 0 : !usp.getSigAndRefsTimeStamp().isEmpty() ? 1 : !usp.getRefsOnlyTimeStamp().isEmpty() ? 2 : 0;
        if (usp != null && !usp.getArchiveTimeStamp().isEmpty())
            return Constants.XADES_A;
        if (usp != null && usp.getCertificateValues() != null && usp.getRevocationValues() != null)
            return xType == 1 ? Constants.XADES_XLONGTYPE1 : xType == 2 ? Constants.XADES_XLONGTYPE2 : Constants.XADES_XLONG;
        if (xType != 0)
            return xType == 1 ? Constants.XADES_XTYPE1 : Constants.XADES_XTYPE2;
        if (usp != null && usp.getCompleteCertificateRefs() != null && usp.getCompleteRevocationRefs() != null)
            return Constants.XADES_C;
        if (usp != null && !usp.getSignatureTimeStamp().isEmpty())
            return Constants.XADES_T;
        SignedPropertiesType sp = qp == null ? null : qp.getSignedProperties();
        return sp != null && sp.getSignedSignatureProperties() != null && sp.getSignedSignatureProperties().getSignaturePolicyIdentifier() != null
                && sp.getSignedSignatureProperties().getSignaturePolicyIdentifier().getSignaturePolicyId() != null ? Constants.XADES_EPES : Constants.XADES_BES;
    }

    /**
     * Datos que cubre un sello de las propiedades de la firma signature: por cada Include, en orden,
     * la canonicalizacion (metodo del sello, si no el de las propiedades) del elemento con ese Id o,
     * con referencedData, los datos de esa ds:Reference tras sus transformadas.
     */
    public static byte[] getTimeStampInput(Element signature, TimeStampType timeStamp) throws Exception {
        String c14n = timeStamp.getCanonicalizationMethod() != null ? timeStamp.getCanonicalizationMethod().getAlgorithm()
                : XMLUtilProperties.getCanonicalizerProperty();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (IncludeType include : timeStamp.getInclude()) {
            String id = include.getURI().substring(1);
            Element element = signature.getOwnerDocument().getElementById(id);
            if (element == null)
                throw new Exception("No existe el elemento " + include.getURI());
            if (!Boolean.TRUE.equals(include.isReferencedData())) {
                out.write(XMLUtil.canonicalize(element, c14n));
                continue;
            }
            DOMValidateContext ctx = XMLUtil.getValidateContext(signature);
            ctx.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);
            for (Object o : XMLUtil.FAC.unmarshalXMLSignature(ctx).getSignedInfo().getReferences()) {
                Reference reference = (Reference) o;
                if (id.equals(reference.getId())) {
                    reference.validate(ctx);
                    out.write(reference.getDigestInputStream().readAllBytes());
                }
            }
        }
        return out.toByteArray();
    }

    /**
     * Pasa node y sus descendientes del espacio de nombres from a to con el prefijo dado (null = sin
     * prefijo); devuelve node.
     */
    public static Node renameNamespace(Node node, String from, String to, String prefix) {
        if (node instanceof Element && from.equals(node.getNamespaceURI()))
            node = node.getOwnerDocument().renameNode(node, to, prefix == null ? node.getLocalName() : prefix + ":" + node.getLocalName());
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
            renameNamespace(child, from, to, prefix);
        return node;
    }
}
