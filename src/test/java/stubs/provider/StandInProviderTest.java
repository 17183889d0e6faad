package stubs.provider;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import iaik.asn1.ObjectID;
import iaik.security.cipher.RC2WrapParameterSpec;
import iaik.security.dh.ESDHKEKParameterSpec;
import iaik.security.dh.ESDHPublicKeySpec;

class StandInProviderTest {

    /** Same getters as the project's pkcs5.PBEKeyAndParameterSpec. */
    public static class Spec implements AlgorithmParameterSpec {
        private final byte[] password, salt;
        private final int iterations, length;

        Spec(String password, String salt, int iterations, int length) {
            this.password = password == null ? null : password.getBytes(StandardCharsets.US_ASCII);
            this.salt = salt.getBytes(StandardCharsets.US_ASCII);
            this.iterations = iterations;
            this.length = length;
        }

        public byte[] getPassword() { return password; }
        public byte[] getSalt() { return salt; }
        public int getIterationCount() { return iterations; }
        public int getDerivedKeyLength() { return length; }
    }

    @BeforeAll
    static void install() {
        Security.addProvider(new StandInProvider());
    }

    private static byte[] key(String alg, int bits) throws Exception {
        KeyGenerator g = KeyGenerator.getInstance(alg);
        g.init(bits);
        return g.generateKey().getEncoded();
    }

    /** unwrap(wrap(cek)) == cek, a tampered wrap is refused, and the unwrap parameters given are honoured or dropped. */
    private static void checkWrap(String wrap, String alg, byte[] kek, byte[] cek, AlgorithmParameterSpec unwrapSpec,
            AlgorithmParameterSpec wrongSpec) throws Exception {
        Cipher c = Cipher.getInstance(wrap);
        c.init(Cipher.WRAP_MODE, new SecretKeySpec(kek, wrap));
        byte[] wrapped = c.wrap(new SecretKeySpec(cek, alg));
        assertEquals(40, wrapped.length);
        assertNull(c.getParameters());
        c.init(Cipher.UNWRAP_MODE, new SecretKeySpec(kek, alg), unwrapSpec);
        assertArrayEquals(cek, c.unwrap(wrapped, alg, Cipher.SECRET_KEY).getEncoded());
        wrapped[17] ^= 1;
        assertThrows(InvalidKeyException.class, () -> c.unwrap(wrapped, alg, Cipher.SECRET_KEY));
        wrapped[17] ^= 1;
        if (wrongSpec != null) {
            c.init(Cipher.UNWRAP_MODE, new SecretKeySpec(kek, alg), wrongSpec);
            assertThrows(InvalidKeyException.class, () -> c.unwrap(wrapped, alg, Cipher.SECRET_KEY));
        }
    }

    @Test
    void cmsKeyWraps() throws Exception {
        checkWrap("3DESWrap3DES", "DESede", key("DESede", 168), key("DESede", 168), new IvParameterSpec(new byte[8]), null);
        checkWrap("RC2WrapRC2", "RC2", key("RC2", 128), key("RC2", 128), new RC2WrapParameterSpec(128), new RC2WrapParameterSpec(40));
    }

    @Test
    void esdhAgreementGivesTheSameKek() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("ESDH");
        g.initialize(1024);
        KeyPair a = g.generateKeyPair();
        g.initialize(((DHPublicKey) a.getPublic()).getParams());
        KeyPair b = g.generateKeyPair();
        DHPublicKey pb = (DHPublicKey) b.getPublic();
        // b's public key rebuilt the way OriginatorPublicKey does
        java.security.PublicKey pb2 = KeyFactory.getInstance("ESDH").generatePublic(
                new ESDHPublicKeySpec(pb.getY(), pb.getParams().getP(), pb.getParams().getG(), null));
        ESDHKEKParameterSpec spec = new ESDHKEKParameterSpec(new ObjectID("1.2.840.113549.1.9.16.3.6"), 192);
        KeyAgreement ka = KeyAgreement.getInstance("ESDH");
        ka.init(a.getPrivate(), spec);
        ka.doPhase(pb2, true);
        SecretKey kekA = ka.generateSecret("DESede");
        KeyAgreement kb = KeyAgreement.getInstance("ESDH");
        kb.init(b.getPrivate(), spec);
        kb.doPhase(a.getPublic(), true);
        SecretKey kekB = kb.generateSecret("DESede");
        assertEquals("DESede", kekA.getAlgorithm());
        assertEquals(24, kekA.getEncoded().length);
        assertArrayEquals(kekA.getEncoded(), kekB.getEncoded());
    }

    @Test
    void pbkdf2GivesRfc6070Vectors() throws Exception {
        KeyGenerator g = KeyGenerator.getInstance("PBKDF2");
        g.init(new Spec("password", "salt", 1, 20));
        assertEquals("0c60c80f961f0e71f3a9b524af6012062fe037a6", HexFormat.of().formatHex(g.generateKey().getEncoded()));
        g.init(new Spec("passwordPASSWORDpassword", "saltSALTsaltSALTsaltSALTsaltSALTsalt", 4096, 25));
        assertEquals("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038", HexFormat.of().formatHex(g.generateKey().getEncoded()));
    }

    /** Parameters given with a password hand back that spec; parsed ones (no password) only a PBEParameterSpec. */
    @Test
    void pbkdf2ParametersKeepThePasswordOnlyWhenGiven() throws Exception {
        Spec spec = new Spec("pw", "saltsalt", 1000, 24);
        AlgorithmParameters p = AlgorithmParameters.getInstance("PBKDF2");
        p.init(spec);
        assertSame(spec, p.getParameterSpec(Spec.class));
        AlgorithmParameters parsed = AlgorithmParameters.getInstance("PBKDF2");
        parsed.init(p.getEncoded());
        assertEquals("30110408" + "73616c7473616c74" + "020203e8" + "020118", HexFormat.of().formatHex(parsed.getEncoded()));
        assertThrows(InvalidParameterSpecException.class, () -> parsed.getParameterSpec(Spec.class));
        PBEParameterSpec pbe = parsed.getParameterSpec(PBEParameterSpec.class);
        assertArrayEquals(spec.getSalt(), pbe.getSalt());
        assertEquals(1000, pbe.getIterationCount());
        AlgorithmParameters noPassword = AlgorithmParameters.getInstance("PBKDF2");
        noPassword.init(new Spec(null, "saltsalt", 1000, 24));
        assertThrows(InvalidParameterSpecException.class, () -> noPassword.getParameterSpec(Spec.class));
    }
}
