/*
 * Signs the shared XML at each XAdES level, checks the produced properties by unmarshalling them
 * into the JAXB XAdES 1.2.2 types, and verifies each result with the component. params builds the
 * request: a timestamp for every subtype from XADES_T up, and a policy only for EPES. Other tests
 * tamper with signed text, route a XAdES signature through the generic verifySign, and add an
 * archive timestamp. setUp must run first, since component comes from XMLComponentXMLDSigTest.
 */
package rallelio.libs.com.quarenia.xmlcomponent;

import static org.junit.jupiter.api.Assertions.*;
import static rallelio.libs.com.quarenia.xmlcomponent.XMLComponentXMLDSigTest.XADES;
import static rallelio.libs.com.quarenia.xmlcomponent.XMLComponentXMLDSigTest.parse;
import static rallelio.libs.com.quarenia.xmlcomponent.XMLComponentXMLDSigTest.signer;
import static rallelio.libs.com.quarenia.xmlcomponent.XMLComponentXMLDSigTest.text;
import static rallelio.libs.com.quarenia.xmlcomponent.XMLComponentXMLDSigTest.valid;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.crypto.dsig.XMLSignature;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import eu.europa.esig.xades.jaxb.xades122.CertIDType;
import eu.europa.esig.xades.jaxb.xades122.ObjectFactory;
import eu.europa.esig.xades.jaxb.xades122.QualifyingPropertiesType;
import eu.europa.esig.xades.jaxb.xades122.SignaturePolicyIdType;
import eu.europa.esig.xades.jaxb.xades122.SignedSignaturePropertiesType;
import eu.europa.esig.xades.jaxb.xades122.UnsignedSignaturePropertiesType;
import jakarta.xml.bind.JAXBContext;
import rallelio.libs.com.quarenia.commoncomponent.sa.common.ResultInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultRestampingAdESInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultVerifyInfoSet;
import rallelio.libs.com.quarenia.commoncomponent.util.Constants;
import rallelio.libs.com.quarenia.xmlcomponent.common.jaxball.util.UtilXades122;
import rallelio.libs.com.quarenia.xmlcomponent.sa.signature.ParamsSignXAdESInfo;
import rallelio.libs.com.quarenia.xmlcomponent.sa.signature.policy.ParamsXAdESUserNoticeInfo;

/**
 * XAdES jobs of XMLComponent (06 section 6, jobs 6-9) with the engines and flags of
 * /xmlcomponent-test.properties (every level on) and the key store of XMLComponentXMLDSigTest.
 */
class XMLComponentXAdESTest {

    static XMLComponent component;

    @BeforeAll
    static void setUp() throws Exception {
        XMLComponentXMLDSigTest.setUp();
        component = XMLComponentXMLDSigTest.component;
    }

    static ParamsSignXAdESInfo params(int subType) {
        ParamsSignXAdESInfo p = new ParamsSignXAdESInfo();
        p.setSignatureCertificates(new String[] { "signer" });
        p.setDataInDEREncoding(XMLComponentXMLDSigTest.XML.getBytes(StandardCharsets.UTF_8));
        p.setXadesSubType(subType);
        // This depends on the order of the subtype constants: every subtype numbered XADES_T or
        // higher asks for a timestamp.
        p.setTimeStamp(subType >= Constants.XADES_T);
        p.setVerifySigningCerts(Constants.SIGNING_CERT_FULL);
        p.setAttachedCertPathLength(2);
        if (subType == Constants.XADES_EPES) {
            p.setPolicyIdentifier("urn:oid:1.2.3.4.5");
            // A 32-byte hash, the SHA-256 length, which the signing test later checks by length.
            p.setPolicyHashBase64(Base64.getEncoder().encodeToString(new byte[32]));
            ParamsXAdESUserNoticeInfo notice = new ParamsXAdESUserNoticeInfo();
            notice.setOrganization("Org");
            // The setters take lists of Object, so mutable ArrayLists are passed; the notice
            // numbers are 1 and 2.
            notice.setNoticeNumbers(new ArrayList<Object>(List.of(1, 2)));
            p.setPolicyQualifiers(new ArrayList<Object>(List.of(notice)));
        }
        return p;
    }

    static byte[] sign(int subType) {
        ResultSignInfo r = component.signXAdES(params(subType), false);
        // On failure, the message names the subtype, the subcode and the component's message.
        assertFalse(r.getResultInfo().getError(), subType + " " + r.getResultInfo().getSubCode() + " " + r.getResultInfo().getMessage());
        return r.getSignature();
    }

    static QualifyingPropertiesType qualifyingProperties(byte[] signed) throws Exception {
        Element qp = (Element) parse(signed).getElementsByTagNameNS(XADES, "QualifyingProperties").item(0);
        // Unmarshals the first QualifyingProperties element; the document must contain one, or the
        // Element cast gets null.
        return JAXBContext.newInstance(ObjectFactory.class).createUnmarshaller().unmarshal(qp, QualifyingPropertiesType.class).getValue();
    }

