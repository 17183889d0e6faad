/*
 * Signs a data file by block and verifies the result, using the component and key store that
 * XMLComponentXMLDSigTest sets up. Each test writes the input file in that class's folder and
 * signs it into the output file. It then changes one letter of the input to show that the detached
 * signature refers to the file and fails once the file changes. setUp must run before any test,
 * because component comes from the other class.
 */
package rallelio.libs.com.quarenia.xmlcomponent;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultVerifyInfoSet;
import rallelio.libs.com.quarenia.commoncomponent.util.Constants;

/**
 * Sign and verify by block (06 section 6, jobs 11-12), with the key store and engines of
 * XMLComponentXMLDSigTest.
 */
class XMLComponentByBlockTest {

    /**
     * Fixed names in the shared folder; each test rewrites the input before signing, so leftovers
     * from earlier runs do not matter.
     */
    static File in = new File(XMLComponentXMLDSigTest.DIR, "block-data.bin");
    static File out = new File(XMLComponentXMLDSigTest.DIR, "block-signature.xml");

    @BeforeAll
    static void setUp() throws Exception {
        XMLComponentXMLDSigTest.setUp();
    }

    static ParamsSignInfo params() {
        ParamsSignInfo p = new ParamsSignInfo();
        // The signing certificate is chosen by the name "signer".
        p.setSignatureCertificates(new String[] { "signer" });
        return p;
    }

    static void signData(String data) throws Throwable {
        Files.writeString(in.toPath(), data);
        XMLComponentXMLDSigTest.component.signByBlock(params(), in, out, null, false);
    }

    @Test
    void signByBlockWritesDetachedSignatureOfTheFile() throws Throwable {
        signData("hola mundo por bloques");
        byte[] signed = Files.readAllBytes(out.toPath());
        // The reference URI must be the data file's URI, which shows the signature is detached and
        // points at that file.
        assertTrue(XMLComponentXMLDSigTest.text(signed).contains("URI=\"" + in.toURI() + "\""), XMLComponentXMLDSigTest.text(signed));
        assertTrue(XMLComponentXMLDSigTest.valid(signed));
        // Only one letter changes and the length stays the same, so only the digest can detect the
        // change.
        Files.writeString(in.toPath(), "hole mundo por bloques");
        assertFalse(XMLComponentXMLDSigTest.valid(signed));

        ParamsSignInfo md5 = params();
        // MD5 as the digest must be refused, with a message that starts with the component's
        // subcode.
        md5.setDigestAlgorithm(Long.valueOf(Constants.MD5_DIGEST_ALGORITHM));
        Exception e = assertThrows(Exception.class, () -> XMLComponentXMLDSigTest.component.signByBlock(md5, in, out, null, false));
        assertTrue(e.getMessage().startsWith("COMMONCOMPONENT_XSG_NDM"), e.getMessage());
    }

    @Test
    void verifyByBlockIsValidUntilTheDataFileChanges() throws Throwable {
        signData("hola mundo por bloques");
        // Only the signature path is passed in; the change to the data file later alters the
        // result, so the data is read from the file.
        ResultVerifyInfoSet r = XMLComponentXMLDSigTest.component.verifyByBlock(new ParamsVerifyInfo(), out.getPath());
        // If an error is reported, the subcode becomes the failure message.
        assertFalse(r.getResultInfo().getError(), r.getResultInfo().getSubCode());
        assertEquals(Constants.SIGNATURE_OK, ((ResultVerifyInfo) r.getArrayList().get(0)).getVerifyResult().intValue());
        Files.writeString(in.toPath(), "hole mundo por bloques");
        r = XMLComponentXMLDSigTest.component.verifyByBlock(new ParamsVerifyInfo(), out.getPath());
        assertEquals(Constants.SIGNATURE_NOT_VALID, ((ResultVerifyInfo) r.getArrayList().get(0)).getVerifyResult().intValue());
    }
}
