/*
 * Creates PKCS#10 requests and checks them with OpenSSL and by reparsing the certificates they
 * yield through TBSProvider's certificate factory. The short constructor gives a self-signed
 * certificate. The nine-argument form also issues one signed by a separate issuer key, with a
 * given validity in days and serial. Both tests need BouncyCastle registered first, and
 * X509V3CertificateGeneratorWithProviderTest reuses these helpers.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs10;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.TBSProvider;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.ProgramRun;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate;

class PKCS10CertificateRequestTest {

    @BeforeAll
    static void proveedores() {
        // Registering only when absent lets other test classes call this again without adding BC
        // twice.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Each call makes a new 2048-bit RSA pair, so subject and issuer keys in a test differ.
     */
    static KeyPair claves() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        return kpg.generateKeyPair();
    }

    /** Lee el certificado con la CertificateFactory de TBSProvider */
    static X509Certificate leer(java.security.cert.X509Certificate cert) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509", new TBSProvider());
        // Round-trips the JDK certificate through its DER bytes so the library's own
        // X509Certificate type is exercised.
        return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
    }

    @Test
    void requestFromCommonNameIsAcceptedByOpensslAndGivesSelfSignedCert(@TempDir Path dir) throws Exception {
        KeyPair kp = claves();
        PKCS10CertificateRequest req = new PKCS10CertificateRequest("Prueba PKCS10", kp.getPublic(), kp.getPrivate(), "SHA1withRSA");
        Files.write(dir.resolve("req.pem"), req.getB64Encoded(true).getBytes(StandardCharsets.US_ASCII));
        // openssl req -verify checks the request's own signature; its output must contain "verify
        // OK".
        String salida = ProgramRun.exec(dir, "openssl", "req", "-verify", "-noout", "-in", "req.pem");
        assertTrue(salida.contains("verify OK"), salida);

        X509Certificate cert = leer(req.getSelfSignedCert());
        cert.verify(kp.getPublic());
        // A bare name without an attribute prefix becomes the common name.
        assertEquals("CN=Prueba PKCS10", req.getSelfSignedCert().getSubjectX500Principal().getName());
        assertEquals(BigInteger.ONE, cert.getSerialNumber());
    }

    @Test
    void nineArgumentFormIsSignedByIssuerKeyWithTheFirstProviderThatWorks() throws Exception {
        KeyPair sujeto = claves();
        KeyPair emisor = claves();
        ArrayList<ProviderInfo> lista = new ArrayList<ProviderInfo>();
        // SUN comes first and BC second in the provider set.
        for (String nombre : new String[] { "SUN", "BC" }) {
            ProviderInfo pi = new ProviderInfo();
            pi.setProviderName(nombre);
            lista.add(pi);
        }
        PKCS10CertificateRequest req = new PKCS10CertificateRequest("CN=Sujeto, O=Prueba, C=ES", "CN=Emisor CA, O=Prueba, C=ES",
                sujeto.getPublic(), sujeto.getPrivate(), emisor.getPrivate(), "SHA1withRSA",
                new ProviderInfoSet(lista), 30, BigInteger.valueOf(77));
        X509Certificate firmado = leer(req.getSignedCert());
        firmado.verify(emisor.getPublic());
        // The subject key must not verify the issued certificate, which shows the issuer key
        // signed it.
        assertThrows(Exception.class, () -> firmado.verify(sujeto.getPublic()));
        assertEquals(BigInteger.valueOf(77), firmado.getSerialNumber());
        // 30 days is 30 × 86,400,000 = 2,592,000,000 ms between notBefore and notAfter, with 1000
        // ms tolerance.
        assertEquals(30L * 86400000L, firmado.getNotAfter().getTime() - firmado.getNotBefore().getTime(), 1000);
        // The nine-argument form still yields a self-signed certificate under the subject key.
        leer(req.getSelfSignedCert()).verify(sujeto.getPublic());
        assertNotNull(req.getEncoded());
    }
}
