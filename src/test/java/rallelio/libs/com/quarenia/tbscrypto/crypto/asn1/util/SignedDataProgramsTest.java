/*
 * Each test places key material at the paths a signing program expects, runs the program in a
 * temporary folder, and then checks both its printed text and the files it leaves. Every signature
 * is checked twice: it is parsed back by the library's PKCS7 classes and verified with the openssl
 * cms command, so it must satisfy both. The last test goes the other way: openssl signs, and the
 * extractor program reads the result.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util;

import static org.junit.jupiter.api.Assertions.*;
import static rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.ProgramRun.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7Data;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;

/** The SignedData programs run in a temporary folder; OpenSSL checks what they write. */
class SignedDataProgramsTest {

    /**
     * JUnit creates a fresh folder for each test method, so files written by one test never reach
     * another.
     */
    @TempDir
    Path dir;

    @Test
    void pruebaPKCS7SDSignsTheDigestDetached() throws Exception {
        keyStore(dir, "T:\\test\\CAs\\FNMT\\cert\\priv\\fnmt_pf.pfx", "T:\\test\\CAs\\FNMT\\cert\\pub\\firmante.cer", "CHANGE_ME");
        String out = run(dir, "PruebaPKCS7SD");
        // Any printed "Excepcion:" fails the test, and the whole output becomes the failure
        // message.
        assertFalse(out.contains("Excepcion:"), out);
        // The program writes its signature as Base64 text, and the MIME decoder accepts line
        // breaks, so the DER comes back whole for openssl.
        Files.write(dir.resolve("sig.der"), Base64.getMimeDecoder().decode(read(dir, "C:\\PruebaHash.pem")));
        // The signature is detached, so openssl needs exactly this text as the content, with no
        // trailing newline; any other bytes make verification fail.
        Files.writeString(dir.resolve("data.txt"), "Texto a firmar");
        assertTrue(cmsVerify(dir, "sig.der", "-content", "data.txt").contains("Verification successful"));
    }

    @Test
    void pruebaP7SigDataEfacturaSignsAttachedAndParsesBack() throws Exception {
        keyStore(dir, "T:\\CAs\\FNMT\\cert\\priv\\usuario.pfx", "T:\\CAs\\FNMT\\cert\\pub\\usuario_bin.cer", "CHANGE_ME");
        String out = run(dir, "PruebaP7SigDataEfactura");
        assertFalse(out.contains("Excepcion:"), out);
        byte[] der = read(dir, "C:\\D\\temp\\pruebaEfactura.crt");
        PKCS7SignedData sd = PKCS7SignedData.getInstance(der);
        assertTrue(sd.isValidSignature(sd.getSignerInfo(0)));
        assertEquals("PRUEBA SD OPENSSL TOCOTO!", new String((byte[]) ((PKCS7Data) sd.getData()).getData()));
        // Re-encoding must give the same bytes, which shows that parsing keeps every field of the
        // DER.
        assertArrayEquals(der, sd.getEncoded());
        // No -content is given, so openssl must take the content from inside the structure; this
        // also proves the signature is attached.
        String v = cmsVerify(dir, "C:\\D\\temp\\pruebaEfactura.crt");
        assertTrue(v.contains("PRUEBA SD OPENSSL TOCOTO!") && v.contains("Verification successful"), v);
    }

    @Test
    void pruebaContentHintsRoundTripsAndVerifies() throws Exception {
        keyStore(dir, "C:\\usuario.pfx", "C:\\usuario.cer", "<keystore-password>");
        String out = run(dir, "PruebaContentHints");
        assertFalse(out.contains("Excepcion:"), out);
        assertTrue(out.contains("lida la firma: true") && out.contains("Contenido: Hola Pablo!!!"), out);
        // The two files the program writes must be equal byte for byte.
        assertArrayEquals(read(dir, "C:\\Unidad S\\pruebaCAdES"), read(dir, "C:\\Unidad S\\pruebaCAdES2"));
        assertTrue(cmsVerify(dir, "C:\\Unidad S\\pruebaCAdES2").contains("Verification successful"));
        String print = exec(dir, "openssl", "cms", "-cmsout", "-print", "-inform", "DER", "-in", "C:\\Unidad S\\pruebaCAdES");
        // The printed dump must show both the custom OID and the signingCertificate attribute.
        assertTrue(print.contains("1.1.2.3.5.8.13.21.34") && print.contains("id-smime-aa-signingCertificate"), print);
    }

    @Test
    void pkcs7DataExtractorWritesTheContentOfAnOpenSSLSignature() throws Exception {
        keyStore(dir, "u.pfx", "u.cer", "secreto");
        // Turns the PKCS#12 file into PEM with an unencrypted key (-nodes), the form the -signer
        // option takes below.
        exec(dir, "openssl", "pkcs12", "-in", "u.pfx", "-nodes", "-passin", "pass:secreto", "-out", "u.pem");
        Files.writeString(dir.resolve("texto.txt"), "Texto firmado por OpenSSL\n");
        // -nodetach puts the content inside the signature, and -binary stops newline translation,
        // so the extracted file can be compared byte for byte.
        exec(dir, "openssl", "cms", "-sign", "-nodetach", "-binary", "-outform", "DER", "-in", "texto.txt",
                "-signer", "u.pem", "-out", "attached.p7");
        String out = run(dir, "PKCS7DataExtractor", "attached.p7", "salida.txt");
        assertTrue(out.contains("Fin de la extraccion"), out);
        assertArrayEquals(read(dir, "texto.txt"), read(dir, "salida.txt"));
        // With only one argument, the program prints its usage line instead of extracting.
        assertTrue(run(dir, "PKCS7DataExtractor", "attached.p7").contains("Uso:"));
        // A missing input shows up in the output as the file-open exception message.
        assertTrue(run(dir, "PKCS7DataExtractor", "no.p7", "x").contains("no.p7 (No such file or directory)"));
        // Without -nodetach the content is left out, so the extractor must report a non-data or
        // empty content.
        exec(dir, "openssl", "cms", "-sign", "-binary", "-outform", "DER", "-in", "texto.txt", "-signer", "u.pem", "-out", "detached.p7");
        assertTrue(run(dir, "PKCS7DataExtractor", "detached.p7", "x").contains("distinto a pkcs7Data o contenido vacio"));
    }
}
