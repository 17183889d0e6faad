/*
 * Exercises the XMLDSig side of XMLComponent end to end. One component, built in setUp from the
 * test property file, signs the sample XML through signXMLDSig. Each test then checks the output
 * in one of several ways: an independent JSR-105 validation (valid), element counts in the parsed
 * result, or the component's own check, final-document, verify and time-stamp methods. The static
 * component field is shared state: flag and the prefix test replace it with a freshly built
 * instance and rebuild or reset it in finally blocks, so later tests run with default settings.
 * Tampering is purely textual, in tamper, and depends on the sample content containing the word
 * hola.
 */
package rallelio.libs.com.quarenia.xmlcomponent;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import rallelio.libs.com.quarenia.commoncomponent.CommonComponent;
import rallelio.libs.com.quarenia.commoncomponent.sa.common.ResultInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultVerifyInfoSet;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ParamsGenerateTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ResultSignatureWithTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.util.Constants;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7TSTInfo;
import rallelio.libs.com.quarenia.xmlcomponent.impl.XMLEmptyCheckParamsImpl;
import rallelio.libs.com.quarenia.xmlcomponent.sa.signature.ParamsSignXMLInfo;
import rallelio.libs.com.quarenia.xmlcomponent.util.XMLUtilProperties;
import stubs.commoncomponent.StubsFixture;

/**
 * XMLDSig jobs of XMLComponent (06 section 6, jobs 1-5, 9, 10) with the engines of
 * /xmlcomponent-test.properties over the PKCS#12 of StubsFixture (CA, "signer", "tsa").
 */
class XMLComponentXMLDSigTest {

    /**
     * Working directory shared with StubsFixture; the external file for detached-external signing
     * is written here too.
     */
    static final String DIR = StubsFixture.DIR;
    static final String XADES = "http://uri.etsi.org/01903/v1.2.2#";
    /**
     * The Id attributes d1 and d2 are the targets of detached internal signatures, and the word
     * hola is what tamper rewrites to break a digest.
     */
    static final String XML = "<doc><a Id=\"d1\">hola</a><b Id=\"d2\">mundo</b></doc>";
    static XMLComponent component;
    static X509Certificate signer, ca;

    @BeforeAll
    static void setUp() throws Exception {
        KeyStore ks = StubsFixture.keyStore();
        signer = (X509Certificate) ks.getCertificate("signer");
        ca = (X509Certificate) ks.getCertificate("ca");
        // constructorLoadsEnginesFromClassPathPropertyFile expects XMLComponent.getInstance to
        // return this instance.
        component = new XMLComponent("/xmlcomponent-test.properties");
    }

    /**
     * Builds sign parameters for the key-store entry signer. A null xml leaves the data unset,
     * which the detached-external form needs because its content comes from a URL instead.
     */
    static ParamsSignXMLInfo params(int form, String xml) {
        ParamsSignXMLInfo p = new ParamsSignXMLInfo();
        p.setSignatureCertificates(new String[] { "signer" });
        p.setSignatureFormat(form);
        p.setDataInDEREncoding(xml == null ? null : xml.getBytes(StandardCharsets.UTF_8));
        return p;
    }

    /**
     * Signs through the two-argument overload and fails the test with the sub-code and message on
     * an error, so callers only ever get a successful signature.
     */
    static byte[] sign(ParamsSignXMLInfo p) {
        ResultSignInfo r = component.signXMLDSig(p, false);
        assertFalse(r.getResultInfo().getError(), r.getResultInfo().getSubCode() + " " + r.getResultInfo().getMessage());
        return r.getSignature();
    }

