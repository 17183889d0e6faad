/*
 * Exercises the library's X.509 certificate, CRL and OCSP classes and its encryption and
 * password-key helpers, and cross-checks each object built here against the JDK or BouncyCastle
 * parsers. A @BeforeAll method builds a three-level RSA chain and one unrelated certificate once,
 * reparses each through TBSProvider, and puts the chain in a PKCS#12 store wrapped by a
 * TbscryptoKS. The tests share those static fields. The tlv and ext helpers build raw DER wherever
 * the library's constructors take encoded extension values. The provider test swaps the log
 * callback and sets it back to null before it asserts.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRLReason;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.OCSPRespGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.GralExtension;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.ServiceLocator;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.TSAExtension;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.AccessDescription;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.keystore.TbscryptoKS;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.BasicOCSPResponse;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.CertID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.OCSPResponse;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.ResponderID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.ResponseData;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.SingleResponse;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs5.PBEKey;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs5.PBEKeyAndParameterSpec;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.TBSProvider;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.TBSProviderTest;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.CertificateChainInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.RevokedCertificate;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509CRL;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate;
import stubs.provider.StandInProvider;

/** Jobs 1-14 and 25-29 of the library: validity, chains, CRLs and OCSP responses made here, symmetric/RSA encryption and password keys, and checked by the JDK/BouncyCastle. */
class LibraryJobsTest {

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000; every date offset in the tests is
     * a multiple of it.
     */
    static final long DIA = 86400000L;
    /**
     * Key pairs of the root and intermediate, kept so tests can sign with them and verify against
     * their public keys.
     */
    static KeyPair raizKp, interKp;
    /**
     * The library's own certificate objects, made by tbs(); hoja is issued by inter, inter by
     * raiz, and ajeno chains to none of them.
     */
    static X509Certificate raiz, inter, hoja, ajeno;
    /**
     * Holds only raiz, inter and hoja, never ajeno, so lookups for ajeno's issuer find nothing.
     */
    static KeyStore store;
    static TbscryptoKS ks;
    /**
     * TBSProvider's X.509 factory, so parsed certificates and CRLs come back as the library's
     * classes that tbs() and the CRL test cast to.
     */
    static CertificateFactory cf;

    @BeforeAll
    static void cadena() throws Exception {
        // Runs once for the class; adding the provider only when absent avoids a second
        // registration when other test classes have already installed it.
        if (Security.getProvider("TBSProvider") == null) {
            Security.addProvider(new TBSProvider());
        }
        cf = CertificateFactory.getInstance("X.509", "TBSProvider");
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        raizKp = kpg.generateKeyPair();
        interKp = kpg.generateKeyPair();
        KeyPair hojaKp = kpg.generateKeyPair();
        // The intermediate's subject doubles as the leaf's issuer, and the root's subject as its
        // own issuer and the intermediate's issuer, which is what lets the chain helpers link the
        // three.
        String r = "CN=Raiz, O=Prueba, C=ES", i = "CN=Intermedia, O=Prueba, C=ES";
        // The root is signed with its own private key, the intermediate with the root's, and the
        // leaf with the intermediate's, giving the chain hoja → inter → raiz.
        raiz = tbs(TBSProviderTest.certificado(r, r, raizKp.getPublic(), raizKp.getPrivate(), 1));
        inter = tbs(TBSProviderTest.certificado(i, r, interKp.getPublic(), raizKp.getPrivate(), 2));
        hoja = tbs(TBSProviderTest.certificado("CN=Hoja, O=Prueba, C=ES", i, hojaKp.getPublic(), interKp.getPrivate(), 3));
        // Signed with the leaf's key under an issuer name that matches no certificate here, so
        // every chain or trust-store check on it must fail.
        ajeno = tbs(TBSProviderTest.certificado("CN=Ajeno", "CN=Otra CA", hojaKp.getPublic(), hojaKp.getPrivate(), 4));
        // load(null, null) initialises an empty in-memory store; entries cannot be set before it.
        store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("raiz", raiz);
        store.setCertificateEntry("inter", inter);
        store.setCertificateEntry("hoja", hoja);
        // The same three certificates seen through the library's key-store wrapper, used by the
        // overloads that search for an issuer themselves.
        ks = new TbscryptoKS(store);
    }

