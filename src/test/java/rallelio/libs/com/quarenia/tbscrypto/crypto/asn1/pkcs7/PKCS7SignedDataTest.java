/*
 * Tests that build SignedData signatures with the library, encode and parse them back, and check
 * the result: byte-for-byte round trips, signature checks, CAdES level and policy, detached and
 * streamed content, tampering, issuer and revocation status, merged signers and encoded attribute
 * values. Some encodings are also handed to the openssl command line through ProgramRun, so the
 * library and another implementation read each other's output. Tests that need the shared keys
 * call signers() first, because the keys and certificates arrays are filled only there. Every test
 * works in its own temporary folder.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Vector;

import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.esf.OtherHashAlgAndValue;
import org.bouncycastle.asn1.esf.SigPolicyQualifierInfo;
import org.bouncycastle.asn1.esf.SigPolicyQualifiers;
import org.bouncycastle.asn1.esf.SignaturePolicyId;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Attribute;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.ObjectID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.ContentHints;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.signers.SignerInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.TBSProviderTest;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.ProgramRun;

class PKCS7SignedDataTest {

    /**
     * JUnit makes a new folder for each test; the key stores, certificates and files given to
     * openssl are written there.
     */
    @TempDir
    Path dir;

    /**
     * Index-aligned with certs: keys[i] signs for certs[i]. Both arrays hold nulls until signers()
     * runs.
     */
    private PrivateKey[] keys = new PrivateKey[2];
    private X509Certificate[] certs = new X509Certificate[2];

    /**
     * Loads the two signers from stores "0.pfx" and "1.pfx" with certificates "0.cer" and "1.cer",
     * all under one password. The detached test later passes "0.pfx" by name to openssl, so these
     * file names are relied on.
     */
    private void signers() throws Exception {
        for (int i = 0; i < 2; i++) {
            KeyStore.PrivateKeyEntry e = ProgramRun.keyStore(dir, i + ".pfx", i + ".cer", "secreto");
            keys[i] = e.getPrivateKey();
            certs[i] = (X509Certificate) e.getCertificate();
        }
    }

    @Test
    void twoDatedSignersKeepTheirOrderAndOneOfEachSignedAttribute() throws Throwable {
        signers();
        byte[] content = "contenido".getBytes();
        // Both arrays are passed whole, so one constructor call yields two signers, and the loop
        // below checks that signer i still matches certs[i] by serial number.
        PKCS7SignedData sd = new PKCS7SignedData(new PKCS7Data(content), certs, keys, false, "SHA256", true,
                (ProviderInfoSet) null, true, false, PKCS7SignedData.CMS_FORMAT);
        byte[] der = sd.getEncoded();
        PKCS7SignedData parsed = PKCS7SignedData.getInstance(der);
        // Identical bytes after a parse show that nothing is reordered or re-encoded, including
        // the order of the signed attributes.
        assertArrayEquals(der, parsed.getEncoded());
        for (int i = 0; i < 2; i++) {
            SignerInfo si = parsed.getSignerInfo(i);
            assertEquals(certs[i].getSerialNumber(), parsed.getX509Cert(si.getIssuerAndSerialNumber()).getSerialNumber());
            assertTrue(parsed.isValidSignature(si));
            // HashSet.add returns false for a type it already holds, so the assertion fails as
            // soon as any signed attribute type repeats; each signer must then hold exactly 3
            // distinct types.
            HashSet types = new HashSet();
            for (Object a : si.getAuthenticatedAtts()) {
                assertTrue(types.add(((Attribute) a).getType()));
            }
            assertEquals(3, types.size());
        }
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        // The encapsulated content goes to sink instead of staying in the object, so the result
        // holds no content but is still not reported as detached.
        PKCS7SignedData streamed = PKCS7SignedData.getInstanceWithoutAttachedData(new ByteArrayInputStream(der), sink);
        assertArrayEquals(content, sink.toByteArray());
        assertFalse(((PKCS7) streamed.getData()).hasContent());
        assertFalse(streamed.isDetached());
    }

    @Test
    void cadesLevelAndPolicyOfAParsedSigner() throws Throwable {
        signers();
        PKCS7SignedData sd = new PKCS7SignedData(new PKCS7Data("x".getBytes()), new X509Certificate[] {certs[0]},
                new PrivateKey[] {keys[0]}, false, "SHA1", true, (ProviderInfoSet) null, false, true,
                PKCS7SignedData.CADES_FORMAT, "1.2.3.4");
        SignerInfo si = PKCS7SignedData.getInstance(sd.getEncoded()).getSignerInfo(0);
        assertEquals(PKCS7SignedData.CADES_EPES, si.getCADESType());
        assertEquals("1.2.3.4", si.getPolicyOID());
        // This overload is given the certificate and the content explicitly instead of finding
        // them in the object.
        assertTrue(sd.isValidSignature(certs[0], sd.getSignerInfo(0), "x".getBytes()));
        Attribute tst = new Attribute(ObjectID.id_aa_timeStampToken.getID());
        // Only the presence of the attribute type matters for the level check here; the two bytes
        // are a placeholder value.
        tst.addValue(new AttributeValue(new byte[] {5, 0}));
        Vector unsigned = new Vector();
        unsigned.add(tst);
        // Adding a time-stamp token type among the unsigned attributes moves the reported level
        // from EPES to T, so getCADESType looks at the unsigned attributes present when it is
        // called.
        si.setUnAuthenticatedAtt(unsigned);
        assertEquals(PKCS7SignedData.CADES_T, si.getCADESType());
        assertNotNull(si.getUnAuthenticatedAttList(ObjectID.id_aa_timeStampToken.getID()));
    }

    @Test
    void detachedFromDataParsesFromBase64PemAndBer() throws Throwable {
        signers();
        byte[] content = "separado".getBytes();
        // This short constructor with false as its last argument gives a detached signature, as
        // the next line asserts.
        PKCS7SignedData sd = new PKCS7SignedData(content, certs[0], keys[0], "SHA256", (ProviderInfoSet) null, false);
        assertTrue(sd.isDetached());
        byte[] der = sd.getEncoded();
        Files.write(dir.resolve("d.p7"), der);
        Files.write(dir.resolve("d.txt"), content);
        // The signature holds no content, so openssl needs the signed data from d.txt through
        // -content.
        assertTrue(ProgramRun.cmsVerify(dir, "d.p7", "-content", "d.txt")
                .contains("Verification successful"));
        // The MIME encoder breaks lines every 76 characters, and pem wraps the same text in PKCS7
        // armour; the loop then parses each form both as a string and as a stream.
        String b64 = Base64.getMimeEncoder().encodeToString(der), pem = "-----BEGIN PKCS7-----\n" + b64 + "\n-----END PKCS7-----\n";
        for (PKCS7SignedData p : new PKCS7SignedData[] {PKCS7SignedData.getInstance(b64), PKCS7SignedData.getInstance(pem),
                PKCS7SignedData.getInstance(new ByteArrayInputStream(b64.getBytes())),
                PKCS7SignedData.getInstance(new ByteArrayInputStream(pem.getBytes()))}) {
            assertArrayEquals(der, p.getEncoded());
            assertFalse(((PKCS7) p.getData()).hasContent());
            assertTrue(p.isDetached());
            assertTrue(p.isValidSignature(p.getSignerInfo(0), content));
        }
        // Writes the key and certificate from 0.pfx unencrypted (-nodes) to u.pem, so openssl can
        // sign with them.
        ProgramRun.exec(dir, "openssl", "pkcs12", "-in", "0.pfx", "-nodes", "-passin", "pass:secreto", "-out", "u.pem");
        // With -stream, openssl writes indefinite-length BER even though the output form is DER,
        // and -nodetach embeds d.txt. This checks that the library parses another implementation's
        // BER.
        ProgramRun.exec(dir, "openssl", "cms", "-sign", "-stream", "-nodetach", "-binary", "-outform", "DER", "-in", "d.txt", "-signer", "u.pem", "-out", "ber.p7");
        PKCS7SignedData ber = PKCS7SignedData.getInstance(new FileInputStream(dir.resolve("ber.p7").toFile()));
        // The embedded content comes back as a PKCS7Data whose data is the raw bytes.
        assertArrayEquals(content, (byte[]) ((PKCS7Data) ber.getData()).getData());
        assertFalse(ber.isDetached());
        assertTrue(ber.isValidSignature(ber.getSignerInfo(0)));
    }

    /** Verifies the first signer of der after flipping the last byte of part in it (no part: unchanged). */
    private static boolean valid(byte[] der, byte[] part) {
        // Works on a copy, so the caller's encoding stays intact across calls.
        byte[] c = der.clone();
        if (part != null) {
            int i = 0;
            // Linear search for the first offset where part appears in the encoding.
            while (!Arrays.equals(c, i, i + part.length, part, 0, part.length)) {
                i++;
            }
            // XOR with 1 flips the lowest bit of the last matched byte: for a 32-byte part found
            // at offset 40, c[71] changes.
            c[i + part.length - 1] ^= 1;
        }
        PKCS7SignedData p = PKCS7SignedData.getInstance(c);
        return p.isValidSignature(p.getSignerInfo(0));
    }

    @Test
    void changedSignatureSignedAttributesOrContentDoNotVerify() throws Throwable {
        signers();
        byte[] content = "contenido".getBytes();
        // true gives a signature with signed attributes; plain is built with those attributes
        // turned off, as the next assertion confirms.
        PKCS7SignedData dated = new PKCS7SignedData(content, certs[0], keys[0], "SHA256", (ProviderInfoSet) null, true);
        PKCS7SignedData plain = new PKCS7SignedData(new PKCS7Data(content), certs[0], keys[0], false, "SHA256", true,
                (ProviderInfoSet) null, false, false);
        assertFalse(plain.getSignerInfo(0).hastAuthenticatedAtt());
        byte[] der = dated.getEncoded(), plainDer = plain.getEncoded();
        // Both untouched encodings verify, so every later failure comes only from the one flipped
        // bit.
        assertTrue(valid(der, null) && valid(plainDer, null));
        // The bit flips land in the signature value, in the SHA-256 digest of the content stored
        // in the signed attributes, and, where there are no attributes, in the content itself.
        assertFalse(valid(der, dated.getSignerInfo(0).getSignature()));
        assertFalse(valid(der, MessageDigest.getInstance("SHA-256").digest(content)));
        assertFalse(valid(plainDer, content));
        // with signed attributes the content is bound by the messageDigest attribute, attached or detached
        assertFalse(valid(der, content));
        PKCS7SignedData detached = PKCS7SignedData.getInstance(
                new PKCS7SignedData(content, certs[0], keys[0], "SHA256", (ProviderInfoSet) null, false).getEncoded());
        // Only the last letter differs ('o' to 'O'), and this is enough to make verification
        // against the given content fail.
        assertFalse(detached.isValidSignature(detached.getSignerInfo(0), "contenidO".getBytes()));
    }

    @Test
    void verifySingChecksTheIssuerOfEachSigner() throws Throwable {
        signers();
        byte[] content = "verificar".getBytes();
        // a signing constructor leaves no revocation info
        PKCS7SignedData made = new PKCS7SignedData(content, certs[0], keys[0], "SHA256", (ProviderInfoSet) null, true);
        // verifySing takes the trusted issuer certificates and records a status per signer, which
        // is read back by signer index.
        made.verifySing(new X509Certificate[] {certs[0]});
        assertEquals(PKCS7SignedData.SIGNATURE_OK, made.getEstado_verificacion(0));
        // true as the fourth argument gives a signer without an issuer and serial number, as
        // asserted next; verifySing still finds its certificate and reports OK.
        PKCS7SignedData byKeyId = PKCS7SignedData.getInstance(new PKCS7SignedData(new PKCS7Data(content), certs[1], keys[1], true,
                "SHA256", true, (ProviderInfoSet) null, true, false).getEncoded());
        assertNull(byKeyId.getSignerInfo(0).getIssuerAndSerialNumber());
        byKeyId.verifySing(new X509Certificate[] {certs[1]});
        assertEquals(PKCS7SignedData.SIGNATURE_OK, byKeyId.getEstado_verificacion(0));
        // no issuer certificate given: the signer certificate is not trusted
        PKCS7SignedData noIssuer = PKCS7SignedData.getInstance(made.getEncoded());
        noIssuer.verifySing(new X509Certificate[0]);
        assertEquals(PKCS7SignedData.NOT_VERIFIED, noIssuer.getEstado_verificacion(0));
        // the SignedData carries a CRL of the issuer that revokes the signer
        PKCS7SignedData revoked = PKCS7SignedData.getInstance(made.getEncoded());
        revoked.getRawRevocationInfoChoices().add(crl(0));
        revoked.verifySing(new X509Certificate[] {certs[0]});
        assertEquals(PKCS7SignedData.CERTIFICATE_REVOKED, revoked.getEstado_verificacion(0));
    }

    /** CRL issued by the (self-signed) signer i that revokes its own certificate. */
    private X509CRL crl(int i) throws Exception {
        // The CRL is valid from one minute (60000 ms) ago to one day (86400000 ms) ahead. Its
        // issuer is the subject of certificate i, and its only entry lists that certificate's
        // serial number with reason code 0.
        X509V2CRLGenerator crl = new X509V2CRLGenerator();
        crl.setIssuerDN(certs[i].getSubjectX500Principal());
        crl.setThisUpdate(new Date(System.currentTimeMillis() - 60000));
        crl.setNextUpdate(new Date(System.currentTimeMillis() + 86400000L));
        crl.setSignatureAlgorithm("SHA256withRSA");
        crl.addCRLEntry(certs[i].getSerialNumber(), new Date(), 0);
        // Signed with key i and then read back through the platform's X.509 CertificateFactory, so
        // the result is a standard java.security X509CRL.
        return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(crl.generate(keys[i]).getEncoded()));
    }

    @Test
    void mergedSignersBringTheirCertificatesAndCrls() throws Throwable {
        signers();
        byte[] content = "unir".getBytes();
        // target made without the chain: no certificates and no revocation info
        PKCS7SignedData target = new PKCS7SignedData(new PKCS7Data(content), certs[0], keys[0], false, "SHA256", false,
                (ProviderInfoSet) null, true, false);
        PKCS7SignedData byKeyId = PKCS7SignedData.getInstance(new PKCS7SignedData(new PKCS7Data(content), certs[1], keys[1], true,
                "SHA256", true, (ProviderInfoSet) null, true, false).getEncoded());
        X509CRL crl = crl(1);
        // The CRL is added to the parsed source, so addSigners must carry it over together with
        // the signer and its certificate.
        byKeyId.getRawRevocationInfoChoices().add(crl);
        target.addSigners(byKeyId);
        assertEquals(2, target.countSignerInfos());
        // findCertificate(1) resolves the second signer even though that signer is identified by
        // key id.
        assertEquals(certs[1], target.findCertificate(1));
        assertEquals(crl, target.getRevocationInfoChoices().getX509CRL(certs[1]));
        // Merging the same SignedData a second time leaves the count at 2, so an already present
        // signer is not added again.
        target.addSigners(byKeyId);
        assertEquals(2, target.countSignerInfos());
        // a signer made by a signing constructor carries no revocation info
        PKCS7SignedData parsed = PKCS7SignedData.getInstance(target.getEncoded());
        parsed.addSigners(new PKCS7SignedData(content, certs[1], keys[1], "SHA1", (ProviderInfoSet) null, true));
        // A different signer, built with SHA1, does raise the count to 3.
        assertEquals(3, parsed.countSignerInfos());
    }

    @Test
    void keyIdentifierRequestedForACertificateWithoutOneAndTypeOfABadFormedLevel() throws Throwable {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        // A fresh 2048-bit RSA pair; certificado adds no extensions, and the certificate is
        // self-signed with serial 7.
        KeyPair kp = kpg.generateKeyPair();
        X509Certificate sinSki = TBSProviderTest.certificado("CN=Sin SKI, C=ES", "CN=Sin SKI, C=ES", kp.getPublic(), kp.getPrivate(), 7);
        // Confirms that the certificate has no subject key identifier extension.
        assertNull(sinSki.getExtensionValue("2.5.29.14"));
        // ParamP7SDInfo carries the same options as the long constructors, here set one by one.
        ParamP7SDInfo p = new ParamP7SDInfo();
        p.setCert(new X509Certificate[] {sinSki});
        p.setKey(new PrivateKey[] {kp.getPrivate()});
        p.setData("sin ski".getBytes());
        p.setHashAlg("SHA256");
        p.setIncludeCert(true);
        p.setIncludeSignDate(true);
        p.setLFormatType(PKCS7SignedData.CMS_FORMAT);
        p.setUseSubjectPkId(true);
        PKCS7SignedData sd = PKCS7SignedData.getInstance(new PKCS7SignedData(p).getEncoded());
        // A subject key identifier was asked for, but the certificate has none, so the parsed
        // signer still carries an issuer and serial number.
        assertNotNull(sd.getSignerInfo(0).getIssuerAndSerialNumber());
        assertEquals(sinSki, sd.findCertificate(0));
        assertTrue(sd.isValidSignature(sd.getSignerInfo(0)));
        // a SignedData inside: a bad-formed current type is returned as it is
        assertEquals(PKCS7SignedData.PKCS7_BAD_FORMED, new PKCS7SignedData(sd).getPKCS7Type(PKCS7SignedData.PKCS7_BAD_FORMED, null));
    }

    @Test
    void parallelSignerAndMergedSignedDataKeepBothSignersAndCertificates() throws Throwable {
        signers();
        byte[] content = "dos firmas".getBytes();
        PKCS7SignedData a = new PKCS7SignedData(content, certs[0], keys[0], "SHA256", (ProviderInfoSet) null, true);
        // The encoding is taken before addSigner, so "one" holds only the first signer and serves
        // later as the merge target.
        byte[] one = a.getEncoded();
        // Appends a parallel SHA1 signer for certs[1] to the object in place.
        a.addSigner(certs[1], keys[1], false, "SHA1", (ProviderInfoSet) null, true, false);
        PKCS7SignedData pa = PKCS7SignedData.getInstance(a.getEncoded());
        assertEquals(2, pa.countSignerInfos());
        // The second signer is checked with its certificate given explicitly and null content.
        assertTrue(pa.isValidSignature(pa.getSignerInfo(0)) && pa.isValidSignature(certs[1], pa.getSignerInfo(1), null));
        PKCS7SignedData merged = PKCS7SignedData.getInstance(one);
        // This time the merge target and source are both parsed objects rather than freshly built
        // ones.
        merged.addSigners(PKCS7SignedData.getInstance(new PKCS7SignedData(content, certs[1], keys[1], "SHA256",
                (ProviderInfoSet) null, true).getEncoded()));
        byte[] der = merged.getEncoded();
        PKCS7SignedData m = PKCS7SignedData.getInstance(der);
        assertEquals(2, m.countSignerInfos());
        for (int i = 0; i < 2; i++) {
            assertTrue(m.isValidSignature(m.getSignerInfos().getSignerInfo(i)));
            assertEquals(certs[i], m.findCertificate(i));
            // The certificate found by signer index agrees with findCertificate for both signers.
            assertEquals(certs[i], m.getX509Cert(i));
        }
        Files.write(dir.resolve("m.p7"), der);
        // openssl accepts the merged two-signer message as well.
        assertTrue(ProgramRun.cmsVerify(dir, "m.p7").contains("Verification successful"));
    }

    @Test
    void cadesEpesWithPolicyHashUriAndContentHints() throws Throwable {
        signers();
        ParamP7SDInfo p = new ParamP7SDInfo();
        p.setCert(new X509Certificate[] {certs[0]});
        p.setKey(new PrivateKey[] {keys[0]});
        p.setData("epes".getBytes());
        p.setHashAlg("SHA256");
        p.setIncludeCert(true);
        p.setLFormatType(PKCS7SignedData.CADES_FORMAT);
        p.setSPolicyId("1.2.3.4.5");
        p.setSPolicyUri("http://politica.es/firma.pdf");
        // The policy hash is given precomputed in Base64 rather than computed from a policy
        // document; its 32 bytes match the length of a SHA256 output.
        p.setCAdESPolicyPrecalculatedHashInBASE64(Base64.getEncoder().encodeToString(new byte[32]));
        p.setCAdESPolicyDigestAlgorithmName("SHA256");
        // Adds the signing-certificate attribute to the EPES signature.
        p.setIncludeSigningCertificateInEPES(true);
        ContentHints ch = new ContentHints(PKCS7Data.oid);
        ch.setContentDescription("texto plano");
        p.setContentHints(ch);
        byte[] der = new PKCS7SignedData(p).getEncoded();
        PKCS7SignedData sd = PKCS7SignedData.getInstance(der);
        SignerInfo si = sd.getSignerInfo(0);
        assertEquals(PKCS7SignedData.CADES_EPES, si.getCADESType());
        assertEquals("1.2.3.4.5", si.getPolicyOID());
        assertTrue(sd.isValidSignature(si));
        Files.write(dir.resolve("e.p7"), der);
        assertTrue(ProgramRun.cmsVerify(dir, "e.p7").contains("Verification successful"));
        // The expected policy structure is built independently with Bouncy Castle from the same
        // OID, URI and hash, so the library's encoding is compared against a second
        // implementation.
        SigPolicyQualifierInfo uri = new SigPolicyQualifierInfo(new DERObjectIdentifier("1.2.840.113549.1.9.16.5.1"),
                new DERIA5String("http://politica.es/firma.pdf"));
        // Compares the DER of the whole policy id value, including the algorithm identifier with
        // NULL parameters, byte for byte with the library's attribute value.
        assertArrayEquals(new SignaturePolicyId(new DERObjectIdentifier("1.2.3.4.5"), new OtherHashAlgAndValue(
                new AlgorithmIdentifier(new DERObjectIdentifier("2.16.840.1.101.3.4.2.1"), new DERNull()), new DEROctetString(new byte[32])),
                new SigPolicyQualifiers(new SigPolicyQualifierInfo[] {uri})).getDEREncoded(), value(si, ObjectID.id_aa_ets_sigPolicyId));
        assertArrayEquals(new org.bouncycastle.asn1.ess.ContentHints(new DERObjectIdentifier(PKCS7Data.oid),
                new DERUTF8String("texto plano")).getDEREncoded(), value(si, ObjectID.id_aa_contentHint));
    }

    /**
     * Returns the DER of the first value of the first signed attribute of the given type, or null
     * when the signer has no such attribute.
     */
    private static byte[] value(SignerInfo si, ObjectID type) throws Exception {
        for (Object a : si.getAuthenticatedAtts()) {
            if (((Attribute) a).getType().equals(type.getID())) {
                return ((AttributeValue) ((Attribute) a).getValues().get(0)).getEncoded();
            }
        }
        return null;
    }
}