    static ResultVerifyInfo verify(byte[] signed) throws Throwable {
        ParamsVerifyInfo v = new ParamsVerifyInfo();
        v.setDataInDEREncoding(signed);
        ResultVerifyInfoSet r = component.verifyXAdES(v, false);
        assertFalse(r.getResultInfo().getError(), r.getResultInfo().getSubCode());
        // Only the first signature's result is returned.
        return (ResultVerifyInfo) r.getArrayList().get(0);
    }

    static int stamps(ResultVerifyInfo info) {
        return info.getSignatureStamps().getArrayList().size();
    }

    @Test
    void signsEachLevelWithItsPropertiesAndRefusesOneWhoseFlagIsOff() throws Throwable {
        byte[] crl = Files.readAllBytes(Path.of(XMLComponentXMLDSigTest.DIR, "ca.crl"));
        // Subtype 5 is skipped; odd subtypes use the overload with two extra null arguments, so
        // both signXAdES forms are exercised.
        for (int sub : new int[] { 1, 2, 3, 4, 6, 7, 8, 9, 10, 11 }) {
            ResultSignInfo r = sub % 2 == 0 ? component.signXAdES(params(sub), false) : component.signXAdES(params(sub), null, null, false);
            assertFalse(r.getResultInfo().getError(), sub + " " + r.getResultInfo().getSubCode() + " " + r.getResultInfo().getMessage());
            byte[] signed = r.getSignature();
            assertTrue(valid(signed), text(signed));
            QualifyingPropertiesType qp = qualifyingProperties(signed);
            // usp is null when the signature carries no unsigned properties.
            UnsignedSignaturePropertiesType usp = qp.getUnsignedProperties() == null ? null : qp.getUnsignedProperties().getUnsignedSignatureProperties();
            // Validation must return an empty list; when usp is null, only the signed properties
            // are validated.
            assertEquals(List.of(), usp == null ? UtilXades122.validate(qp.getSignedProperties()) : UtilXades122.validate(qp));
            SignedSignaturePropertiesType ssp = qp.getSignedProperties().getSignedSignatureProperties();
            CertIDType certId = UtilXades122.getLastCert(ssp.getSigningCertificate());
            assertEquals(signer.getSerialNumber(), certId.getIssuerSerial().getX509SerialNumber());
            // The signing certificate digest must be the SHA-256 of the signer certificate's DER.
            assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(signer.getEncoded()), certId.getCertDigest().getDigestValue());
            SignaturePolicyIdType policy = ssp.getSignaturePolicyIdentifier().getSignaturePolicyId();
            // Only EPES must carry a policy, and its hash must be 32 bytes long.
            assertEquals(sub == Constants.XADES_EPES, policy != null && policy.getSigPolicyHash().getDigestValue().length == 32);
            // Counts the timestamps the verifier should report, adding one for each stamp the
            // level is checked to hold.
            int expectedStamps = 0;
            if (sub >= Constants.XADES_T) {
                // The signature timestamp must include the SignatureValue, referenced by its Id.
                String svId = ((Element) parse(signed).getElementsByTagNameNS(XMLSignature.XMLNS, "SignatureValue").item(0)).getAttribute("Id");
                assertEquals("#" + svId, UtilXades122.getLastSignatureTimeStamp(usp).getInclude().get(0).getURI());
                expectedStamps++;
            }
            assertEquals(sub >= Constants.XADES_C, usp != null && usp.getCompleteCertificateRefs() != null && usp.getCompleteRevocationRefs() != null);
            if (sub == Constants.XADES_C)
                assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(crl),
                        usp.getCompleteRevocationRefs().getCRLRefs().getCRLRef().get(0).getDigestAlgAndValue().getDigestValue());
            if (sub == Constants.XADES_XTYPE1 || sub == Constants.XADES_XLONGTYPE1)
                expectedStamps += UtilXades122.getLastSigAndRefsTimeStamp(usp).getInclude().size() == 4 ? 1 : 0;
            if (sub == Constants.XADES_XTYPE2 || sub == Constants.XADES_XLONGTYPE2)
                expectedStamps += UtilXades122.getLastRefsOnlyTimeStamp(usp).getInclude().size() == 2 ? 1 : 0;
            assertEquals(sub >= Constants.XADES_XLONG, usp != null && usp.getCertificateValues() != null && usp.getRevocationValues() != null);
            if (sub == Constants.XADES_XLONG)
                assertArrayEquals(crl, usp.getRevocationValues().getCRLValues().getEncapsulatedCRLValue().get(0).getValue());
            if (sub == Constants.XADES_A)
                expectedStamps += UtilXades122.getLastArchiveTimeStamp(usp).getEncapsulatedTimeStamp() != null ? 1 : 0;
            ResultVerifyInfo info = verify(signed);
            assertEquals(Constants.SIGNATURE_OK, info.getVerifyResult().intValue(), sub + " " + info.getResultInfo());
            assertEquals(rallelio.libs.com.quarenia.commoncomponent.util.Util.getXAdESSubtypeDescriptionFromXAdESSubtypeIntConstant(sub), info.getSubtype());
            assertEquals(signer.getSubjectX500Principal().getName(), info.getSubject());
            assertEquals(expectedStamps, stamps(info));
        }
        // With the XL flag off, XL signing must be refused; finally restores the flag so later
        // tests are not affected.
        XMLComponentXMLDSigTest.flag("xades.XAdES_XL", false);
        try {
            assertEquals("COMMONCOMPONENT_CIP_TAG", component.signXAdES(params(Constants.XADES_XLONG), false).getResultInfo().getSubCode());
        } finally {
            XMLComponentXMLDSigTest.flag("xades.XAdES_XL", true);
        }
        ParamsSignXAdESInfo bes = params(Constants.XADES_BES);
        bes.setPolicyIdentifier("urn:oid:1.2.3");
        // A BES request that carries a policy identifier is refused.
        assertEquals("COMMONCOMPONENT_CSPC_BESCP", component.signXAdES(bes, false).getResultInfo().getSubCode());
    }

    @Test
    void verifyFindsChangedContentWrongStampAndMissingStamp() throws Throwable {
        String t = text(sign(Constants.XADES_T));
        // Changing the first character after the SigningTime tag from 2 to 1 alters signed
        // content, so verification fails.
        assertEquals(Constants.SIGNATURE_NOT_VALID, verify(t.replaceFirst("SigningTime>2", "SigningTime>1").getBytes()).getVerifyResult().intValue());
        // Takes the encapsulated timestamp from a second signature; that stamp covers a different
        // SignatureValue.
        String otherStamp = text(sign(Constants.XADES_T)).replaceFirst("(?s).*<xades:EncapsulatedTimeStamp>(.*?)</.*", "$1");
        ResultVerifyInfo info = verify(t.replaceFirst("(<xades:EncapsulatedTimeStamp>).*?(</)", "$1" + otherStamp + "$2").getBytes());
        assertEquals(Constants.SIGNATURE_TIME_STAMP_NOT_VALID, info.getVerifyResult().intValue());
        assertEquals("COMMONCOMPONENT_VXT_TSNV", info.getResultInfo().getSubCode());
        // The timestamp is an unsigned property, so removing it keeps the XML signature valid,
        // while verify must report it as missing.
        String c = text(sign(Constants.XADES_C)).replaceFirst("<xades:SignatureTimeStamp .*?</xades:SignatureTimeStamp>", "");
        assertTrue(valid(c.getBytes()));
        assertEquals(Constants.SIGNATURE_TIME_STAMP_NOT_PRESENT, verify(c.getBytes()).getVerifyResult().intValue());
    }

    @Test
    void verifySignWithTypeZeroRoutesXAdESToVerifyXAdES() throws Throwable {
        ParamsVerifyInfo v = new ParamsVerifyInfo();
        v.setDataInDEREncoding(sign(Constants.XADES_T));
        // The data type is never set on v; verifySign must detect XAdES and set it to
        // XADES_FORMAT.
        ResultVerifyInfo info = (ResultVerifyInfo) component.verifySign(v, false).getArrayList().get(0);
        assertEquals(Constants.XADES_FORMAT, v.getDataType().longValue());
        assertEquals(Constants.SIGNATURE_OK, info.getVerifyResult().intValue());
        assertEquals(Constants.XADES_T_DESCRIPTION, info.getSubtype());
    }

    @Test
    void archiveTimeStampIsAddedAndStillVerifies() throws Throwable {
        byte[] a = sign(Constants.XADES_A);
        ResultRestampingAdESInfo r = component.addXAdESArchiveTimeStamp(a, Constants.XADES_FORMAT);
        assertFalse(r.getResultInfo().getError(), r.getResultInfo().getSubCode());
        assertTrue(valid(r.getSignature()));
        Document d = parse(r.getSignature());
        // The A-level signature already has one archive stamp, and the call adds a second.
        assertEquals(2, d.getElementsByTagNameNS(XADES, "ArchiveTimeStamp").getLength());
        ResultVerifyInfo info = verify(r.getSignature());
        assertEquals(Constants.SIGNATURE_OK, info.getVerifyResult().intValue());
        assertEquals(Constants.XADES_A_DESCRIPTION, info.getSubtype());
        assertEquals(stamps(verify(a)) + 1, stamps(info));
        // The format value 7 must be refused with the FNV subcode.
        ResultInfo wrongFormat = component.addXAdESArchiveTimeStamp(a, 7L).getResultInfo();
        assertEquals("COMMONCOMPONENT_ATS_FNV", wrongFormat.getSubCode());
    }
}
