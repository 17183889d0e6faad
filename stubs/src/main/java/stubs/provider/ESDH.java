// Part of the stand-in for the IAIK-JCE provider: "ESDH" (RFC 2631 Diffie-Hellman for CMS). Key
// pairs and keys are the JDK's "DH" ones; the shared secret ZZ comes from the JDK "DH" KeyAgreement
// and, when an ESDHKEKParameterSpec is given, is turned into the KEK of RFC 2631 section 2.1.2.
package stubs.provider;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;
import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

import iaik.security.dh.ESDHKEKParameterSpec;

public final class ESDH {
    private ESDH() {
    }

    public static final class Agreement extends KeyAgreementSpi {
        private final KeyAgreement dh;
        private ESDHKEKParameterSpec kekSpec;

        public Agreement() throws GeneralSecurityException {
            dh = KeyAgreement.getInstance("DH", "SunJCE"); // ZZ padded to the length of p
        }

        protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException {
            kekSpec = null;
            dh.init(key, random);
        }

        protected void engineInit(Key key, AlgorithmParameterSpec spec, SecureRandom random) throws InvalidKeyException {
            engineInit(key, random);
            // A spec of any class other than ESDHKEKParameterSpec ends in a ClassCastException
            // here, where the KeyAgreement contract names InvalidAlgorithmParameterException. A
            // null spec gives the plain ZZ.
            kekSpec = (ESDHKEKParameterSpec) spec;
        }

        protected Key engineDoPhase(Key key, boolean lastPhase) throws InvalidKeyException {
            return dh.doPhase(key, lastPhase);
        }

        /**
         * ZZ, or with a KEK spec: SHA-1(ZZ || OtherInfo(counter)) for counter 1, 2, ... cut to the KEK length;
         * OtherInfo carries [0] partyAInfo when the spec has one.
         */
        protected byte[] engineGenerateSecret() {
            byte[] zz = dh.generateSecret();
            if (kekSpec == null)
                return zz;
            try {
                int bits = kekSpec.getKeyLength();
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                ByteArrayOutputStream km = new ByteArrayOutputStream();
                for (int counter = 1; km.size() * 8 < bits; counter++) {
                    ASN1Encodable keyInfo = new DERSequence(new ASN1Encodable[] {
                        new DERObjectIdentifier(kekSpec.getKeyWrapAlgorithm().getID()), new DEROctetString(int32(counter)) });
                    ASN1Encodable suppPubInfo = new DERTaggedObject(true, 2, new DEROctetString(int32(bits)));
                    byte[] partyAInfo = kekSpec.getPartyAInfo();
                    sha1.update(zz);
                    km.writeBytes(sha1.digest(new DERSequence(partyAInfo == null ? new ASN1Encodable[] { keyInfo, suppPubInfo }
                        : new ASN1Encodable[] { keyInfo, new DERTaggedObject(true, 0, new DEROctetString(partyAInfo)), suppPubInfo }).getEncoded()));
                }
                return Arrays.copyOf(km.toByteArray(), bits / 8);
            } catch (Exception e) {
                throw new ProviderException(e);
            }
        }

        protected int engineGenerateSecret(byte[] sharedSecret, int offset) {
            byte[] secret = engineGenerateSecret();
            // The output buffer is not checked first, so a buffer too short from offset gives
            // ArrayIndexOutOfBoundsException from arraycopy, where the KeyAgreement contract names
            // ShortBufferException.
            System.arraycopy(secret, 0, sharedSecret, offset, secret.length);
            return secret.length;
        }

        protected SecretKey engineGenerateSecret(String algorithm) throws NoSuchAlgorithmException, InvalidKeyException {
            return kekSpec == null ? dh.generateSecret(algorithm) : new SecretKeySpec(engineGenerateSecret(), algorithm);
        }

        private static byte[] int32(int value) {
            return ByteBuffer.allocate(4).putInt(value).array();
        }
    }

    public static final class PairGenerator extends KeyPairGeneratorSpi {
        private final KeyPairGenerator dh;

        public PairGenerator() throws GeneralSecurityException {
            dh = KeyPairGenerator.getInstance("DH", "SunJCE");
        }

        public void initialize(int keysize, SecureRandom random) {
            dh.initialize(keysize, random);
        }

        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            dh.initialize(params, random);
        }

        public KeyPair generateKeyPair() {
            return dh.generateKeyPair();
        }
    }

    public static final class Factory extends KeyFactorySpi {
        private final KeyFactory dh;

        public Factory() throws GeneralSecurityException {
            dh = KeyFactory.getInstance("DH", "SunJCE");
        }

        protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
            return dh.generatePublic(keySpec);
        }

        protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
            return dh.generatePrivate(keySpec);
        }

        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
            return dh.getKeySpec(key, keySpec);
        }

        protected Key engineTranslateKey(Key key) throws InvalidKeyException {
            return dh.translateKey(key);
        }
    }
}
