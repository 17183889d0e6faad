/*
 * Exercises PDFSigner against a throwaway PKCS#12 store built once per class and named to
 * WSKeyStoreManager through system properties. Each test signs a generated two-page PDF, then
 * checks the output twice: with iText's own field and PKCS#7 checks (check) and with the signer's
 * own verifyDataPDF (verify, read through code). Signing and verifying both run in data mode
 * (bytes in WSPDFSignInfo or WSPDFVerifyInfo) and in path mode (input and output files under the
 * shared temporary directory).
 */
package com.quarenia.asf.websigner63.bl.sign.pdf;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.management.UnixOperatingSystemMXBean;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.quarenia.asf.websigner63.bl.core.WebSignerCore;
import com.quarenia.asf.websigner63.bl.util.bean.WSPDFSignInfo;
import com.quarenia.asf.websigner63.bl.util.bean.WSPDFVerifyInfo;
import com.quarenia.asf.websigner63.bl.util.sign.pdf.SignatureAppearance;
import com.quarenia.asf.websigner63.bl.util.wskeystore.WSKeyStoreManager;
import com.quarenia.asf.websigner63.bl.util.wskeystore.info.ResultVerifyLevelInfo;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.ProgramRun;

class PDFSignerTest {

    @TempDir
    static Path dir;

    private static X509Certificate cert;
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own signer.
     */
    private final PDFSigner signer = new PDFSigner();

    @BeforeAll
    static void keyStore() throws Exception {
        ProgramRun.keyStore(dir, "test.p12", "test.cer", "changeit");   // keytool: alias usuario, CN=Usuario Ejemplo
        // These properties point WSKeyStoreManager at the generated store, so the alias "usuario"
        // set in info() resolves to the certificate read below.
        System.setProperty(WSKeyStoreManager.PATH_PROPERTY, dir.resolve("test.p12").toString());
        System.setProperty(WSKeyStoreManager.PASSWORD_PROPERTY, "changeit");
        cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(Files.newInputStream(dir.resolve("test.cer")));
    }

    @AfterAll
    static void clear() {
        System.clearProperty(WSKeyStoreManager.PATH_PROPERTY);
        System.clearProperty(WSKeyStoreManager.PASSWORD_PROPERTY);
    }

