package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Attribute;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.ObjectID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.signers.SignerInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.ProgramRun;

class PKCS7SignedDataTest {

    @TempDir
    Path dir;

    private PrivateKey[] keys = new PrivateKey[2];
    private X509Certificate[] certs = new X509Certificate[2];

    private void signers() throws Exception {
        for (int i = 0; i < 2; i++) {
            ProgramRun.keyStore(dir, i + ".pfx", i + ".cer", "secreto");
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(new FileInputStream(dir.resolve(i + ".pfx").toFile()), "secreto".toCharArray());
            keys[i] = (PrivateKey) ks.getKey("usuario", "secreto".toCharArray());
            certs[i] = (X509Certificate) ks.getCertificate("usuario");
        }
    }

    @Test
    void twoDatedSignersKeepTheirOrderAndOneOfEachSignedAttribute() throws Throwable {
        signers();
        byte[] content = "contenido".getBytes();
        PKCS7SignedData sd = new PKCS7SignedData(new PKCS7Data(content), certs, keys, false, "SHA256", true,
                (ProviderInfoSet) null, true, false, PKCS7SignedData.CMS_FORMAT);
        byte[] der = sd.getEncoded();
        PKCS7SignedData parsed = PKCS7SignedData.getInstance(der);
        assertArrayEquals(der, parsed.getEncoded());
        for (int i = 0; i < 2; i++) {
            SignerInfo si = parsed.getSignerInfo(i);
            assertEquals(certs[i].getSerialNumber(), parsed.getX509Cert(si.getIssuerAndSerialNumber()).getSerialNumber());
            assertTrue(parsed.isValidSignature(si));
            HashSet types = new HashSet();
            for (Object a : si.getAuthenticatedAtts()) {
                assertTrue(types.add(((Attribute) a).getType()));
            }
            assertEquals(3, types.size());
        }
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        PKCS7SignedData streamed = PKCS7SignedData.getInstanceWithoutAttachedData(new ByteArrayInputStream(der), sink);
        assertArrayEquals(content, sink.toByteArray());
        assertFalse(((PKCS7) streamed.getData()).hasContent());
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
        assertTrue(sd.isValidSignature(certs[0], sd.getSignerInfo(0), "x".getBytes()));
        Attribute tst = new Attribute(ObjectID.id_aa_timeStampToken.getID());
        tst.addValue(new AttributeValue(new byte[] {5, 0}));
        Vector unsigned = new Vector();
        unsigned.add(tst);
        si.setUnAuthenticatedAtt(unsigned);
        assertEquals(PKCS7SignedData.CADES_T, si.getCADESType());
        assertNotNull(si.getUnAuthenticatedAttList(ObjectID.id_aa_timeStampToken.getID()));
    }
}
