/*
 * Runs the library's EnvelopedData sample programs through ProgramRun in a temporary folder, after
 * keyStore has prepared a key store and certificate. It then checks what they write: openssl
 * decrypts or parses the output, and PKCS7EnvelopedData parses it back byte for byte and yields
 * the recipient, the algorithms and the plaintext. A program output containing "Excepcion:" is
 * treated as a failure.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util;

import static org.junit.jupiter.api.Assertions.*;
import static rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.ProgramRun.*;

import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7EnvelopedData;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.KeyTransRecipientInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.ParamsDecryptInfo;

/** The EnvelopedData programs run in a temporary folder; OpenSSL and the library open what they write. */
class EnvelopedDataProgramsTest {

    /**
     * The expected plaintext; both checks decode bytes as ISO-8859-1, so each byte maps to one
     * character.
     */
    private static final String TEXT = "HOLA!!, esta es una noche de rock and rol";

    @TempDir
    Path dir;

    /**
     * Builds the recipient identifier from the certificate's issuer name and serial number; it is
     * used to pick the matching recipient info.
     */
    private IssuerAndSerialNumber recipient(X509Certificate cert) throws Exception {
        return new IssuerAndSerialNumber(rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.getIssuerFromX509Name(cert),
                cert.getSerialNumber());
    }

    @Test
    void pruebaPKCS7EDOpensWithOpenSSLAndTheLibrary() throws Exception {
        String pfx = "C:\\Documents and Settings\\tester\\Escritorio\\Certificados\\privados\\TesterCER.pfx";
        KeyStore.PrivateKeyEntry user = keyStore(dir, pfx, "S:\\openssl\\out\\tester_bin.cer", "CHANGE_ME");
        // run returns the program's console output, which the assertion also shows as its failure
        // message.
        String out = run(dir, "PruebaPKCS7ED");
        assertFalse(out.contains("Excepcion:"), out);
        String file = "C:\\D\\proyectos\\ASN1\\fuentes\\jfactory\\crypto\\asn1\\pkcs7\\pruebaKEKRecipientInfo.der";
        // Unwraps the key store into u.pem, which then serves openssl as both the recipient
        // certificate and the private key.
        exec(dir, "openssl", "pkcs12", "-in", pfx, "-nodes", "-passin", "pass:CHANGE_ME", "-out", "u.pem");
        String o = exec(dir, "openssl", "cms", "-decrypt", "-inform", "DER", "-in", file, "-recip", "u.pem", "-inkey", "u.pem", "-out", "claro.txt");
        // openssl's own output o is the failure message, so a decryption error is visible.
        assertEquals(TEXT, new String(read(dir, "claro.txt"), "ISO-8859-1"), o);

        byte[] der = read(dir, file);
        PKCS7EnvelopedData ed = PKCS7EnvelopedData.getInstance(der);
        // Parsing and re-encoding must give back the file's exact bytes.
        assertArrayEquals(der, ed.getEncoded());
        ParamsDecryptInfo p = new ParamsDecryptInfo();
        p.setIssuerAndSerialNumber(recipient((X509Certificate) user.getCertificate()));
        // The identifier selects the recipient info and the private key unwraps its content key.
        p.setRecipientPrivateKey(user.getPrivateKey());
        assertEquals(TEXT, new String(ed.getDecryptedContentInfo(p), "ISO-8859-1"));
    }

    @Test
    void pruebaEnvDataSBOXParsesBackWithItsRecipientAndAlgorithm() throws Exception {
        KeyStore.PrivateKeyEntry user = keyStore(dir, "u.pfx", "T:\\CAs\\FNMT\\cert\\pub\\usuario_bin.cer", "CHANGE_ME");
        String out = run(dir, "PruebaEnvDataSBOX");
        assertFalse(out.contains("Excepcion:"), out);
        byte[] der = read(dir, "C:\\D\\temp\\p7EnvData.der");
        // asn1parse names the outer content type, so a wrong top-level type fails before the
        // library parses the file.
        assertTrue(exec(dir, "openssl", "asn1parse", "-inform", "DER", "-in", "C:\\D\\temp\\p7EnvData.der").contains("pkcs7-envelopedData"));
        PKCS7EnvelopedData ed = PKCS7EnvelopedData.getInstance(der);
        assertArrayEquals(der, ed.getEncoded());
        assertEquals("1.3.6.1.4.1.188.7.1.1.2", ed.getEncryptedContentInfo().getContentEncryptionAlgorithm().getAlgorithm());
        assertEquals(TEXT, new String(ed.getEncryptedContentInfo().getEncryptedContent(), "ISO-8859-1"));
        // Exactly one recipient; looked up by issuer and serial, it must be a key-transport
        // recipient.
        assertEquals(1, ed.countRecipientInfos());
        KeyTransRecipientInfo ri = (KeyTransRecipientInfo) ed.getRecipientInfo(recipient((X509Certificate) user.getCertificate()));
        assertEquals("1.2.840.113549.1.1.1", ri.getKeyEncryptionAlgorithm().getAlgorithm());
        assertEquals(24, ri.getEncryptedKey().length);
    }
}
