// Part of the stand-in for the IAIK-JCE provider: "PBKDF2" (PKCS #5 v2.0, HMAC-SHA1) as a
// KeyGenerator initialised with the project's pkcs5.PBEKeyAndParameterSpec (IAIK's
// PBEKeyAndParameterSpec), and its AlgorithmParameters (PBKDF2-params). The derivation is
// BouncyCastle's PKCS5S2ParametersGenerator, the DER BouncyCastle's. The spec is read through its
// public getters by name, so the stubs do not depend on the project's classes.
package stubs.provider;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

public final class PBKDF2 {
    private PBKDF2() {
    }

    /** Value of the public no-argument getter of a PBEKeyAndParameterSpec. */
    static Object get(AlgorithmParameterSpec spec, String getter) throws ReflectiveOperationException {
        return spec.getClass().getMethod(getter).invoke(spec);
    }

    public static final class Generator extends KeyGeneratorSpi {
        private byte[] password;
        private byte[] salt;
        private int iterations;
        private int keyLength;

        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) throws InvalidAlgorithmParameterException {
            try {
                password = (byte[]) get(spec, "getPassword");
                salt = (byte[]) get(spec, "getSalt");
                iterations = (Integer) get(spec, "getIterationCount");
                keyLength = (Integer) get(spec, "getDerivedKeyLength");
            } catch (ReflectiveOperationException e) {
                throw new InvalidAlgorithmParameterException("PBKDF2 needs a PBEKeyAndParameterSpec", e);
            }
        }

        protected void engineInit(SecureRandom random) {
            throw new InvalidParameterException("PBKDF2 needs a PBEKeyAndParameterSpec");
        }

        protected void engineInit(int keysize, SecureRandom random) {
            engineInit(random);
        }

        protected SecretKey engineGenerateKey() {
            PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator();
            generator.init(password, salt, iterations);
            return new SecretKeySpec(((KeyParameter) generator.generateDerivedParameters(keyLength * 8)).getKey(), "PBKDF2");
        }
    }

    /** PBKDF2-params ::= SEQUENCE { salt OCTET STRING, iterationCount INTEGER, keyLength INTEGER OPTIONAL } */
    public static final class Parameters extends AlgorithmParametersSpi {
        private AlgorithmParameterSpec spec; // the spec given, when it carries a password
        private byte[] salt;
        private int iterations;
        private int keyLength;

        protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
            try {
                salt = (byte[]) get(paramSpec, "getSalt");
                iterations = (Integer) get(paramSpec, "getIterationCount");
                keyLength = (Integer) get(paramSpec, "getDerivedKeyLength");
                spec = get(paramSpec, "getPassword") == null ? null : paramSpec;
            } catch (ReflectiveOperationException e) {
                throw new InvalidParameterSpecException("PBKDF2 needs a PBEKeyAndParameterSpec");
            }
        }

        protected void engineInit(byte[] params) throws IOException {
            ASN1Sequence seq = (ASN1Sequence) ASN1Object.fromByteArray(params);
            // Only the specified OCTET STRING choice of the PKCS #5 salt is read, so an
            // otherSource salt fails with a ClassCastException. A prf element is never read, so a
            // non-default PRF is dropped.
            salt = ((ASN1OctetString) seq.getObjectAt(0)).getOctets();
            iterations = ((DERInteger) seq.getObjectAt(1)).getValue().intValue();
            keyLength = seq.size() > 2 && seq.getObjectAt(2) instanceof DERInteger ? ((DERInteger) seq.getObjectAt(2)).getValue().intValue() : 0;
            spec = null;
        }

        protected void engineInit(byte[] params, String format) throws IOException {
            engineInit(params);
        }

        /** The PBEKeyAndParameterSpec given (never one without password), or a PBEParameterSpec. */
        protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> paramSpec) throws InvalidParameterSpecException {
            if (paramSpec.isInstance(spec))
                return paramSpec.cast(spec);
            if (paramSpec == PBEParameterSpec.class)
                return paramSpec.cast(new PBEParameterSpec(salt, iterations));
            throw new InvalidParameterSpecException("No password known for " + paramSpec.getName());
        }

        protected byte[] engineGetEncoded() throws IOException {
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(new DEROctetString(salt));
            v.add(new DERInteger(iterations));
            if (keyLength > 0)
                v.add(new DERInteger(keyLength));
            // The prf field is never written, which PKCS #5 reads as its default HMAC-SHA1. That
            // default matches the SHA-1 derivation of the Generator.
            return new DERSequence(v).getEncoded();
        }

        protected byte[] engineGetEncoded(String format) throws IOException {
            return engineGetEncoded();
        }

        protected String engineToString() {
            return "PBKDF2 parameters: " + salt.length + " bytes of salt, " + iterations + " iterations, key length " + keyLength;
        }
    }
}
