/*
 * Builds a self-issued version 3 certificate with X509V3CertificateGeneratorWithProvider and signs
 * it through BouncyCastle. It checks both ways of adding an extension, as an ASN.1 object or as an
 * OID string with pre-encoded bytes, and that each lands in the parsed certificate with the right
 * criticality.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs10;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.KeyPair;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.Test;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate;

class X509V3CertificateGeneratorWithProviderTest {

    @Test
    void v3CertificateWithExtensionsParsesAndVerifies() throws Exception {
        // Registers BC first, since generation below names that provider.
        PKCS10CertificateRequestTest.proveedores();
        KeyPair kp = PKCS10CertificateRequestTest.claves();
        X509V3CertificateGeneratorWithProvider gen = new X509V3CertificateGeneratorWithProvider();
        gen.setSubjectDN("CN=CA de prueba, O=Prueba, C=ES");
        gen.setIssuerDN("CN=CA de prueba, O=Prueba, C=ES");
        gen.setPublicKey(kp.getPublic());
        gen.setSignatureAlgorithm("SHA1withRSA");
        gen.setValidity(365);
        gen.setSerialNumber(BigInteger.TEN);
        gen.addExtension(new DERObjectIdentifier("2.5.29.19"), true, new BasicConstraints(3));
        // keyCertSign and cRLSign appear in getKeyUsage at indexes 5 and 6, while digitalSignature
        // at index 0 stays false.
        gen.addExtension("2.5.29.15", false, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign).getDEREncoded());

        X509Certificate cert = PKCS10CertificateRequestTest.leer(gen.generateCertificate(kp.getPrivate(), "BC"));
        cert.verify(kp.getPublic());
        assertEquals(3, cert.getVersion());
        // The path length 3 given to BasicConstraints comes back from the parsed certificate.
        assertEquals(3, cert.getBasicConstraints());
        assertTrue(cert.getKeyUsage()[5] && cert.getKeyUsage()[6] && !cert.getKeyUsage()[0]);
        // Only basic constraints was marked critical.
        assertEquals(java.util.Set.of("2.5.29.19"), cert.getCriticalExtensionOIDs());
        assertTrue(cert.getNonCriticalExtensionOIDs().contains("2.5.29.15"));
        // no provider name, or one not registered: no certificate
        assertNull(gen.generateCertificate(kp.getPrivate(), (String) null));
        assertNull(gen.generateCertificate(kp.getPrivate(), "NoRegistrado"));
    }
}
