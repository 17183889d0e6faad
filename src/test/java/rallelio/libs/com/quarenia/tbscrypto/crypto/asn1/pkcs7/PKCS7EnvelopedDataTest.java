package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;

import javax.crypto.SecretKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.KEKIdentifier;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.KEKRecipientInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.KeyAgreeRecipientIdentifier;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.KeyAgreeRecipientInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.ParamsDecryptInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.PasswordRecipientInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import stubs.provider.StandInProvider;

class PKCS7EnvelopedDataTest {

    /**
     * One envelope for a KEK, a password and a key-agreement (ESDH, 3DES wrap) recipient: it re-encodes byte for byte
     * after parsing, each recipient opens the parsed copy, and the streaming parse writes out exactly the encrypted
     * content that the re-encoding leaves out.
     */
    @Test
    void kekPasswordAndKeyAgreementRecipientsOpenTheParsedEnvelope() throws Exception {
        Security.addProvider(new StandInProvider());
        byte[] text = "contenido cifrado para tres destinatarios".getBytes();
        PKCS7EnvelopedData ed = new PKCS7EnvelopedData(new PKCS7Data(text), "DESede/CBC", (ProviderInfoSet) null);
        SecretKey cek = ed.getSecretKey();

        byte[] kekId = {1, 2, 3, 4};
        SecretKeySpec kek = new SecretKeySpec(new byte[24], "DESede");
        KEKRecipientInfo kekri = new KEKRecipientInfo(new KEKIdentifier(kekId), AlgorithmID.cms_3DES_wrap, null);
        kekri.encryptKey(cek, kek, null);
        ed.addRecipientInfo(kekri);

        PasswordRecipientInfo pwri = new PasswordRecipientInfo("secreto".getBytes(), AlgorithmID.pbkdf2, AlgorithmID.cms_3DES_wrap, null);
        pwri.encryptKey(cek, null);
        ed.addRecipientInfo(pwri);

        AlgorithmID esdh = (AlgorithmID) AlgorithmID.esdhKeyAgreement.clone();
        esdh.setAlgorithmParameters(AlgorithmID.cms_3DES_wrap.getEncoded());
        KeyAgreeRecipientInfo kari = new KeyAgreeRecipientInfo(esdh, null);
        KeyPairGenerator g = KeyPairGenerator.getInstance("ESDH");
        g.initialize(((DHPublicKey) kari.getPublicKey()).getParams());
        KeyPair receiver = g.generateKeyPair();
        KeyAgreeRecipientIdentifier rid = new KeyAgreeRecipientIdentifier(new IssuerAndSerialNumber("CN=Receptor, C=ES", BigInteger.TEN));
        kari.addRecipient(rid, cek, receiver.getPublic(), null);
        ed.addRecipientInfo(kari);

        byte[] der = ed.getEncoded();
        PKCS7EnvelopedData parsed = PKCS7EnvelopedData.getInstance(der);
        assertArrayEquals(der, parsed.getEncoded());

        ParamsDecryptInfo p = new ParamsDecryptInfo();
        p.setRecipientType(2);
        p.setKEKIdentifier(new KEKIdentifier(kekId));
        p.setKeyEncryptionKey(kek);
        assertArrayEquals(text, parsed.getDecryptedContentInfo(p));
        p = new ParamsDecryptInfo();
        p.setRecipientType(3);
        p.setRecipientPosition(1);
        p.setPassword("otra".getBytes());
        assertNull(PKCS7EnvelopedData.getInstance(der).getDecryptedContentInfo(p)); // the recipient keeps the derived key
        p.setPassword("secreto".getBytes());
        assertArrayEquals(text, parsed.getDecryptedContentInfo(p));
        p = new ParamsDecryptInfo();
        p.setRecipientType(1);
        p.setKeyAgreeRecipientIdentifier(rid);
        p.setRecipientPrivateKey(receiver.getPrivate());
        assertArrayEquals(text, parsed.getDecryptedContentInfo(p));

        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        PKCS7EnvelopedData streamed = PKCS7EnvelopedData.getInstanceWithoutEncryptionContent(new ByteArrayInputStream(der), sink);
        assertArrayEquals(ed.getEncryptedContentInfo().getEncryptedContent(), sink.toByteArray());
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        whole.write(streamed.getEncoded());
        whole.write(sink.toByteArray());
        assertArrayEquals(der, whole.toByteArray());
    }
}