    private static byte[] pdf() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document doc = new Document();
        PdfWriter.getInstance(doc, out).setCompressionLevel(0);   // page text stays readable, for the tampering test
        doc.open();
        doc.add(new Paragraph("Documento de prueba"));
        doc.newPage();
        doc.add(new Paragraph("Segunda pagina"));
        doc.close();
        return out.toByteArray();
    }

    /**
     * tipo picks the signature format: 1 yields SubFilter adbe.pkcs7.detached and
     * WebSignerCore.MT_PADES yields ETSI.CAdES.detached, as the check calls assert.
     */
    private static WSPDFSignInfo info(int tipo, byte[] pdf) {
        WSPDFSignInfo info = new WSPDFSignInfo();
        info.setDataBytes(pdf);
        info.setAlgoritmo("SHA256");
        info.setTipo(tipo);
        info.setCertSeleccionado("usuario");
        return info;
    }

    private static String image(String format, int type) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image type matters: an RGB JPEG is accepted as an appearance background, while an
        // ARGB PNG is rejected with the /SMask message asserted later.
        ImageIO.write(new BufferedImage(40, 20, type), format, out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** (a)-(d) for Signature1..n (signing order): count, SubFilter, iText's own PKCS#7 check, coverage. */
    private AcroFields check(PdfReader reader, String... subFilters) throws Exception {
        AcroFields af = reader.getAcroFields();
        assertEquals(subFilters.length, af.getSignatureNames().size());
        for (int i = 0; i < subFilters.length; i++) {
            String name = "Signature" + (i + 1);
            assertEquals(new PdfName(subFilters[i]), af.getSignatureDictionary(name).get(PdfName.SUBFILTER));
            PdfPKCS7 p7 = af.verifySignature(name);
            assertTrue(p7.verify(), name);
            assertEquals(cert, p7.getSigningCertificate());
            // Every signature but the last is followed by a later incremental revision, so only
            // the last one covers the whole file.
            assertEquals(i == subFilters.length - 1, af.signatureCoversWholeDocument(name));
        }
        return af;
    }

    /** (e): verifyDataPDF in data mode, or in path mode when pdf is null. */
    private Vector verify(byte[] pdf, String path) throws Throwable {
        WSPDFVerifyInfo v = new WSPDFVerifyInfo();
        v.setData(pdf);
        v.setDataBytes(pdf);
        v.setPathOfDataToVerify(path);
        return signer.verifyDataPDF(v);
    }

    private static int code(Vector r, int i) {
        // Each entry of the result is itself a Vector whose first element holds the numeric verify
        // result.
        return ((ResultVerifyLevelInfo) ((Vector) r.get(i)).get(0)).getVerifyResult().intValue();
    }

    private static long openFiles() {
        return ((UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getOpenFileDescriptorCount();
    }

    @Test
    void signsPkcs7ThenInnerPadesWithAppearanceByData() throws Throwable {
        byte[] first = signer.sign_dataPDF(info(1, pdf()), null, null);
        AcroFields af = check(new PdfReader(first), "adbe.pkcs7.detached");
        String name1 = "Signature1";
        // iText returns the page followed by the lower-left and upper-right corners; with no
        // appearance given, the field lands on page 1 at (40,100)-(130,200).
        assertArrayEquals(new float[] { 1, 40, 100, 130, 200 }, af.getFieldPositions(name1));
        assertEquals("Usuario Ejemplo", af.getSignatureDictionary(name1).getAsString(PdfName.NAME).toUnicodeString());
        Vector r = verify(first, null);
        // The result has one entry more than there are signatures: one signature gives 2 entries,
        // two give 3 and an unsigned PDF gives 1.
        assertEquals(2, r.size());
        assertEquals(0, code(r, 0));

        SignatureAppearance ap = new SignatureAppearance();
        ap.setLeftLowerCornerX(300);
        ap.setLeftLowerCornerY(400);
        ap.setRightUpperCornerX(500);
        ap.setRightUpperCornerY(480);
        ap.setPage(2);
        ap.setSignerName("Nombre Visible");
        ap.setFontName("Times-Roman");
        ap.setFontSize(9);
        ap.setImageBackground(image("jpg", BufferedImage.TYPE_INT_RGB));
        WSPDFSignInfo info2 = info(WebSignerCore.MT_PADES, null);
        info2.setInner(true);
        info2.setSignDate(true);
        // With no data in info2, the second argument supplies the PDF to sign; inner makes this an
        // incremental update, which is why the first signature still verifies and two revisions
        // are counted.
        byte[] second = signer.sign_dataPDF(info2, first, ap);
        af = check(new PdfReader(second), "adbe.pkcs7.detached", "ETSI.CAdES.detached");
        assertEquals(2, af.getTotalRevisions());
        String name2 = "Signature2";
        // The field reflects the appearance set above: page 2 and the box (300,400)-(500,480).
        assertArrayEquals(new float[] { 2, 300, 400, 500, 480 }, af.getFieldPositions(name2));
        assertEquals("Nombre Visible", af.getSignatureDictionary(name2).getAsString(PdfName.NAME).toUnicodeString());
        r = verify(second, null);
        assertEquals(3, r.size());
        assertEquals(0, code(r, 0));
        assertEquals(0, code(r, 1));
        assertEquals(0, code(r, 2));
    }

    @Test
    void signsByHashIntoTheReturnFile() throws Throwable {
        Path in = dir.resolve("in.pdf");
        Files.write(in, pdf());
        String[] subFilters = { "ETSI.CAdES.detached", "adbe.pkcs7.detached" };
        int[] tipos = { WebSignerCore.MT_PADES, 1 };   // PAdES signs the digest; plain PKCS7 wraps a precomputed signature
        for (int i = 0; i < 2; i++) {
            WSPDFSignInfo info = info(tipos[i], null);
            info.setAlgoritmo(null);   // SHA1, as tbscrypto defaults: the digest made here and the recorded algorithm agree
            info.setByHash(true);
            info.setPathDocument(in.toString());
            Path out = dir.resolve("sal/" + i + "/out.pdf");
            info.setPathFileToReturn(out.toString());
            // In return-file mode the signed PDF is written to the given path and the method
            // returns null; the nested sal/i directory does not exist beforehand, so signing must
            // create it.
            assertNull(signer.sign_dataPDF(info, null, null));
            check(new PdfReader(out.toString()), subFilters[i]);
            Vector r = verify(null, out.toString());
            assertEquals(2, r.size());
            assertEquals(0, code(r, 0));
        }
        // Counting open descriptors before and after one path-mode verify shows that verify
        // releases every file it opens; the cast means this check only runs on Unix JVMs.
        long files = openFiles();
        verify(null, dir.resolve("sal/1/out.pdf").toString());
        assertEquals(files, openFiles(), "revision stream and temporary file closed");
    }

    @Test
    void verifyReportsTamperingUnsignedPdfAndBrokenEarlierSignature() throws Throwable {
        byte[] pdf = pdf();
        byte[] signed = signer.sign_dataPDF(info(WebSignerCore.MT_PADES, pdf), null, null);
        byte[] tampered = signed.clone();
        // Decoding as ISO-8859-1 maps each byte to one char, so indexOf yields the byte offset of
        // the uncompressed page text; changing its first letter breaks the signed digest.
        tampered[new String(signed, "ISO-8859-1").indexOf("Documento de prueba")] = 'd';
        Vector r = verify(tampered, null);
        assertEquals(2, r.size());
        assertEquals(-1, code(r, 0));
        assertEquals(1, code(r, 1));

        r = verify(pdf, null);
        assertEquals(1, r.size());
        assertEquals(-1, code(r, 0));
        // An unsigned PDF produces only the leading entry, carrying this error text.
        assertEquals("Error desconocido.", ((ResultVerifyLevelInfo) ((Vector) r.get(0)).get(0)).getError());
        assertThrows(Exception.class, () -> verify(null, null));

        // Not inner: the file is rewritten and the earlier signature no longer covers its ranges
        byte[] twice = signer.sign_dataPDF(info(1, signed), null, null);
        assertFalse(new PdfReader(twice).getAcroFields().verifySignature("Signature1").verify());
        r = verify(twice, null);
        assertEquals(-1, code(r, 0));
        // Entries after the first list signatures newest first: the new signature still verifies
        // and the earlier one, whose ranges were rewritten, gets its own code.
        assertEquals(0, code(r, 1), "latest signature first");
        assertEquals(15, code(r, 2));
    }

    @Test
    void signReportsHarmlessMistakesAsCoded() throws Throwable {
        byte[] pdf = pdf();
        WSPDFSignInfo info = info(1, pdf);
        info.setInternalPKCS7Size(0);
        // A reserved signature size of 0 is refused with this message before any signing takes
        // place.
        assertEquals("No se puede firmar el pdf. El espacio reservado para la firma ha de ser mayor que 0",
                assertThrows(Exception.class, () -> signer.sign_dataPDF(info, null, null)).getMessage());
        info.setInternalPKCS7Size(1000);
        assertInstanceOf(ArrayIndexOutOfBoundsException.class, assertThrows(Exception.class, () -> signer.sign_dataPDF(info, null, null)).getCause());

        SignatureAppearance ap = new SignatureAppearance();
        ap.setImageBackground(image("png", BufferedImage.TYPE_INT_ARGB));
        assertTrue(assertThrows(Exception.class, () -> signer.sign_dataPDF(info(1, pdf), null, ap)).getMessage()
                .contains("The /SMask key is not allowed in images"));
        SignatureAppearance onlyX = new SignatureAppearance();
        onlyX.setLeftLowerCornerX(10);
        assertInstanceOf(NullPointerException.class, assertThrows(Exception.class, () -> signer.sign_dataPDF(info(1, pdf), null, onlyX)).getCause());

        Files.write(dir.resolve("in.pdf"), pdf);
        WSPDFSignInfo byHash = info(1, null);
        byHash.setByHash(true);
        byHash.setPathDocument(dir.resolve("in.pdf").toString());
        byHash.setPathFileToReturn("out.pdf");
        assertInstanceOf(StringIndexOutOfBoundsException.class, assertThrows(Exception.class, () -> signer.sign_dataPDF(byHash, null, null)).getCause());
        // The six-argument overload, given no certificate, returns null instead of signed bytes.
        assertNull(signer.sign_dataPDF(info(1, pdf), null, pdf, null, null, null), "no certificate given");
    }
}
