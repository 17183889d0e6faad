/*
 * Parses the text as namespace-aware XML and classifies it by its ds:Signature elements. No
 * signature gives FAILED; one holding a QualifyingProperties element in an ETSI XAdES namespace
 * gives XADES; otherwise the result is XMLDSIG. Any parse or other error also yields FAILED.
 */
package rallelio.libs.com.quarenia.tbsutil.signature;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** Tells an XML signature's kind: "XMLDSIG", "XADES", or "FAILED". */
public final class SignatureTypeGetter {

    private static final String XMLDSIG_NS = "http://www.w3.org/2000/09/xmldsig#";
    private static final String XADES_NS_PREFIX = "http://uri.etsi.org/01903/";

    private SignatureTypeGetter() {
    }

    public static String getTypeByData(String signatureText) {
        if (signatureText == null) {
            return "FAILED";
        }
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            // Secure processing and the ban on DOCTYPE declarations make any input carrying a DTD
            // fail to parse, so it is reported as FAILED.
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(signatureText)));
            NodeList signatures = doc.getElementsByTagNameNS(XMLDSIG_NS, "Signature");
            if (signatures.getLength() == 0) {
                return "FAILED";
            }
            for (int i = 0; i < signatures.getLength(); i++) {
                // The wildcard namespace finds QualifyingProperties in any namespace at any depth
                // under the signature. The prefix check then accepts any version under the ETSI
                // base, for example v1.3.2#.
                NodeList qps = ((Element) signatures.item(i)).getElementsByTagNameNS("*", "QualifyingProperties");
                for (int j = 0; j < qps.getLength(); j++) {
                    String ns = qps.item(j).getNamespaceURI();
                    if (ns != null && ns.startsWith(XADES_NS_PREFIX)) {
                        return "XADES";
                    }
                }
            }
            return "XMLDSIG";
        } catch (Throwable e) {
            return "FAILED";
        }
    }
}
