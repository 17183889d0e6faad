/*
 * Builds a root and a leaf RSA certificate, plus an orphan whose issuer is absent. The root and
 * leaf go into an in-memory PKCS12 store, and the test checks that TbscryptoKS finds certificates
 * by subject and by key hash, finds the issuing CA and builds chains. One CertificateChainInfo is
 * reused, so the second build must replace the first result.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.keystore;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.TBSProviderTest;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.CertificateChainInfo;

class TbscryptoKSTest {

    private static final String RAIZ = "CN=Raiz, O=Prueba, C=ES";

    @Test
    void findsBySubjectAndKeyHashAndBuildsChains() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair raizKp = kpg.generateKeyPair();
        KeyPair hojaKp = kpg.generateKeyPair();
        // The root is self-signed; the leaf names the root as issuer and is signed with the root's
        // private key.
        X509Certificate raiz = TBSProviderTest.certificado(RAIZ, RAIZ, raizKp.getPublic(), raizKp.getPrivate(), 1);
        X509Certificate hoja = TBSProviderTest.certificado("CN=Hoja, O=Prueba, C=ES", RAIZ, hojaKp.getPublic(), raizKp.getPrivate(), 2);
        X509Certificate huerfano = TBSProviderTest.certificado("CN=Huerfano", "CN=Otra CA", hojaKp.getPublic(), hojaKp.getPrivate(), 3);
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading with a null stream and password yields an empty store ready for entries.
        store.load(null, null);
        store.setCertificateEntry("raiz", raiz);
        store.setCertificateEntry("hoja", hoja);
        TbscryptoKS ks = new TbscryptoKS(store);

        // The query differs from RAIZ in letter case and spacing yet still matches, so subject
        // comparison is not a plain string match.
        assertArrayEquals(new X509Certificate[] { raiz }, ks.findAllCertificatesWithSubject("cn=raiz,  o=Prueba, c=ES"));
        assertEquals(0, ks.findAllCertificatesWithSubject("CN=Nadie").length);
        byte[] spki = hojaKp.getPublic().getEncoded();
        // The lookup key is the SHA-1 of the trailing 270 bytes of the leaf's encoded public key;
        // only the leaf matches.
        byte[] bits = Arrays.copyOfRange(spki, spki.length - 270, spki.length);
        X509Certificate[] porClave = ks.findAllCertificatesWihtSKI(MessageDigest.getInstance("SHA-1").digest(bits));
        assertArrayEquals(new X509Certificate[] { hoja }, porClave);
        assertEquals("hoja", ks.getAlias(porClave[0], 0));
        assertEquals(raiz, ks.findCaCert(hoja, null));

        CertificateChainInfo info = new CertificateChainInfo();
        ks.buildCertificateChain(hoja, info);
        assertEquals(0, info.getError());
        assertArrayEquals(new X509Certificate[] { hoja, raiz }, info.getCertificateChain());
        // The orphan's issuer is not in the store, so the chain stops at the orphan alone with
        // CADENA_INCOMPLETA.
        ks.buildCertificateChain(huerfano, info);
        assertEquals(TbscryptoKS.CADENA_INCOMPLETA, info.getError());
        assertEquals(1, info.getCertificateChain().length);
    }
}
