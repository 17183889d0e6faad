/*
 * Builds CMS EnvelopedData for each recipient kind and checks that each intended recipient opens
 * the encoding after it is parsed again. RSA key-transport recipients are named by issuer and
 * serial or by subject key identifier. KEK, password and ESDH key-agreement recipients wrap the
 * content key taken from the envelope, and OpenSSL opens a key-agreement envelope as well.
 * Decryption takes a ParamsDecryptInfo that selects the recipient and carries its key or password,
 * and yields null when that key does not open it. ESDH generation needs StandInProvider registered
 * first.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.KEKIdentifier;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.KEKRecipientInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.KeyAgreeRecipientIdentifier;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.KeyAgreeRecipientInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.KeyTransRecipientInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.ParamsDecryptInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.PasswordRecipientInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.RecipientEncryptedKey;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.RecipientInfos;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.smimeattributes.RecipientKeyIdentifier;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.ProgramRun;
import stubs.provider.StandInProvider;

class PKCS7EnvelopedDataTest {

    /**
     * Per-test directory for key stores, certificates and the files handed to openssl and keytool.
     */
    @TempDir
    Path dir;

    /**
     * Two RSA recipients, one named by issuer and serial, one (added later) by subject key identifier: each opens the
     * parsed envelope with its own key, the other's key opens nothing; with a given content key both open it too.
     */
    @Test
    void twoRsaRecipientsOpenWithTheirOwnKeyOnly() throws Throwable {
        PrivateKey[] keys = new PrivateKey[2];
        X509Certificate[] certs = new X509Certificate[2];
        for (int i = 0; i < 2; i++) {
            // Each pass writes a PFX and its certificate under distinct names, both protected with
            // the same password.
            KeyStore.PrivateKeyEntry e = ProgramRun.keyStore(dir, i + ".pfx", i + ".cer", "secreto");
            keys[i] = e.getPrivateKey();
            certs[i] = (X509Certificate) e.getCertificate();
        }
        byte[] text = "sobre para dos destinatarios RSA".getBytes();
        // Identifier of the second recipient's key, used both to find its encrypted key and to
        // open the envelope as that recipient.
        byte[] ski = rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.getSubjectKeyIdentifier(certs[1]);
        IssuerAndSerialNumber isn0 = new IssuerAndSerialNumber(
                rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.getIssuerFromX509Name(certs[0]), certs[0].getSerialNumber());
        // Only certs[0] is given here; the envelope draws its own content key.
        PKCS7EnvelopedData ed = new PKCS7EnvelopedData(text, new X509Certificate[] { certs[0] }, "DESede/CBC", (ProviderInfoSet) null);
        // The second recipient wraps the same content key bytes taken from the envelope, so either
        // recipient recovers one key; it is found later by ski.
        ed.addRecipientInfo(new KeyTransRecipientInfo(certs[1], ed.getContentEncryptionKeyBytes(), true, null));
        byte[] der = ed.getEncoded();
        // Each check parses the DER afresh, so none depends on state left by an earlier
        // decryption.
        assertEquals(2, PKCS7EnvelopedData.getInstance(der).countRecipientInfos());
        assertNotNull(PKCS7EnvelopedData.getInstance(der).getEncryptedKey(isn0));
        assertNotNull(PKCS7EnvelopedData.getInstance(der).getEncryptedKey(ski));

        ParamsDecryptInfo p = new ParamsDecryptInfo();
        p.setIssuerAndSerialNumber(isn0);
        p.setRecipientPrivateKey(keys[1]);
        // keys[1] cannot unwrap the key meant for certs[0]; the failure comes back as null, not as
        // an exception.
        assertNull(PKCS7EnvelopedData.getInstance(der).getDecryptedContentInfo(p));
        p.setRecipientPrivateKey(keys[0]);
        assertArrayEquals(text, PKCS7EnvelopedData.getInstance(der).getDecryptedContentInfo(p));
        p = new ParamsDecryptInfo();
        p.setSubjectPKId(ski);
        p.setRecipientPrivateKey(keys[1]);
        assertArrayEquals(text, PKCS7EnvelopedData.getInstance(der).getDecryptedContentInfo(p));

        byte[] key = KeyGenerator.getInstance("DESede").generateKey().getEncoded();
        // A caller-supplied content key and both certificates at once, each becoming a
        // key-transport recipient.
        der = new PKCS7EnvelopedData(text, certs, key, "DESede/CBC", (ProviderInfoSet) null).getEncoded();
        PKCS7EnvelopedData parsed = PKCS7EnvelopedData.getInstance(der);
        // Clearing the identifier leaves the issuer and serial of certs[1] as the selector, with
        // keys[1] still set from before.
        p.setSubjectPKId(null);
        p.setIssuerAndSerialNumber(new IssuerAndSerialNumber(
                rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.getIssuerFromX509Name(certs[1]), certs[1].getSerialNumber()));
        assertArrayEquals(text, parsed.getDecryptedContentInfo(p));
        // After decryption the parsed envelope reports the same content key that was supplied when
        // building it.
        assertArrayEquals(key, parsed.getContentEncryptionKeyBytes());
    }

    /**
     * One envelope for a KEK, a password and a key-agreement (ESDH, 3DES wrap) recipient: it re-encodes byte for byte
     * after parsing, each recipient opens the parsed copy, and the streaming parse writes out exactly the encrypted
     * content that the re-encoding leaves out.
     */
    @Test
    void kekPasswordAndKeyAgreementRecipientsOpenTheParsedEnvelope() throws Exception {
        // Supplies the ESDH key pair generator used below; registering again in another test
        // returns -1 and adds nothing.
        Security.addProvider(new StandInProvider());
        byte[] text = "contenido cifrado para tres destinatarios".getBytes();
        PKCS7EnvelopedData ed = new PKCS7EnvelopedData(new PKCS7Data(text), "DESede/CBC", (ProviderInfoSet) null);
        // The content key that all three recipient infos wrap.
        SecretKey cek = ed.getSecretKey();

        byte[] kekId = {1, 2, 3, 4};
        // 24-byte DESede key-encryption key shared by the sender and the KEK recipient.
        SecretKeySpec kek = new SecretKeySpec(new byte[24], "DESede");
        KEKRecipientInfo kekri = new KEKRecipientInfo(new KEKIdentifier(kekId), AlgorithmID.cms_3DES_wrap, null);
        // The content key must be wrapped under kek before the info joins the envelope.
        kekri.encryptKey(cek, kek, null);
        ed.addRecipientInfo(kekri);

        // PBKDF2 turns the password into a wrapping key, and 3DES wrap then protects the content
        // key.
        PasswordRecipientInfo pwri = new PasswordRecipientInfo("secreto".getBytes(), AlgorithmID.pbkdf2, AlgorithmID.cms_3DES_wrap, null);
        pwri.encryptKey(cek, null);
        ed.addRecipientInfo(pwri);

        // Cloning keeps setAlgorithmParameters from altering the shared esdhKeyAgreement constant;
        // the wrap algorithm's encoding becomes its parameters.
        AlgorithmID esdh = (AlgorithmID) AlgorithmID.esdhKeyAgreement.clone();
        esdh.setAlgorithmParameters(AlgorithmID.cms_3DES_wrap.getEncoded());
        KeyAgreeRecipientInfo kari = new KeyAgreeRecipientInfo(esdh, null);
        KeyPairGenerator g = KeyPairGenerator.getInstance("ESDH");
        // The receiver's pair must lie in the same DH group as the info's public key, so that both
        // sides agree on one secret.
        g.initialize(((DHPublicKey) kari.getPublicKey()).getParams());
        KeyPair receiver = g.generateKeyPair();
        KeyAgreeRecipientIdentifier rid = new KeyAgreeRecipientIdentifier(new IssuerAndSerialNumber("CN=Receptor, C=ES", BigInteger.TEN));
        kari.addRecipient(rid, cek, receiver.getPublic(), null);
        ed.addRecipientInfo(kari);

        byte[] der = ed.getEncoded();
        PKCS7EnvelopedData parsed = PKCS7EnvelopedData.getInstance(der);
        // Parsing and encoding again must give identical bytes.
        assertArrayEquals(der, parsed.getEncoded());

        ParamsDecryptInfo p = new ParamsDecryptInfo();
        // Type 2 goes with a KEK identifier and key, type 3 with a password, and type 1 with a
        // key-agreement identifier and private key.
        p.setRecipientType(2);
        p.setKEKIdentifier(new KEKIdentifier(kekId));
        p.setKeyEncryptionKey(KeyGenerator.getInstance("DESede").generateKey());
        // A freshly generated DESede key cannot unwrap the KEK recipient's key, so null comes
        // back.
        assertNull(PKCS7EnvelopedData.getInstance(der).getDecryptedContentInfo(p));
        p.setKeyEncryptionKey(kek);
        assertArrayEquals(text, parsed.getDecryptedContentInfo(p));
        p = new ParamsDecryptInfo();
        p.setRecipientType(3);
        // The password info was the second one added, after the KEK info.
        p.setRecipientPosition(1);
        p.setPassword("otra".getBytes());
        assertNull(parsed.getDecryptedContentInfo(p));
        p.setPassword("secreto".getBytes());
        assertArrayEquals(text, parsed.getDecryptedContentInfo(p));
        p = new ParamsDecryptInfo();
        p.setRecipientType(1);
        p.setKeyAgreeRecipientIdentifier(rid);
        p.setRecipientPrivateKey(receiver.getPrivate());
        assertArrayEquals(text, parsed.getDecryptedContentInfo(p));

        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        // The streaming parse writes the encrypted content to sink and keeps the rest, so the kept
        // encoding followed by the sink bytes rebuilds the original DER.
        PKCS7EnvelopedData streamed = PKCS7EnvelopedData.getInstanceWithoutEncryptionContent(new ByteArrayInputStream(der), sink);
        assertArrayEquals(ed.getEncryptedContentInfo().getEncryptedContent(), sink.toByteArray());
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        whole.write(streamed.getEncoded());
        whole.write(sink.toByteArray());
        assertArrayEquals(der, whole.toByteArray());
    }

    /**
     * A key-agreement recipient info with user keying material and a 2048-bit group, for one recipient named by a
     * certificate's issuer and serial and one named by key identifier: OpenSSL opens it with the first key (X9.42 DH),
     * the library with the certificate or the key identifier, and RecipientInfos encodes the SET the envelope holds.
     * A recipient whose key cannot be encrypted is not added and the caller is told; a failed encryption keeps the
     * key already there.
     */
    @Test
    void keyAgreementRecipientsWithUkmOpenInOpenSSLAndTheLibrary() throws Exception {
        Security.addProvider(new StandInProvider());
        byte[] text = "contenido para dos destinatarios ESDH".getBytes();
        PKCS7EnvelopedData ed = new PKCS7EnvelopedData(new PKCS7Data(text), "DESede/CBC", (ProviderInfoSet) null);
        SecretKey cek = ed.getSecretKey();
        AlgorithmID esdh = (AlgorithmID) AlgorithmID.esdhKeyAgreement.clone();
        esdh.setAlgorithmParameters(AlgorithmID.cms_3DES_wrap.getEncoded());
        KeyAgreeRecipientInfo kari = new KeyAgreeRecipientInfo(esdh, null);
        DHParameterSpec group = ((DHPublicKey) kari.getPublicKey()).getParams();
        // The info creates its own 2048-bit group, and both receivers are generated in it.
        assertEquals(2048, group.getP().bitLength());
        KeyPairGenerator g = KeyPairGenerator.getInstance("ESDH");
        g.initialize(group);
        KeyPair[] receivers = { g.generateKeyPair(), g.generateKeyPair() };
        X509Certificate cert = (X509Certificate) ProgramRun.keyStore(dir, "r.pfx", "r.cer", "secreto").getCertificate();
        // The issuer DN string and serial name the first receiver; the second is named only by a
        // four-byte key identifier.
        KeyAgreeRecipientIdentifier byCert = new KeyAgreeRecipientIdentifier(new IssuerAndSerialNumber(cert.getIssuerDN().getName(), cert.getSerialNumber()));
        KeyAgreeRecipientIdentifier byKeyId = new KeyAgreeRecipientIdentifier(new RecipientKeyIdentifier(new byte[] { 5, 6, 7, 8 }));
        kari.setUkm("material de clave del usuario".getBytes());
        // Both recipients sit in one info, so they share one originator key and UKM, and each gets
        // its own wrapped copy of cek.
        kari.addRecipient(byCert, cek, receivers[0].getPublic(), null);
        kari.addRecipient(byKeyId, cek, receivers[1].getPublic(), null);
        ed.addRecipientInfo(kari);
        byte[] der = ed.getEncoded();

        // the first key as an X9.42 DH PKCS#8 key (group p, g, q = (p-1)/2) for OpenSSL
        ASN1Encodable x942 = new DERSequence(new ASN1Encodable[] { new DERObjectIdentifier("1.2.840.10046.2.1"), new DERSequence(new ASN1Encodable[] {
                new DERInteger(group.getP()), new DERInteger(group.getG()), new DERInteger(group.getP().shiftRight(1)) }) });
        // PKCS#8 layout: version 0, the X9.42 algorithm identifier, and the private value x as an
        // INTEGER inside an OCTET STRING.
        Files.write(dir.resolve("r.p8"), new DERSequence(new ASN1Encodable[] { new DERInteger(0), x942,
                new DEROctetString(new DERInteger(((DHPrivateKey) receivers[0].getPrivate()).getX())) }).getEncoded());
        Files.write(dir.resolve("ed.der"), der);
        // openssl prints the decrypted content, which must equal the text exactly.
        assertEquals(new String(text), ProgramRun.exec(dir, "openssl", "cms", "-decrypt", "-inform", "DER", "-in", "ed.der", "-inkey", "r.p8", "-keyform", "DER"));

        PKCS7EnvelopedData parsed = PKCS7EnvelopedData.getInstance(der);
        // The envelope holds just this one recipient info, so the first element is that info.
        KeyAgreeRecipientInfo parsedKari = (KeyAgreeRecipientInfo) parsed.listRecipientInfos().nextElement();
        // Opening by certificate returns the raw content key bytes, not the content.
        assertArrayEquals(cek.getEncoded(), parsedKari.decryptKey(cert, null, receivers[0].getPrivate(), null, null));
        ParamsDecryptInfo p = new ParamsDecryptInfo();
        p.setRecipientType(1);
        p.setKeyAgreeRecipientIdentifier(byKeyId);
        p.setRecipientPrivateKey(receivers[1].getPrivate());
        assertArrayEquals(text, parsed.getDecryptedContentInfo(p));
        RecipientInfos infos = new RecipientInfos();
        infos.addRecipientInfo(kari);
        BAOSInvertido set = new BAOSInvertido();
        infos.encode(set);
        // ISO-8859-1 maps each byte to one char, so contains here searches for the SET encoding as
        // a byte sequence inside the envelope.
        assertTrue(new String(der, StandardCharsets.ISO_8859_1).contains(new String(set.toByteArray(), StandardCharsets.ISO_8859_1)));

        KeyAgreeRecipientInfo noWrap = new KeyAgreeRecipientInfo(AlgorithmID.esdhKeyAgreement, null);
        // Without wrap parameters addRecipient fails, and the size check shows no half-made entry
        // is left.
        assertThrows(RuntimeException.class, () -> noWrap.addRecipient(byCert, cek, receivers[0].getPublic(), null));
        assertEquals(0, noWrap.getRecipientEncryptedKeys().size());
        byte[] old = { 1, 2, 3 };
        RecipientEncryptedKey rek = new RecipientEncryptedKey(byCert, old);
        // This encryption fails without throwing; assertSame checks that the very same array
        // object stays in place.
        rek.encryptKey(cek, (AlgorithmID) AlgorithmID.esdh.clone(), receivers[1].getPrivate(), receivers[0].getPublic(),
                (AlgorithmID) AlgorithmID.cms_3DES_wrap.clone(), null, null);
        assertSame(old, rek.getEncryptedKey());
    }

    /**
     * An envelope whose content key cannot be made (an algorithm the library does not know) or whose recipient cannot
     * be set up (an EC certificate for key transport), and a password recipient whose key cannot be derived (SHA-1 is
     * no derivation algorithm), are reported to the caller instead of coming back half built.
     */
    @Test
    void envelopeOrRecipientThatCannotBeBuiltIsReported() throws Exception {
        byte[] text = "sobre que no se puede formar".getBytes();
        X509Certificate rsa = (X509Certificate) ProgramRun.keyStore(dir, "rsa.pfx", "rsa.cer", "secreto").getCertificate();
        // The library does not know AES/GCM, so the constructor throws instead of returning an
        // envelope without a content key.
        assertThrows(RuntimeException.class, () -> new PKCS7EnvelopedData(text, new X509Certificate[] { rsa }, "AES/GCM", (ProviderInfoSet) null));
        // keytool makes an EC key pair and exports its certificate, which the default X.509
        // factory then reads.
        ProgramRun.keytool(dir, "ec.pfx", "secreto", "-genkeypair", "-alias", "ec", "-keyalg", "EC", "-dname", "CN=EC, C=ES");
        ProgramRun.keytool(dir, "ec.pfx", "secreto", "-exportcert", "-alias", "ec", "-file", "ec.cer");
        X509Certificate ec = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Files.readAllBytes(dir.resolve("ec.cer"))));
        // An EC key cannot take part in key transport, so the constructor throws.
        assertThrows(RuntimeException.class, () -> new PKCS7EnvelopedData(text, new X509Certificate[] { ec }, "DESede/CBC", (ProviderInfoSet) null));

        Security.addProvider(new StandInProvider());
        // SHA-1 given as the derivation algorithm makes the constructor throw.
        assertThrows(RuntimeException.class, () -> new PasswordRecipientInfo("secreto".getBytes(), AlgorithmID.sha1, AlgorithmID.cms_3DES_wrap, null));
    }
}