    /**
     * Converts a JDK certificate into the library's class by reparsing its DER with the
     * TBSProvider factory.
     */
    static X509Certificate tbs(java.security.cert.X509Certificate c) throws Exception {
        X509Certificate t = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(c.getEncoded()));
        // Guards that parsing and re-encoding keep every byte, so signatures over the original
        // encoding still verify on the library object.
        assertArrayEquals(c.getEncoded(), t.getEncoded());
        return t;
    }

    @Test
    void certificateValidityChainsAndTextHelpers() throws Exception {
        // Only the intermediate's key verifies the leaf; with the root key this class throws
        // InvalidKeyException, unlike the CRL class, which throws SignatureException.
        hoja.verify(interKp.getPublic());
        assertThrows(InvalidKeyException.class, () -> hoja.verify(raizKp.getPublic()));
        assertFalse(hoja.hasUnsupportedCriticalExtension()); // no extensions at all
        // Two days ahead; the assertions expect the test certificates to be expired by then, so
        // validity checks at this date fail.
        Date caducado = new Date(System.currentTimeMillis() + 2 * DIA);
        assertTrue(X509Certificate.chequeaValidez(hoja));
        assertFalse(X509Certificate.chequeaValidez(hoja, caducado));
        assertTrue(X509Certificate.chequeaValidezYverifica(hoja, inter));
        // Validity holds, but the given certificate did not sign hoja, so the combined check
        // reports false instead of throwing.
        assertFalse(X509Certificate.chequeaValidezYverifica(hoja, raiz));
        assertFalse(X509Certificate.chequeaValidezYverifica(hoja, inter, caducado));
        // The alias picks the issuer certificate from the store; "raiz" on the next line names a
        // certificate that did not sign hoja.
        assertTrue(X509Certificate.chequeaValidezYverifica(hoja, store, "inter"));
        assertFalse(X509Certificate.chequeaValidezYverifica(hoja, store, "raiz"));
        assertTrue(X509Certificate.chequeaValidezYverifica(hoja, ks));
        // ajeno's issuer is in neither store, so no signer is found and the result is false.
        assertFalse(X509Certificate.chequeaValidezYverifica(ajeno, ks));

        // The boolean sets the order: true puts the root first, false the leaf first; the input
        // order does not matter.
        assertArrayEquals(new X509Certificate[] { raiz, inter, hoja }, Util.arrangeCertificateChain(new X509Certificate[] { inter, hoja, raiz }, true));
        assertArrayEquals(new X509Certificate[] { hoja, inter, raiz }, Util.arrangeCertificateChain(new X509Certificate[] { inter, raiz, hoja }, false));
        // A certificate that does not link into the others makes the whole arrangement fail with
        // null.
        assertNull(Util.arrangeCertificateChain(new X509Certificate[] { hoja, inter, ajeno }, true));
        // The upper-case alias still reaches the entry stored as "hoja", giving error 0 and the
        // full chain leaf first; "nadie" names no entry and gives error 1.
        CertificateChainInfo[] info = Util.verifyCertificateChains(new String[] { "HOJA", "nadie" }, ks);
        assertEquals(0, info[0].getError());
        assertArrayEquals(new java.security.cert.X509Certificate[] { hoja, inter, raiz }, info[0].getCertificateChain());
        assertEquals(1, info[1].getError());
        // Only inter is issued by raiz among the store's certificates; the self-issued root is not
        // returned as its own subordinate.
        assertArrayEquals(new java.security.cert.X509Certificate[] { inter }, Util.getSubordinatedCertificates(raiz, store));

        AlgorithmID sha256Rsa = AlgorithmID.getAlgOIDByName("SHA256withRSA");
        // Builds a certificate from its parts: version value 2, which the JDK reports as version 3
        // below, serial 7, issuer raiz, and a validity of one day from the current whole second.
        X509Certificate partes = new X509Certificate(BigInteger.TWO, BigInteger.valueOf(7), sha256Rsa, (Name) raiz.getSubjectDN(),
                new Name("CN=Partes, C=ES"), new Compiler(new ByteArrayInputStream(interKp.getPublic().getEncoded())).SubjectPublicKeyInfo(),
                new Date(System.currentTimeMillis() / 1000 * 1000 + DIA), new Date(System.currentTimeMillis() / 1000 * 1000));
        Signature firma = Signature.getInstance("SHA256withRSA");
        firma.initSign(raizKp.getPrivate());
        // The signature covers the TBS bytes produced before the algorithm and value are set; the
        // JDK verification below proves those bytes are exactly what getEncoded() embeds.
        firma.update(partes.getTBSCertificate());
        partes.setSignatureAlgorithm(sha256Rsa);
        partes.setSignatureValue(new BitStream(firma.sign()));
        // The JDK's default factory, not TBSProvider, so the encoding is checked by an independent
        // parser.
        java.security.cert.X509Certificate jdk = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(partes.getEncoded()));
        jdk.verify(raizKp.getPublic());
        assertEquals(3, jdk.getVersion());
        // Converts the JDK certificate's issuer into the library's Name type, equal to raiz's
        // subject.
        assertEquals(raiz.getSubjectDN(), X509Certificate.getIssuerFromX509Name(jdk));

        // Base64 of a single DER certificate decodes back to an equal certificate.
        String b64 = Base64.getEncoder().encodeToString(hoja.getEncoded());
        assertEquals(hoja, Util.decodificaCert(b64));
        // Two DER certificates laid end to end; decodificaArrayCerts returns both in that order.
        byte[] dos = new byte[hoja.getEncoded().length + inter.getEncoded().length];
        System.arraycopy(hoja.getEncoded(), 0, dos, 0, hoja.getEncoded().length);
        System.arraycopy(inter.getEncoded(), 0, dos, hoja.getEncoded().length, inter.getEncoded().length);
        assertArrayEquals(new java.security.cert.X509Certificate[] { hoja, inter }, Util.decodificaArrayCerts(Base64.getEncoder().encodeToString(dos)));
        // Bytes print as upper-case hex pairs joined by colons: 10 → 0A, -1 → FF, 0 → 00.
        assertEquals("0A:FF:00", Util.toString(new byte[] { 10, -1, 0 }));
        // Parsing accepts mixed-case hex.
        assertArrayEquals(new byte[] { 10, -1, 0 }, Util.toByteArray("0a:Ff:00"));
    }

    @Test
    void crlCreatedSignedParsedAndChecked() throws Exception {
        Extensions motivo = new Extensions();
        // The extension value is passed with its OCTET STRING header already in place; it is the
        // same byte array that tlv(4, new byte[] { 10, 1, 1 }) builds.
        motivo.addExtension(new GralExtension(X509CRL.id_ce_cRLReason, false, new byte[] { 4, 3, 10, 1, 1 }, false));
        Extensions numero = new Extensions();
        numero.addExtension(new GralExtension(X509CRL.id_ce_cRLNumber, false, new byte[] { 4, 3, 2, 1, 42 }, false));
        Date ahora = new Date();
        Date antes = new Date(ahora.getTime() - 60000), despues = new Date(ahora.getTime() + DIA);
        // Valid from a minute ago to a day ahead, with hoja revoked, and signed with the
        // intermediate's key when constructed, so the bytes can be verified at once.
        X509CRL creada = new X509CRL(BigInteger.ONE, (Name) inter.getSubjectDN(), antes, despues, AlgorithmID.getAlgOIDByName("SHA256withRSA"),
                new RevokedCertificate[] { new RevokedCertificate(hoja.getSerialNumber(), antes, motivo) }, interKp.getPrivate(), null, numero);
        byte[] der = creada.getEncoded();
        java.security.cert.X509CRL jdk = (java.security.cert.X509CRL) CertificateFactory.getInstance("X.509")
                .generateCRL(new ByteArrayInputStream(der));
        jdk.verify(interKp.getPublic());
        // The JDK reads the entry's reason as KEY_COMPROMISE; the library reports the same entry
        // as code 1 below.
        assertEquals(CRLReason.KEY_COMPROMISE, jdk.getRevokedCertificate(hoja.getSerialNumber()).getRevocationReason());

        // Reparsed through TBSProvider, and the round trip must give back identical bytes.
        X509CRL crl = (X509CRL) cf.generateCRL(new ByteArrayInputStream(der));
        assertArrayEquals(der, crl.getEncoded());
        // A key that did not sign the CRL gives a SignatureException rather than false.
        assertThrows(SignatureException.class, () -> crl.verify(raizKp.getPublic()));
        assertEquals(BigInteger.valueOf(42), X509CRL.getX509CRLNumber(crl));
        assertEquals(1, X509CRL.getReasonCode(crl.getRevokedCertificate(hoja.getSerialNumber())));
        assertTrue(crl.isRevoked(hoja));
        assertFalse(crl.isRevoked(inter));
        assertTrue(X509CRL.chequeaValidez(crl));
        // Third argument false: a date after nextUpdate fails, and so does a date before
        // thisUpdate on the next line; with true that earlier date is accepted.
        assertFalse(X509CRL.chequeaValidez(crl, new Date(despues.getTime() + DIA), false));
        assertFalse(X509CRL.chequeaValidez(crl, new Date(antes.getTime() - DIA), false));
        assertTrue(X509CRL.chequeaValidez(crl, new Date(antes.getTime() - DIA), true));
        assertTrue(X509CRL.chequeaValidezYverifica(crl, inter));
        assertFalse(X509CRL.chequeaValidezYverifica(crl, raiz));
        assertTrue(X509CRL.chequeaValidezYverifica(crl, store, "inter"));
        assertTrue(X509CRL.chequeaValidezYverifica(crl, ks));
        // The ADES check takes an explicit date: at thisUpdate it passes, and two days after
        // nextUpdate it fails.
        assertTrue(X509CRL.verifyCRLSignatureAndCheckValidPeriodForAdES(crl, inter, antes, null));
        assertFalse(X509CRL.verifyCRLSignatureAndCheckValidPeriodForAdES(crl, inter, new Date(despues.getTime() + 2 * DIA), null));
        // State codes: 1 for a revoked certificate, 0 for one not listed, 2 when no CRL is given.
        assertEquals(1, X509Certificate.getStateOfCertFromCRL(crl, hoja));
        assertEquals(0, X509Certificate.getStateOfCertFromCRL(crl, inter));
        assertEquals(2, X509Certificate.getStateOfCertFromCRL(null, hoja));
        // Returns Boolean objects: TRUE for hoja, issued by the CRL's issuer, FALSE for inter,
        // issued by raiz.
        assertEquals(Boolean.TRUE, Util.isTheCRLAsociatedWithCert(hoja, crl));
        assertEquals(Boolean.FALSE, Util.isTheCRLAsociatedWithCert(inter, crl));
    }

    /**
     * Builds one DER element with a one-byte tag and a one-byte length, e.g. tlv(4, {10, 1, 1})
     * gives {4, 3, 10, 1, 1}; values must be shorter than 128 bytes, since longer lengths need the
     * multi-byte form this does not write.
     */
    static byte[] tlv(int tag, byte[] v) {
        byte[] r = new byte[v.length + 2];
        r[0] = (byte) tag;
        r[1] = (byte) v.length;
        System.arraycopy(v, 0, r, 2, v.length);
        return r;
    }

    /**
     * Wraps the value in an OCTET STRING, tag 4, because GralExtension is given the extension
     * value with its header, as in the CRL test.
     */
    static Extensions ext(String oid, boolean critical, byte[] value) {
        Extensions e = new Extensions();
        e.addExtension(new GralExtension(oid, critical, tlv(4, value), false));
        return e;
    }

    /** Indirect CRL: an entry without certificateIssuer takes the previous entry's, the first one the CRL issuer's. */
    @Test
    void indirectCrlEntriesInheritTheirIssuer() throws Exception {
        // certificateIssuer holds GeneralNames: a SEQUENCE holding a directoryName, context tag
        // 0xA4, around the encoded name, all inside the OCTET STRING added by ext.
        Extensions otra = ext(X509CRL.id_ce_certificateIssuer, true, tlv(0x30, tlv(0xA4, new Name("CN=Otra CA").getEncoded())));
        otra.addExtension(new GralExtension(X509CRL.id_ce_cRLReason, false, new byte[] { 4, 3, 10, 1, 8 }, false));
        Date antes = new Date(System.currentTimeMillis() - 60000);
        // Entry 5 has no issuer extension and so belongs to the CRL issuer; entry 6 names CN=Otra
        // CA; entry 7 has no extensions and inherits CN=Otra CA from entry 6.
        RevokedCertificate[] entradas = { new RevokedCertificate(BigInteger.valueOf(5), antes, ext(X509CRL.id_ce_cRLReason, false, new byte[] { 10, 1, 1 })),
                new RevokedCertificate(BigInteger.valueOf(6), antes, otra), new RevokedCertificate(BigInteger.valueOf(7), antes, null) };
        // The critical issuingDistributionPoint extension is what makes this CRL indirect;
        // nextUpdate is null.
        X509CRL crl = new X509CRL(BigInteger.ONE, (Name) inter.getSubjectDN(), antes, null, AlgorithmID.getAlgOIDByName("SHA256withRSA"), entradas,
                interKp.getPrivate(), null, ext(X509CRL.id_ce_issuingDistributionPoint, true, new byte[] { 0x30, 3, (byte) 0x84, 1, -1 }));
        // The intermediate's name as a string, used as the CA key in the lookups below.
        String ca = inter.getSubjectDN().getName();
        // Serial 5 is revoked for the CRL issuer, with reason 1, but is not revoked under CN=Otra
        // CA.
        assertEquals(1, X509Certificate.getStateOfCertFromCRLOCSPByIdCert(crl, ca, BigInteger.valueOf(5)));
        assertEquals(1, X509Certificate.getReasonCodeOfCertFromCRLOCSPByIdCert(crl, ca, BigInteger.valueOf(5)));
        assertEquals(0, X509Certificate.getStateOfCertFromCRLOCSPByIdCert(crl, "CN=Otra CA", BigInteger.valueOf(5)));
        assertEquals(0, X509Certificate.getStateOfCertFromCRLOCSPByIdCert(crl, "CN=Otra CA", BigInteger.valueOf(6))); // removeFromCRL
        // The reason code is still returned through the data map, key REASON_CODE, even though the
        // state above is 0.
        assertEquals(8, X509Certificate.getDataOfCertFromCRLOCSPByIdCert(crl, "CN=Otra CA", BigInteger.valueOf(6)).get("REASON_CODE"));
        // Serial 7 belongs to CN=Otra CA through inheritance, so it is revoked there and not for
        // the intermediate.
        assertEquals(1, X509Certificate.getStateOfCertFromCRLOCSPByIdCert(crl, "CN=Otra CA", BigInteger.valueOf(7)));
        assertEquals(0, X509Certificate.getStateOfCertFromCRLOCSPByIdCert(crl, ca, BigInteger.valueOf(7)));
        // An indirect CRL counts as issued for its own issuer and for every CA named in its
        // entries, but not for raiz.
        assertTrue(X509CRL.isCrlIssuedForCa(crl, inter.getSubjectDN()));
        assertTrue(X509CRL.isCrlIssuedForCa(crl, new Name("CN=Otra CA")));
        assertFalse(X509CRL.isCrlIssuedForCa(crl, raiz.getSubjectDN()));
        assertTrue(X509CRL.chequeaValidezYverifica(crl, inter));

        // no entries: getRevokedCertificates() is null, and the CRL is its issuer's
        X509CRL vacia = new X509CRL(BigInteger.ONE, (Name) inter.getSubjectDN(), antes, null, AlgorithmID.getAlgOIDByName("SHA256withRSA"), null,
                interKp.getPrivate(), null, ext(X509CRL.id_ce_issuingDistributionPoint, true, new byte[] { 0x30, 3, (byte) 0x84, 1, -1 }));
        assertNull(vacia.getRevokedCertificates());
        assertTrue(X509CRL.isCrlIssuedForCa(vacia, inter.getSubjectDN()));
        assertFalse(X509CRL.isCrlIssuedForCa(vacia, raiz.getSubjectDN()));
        // With no entries, nothing is revoked and the reason code is -1.
        assertEquals(0, X509Certificate.getStateOfCertFromCRLOCSPByIdCert(vacia, ca, BigInteger.valueOf(5)));
        assertEquals(-1, X509Certificate.getReasonCodeOfCertFromCRLOCSPByIdCert(vacia, ca, BigInteger.valueOf(5)));
    }

    @Test
    void ocspResponseBuiltSignedDecodedAndVerified() throws Exception {
        // Whole seconds, so times written into the response and read back compare equal to these
        // dates.
        Date ahora = new Date(System.currentTimeMillis() / 1000 * 1000);
        // The CertID hashes inter's name and key with SHA-1 and carries hoja's serial; the status
        // bytes are read back below as good, 0 in the library and null in BouncyCastle.
        SingleResponse sr = new SingleResponse(new CertID(AlgorithmID.sha1, inter, hoja.getSerialNumber()), new byte[] { (byte) 0x80, 0 },
                ahora, new Date(ahora.getTime() + DIA), null);
        // Responder given by name, one single response valid for a day, and no certificates or
        // signature until the calls below.
        BasicOCSPResponse r = new BasicOCSPResponse(new ResponseData(null, new ResponderID((Name) inter.getSubjectDN()), ahora,
                new SingleResponse[] { sr }, null), null, null, null);
        byte[] nonce = { 4, 2, 7, 7 };
        // The nonce and certificates are set before sign(), so the signed and encoded response
        // carries both.
        r.setNonce(nonce);
        r.setCertificates(new java.security.cert.X509Certificate[] { inter });
        r.sign(AlgorithmID.getAlgOIDByName("SHA256withRSA"), interKp.getPrivate());
        byte[] der = r.getEncoded();

        // BouncyCastle parses the same DER independently and verifies it with the JDK's SunRsaSign
        // provider.
        BasicOCSPResp bc = new BasicOCSPResp(org.bouncycastle.asn1.ocsp.BasicOCSPResponse.getInstance(ASN1Object.fromByteArray(der)));
        assertTrue(bc.verify(interKp.getPublic(), "SunRsaSign"));
        // BouncyCastle recomputes the CertID from inter and the serial; equality shows the library
        // hashed the same issuer fields.
        assertEquals(new CertificateID(CertificateID.HASH_SHA1, inter, hoja.getSerialNumber(), "SUN"), bc.getResponses()[0].getCertID());
        assertNull(bc.getResponses()[0].getCertStatus()); // good

        BasicOCSPResponse d = (BasicOCSPResponse) Util.decodeOCSP(der);
        assertArrayEquals(der, d.getEncoded());
        // With no key given, verify() returns the embedded certificate whose key checks the
        // signature.
        assertEquals(inter, d.verify());
        assertThrows(SignatureException.class, () -> d.verify(raizKp.getPublic()));
        assertTrue(d.checkValidityAndVerify(inter));
        assertFalse(d.checkValidityAndVerify(raiz));
        // nextUpdate is one day after ahora, so two days later the response is out of date.
        assertFalse(d.checkValidity(new Date(ahora.getTime() + 2 * DIA)));
        assertTrue(d.checkValidityAndVerify(ks));
        assertTrue(d.checkValidityAndVerify(store, "inter"));
        assertTrue(d.verifyOCSPResponseSignatureAndCheckValidPeriodForAdES(inter, ahora, null));
        // At exactly nextUpdate the ADES check already fails; at producedAt it passes.
        assertFalse(d.verifyOCSPResponseSignatureAndCheckValidPeriodForAdES(inter, new Date(ahora.getTime() + DIA), null));
        // Looks up hoja's single response by the certificate and its issuer; status 0 is good.
        assertEquals(0, d.getCertificateResponse(hoja, inter, null).getCertStatus());
        // No single response matches inter issued by raiz, so the result is null.
        assertNull(d.getCertificateResponse(inter, raiz, null));
        assertArrayEquals(nonce, d.getNonce());
        // Finds the responder certificate in the trust store, by the responder name and signature.
        assertEquals(inter, Util.findOCSPResponderSignerCertificateInTrustKSForOCSPResponse(ks, d, null));
        // BouncyCastle wraps the basic response in a full OCSPResponse with status successful;
        // decodeOCSP then returns the outer type, whose inner response is byte-for-byte the
        // original.
        byte[] full = new OCSPRespGenerator().generate(OCSPRespGenerator.SUCCESSFUL, bc).getEncoded();
        assertArrayEquals(der, ((OCSPResponse) Util.decodeOCSP(full)).getResponse().getEncoded());
        // Bytes that parse as neither form give null, not an exception.
        assertNull(Util.decodeOCSP(new byte[] { 1, 2, 3 }));
    }

    @Test
    void serviceLocatorAndTsaExtensionEncode() throws Exception {
        ServiceLocator sl = new ServiceLocator((Name) raiz.getSubjectDN());
        AccessDescription ad = new AccessDescription();
        ad.accessMethod = "1.3.6.1.5.5.7.48.1";
        // GeneralName tag 6 with its encoded bytes: context tag 0x86, length 3, then the three
        // characters of "x.e".
        ad.accessLocation = new GeneralName(6, new byte[] { (byte) 0x86, 3, 'x', '.', 'e' }, "x.e");
        sl.setLocator(new AccessDescription[] { ad });
        // The same access description built with BouncyCastle, as the expected encoding.
        DERSequence locator = new DERSequence(new org.bouncycastle.asn1.x509.AccessDescription(
                new DERObjectIdentifier("1.3.6.1.5.5.7.48.1"), new org.bouncycastle.asn1.x509.GeneralName(6, "x.e")));
        DEROctetString valor = new DEROctetString(new DERSequence(new ASN1Encodable[] {
                (ASN1Encodable) ASN1Object.fromByteArray(raiz.getSubjectX500Principal().getEncoded()), locator }));
        // Expected: SEQUENCE of the extension OID and an OCTET STRING holding SEQUENCE { issuer
        // name as encoded by the JDK, locator }.
        assertArrayEquals(new DERSequence(new ASN1Encodable[] { new DERObjectIdentifier(ServiceLocator.oid), valor }).getEncoded(), sl.getEncoded());
        assertArrayEquals(new DERSequence(new ASN1Encodable[] { new DERObjectIdentifier("1.2.3.4"), new DEROctetString("app".getBytes()) })
                .getEncoded(), new TSAExtension("1.2.3.4", "app").getEncoded());
    }

    @Test
    void providerPlumbingAndErrorLog() throws Throwable {
        // Registers the library's provider by name and class name at position 100.
        Util.addProvider("TBSProvider", TBSProvider.class.getName(), 100);
        assertEquals("TBSProvider", Util.locateTbsCryptoProviderName());
        ProviderInfo tbs = new ProviderInfo();
        tbs.setProviderName("TBSProvider");
        tbs.setProviderClassName(TBSProvider.class.getName());
        // A provider set holding only TBSProvider, to steer the lookups below.
        ProviderInfoSet set = new ProviderInfoSet(new ArrayList<ProviderInfo>(List.of(tbs)));
        assertEquals("TBSProvider", ((CertificateFactory) Util.getInstance(CertificateFactory.class, "X.509", set)).getProvider().getName());
        // TBSProvider in the set offers no MessageDigest under either name, so getInstance gives
        // null, while getMessageDigestInstance two lines on still returns a SHA-256 digest of 32
        // bytes for the same set.
        assertNull(Util.getInstance(MessageDigest.class, new String[] { "SHA-256", "SHA256" }, set));
        // A mode without padding comes back with PKCS5Padding appended to its name.
        assertEquals("DESede/CBC/PKCS5Padding", Util.getCipherInstance("DESede/CBC", null).getAlgorithm());
        assertEquals(32, Util.getMessageDigestInstance("SHA-256", set).digest().length);

        List<String> trazas = new ArrayList<String>();
        // Captures each log call as level followed by text.
        Util.setLog((nivel, texto) -> trazas.add(nivel + texto));
        Util.ERROR(this, "test", "ERROR:uno\ndos");
        Util.ERROR(this, "test", "sin prefijo");
        Util.setLog(null);
        // Both messages are logged at level 10; the leading "ERROR:" is dropped and the newline
        // becomes Util.lineSep.
        assertEquals(List.of("10uno" + Util.lineSep + "dos", "10sin prefijo"), trazas);
    }

    /**
     * Job 25: what is encrypted with a random key opens with getLaKeyBytes and the IV left in the algorithm's
     * parameters, also when encrypted again with that key given; and an RSA round trip to a certificate.
     */
    @Test
    void encryptDecryptUtilityRoundTrips() throws Throwable {
        byte[] claro = "texto para EncryptDecryptUtility".getBytes();
        // Block ciphers in CBC mode, each round-tripped with a generated key and then with that
        // key passed back in.
        for (String nombre : new String[] { "DESede/CBC", "AES128/CBC", "RC2/CBC", "DES/CBC" }) {
            AlgorithmID alg = AlgorithmID.getAlgOIDByName(nombre);
            EncryptDecryptUtility e = new EncryptDecryptUtility();
            // With no key given, encrypt generates one, readable afterwards through getLaKeyBytes,
            // and stores the IV in alg's parameters, so a fresh instance can decrypt with alg and
            // the key alone.
            byte[] cifrado = e.encrypt(claro, alg, null);
            assertArrayEquals(claro, new EncryptDecryptUtility().decrypt(cifrado, alg, e.getLaKeyBytes(), null), nombre);
            byte[] clave = e.getLaKeyBytes();
            cifrado = e.encrypt(claro, clave, alg, null);
            byte[] iv = e.getInitialitationVector(), p = alg.getRawParameters();
            // The IV is compared with the tail of the encoded parameters, which leaves room for
            // any header or extra fields in front of it.
            assertArrayEquals(iv, java.util.Arrays.copyOfRange(p, p.length - iv.length, p.length), nombre);
            assertArrayEquals(claro, new EncryptDecryptUtility().decrypt(cifrado, alg, clave, null), nombre);
        }
        AlgorithmID rsa = AlgorithmID.getAlgOIDByName("RSA/PKCS1");
        EncryptDecryptUtility u = new EncryptDecryptUtility();
        // Encrypts to raiz's certificate and decrypts with its private key; the final true is
        // passed as the call requires.
        assertArrayEquals(claro, u.decryptAsimetric(u.encryptAsimetric(claro, raiz, rsa, null, true), raizKp.getPrivate(), rsa, null));
    }

    /** Job 26: a PBEKey gives its password as UTF-8; through PBEKeyAndParameterSpec, PBKDF2 derives the JDK's key. */
    @Test
    void pbeKeyFromAPassword() throws Exception {
        // Registered before KeyGenerator.getInstance("PBKDF2") below, which the test expects some
        // installed provider to supply.
        Security.addProvider(new StandInProvider());
        // "ñ" and "€" make the UTF-8 bytes differ from a one-byte-per-character encoding, so the
        // asserts prove UTF-8 is used.
        char[] pw = "contraseña €".toCharArray();
        byte[] utf8 = "contraseña €".getBytes(StandardCharsets.UTF_8);
        // The char array, String and PBEKeySpec constructors all yield the same UTF-8 bytes.
        assertArrayEquals(utf8, new PBEKey(pw).getEncoded());
        assertArrayEquals(utf8, new PBEKey("contraseña €").getEncoded());
        assertArrayEquals(utf8, new PBEKey(new PBEKeySpec(pw)).getEncoded());
        byte[] salt = { 1, 2, 3, 4, 5, 6, 7, 8 };
        KeyGenerator g = KeyGenerator.getInstance("PBKDF2");
        // The length is in bytes: 24 bytes, the 24 × 8 = 192 bits the JDK spec takes below, with
        // the same salt and 1000 iterations.
        g.init(new PBEKeyAndParameterSpec(new PBEKey(pw).getEncoded(), salt, 1000, 24));
        // The JDK's PBKDF2 with HMAC-SHA1 is the reference; the generated key must match it byte
        // for byte.
        assertArrayEquals(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(pw, salt, 1000, 192)).getEncoded(),
                g.generateKey().getEncoded());
    }
}
