// Part of the stand-in for the IAIK-JCE provider: Ciphers "3DESWrap3DES" and "RC2WrapRC2", the
// CMS key wraps of RFC 3217 sections 3 and 4 (RFC 3370 section 4.3), wrap and unwrap modes only.
// The block cipher work is done by "DESede/CBC/NoPadding" / "RC2/CBC/NoPadding" (JDK or BouncyCastle).
package stubs.provider;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class CMSKeyWrap extends CipherSpi {
    private static final byte[] IV2 = { 0x4a, (byte) 0xdd, (byte) 0xa2, 0x2c, 0x79, (byte) 0xe8, 0x21, 0x05 };
    private final boolean rc2;
    private byte[] kek;
    private int effectiveKeyBits;
    private SecureRandom random;

    CMSKeyWrap(boolean rc2) {
        this.rc2 = rc2;
    }

    public static final class DESede extends CMSKeyWrap {
        public DESede() {
            super(false);
        }
    }

    public static final class RC2 extends CMSKeyWrap {
        public RC2() {
            super(true);
        }
    }

    /**
     * Only the key's bytes are used, whatever its algorithm name. An RC2ParameterSpec (RC2WrapParameterSpec)
     * gives the RC2 effective key bits (default: the KEK length); an IvParameterSpec is dropped, as the IV
     * travels inside the wrapped key.
     */
    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) {
        kek = key.getEncoded();
        effectiveKeyBits = params instanceof RC2ParameterSpec ? ((RC2ParameterSpec) params).getEffectiveKeyBits() : kek.length * 8;
        this.random = random;
    }

    protected void engineInit(int opmode, Key key, SecureRandom random) {
        engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
    }

    /**
     * Unlike the Cipher contract, under which init with AlgorithmParameters applies those
     * parameters, they are ignored here. An RC2 wrap started this way therefore always uses the
     * KEK length in bits as its effective key bits.
     */
    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) {
        engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
    }

    protected byte[] engineWrap(Key key) throws InvalidKeyException {
        byte[] cek = key.getEncoded();
        byte[] data;
        if (rc2) { // LENGTH || CEK || PAD up to a multiple of 8
            data = new byte[(cek.length + 8) / 8 * 8];
            random.nextBytes(data);
            data[0] = (byte) cek.length;
            System.arraycopy(cek, 0, data, 1, cek.length);
        } else { // CEK with odd parity in every octet
            data = cek.clone();
            for (int i = 0; i < data.length; i++)
                data[i] = (byte) ((data[i] & 0xfe) | (Integer.bitCount(data[i] & 0xfe) + 1) % 2);
        }
        byte[] iv = new byte[8];
        random.nextBytes(iv);
        try {
            byte[] temp1 = cbc(Cipher.ENCRYPT_MODE, iv, concat(data, icv(data)));
            return cbc(Cipher.ENCRYPT_MODE, IV2, reverse(concat(iv, temp1)));
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException(e);
        }
    }

    protected Key engineUnwrap(byte[] wrappedKey, String algorithm, int type) throws InvalidKeyException {
        byte[] data;
        try {
            byte[] temp2 = reverse(cbc(Cipher.DECRYPT_MODE, IV2, wrappedKey));
            data = cbc(Cipher.DECRYPT_MODE, Arrays.copyOf(temp2, 8), Arrays.copyOfRange(temp2, 8, temp2.length));
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException(e);
        }
        byte[] body = Arrays.copyOf(data, data.length - 8);
        int length = rc2 ? body[0] & 0xff : body.length;
        if (!MessageDigest.isEqual(icv(body), Arrays.copyOfRange(data, body.length, data.length))
                || rc2 && (length > body.length - 1 || body.length - 1 - length > 7))
            throw new InvalidKeyException("Wrapped key fails the CMS key checksum");
        return new SecretKeySpec(rc2 ? Arrays.copyOfRange(body, 1, 1 + length) : body, algorithm);
    }

    private byte[] cbc(int mode, byte[] iv, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(rc2 ? "RC2/CBC/NoPadding" : "DESede/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(kek, rc2 ? "RC2" : "DESede"),
                rc2 ? new RC2ParameterSpec(effectiveKeyBits, iv) : new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /** First 8 octets of SHA-1 (the CMS key checksum / ICV). */
    private static byte[] icv(byte[] data) {
        try {
            return Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(data), 8);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static byte[] reverse(byte[] a) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++)
            r[i] = a[a.length - 1 - i];
        return r;
    }

    private static UnsupportedOperationException wrapOnly() {
        return new UnsupportedOperationException("CMS key wrap: wrap and unwrap modes only");
    }

    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        throw new NoSuchAlgorithmException(mode);
    }

    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        throw new NoSuchPaddingException(padding);
    }

    protected int engineGetBlockSize() {
        return 8;
    }

    /**
     * Cipher.getOutputSize throws UnsupportedOperationException here instead of giving a length,
     * because this stub serves only wrap and unwrap.
     */
    protected int engineGetOutputSize(int inputLen) {
        throw wrapOnly();
    }

    protected byte[] engineGetIV() {
        return null;
    }

    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        throw wrapOnly();
    }

    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
        throw wrapOnly();
    }

    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) {
        throw wrapOnly();
    }

    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
        throw wrapOnly();
    }
}
