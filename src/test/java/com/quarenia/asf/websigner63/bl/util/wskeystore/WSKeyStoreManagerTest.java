/*
 * Tests how WSKeyStoreManager picks a signing key from the PKCS#12 file named by its path and
 * password system properties, and what Util says about the chosen certificate. Selection tries the
 * alias first, then issuer plus serial number, then falls back to the single key of a one-key
 * store; with two keys and no criterion it returns null. Util.verificaUsoCert accepts a signing
 * key usage and throws for encipherment only or null.
 */
package com.quarenia.asf.websigner63.bl.util.wskeystore;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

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
        // keytool -genkeypair adds to an existing store, so two calls on "dos.p12" leave two
        // self-signed entries whose issuer equals their subject.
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
        // No store property is set yet, so load fails and its message names the missing property.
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
        // The serial is turned into uppercase hex, the form select compares against.
        String serial = ksm.select(info).getCertificate().getSerialNumber().toString(16).toUpperCase();
        info.setCertSeleccionado("");
        // The alias is emptied so issuer and serial drive the choice; the issuer has spaces after
        // commas while the subject prints without them, so this lookup succeeds despite the
        // spacing difference.
        info.setIssuer("CN=cifrado Prueba, O=Pruebas, C=ES");
        info.setSerialNumber(serial);
        StructureCertificates cifrado = ksm.select(info);
        assertEquals("CN=cifrado Prueba,O=Pruebas,C=ES", cifrado.getCertificate().getSubjectX500Principal().getName());
        assertNotNull(cifrado.getPrivateKey());
        assertThrows(Exception.class, () -> Util.verificaUsoCert(cifrado), "keyEncipherment alone is no signing use");
        assertThrows(Exception.class, () -> Util.verificaUsoCert(null));

        key("uno.p12", "unico", "digitalSignature");
        // A store holding a single key yields that key even when info sets no criterion.
        assertEquals("CN=unico Prueba,O=Pruebas,C=ES", ksm.select(new WSSignInfo()).getCertificate().getSubjectX500Principal().getName());
        info.setCertSeleccionado("noexiste");
        // An alias that matches nothing gives null even in a one-key store, and even though info
        // still holds the issuer and serial from the other store.
        assertNull(ksm.select(info));
    }

    @Test
    void commonNameIsTheFirstCnOrNull() throws Exception {
        // Only the first CN is returned, cut at the next comma.
        assertEquals("Firmante Prueba", Util.getCommonName("CN=Firmante Prueba, O=Pruebas, CN=Otro, C=ES"));
        assertNull(Util.getCommonName("O=Pruebas, C=ES"));
    }
}