    static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    /** Fresh JSR-105 validation with the signer's key; file: URIs read directly. */
    static boolean valid(byte[] signed) throws Exception {
        Document d = parse(signed);
        // The parser does not know which attributes are IDs, so every Id attribute is marked as
        // one; without this, same-document references such as #d1 could not be resolved.
        NodeList all = d.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++)
            if (((Element) all.item(i)).hasAttribute("Id"))
                ((Element) all.item(i)).setIdAttribute("Id", true);
        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
        // Validation starts at the first ds:Signature in document order, so in a document with
        // several signatures only the first is checked.
        DOMValidateContext ctx = new DOMValidateContext(signer.getPublicKey(), d.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0));
        // Same-document and other URIs go to the factory's default dereferencer, while file: URIs
        // are opened as a raw octet stream, so a detached-external signature is checked against
        // the file's current content.
        ctx.setURIDereferencer((ref, c) -> {
            if (!ref.getURI().startsWith("file:"))
                return fac.getURIDereferencer().dereference(ref, c);
            try {
                return new OctetStreamData(new URL(ref.getURI()).openStream());
            } catch (Exception e) {
                throw new URIReferenceException(e);
            }
        });
        // validate checks the SignatureValue with the signer's public key and every Reference
        // digest; a digest mismatch gives false rather than an exception.
        return fac.unmarshalXMLSignature(ctx).validate(ctx);
    }

    /**
     * Replacing both spellings lets one helper break enveloped, enveloping and detached-internal
     * signatures alike; output containing neither string comes back unchanged.
     */
    static byte[] tamper(byte[] signed) {
        // "hola" as text, or as Base64 ("aG9sY...") in an enveloping signature of non-XML data
        return new String(signed, StandardCharsets.UTF_8).replace("hola", "hole").replace("aG9sY", "aG9sZ").getBytes(StandardCharsets.UTF_8);
    }

    /** Turns a flag of the cached properties on or off; a new component re-reads the static flags. */
    static void flag(String key, boolean on) {
        // The key is prefixed with the component's property namespace, e.g.
        // flag("xmldsig.XMLDSig_T", false) sets
        // rallelio.libs.com.quarenia.xmlcomponent.xmldsig.XMLDSig_T to false.
        XMLUtilProperties.getXMLComponentProperties().setProperty("rallelio.libs.com.quarenia.xmlcomponent." + key, String.valueOf(on));
        component = new XMLComponent("/xmlcomponent-test.properties");
    }

    static String text(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    @Test
    void constructorLoadsEnginesFromClassPathPropertyFile() {
        // Compares with the current field, which flag and the prefix test reassign to a freshly
        // built component.
        assertSame(component, XMLComponent.getInstance());
        assertEquals("/xmlcomponent-test.properties", XMLComponent.getPropertyFile());
        assertNotNull(CommonComponent.getCertInfoEngineIface());
        assertTrue(XMLComponent.getCheckParamsImpl() instanceof XMLEmptyCheckParamsImpl);
    }

    @Test
    void signsEveryFormAndOnlyIntactOutputValidates() throws Exception {
        // The file is rewritten with known content first, so a previous run that left "hole mundo"
        // in it does not break the validation below.
        File ext = new File(DIR, "external.txt");
        Files.writeString(ext.toPath(), "hola mundo");
        ParamsSignXMLInfo detached = params(Constants.DETACHEDINTERNA, XML);
        detached.setIdToSign(new String[] { "d1", "d2" });
        ParamsSignXMLInfo external = params(Constants.DETACHEDEXTERNA, null);
        external.setUrlToSign(ext.toURI().toString());
        // Five cases: enveloped; enveloping of XML; enveloping of non-XML text, which is carried
        // as Base64 (hence the second replacement in tamper); detached internal over d1 and d2;
        // and detached external over the file URL.
        for (ParamsSignXMLInfo p : new ParamsSignXMLInfo[] { params(Constants.ATACHEDENVELOPED, XML), params(Constants.ATACHEDENVELOPING, XML),
                params(Constants.ATACHEDENVELOPING, "hola, no XML"), detached, external }) {
            ResultSignInfo r = component.signXMLDSig(p, null, null, false);
            assertFalse(r.getResultInfo().getError(), r.getResultInfo().getSubCode());
            byte[] signed = r.getSignature();
            assertTrue(valid(signed), text(signed));
            // Every form must canonicalize SignedInfo with exclusive c14n with comments, under the
            // default ds prefix.
            assertTrue(text(signed).contains("<ds:CanonicalizationMethod Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#WithComments\""));
            // The external signature does not carry the data, so tampering its bytes changes
            // nothing; the file itself is changed instead, and valid re-reads it through the file:
            // dereferencer.
            if (p == external)
                Files.writeString(ext.toPath(), "hole mundo");
            assertFalse(valid(tamper(signed)));
        }
        // With the default KeyInfo combination, the two Ids d1 and d2 yield exactly two Reference
        // elements.
        assertEquals(2, parse(sign(detached)).getElementsByTagNameNS(XMLSignature.XMLNS, "Reference").getLength());
    }

    @Test
    void keyInfoFollowsCombinationAndFormRulesAreChecked() throws Exception {
        ParamsSignXMLInfo p = params(Constants.ATACHEDENVELOPED, XML);
        p.setIncludeSubjectKeyIdentifier(true);
        // This combination asks for issuer-serial, subject key identifier and certificate in
        // KeyInfo, and for KeyInfo itself to be signed, so the second Reference (index 1) must
        // point at the KeyInfo Id.
        p.setSigningCertificateAndKeyInfoCombination(
                Constants.SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE);
        Document d = parse(sign(p));
        for (String name : new String[] { "X509IssuerSerial", "X509SKI", "X509Certificate" })
            assertEquals(1, d.getElementsByTagNameNS(XMLSignature.XMLNS, name).getLength(), name);
        String keyInfoId = ((Element) d.getElementsByTagNameNS(XMLSignature.XMLNS, "KeyInfo").item(0)).getAttribute("Id");
        assertEquals("#" + keyInfoId, ((Element) d.getElementsByTagNameNS(XMLSignature.XMLNS, "Reference").item(1)).getAttribute("URI"));
        // A fresh signature is validated, confirming that the extra KeyInfo Reference resolves by
        // Id.
        assertTrue(valid(sign(p)));

        // The combination still names a subject key identifier, so turning the flag off makes the
        // parameters inconsistent.
        p.setIncludeSubjectKeyIdentifier(false);
        assertError("COMMONCOMPONENT_CPX_EIP", p);
        p = params(Constants.ATACHEDENVELOPING, XML);
        // XPath selection is rejected for the enveloping form.
        p.setXPaths(new String[] { "/doc" });
        assertError("COMMONCOMPONENT_CSP_AtEIngXP", p);
        p = params(Constants.DETACHEDINTERNA, XML);
        // Detached internal signing without any Id to sign is rejected.
        assertError("COMMONCOMPONENT_CSP_NPFD", p);
        // A duplicate Id and an Id absent from the document give distinct sub-codes.
        p.setIdToSign(new String[] { "d1", "d1" });
        assertError("COMMONCOMPONENT_CSP_NPIdR", p);
        p.setIdToSign(new String[] { "nope" });
        assertError("COMMONCOMPONENT_XSG_NEF", p);
        // Detached external signing with no URL to sign.
        assertError("COMMONCOMPONENT_CPX_EIP2", params(Constants.DETACHEDEXTERNA, null));
        // Enveloped signing of input that is already a signature (here an enveloping one) is
        // refused.
        assertError("COMMONCOMPONENT_SENV_SIG", params(Constants.ATACHEDENVELOPED, text(sign(params(Constants.ATACHEDENVELOPING, XML)))));
        p = params(Constants.ATACHEDENVELOPED, XML);
        // MD5 is refused as digest algorithm.
        p.setDigestAlgorithm(Long.valueOf(Constants.MD5_DIGEST_ALGORITHM));
        assertError("COMMONCOMPONENT_XSG_NDM", p);
    }

    /**
     * Uses the two-argument signXMLDSig and requires both the error flag and the exact sub-code.
     */
    static void assertError(String code, ParamsSignXMLInfo p) {
        ResultInfo r = component.signXMLDSig(p, false).getResultInfo();
        assertTrue(r.getError());
        assertEquals(code, r.getSubCode());
    }

    @Test
    void checkSignedDataNeedsCoveringValidSignatureAndGivenCA() throws Exception {
        // Only d1 is signed, so d2 exists in the document but is not covered, and it gets the same
        // sub-code as the absent Id x.
        ParamsSignXMLInfo p = params(Constants.DETACHEDINTERNA, XML);
        p.setIdToSign(new String[] { "d1" });
        byte[] signed = sign(p);
        byte[] caDer = ca.getEncoded();
        // The CA certificate passed in both stream arguments, with the plain XMLDSig format
        // description, gives no error.
        assertFalse(component.checkXMLDSigSignedData(signed, "d1", new ByteArrayInputStream(caDer), new ByteArrayInputStream(caDer),
                Constants.XMLDSIG_FORMAT_DESCRIPTION).getError());
        assertEquals("COMMONCOMPONENT_CSD_RFN", component.checkXMLDSigSignedData(signed, "d2", null, null, null).getSubCode());
        assertEquals("COMMONCOMPONENT_CSD_RFN", component.checkXMLDSigSignedData(signed, "x", null, null, null).getSubCode());
        assertTrue(component.checkXMLDSigSignedData(tamper(signed), "d1", null, null, null).getError());
        // A signer certificate where the CA is expected in either stream argument makes the check
        // fail.
        assertTrue(component.checkXMLDSigSignedData(signed, "d1", null, new ByteArrayInputStream(signer.getEncoded()), null).getError());
        assertEquals("COMMONCOMPONENT_NRV_AFI", component.checkXMLDSigSignedData(signed, "d1", new ByteArrayInputStream(signer.getEncoded()),
                new ByteArrayInputStream(caDer), null).getSubCode());
        // Asking for the with-time-stamp format fails because this signature carries no time
        // stamp.
        assertEquals("COMMONCOMPONENT_VXT_TSNV", component.checkXMLDSigSignedData(signed, "d1", null, null, Constants.XMLDSIG_WITH_TIMESTAMP).getSubCode());
        // The input is not well-formed XML.
        assertEquals("COMMONCOMPONENT_CSD_FIN", component.checkXMLDSigSignedData("<a>".getBytes(), "d1", null, null, null).getSubCode());
    }

    @Test
    void finalDocumentIsTheOriginalOrDetachedError() throws Exception {
        // For an enveloped signature the final document is the input with the Signature removed;
        // only a leading XML declaration is stripped before comparing.
        byte[] enveloped = component.getXMLDSigFinalDocument(sign(params(Constants.ATACHEDENVELOPED, XML)), null, 0L).getFinalDocument();
        assertEquals(XML, text(enveloped).replaceFirst("^<\\?xml[^>]*\\?>", ""));
        // Enveloping forms give back the embedded object, including non-XML text decoded from its
        // Base64 form.
        assertEquals(XML, text(component.getXMLDSigFinalDocument(sign(params(Constants.ATACHEDENVELOPING, XML)), null, 0L).getFinalDocument()));
        assertEquals("hola, no XML",
                text(component.getXMLDSigFinalDocument(sign(params(Constants.ATACHEDENVELOPING, "hola, no XML")), null, 0L).getFinalDocument()));
        ParamsSignXMLInfo p = params(Constants.DETACHEDINTERNA, XML);
        p.setIdToSign(new String[] { "d1" });
        // A detached signature carries no document to return, so it yields an error sub-code.
        assertEquals("COMMONCOMPONENT_GFD_EFD", component.getXMLDSigFinalDocument(sign(p), null, 0L).getResultInfo().getSubCode());
        // Unparseable input.
        assertEquals("COMMONCOMPONENT_GFDB_EPX", component.getXMLDSigFinalDocument("<a".getBytes(), null, 0L).getResultInfo().getSubCode());
    }

    @Test
    void prefixIsPerComponentAndTakenFromStringBytesOrDocument() throws Exception {
        // A second component shows that the prefix is per instance: component, used through sign,
        // keeps ds.
        XMLComponent other = new XMLComponent("/xmlcomponent-test.properties");
        try {
            other.setXMLDSigSignaturePrefix("p");
            byte[] signed = other.signXMLDSig(params(Constants.ATACHEDENVELOPED, XML), false).getSignature();
            assertTrue(text(signed).contains("<p:Signature xmlns:p=\"http://www.w3.org/2000/09/xmldsig#\""), text(signed));
            assertTrue(valid(signed));
            assertTrue(text(sign(params(Constants.ATACHEDENVELOPED, XML))).contains("<ds:Signature "));
            // An empty prefix puts the signature in the default namespace, for both enveloped and
            // enveloping forms.
            other.setXMLDSigSignaturePrefix("");
            for (int form : new int[] { Constants.ATACHEDENVELOPED, Constants.ATACHEDENVELOPING }) {
                signed = other.signXMLDSig(params(form, XML), false).getSignature();
                assertTrue(text(signed).contains("<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\""), text(signed));
                assertTrue(valid(signed), text(signed));
            }
            // Given bytes, the prefix is taken from the document's declaration of the XMLDSig
            // namespace, here q.
            byte[] q = "<x xmlns:q=\"http://www.w3.org/2000/09/xmldsig#\"/>".getBytes();
            other.setXMLDSigSignaturePrefix(q);
            assertTrue(text(other.signXMLDSig(params(Constants.ATACHEDENVELOPED, XML), false).getSignature()).contains("<q:Signature "));
            // signed is the last enveloping signature from the loop, which uses the default
            // namespace for XMLDSig, so the prefix taken from it is empty.
            other.setXMLDSigSignaturePrefix(parse(signed));
            assertTrue(text(other.signXMLDSig(params(Constants.ATACHEDENVELOPED, XML), false).getSignature()).contains("<Signature "));
        } finally {
            // Rebuilt so that the shared field is again the most recently constructed component.
            component = new XMLComponent("/xmlcomponent-test.properties");
        }
    }

    @Test
    void verifyGivesOneResultPerSignature() throws Throwable {
        ParamsVerifyInfo v = new ParamsVerifyInfo();
        v.setDataInDEREncoding(sign(params(Constants.ATACHEDENVELOPED, XML)));
        ResultVerifyInfoSet r = component.verifyXMLDSig(v, false);
        assertFalse(r.getResultInfo().getError(), r.getResultInfo().getSubCode());
        // One enveloped signature gives one entry in the result list.
        assertEquals(1, r.getArrayList().size());
        ResultVerifyInfo info = (ResultVerifyInfo) r.getArrayList().get(0);
        assertEquals(Constants.SIGNATURE_OK, info.getVerifyResult().intValue());
        // The reported subject is the signer certificate's RFC 2253 name.
        assertEquals(signer.getSubjectX500Principal().getName(), info.getSubject());
        // After tampering the entry is still there but marked not valid; the test reads entry 0
        // without expecting the call to fail.
        v.setDataInDEREncoding(tamper(v.getDataInDEREncoding()));
        assertEquals(Constants.SIGNATURE_NOT_VALID, ((ResultVerifyInfo) component.verifyXMLDSig(v, false).getArrayList().get(0)).getVerifyResult().intValue());
        ParamsSignXMLInfo noKeyInfo = params(Constants.ATACHEDENVELOPED, XML);
        // A signature without KeyInfo is reported with its own result code rather than as not
        // valid.
        noKeyInfo.setSigningCertificateAndKeyInfoCombination(Constants.INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_NOT_INCLUDE_KEY_INFO);
        v.setDataInDEREncoding(sign(noKeyInfo));
        assertEquals(Constants.XML_SIGNATURE_WITHOUT_KEYINFO,
                ((ResultVerifyInfo) component.verifyXMLDSig(v, false).getArrayList().get(0)).getVerifyResult().intValue());
        // Plain unsigned XML makes the whole call fail.
        v.setDataInDEREncoding(XML.getBytes());
        assertEquals("COMMONCOMPONENT_PVS_NS", component.verifyXMLDSig(v, false).getResultInfo().getSubCode());
    }

    /**
     * Sends the whole signature Base64-encoded to the time-stamp engine configured by the property
     * file.
     */
    static ResultSignatureWithTimeStampInfo stamp(byte[] signature) {
        ParamsGenerateTimeStampInfo p = new ParamsGenerateTimeStampInfo();
        p.setOriginalDataToTimeStampEncodedInBase64(Base64.getEncoder().encodeToString(signature));
        return component.addTimeStampToSignature(p);
    }

    /**
     * Reads the result of the first signature only.
     */
    static int verifyResult(byte[] signed) throws Throwable {
        ParamsVerifyInfo v = new ParamsVerifyInfo();
        v.setDataInDEREncoding(signed);
        return ((ResultVerifyInfo) component.verifyXMLDSig(v, false).getArrayList().get(0)).getVerifyResult().intValue();
    }

    @Test
    void timeStampCoversTheSignatureValueAndIsAddedOnce() throws Throwable {
        // An enveloping signature is used; an enveloped one is rejected below with
        // COMMONCOMPONENT_ATSTS_NNDS.
        ResultSignatureWithTimeStampInfo r = stamp(sign(params(Constants.ATACHEDENVELOPING, XML)));
        assertFalse(r.getResultInfo().getError(), r.getResultInfo().getSubCode());
        // The MIME decoder tolerates line breaks in the returned Base64.
        byte[] stamped = Base64.getMimeDecoder().decode(r.getSignatureWithTimeStampEncodedInBase64());
        assertTrue(valid(stamped));
        assertEquals(Constants.SIGNATURE_OK, verifyResult(stamped));
        Document d = parse(stamped);
        Element sv = (Element) d.getElementsByTagNameNS(XMLSignature.XMLNS, "SignatureValue").item(0);
        Element ts = (Element) d.getElementsByTagNameNS(XADES, "SignatureTimeStamp").item(0);
        // The Include of SignatureTimeStamp must reference the SignatureValue by its Id, which
        // ties the token to that value.
        assertEquals("#" + sv.getAttribute("Id"), ((Element) ts.getElementsByTagNameNS(XADES, "Include").item(0)).getAttribute("URI"));
        // exclusive c14n of the SignatureValue element; the token's imprint is its SHA-256
        String c14n = "<ds:SignatureValue xmlns:ds=\"" + XMLSignature.XMLNS + "\" Id=\"" + sv.getAttribute("Id") + "\">"
                + sv.getTextContent().replace("\r", "&#xD;") + "</ds:SignatureValue>";
        String token = ts.getElementsByTagNameNS(XADES, "EncapsulatedTimeStamp").item(0).getTextContent();
        PKCS7TSTInfo tst = (PKCS7TSTInfo) PKCS7SignedData.getInstance(Base64.getMimeDecoder().decode(token)).getData();
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(c14n.getBytes(StandardCharsets.UTF_8)), tst.getMessageImprint().getHashedMessage());
        assertNotNull(r.getTimeStampInfo()[0].getTimeStampInfo().getTimeStampGenerationDate());

        // Stamping an already stamped signature is not an error but returns the notice sub-code
        // COMMONCOMPONENT_ATTS_SYEX.
        ResultInfo again = stamp(stamped).getResultInfo();
        assertFalse(again.getError());
        assertEquals("COMMONCOMPONENT_ATTS_SYEX", again.getSubCode());
        assertEquals("COMMONCOMPONENT_ATSTS_NNDS", stamp(sign(params(Constants.ATACHEDENVELOPED, XML))).getResultInfo().getSubCode());
        ParamsSignXMLInfo p = params(Constants.ATACHEDENVELOPING, XML);
        p.setTimeStamp(true);
        // A token made when signing another signature with setTimeStamp(true) is swapped in; its
        // imprint does not match this SignatureValue.
        String other = parse(sign(p)).getElementsByTagNameNS(XADES, "EncapsulatedTimeStamp").item(0).getTextContent();
        assertEquals(Constants.SIGNATURE_TIME_STAMP_NOT_VALID, verifyResult(text(stamped).replace(token, other).getBytes(StandardCharsets.UTF_8)));
        // With XMLDSig_T off, both stamping afterwards and signing with a time stamp fail with
        // COMMONCOMPONENT_ATTS_ANP; finally turns the flag back on for later tests.
        flag("xmldsig.XMLDSig_T", false);
        try {
            assertEquals("COMMONCOMPONENT_ATTS_ANP", stamp(sign(params(Constants.ATACHEDENVELOPING, XML))).getResultInfo().getSubCode());
            assertError("COMMONCOMPONENT_ATTS_ANP", p);
        } finally {
            flag("xmldsig.XMLDSig_T", true);
        }
    }

    @Test
    void verifySignWithTypeZeroDetectsXMLDSigOrFails() throws Throwable {
        ParamsVerifyInfo v = new ParamsVerifyInfo();
        v.setDataInDEREncoding(sign(params(Constants.ATACHEDENVELOPED, XML)));
        ResultVerifyInfoSet r = component.verifySign(v, false);
        // verifySign writes the detected data type into the parameters as a side effect.
        assertEquals(Constants.XMLDSIG_FORMAT, v.getDataType().longValue());
        assertEquals(Constants.SIGNATURE_OK, ((ResultVerifyInfo) r.getArrayList().get(0)).getVerifyResult().intValue());
        // Data type 0 asks for detection; text in no known signature format yields
        // XMLCOMPONENT_VSGS_NSUP2.
        v.setDataType(0L);
        v.setDataInDEREncoding("hola, esto no es una firma".getBytes(StandardCharsets.UTF_8));
        assertEquals("XMLCOMPONENT_VSGS_NSUP2", component.verifySign(v, false).getResultInfo().getSubCode());
    }
}
