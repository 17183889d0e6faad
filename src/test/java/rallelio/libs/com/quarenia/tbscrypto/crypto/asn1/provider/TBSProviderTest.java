/*
 * Tests that the library's TBSProvider CertificateFactory reads exactly one DER or PEM object per
 * call from a shared stream and returns the library's own X509Certificate and X509CRL types, and
 * that empty or truncated input raises CertificateException. Certificates and the CRL are
 * generated with Bouncy Castle and signed with one RSA key pair, so each object can be checked
 * against that key. The static certificado helper is also used by the SignedData tests.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.jupiter.api.Test;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509CRL;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate;

public class TBSProviderTest {

    /**
     * Builds a certificate with the given subject, issuer, public key and serial number, valid
     * from one minute ago to one day ahead, signed SHA1withRSA with firma through the SunRsaSign
     * provider. It adds no extensions, and equal names with a matching key pair give a self-signed
     * certificate.
     */
    public static java.security.cert.X509Certificate certificado(String dn, String emisor, PublicKey clave, PrivateKey firma,
            long serie) throws Exception {
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        gen.setSubjectDN(new X500Principal(dn));
        gen.setIssuerDN(new X500Principal(emisor));
        gen.setPublicKey(clave);
        gen.setSerialNumber(BigInteger.valueOf(serie));
        gen.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        gen.setSignatureAlgorithm("SHA1withRSA");
        return gen.generate(firma, "SunRsaSign");
    }

    /**
     * MIME Base64 breaks lines at 76 characters; the armour and the line ends use CRLF, with the
     * label in both the BEGIN and END lines.
     */
    static String pem(String etiqueta, byte[] der) {
        return "-----BEGIN " + etiqueta + "-----\r\n" + Base64.getMimeEncoder().encodeToString(der)
                + "\r\n-----END " + etiqueta + "-----\r\n";
    }

    @Test
    void x509FactoryReadsOneDerOrPemObjectPerCall() throws Exception {
        // Registers the provider only when it is missing, so a run with other tests in the same
        // JVM does not add it twice.
        if (Security.getProvider("TBSProvider") == null) {
            Security.addProvider(new TBSProvider());
        }
        CertificateFactory cf = CertificateFactory.getInstance("X.509", "TBSProvider");
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair kp = kpg.generateKeyPair();
        // Both certificates carry and are signed with the same key pair, so kp's public key
        // verifies either of them.
        byte[] a = certificado("CN=A, O=Prueba, C=ES", "CN=CA, O=Prueba, C=ES", kp.getPublic(), kp.getPrivate(), 1).getEncoded();
        byte[] b = certificado("CN=B, O=Prueba, C=ES", "CN=CA, O=Prueba, C=ES", kp.getPublic(), kp.getPrivate(), 2).getEncoded();

        byte[] ambos = new byte[a.length + b.length];
        System.arraycopy(a, 0, ambos, 0, a.length);
        System.arraycopy(b, 0, ambos, a.length, b.length);
        ByteArrayInputStream der = new ByteArrayInputStream(ambos);
        List<java.security.cert.Certificate> leidos = new ArrayList<>();
        // The loop reads two objects only if each call consumes exactly one DER object; a call
        // that swallowed the whole stream would leave a count of 1.
        while (der.available() > 0) {
            leidos.add(cf.generateCertificate(der));
        }
        assertEquals(2, leidos.size());
        assertTrue(leidos.get(0) instanceof X509Certificate);
        assertArrayEquals(b, leidos.get(1).getEncoded());
        ((X509Certificate) leidos.get(1)).verify(kp.getPublic());

        // Two PEM blocks joined back to back; generateCertificates returns both, in their original
        // order.
        byte[] texto = (pem("CERTIFICATE", a) + pem("CERTIFICATE", b)).getBytes(StandardCharsets.US_ASCII);
        Object[] pems = cf.generateCertificates(new ByteArrayInputStream(texto)).toArray();
        assertEquals(2, pems.length);
        assertArrayEquals(a, ((X509Certificate) pems[0]).getEncoded());

        X509V2CRLGenerator crlGen = new X509V2CRLGenerator();
        crlGen.setIssuerDN(new X500Principal("CN=CA, O=Prueba, C=ES"));
        crlGen.setThisUpdate(new Date());
        crlGen.setNextUpdate(new Date(System.currentTimeMillis() + 86400000L));
        crlGen.setSignatureAlgorithm("SHA1withRSA");
        // Revokes serial 2, the certificate b, with reason code 1.
        crlGen.addCRLEntry(BigInteger.valueOf(2), new Date(), 1);
        byte[] crlDer = crlGen.generate(kp.getPrivate(), "SunRsaSign").getEncoded();
        // Read from PEM with the "X509 CRL" label and cast to the library's CRL type, which must
        // also verify with the signing key.
        X509CRL crl = (X509CRL) cf.generateCRL(new ByteArrayInputStream(pem("X509 CRL", crlDer).getBytes(StandardCharsets.US_ASCII)));
        crl.verify(kp.getPublic());

        assertThrows(CertificateException.class, () -> cf.generateCertificate(new ByteArrayInputStream(new byte[0])));
        // The DER header claims 5 content bytes, but only 1 follows, so the truncated input must
        // be rejected like the empty one.
        assertThrows(CertificateException.class, () -> cf.generateCertificate(new ByteArrayInputStream(new byte[] { 0x30, 0x05, 1 })));
    }
}
