/*
 * Checks that AlgorithmID maps algorithm names to OIDs and to full JDK transformation strings, and
 * that its DER form keeps absent and NULL parameters as given. Each name lookup returns a new
 * object and ignores case. Making a cipher over a ProviderInfoSet yields null when no listed
 * provider supplies it.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;

class AlgorithmIDTest {

    /**
     * Dotted OID used by the encoding test; an AlgorithmID built from it with NULL parameters must
     * equal the static sha1 constant.
     */
    private static final String SHA1 = "1.3.14.3.2.26";

    @Test
    void namesMapToOidsAndFullJdkNames() throws Exception {
        AlgorithmID des = AlgorithmID.getAlgOIDByName("DESede/CBC");
        assertEquals("1.2.840.113549.3.7", des.getAlgorithm());
        assertEquals("DESede", des.getRawImplementationName());
        // The short name "DESede/CBC" is expanded to a full transformation with PKCS5 padding when
        // a Cipher is made.
        assertEquals("DESede/CBC/PKCS5Padding", des.getCipherInstance().getAlgorithm());
        // Each lookup hands back a new object, so setting parameters on one copy leaves other
        // callers' copies unchanged.
        assertNotSame(des, AlgorithmID.getAlgOIDByName("DESede/CBC"));

        AlgorithmID sig = AlgorithmID.getAlgOIDByName("SHA1" + "With" + "RSA");
        assertEquals("1.2.840.113549.1.1.5", sig.getAlgorithm());
        // The lowercase spelling yields an equal object.
        assertEquals(sig, AlgorithmID.getAlgOIDByName("sha1withrsa"));
        assertNotNull(sig.getSignatureInstance());
        // Both "RSA/PKCS1" and plain "RSA" resolve to the rsaEncryption constant.
        assertEquals(AlgorithmID.rsaEncryption, AlgorithmID.getAlgOIDByName("RSA/PKCS1"));
        assertEquals(AlgorithmID.rsaEncryption, AlgorithmID.getAlgOIDByName("RSA"));
        assertEquals("RSA", AlgorithmID.rsaEncryption.getRawImplementationName());
        assertEquals("SHA1", AlgorithmID.sha1.getImplementationName());
        assertEquals("3DESWrap3DES", AlgorithmID.cms_3DES_wrap.getImplementationName());
        assertTrue(AlgorithmID.aes256_CBC.getImplementationName().toLowerCase().contains("rijndael"));
        assertTrue(AlgorithmID.aes256_CBC.getCipherInstance().getAlgorithm().endsWith("/CBC/PKCS5Padding"));
        assertNull(AlgorithmID.getAlgOIDByName("NoExiste"));
        // An OID with no known implementation name makes getImplementationName throw, while
        // getAlgOIDByName returns null for an unknown name.
        assertThrows(java.security.NoSuchAlgorithmException.class, () -> new AlgorithmID("1.2.3.4", null).getImplementationName());

        ProviderInfo sun = new ProviderInfo();
        sun.setProviderName("SUN");
        ProviderInfo jce = new ProviderInfo();
        jce.setProviderName("SunJCE");
        ArrayList<ProviderInfo> lista = new ArrayList<ProviderInfo>();
        lista.add(sun);
        // With only SUN listed no DESede cipher is obtained; adding SunJCE lets the same call
        // succeed with that provider.
        assertNull(des.getCipherInstance(new ProviderInfoSet(lista)));
        lista.add(jce);
        assertEquals("SunJCE", des.getCipherInstance(new ProviderInfoSet(lista)).getProvider().getName());
    }

    @Test
    void absentAndNullParametersEncodeAsParsed() throws Exception {
        byte[] oid = { 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A };
        // Expected encodings are built by concatenation: 2 header bytes plus the 7 oid bytes give
        // 9 bytes, and 2 + 7 + 2 give 11 with the trailing NULL.
        byte[] sinParametros = concat(new byte[] { 0x30, 0x07 }, oid);
        byte[] conNull = concat(concat(new byte[] { 0x30, 0x09 }, oid), new byte[] { 0x05, 0x00 });
        assertArrayEquals(sinParametros, new AlgorithmID(SHA1, null).getEncoded());
        AlgorithmID nulo = new AlgorithmID(SHA1, new byte[] { 0x05, 0x00 });
        assertArrayEquals(conNull, nulo.getEncoded());
        // Explicit NULL parameters are kept in the encoding, yet getAlgorithmParameters reports
        // none and equality with sha1 still holds.
        assertNull(nulo.getAlgorithmParameters());
        assertEquals(AlgorithmID.sha1, nulo);
        assertArrayEquals(conNull, AlgorithmID.sha1.getEncoded());

        AlgorithmID esdh = (AlgorithmID) AlgorithmID.esdh.clone();
        // The clone leaves the shared esdh constant unchanged; turning NULL-for-absent off drops 2
        // bytes, so 13 becomes 11.
        esdh.encodeAbsentParametersAsNull(false);
        assertEquals(11, esdh.getEncoded().length);
        assertEquals(13, AlgorithmID.esdh.getEncoded().length);

        byte[] iv = { 0x04, 0x08, 1, 2, 3, 4, 5, 6, 7, 8 };
        AlgorithmID des = AlgorithmID.getAlgOIDByName("DESede");
        // Raw encoded parameters come back unchanged and form the last bytes of the encoding.
        des.setAlgorithmParameters(iv);
        assertArrayEquals(iv, des.getAlgorithmParameters().getEncoded());
        byte[] enc = des.getEncoded();
        assertArrayEquals(iv, java.util.Arrays.copyOfRange(enc, enc.length - iv.length, enc.length));
    }

    /**
     * Returns a new array holding a followed by b.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
