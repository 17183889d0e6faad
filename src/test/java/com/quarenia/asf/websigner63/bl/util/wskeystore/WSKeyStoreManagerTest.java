package com.quarenia.asf.websigner63.bl.util.wskeystore;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.Signature;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quarenia.asf.websigner63.bl.util.Util;
import com.quarenia.asf.websigner63.bl.util.bean.WSSignInfo;
import com.quarenia.asf.websigner63.bl.util.integration.StructureCertificates;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.ProgramRun;

class WSKeyStoreManagerTest {

    @TempDir
    Path dir;

    private final WSKeyStoreManager ksm = new WSKeyStoreManager();

    /** A key "alias" (CN=alias Prueba) added to store, which becomes the key store in use. */
    private void key(String store, String alias, String keyUsage) throws Exception {
        ProgramRun.keytool(dir, store, "changeit", "-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=" + alias + " Prueba, O=Pruebas, C=ES", "-ext", "KeyUsage=" + keyUsage);
        System.setProperty(WSKeyStoreManager.PATH_PROPERTY, dir.resolve(store).toString());
        System.setProperty(WSKeyStoreManager.PASSWORD_PROPERTY, "changeit");
    }

    @AfterEach
    void clear() {
        System.clearProperty(WSKeyStoreManager.PATH_PROPERTY);
        System.clearProperty(WSKeyStoreManager.PASSWORD_PROPERTY);
    }

    @Test
    void selectsByAliasThenIssuerAndSerialThenOnlyKey() throws Exception {
        Exception e = assertThrows(Exception.class, () -> ksm.load());
        assertTrue(e.getMessage().contains(WSKeyStoreManager.PATH_PROPERTY));

        key("dos.p12", "firmante", "digitalSignature,nonRepudiation");
        key("dos.p12", "cifrado", "keyEncipherment");
        WSSignInfo info = new WSSignInfo();
        assertNull(ksm.select(info), "two keys and nothing to choose by");

        info.setCertSeleccionado("firmante");
        StructureCertificates firmante = ksm.select(info);
        assertEquals("CN=firmante Prueba,O=Pruebas,C=ES", firmante.getCertificate().getSubjectX500Principal().getName());
        assertEquals(firmante.getCertificate(), firmante.getChain()[0]);
        Util.verificaUsoCert(firmante);

        info.setCertSeleccionado("cifrado");
        String serial = ksm.select(info).getCertificate().getSerialNumber().toString(16).toUpperCase();
        info.setCertSeleccionado("");
        info.setIssuer("CN=cifrado Prueba, O=Pruebas, C=ES");
        info.setSerialNumber(serial);
        StructureCertificates cifrado = ksm.select(info);
        assertEquals("CN=cifrado Prueba,O=Pruebas,C=ES", cifrado.getCertificate().getSubjectX500Principal().getName());
        assertNotNull(cifrado.getPrivateKey());
        assertThrows(Exception.class, () -> Util.verificaUsoCert(cifrado), "keyEncipherment alone is no signing use");
        assertThrows(Exception.class, () -> Util.verificaUsoCert(null));

        key("uno.p12", "unico", "digitalSignature");
        assertEquals("CN=unico Prueba,O=Pruebas,C=ES", ksm.select(new WSSignInfo()).getCertificate().getSubjectX500Principal().getName());
        info.setCertSeleccionado("noexiste");
        assertNull(ksm.select(info));
    }

    @Test
    void digestAndSignReadTheStreamWithSha1AsDefault() throws Exception {
        key("f.p12", "firmante", "digitalSignature");
        StructureCertificates sc = ksm.select(new WSSignInfo());
        byte[] data = new byte[20000];
        data[19999] = 7;
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), ksm.digest(sc, null, new ByteArrayInputStream(data)));
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data), ksm.digest(sc, "SHA256", new ByteArrayInputStream(data)));

        byte[] sig = ksm.sign(sc, "SHA256", sc.getPrivateKey(), new ByteArrayInputStream(data));
        Signature v = Signature.getInstance("SHA256withRSA");
        v.initVerify(sc.getCertificate());
        v.update(data);
        assertTrue(v.verify(sig));
    }

    @Test
    void commonNameAndCanceledOperation() throws Exception {
        assertEquals("Firmante Prueba", Util.getCommonName("CN=Firmante Prueba, O=Pruebas, CN=Otro, C=ES"));
        assertNull(Util.getCommonName("O=Pruebas, C=ES"));
        assertFalse(Util.isCanceledOperation(null));
        assertTrue(Util.isCanceledOperation("Error: " + Util.OPERATION_CANCELED));
    }
}
