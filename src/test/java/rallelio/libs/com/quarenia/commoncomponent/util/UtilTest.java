package rallelio.libs.com.quarenia.commoncomponent.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultVerifyInfoSet;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.SignatureStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.SignatureStampInfoSet;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ResultVerifyTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.TimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.util.extraparamshandler.ExtraParamsHandlerIface;
import rallelio.libs.com.quarenia.commoncomponent.util.extraparamshandler.ExtraParamsHandlersManager;

/** The jobs of commoncomponent that need no engine (05 section 9). */
class UtilTest {

    @Test
    void bytesTextAndCodes() throws Exception {
        byte[] a = { 1, 2, 3 };
        assertTrue(Util.equalsBlock(a, new byte[] { 1, 2, 3 }));
        assertFalse(Util.equalsBlock(a, new byte[] { 1, 2 }));
        assertTrue(Util.equalsBlock(a, 1, new byte[] { 9, 2, 3 }, 1, 2));
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, Util.concatBlock(a, new byte[] { 4 }));
        assertSame(a, Util.concatBlock(null, a));
        assertArrayEquals(new byte[] { 1, 2, 3, 1, 2, 3 }, Util.concatBlock(new byte[][] { a, a }));
        assertEquals("a\r\nb\r\n\r\n", new String(Util.addCRsPrecedingToLFs("a\nb\r\n\n")));
        assertEquals("a\r\nb\r\n", new String(Util.addCRsPrecedingToLFs("a\r\nb\u0000\n".getBytes())));
        assertEquals("ab", new String(Util.removeAllCRsAndLFs("a\r\nb\n".getBytes())));
        assertTrue(Util.getRandomInt() >= 0);
        assertEquals("0A:FF", Util.toString(new byte[] { 0x0A, (byte) 0xFF }));
        assertEquals("x\ny\n", Util.convertStreamToString(new ByteArrayInputStream("x\r\ny".getBytes())));
        assertEquals(2, Util.translateVerifyResult(27));
        assertTrue(Util.getValidationErrorMessageDescription(4).contains("revocado"));
        assertEquals(7L, Util.signAlgorithmFromString("rsa"));
        assertEquals("POLICY_ID_NOT_VALID 19", Util.CadesErrorToString(19));
        assertEquals("XADES-A", Util.getXAdESSubtypeDescriptionFromXAdESSubtypeIntConstant(11));
        assertEquals("CADES-X-LONG", Util.getCAdESSubtypeDescriptionFromCAdESSubtypeIntConstant(5));
        assertEquals("PADES-LTV-A", Util.getPAdESSubtypeDescriptionFromPAdESSubtypeIntConstant(52));
        assertEquals("PKCS7-OR-CMS-T", Util.getPKCS7OrCMSSubtypeDescriptionFromPKCS7OrCMSSubtypeIntConstant(3));
        assertEquals("ADOBEPDF-XLONG", Util.getAdobePDFSubtypeDescriptionFromAdobePDFSubtypeIntConstant(5));
        assertEquals("ADOBEPDF-T", Util.getPDFSubtypeDescriptionFromPDFSubtypeIntConstant(3));
    }

    @Test
    void propertiesUrlsBeansAndHandlers() throws Exception {
        Properties p = new Properties();
        p.setProperty("n", "12");
        p.setProperty("b", "TRUE");
        assertEquals(12, CommonUtilProperties.getPropertyAsInt(p, "n"));
        assertEquals(5, CommonUtilProperties.getPropertyAsInt(p, "b", 5));
        assertTrue(CommonUtilProperties.getPropertyAsBoolean(p, "b"));
        assertTrue(CommonUtilProperties.getPropertyAsBoolean(null, "b", true));
        assertEquals("d", CommonUtilProperties.getPropertyAsString(null, "x", "d"));
        assertNull(CommonUtilProperties.getPropertyAsString(p, "x"));
        assertThrows(NullPointerException.class, () -> Util.checkUrlVulnerability(p, "file:/tmp/a"));
        p.setProperty(CommonUtilProperties.SECURE_PROTOCOLS_PROPERTY, "FILE,HTTPS");
        assertTrue(Util.checkUrlVulnerability(p, "file:/tmp/a"));
        assertFalse(Util.checkUrlVulnerability(p, "http://x.es/a"));
        assertFalse(Util.checkUrlVulnerability(p, "no es url"));

        ParamsSignInfo from = new ParamsSignInfo(), to = new ParamsSignInfo();
        from.setVerifySigningCerts(Integer.valueOf(2));
        from.setTimeStamp(true);
        from.setSignatureCertificates(new String[] { "signer" });
        Util.transformObject(from, to);
        assertEquals(2, to.getVerifySigningCerts().intValue());
        assertTrue(to.getTimeStamp());
        assertArrayEquals(new String[] { "signer" }, to.getSignatureCertificates());

        ExtraParamsHandlerIface h = new ExtraParamsHandlerIface() {
        };
        ExtraParamsHandlersManager.setExtraParamsHandler(h);
        assertSame(h, ExtraParamsHandlersManager.getExtraParamsHandler());
        Object[] seen = { h };
        Thread other = new Thread(() -> seen[0] = ExtraParamsHandlersManager.getExtraParamsHandler());
        other.start();
        other.join();
        assertNull(seen[0]); // another thread's name has no handler
    }

    @Test
    void subtypeRulesAndSignatureResults() {
        ParamsSignInfo p = new ParamsSignInfo();
        assertFalse(Util.checkAdesSignatureParams(p, 1, false, true, false).getError());
        assertEquals("COMMONCOMPONENT_CSPC_EPESSP", Util.checkAdesSignatureParams(p, 2, false, true, false).getSubCode());
        assertEquals("COMMONCOMPONENT_CSPC_TST", Util.checkAdesSignatureParams(p, 3, false, false, true).getSubCode());
        p.setTimeStamp(true);
        assertEquals("COMMONCOMPONENT_CSPC_BESCT", Util.checkAdesSignatureParams(p, 1, false, false, true).getSubCode());
        assertEquals("COMMONCOMPONENT_CSPC_L2SF", Util.checkAdesSignatureParams(p, 11, false, false, true).getSubCode());
        p.setVerifySigningCerts(Integer.valueOf(Constants.SIGNING_CERT_FULL));
        p.setAttachedCertPathLength(Integer.valueOf(Constants.INCLUDE_FULL_PATH));
        assertFalse(Util.checkAdesSignatureParams(p, 10, false, true, false).getError());
        assertEquals("SS_CSPC_OTHERS", Util.checkAdesSignatureParams(p, 12, false, true, false).getSubCode());

        ResultVerifyInfo ok = new ResultVerifyInfo(), bad = new ResultVerifyInfo();
        ok.setVerifyResult(Integer.valueOf(0));
        bad.setVerifyResult(Integer.valueOf(4));
        assertFalse(Util.isAllSignaturesOKInResultVerifyInfoSet(new ResultVerifyInfoSet(new ArrayList<Object>(Arrays.asList(ok)))).getError());
        assertEquals("COMMONCOMPONENT_RAA_VNC",
                Util.isAllSignaturesOKInResultVerifyInfoSet(new ResultVerifyInfoSet(new ArrayList<Object>(Arrays.asList(ok, bad)))).getSubCode());
        assertEquals("COMMONCOMPONENT_RAA_VNC2", Util.isAllSignaturesOKInResultVerifyInfoSet(new ResultVerifyInfoSet()).getSubCode());
    }

    static SignatureStampInfo stamp(String tipo, long genTime, long caducity) {
        TimeStampInfo info = new TimeStampInfo();
        info.setTimeStampGenerationDate(genTime < 0 ? null : new Date(genTime));
        ResultVerifyTimeStampInfo sello = new ResultVerifyTimeStampInfo();
        sello.setTimeStampInfo(info);
        SignatureStampInfo s = new SignatureStampInfo();
        s.setTipo(tipo);
        s.setSello(sello);
        s.setCaducity(new Date(caducity));
        return s;
    }

    @Test
    void stampsSortByDateAndGiveTheSignatureExpiry() throws Exception {
        SignatureStampInfo a = stamp("XADES-A", 100, 3000), t = stamp("XADES-T", 100, 1000), x = stamp("XADES-X-TYPE-1", 50, 2000),
                undated = stamp("XADES-T", -1, 500);
        ArrayList<Object> list = new ArrayList<Object>(Arrays.asList(a, t, x, undated));
        Util.setOrderInSignatureStampInfoList(list);
        assertEquals(Arrays.asList(undated, x, t, a), list);
        assertEquals(Arrays.asList(0, 1, 2, 3), Arrays.asList(undated.getOrder(), x.getOrder(), t.getOrder(), a.getOrder()));

        ResultVerifyInfo firma = new ResultVerifyInfo();
        firma.setCaducity(new Date(9000));
        firma.setSignatureStamps(new SignatureStampInfoSet(new ArrayList<Object>(Arrays.asList(t, x, a))));
        assertEquals(new Date(1000), Util.calculateEndOfValidityDateForSignature(firma, 3, 0));
        assertEquals(new Date(2000), Util.calculateEndOfValidityDateForSignature(firma, 7, 6));
        assertEquals(new Date(3000), Util.calculateEndOfValidityDateForSignature(firma, 7, 10));
        assertNull(Util.calculateEndOfValidityDateForSignature(firma, 7, 8));
        assertEquals(new Date(9000), Util.calculateEndOfValidityDateForSignature(firma, 6, 0));
        firma.setSignatureStamps(new SignatureStampInfoSet());
        assertEquals(new Date(9000), Util.calculateEndOfValidityDateForSignature(firma, 1, 0));
    }
}
