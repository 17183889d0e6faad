package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs5;

import java.security.spec.AlgorithmParameterSpec;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;

/**
 * PBE parameters that also carry the password bytes. The password may be null, but the salt is
 * required.
 */
public class PBEKeyAndParameterSpec implements AlgorithmParameterSpec {

    /**
     * The derived key length
     */
    private int derivedKeyLength;
    
    /**
     * The iteration count
     */
    private int iterationCount;

    /**
     * The salt
     */
    private byte[] salt;

    /**
     * The password
     */
    private byte[] password;

   private Log log=Util.getLog(PBEKeyAndParameterSpec.class);

    /**
     * Returns the salt.
     * 
     * 
     * @return the salt
     */
    public final byte[] getSalt() {
        return salt;
    }

    /**
     * Returns the password, or null if a password was not specified.
     * 
     * 
     * @return the password
     */
    public final byte[] getPassword() {
        // Like getSalt, this returns the stored array, not a copy.
        return password;
    }

    /**
     * Returns the iteration count.
     * 
     * 
     * @return the iteration count
     */
    public final int getIterationCount() {
        return iterationCount;
    }

    /**
     * Returns the desired length of the key to derive.
     * 
     * 
     * @return the desired length of the key to derive
     */
    public final int getDerivedKeyLength() {
        return derivedKeyLength;
    }

   /**
    * Setea el valor del password.
    * 
    */
    public final void setPassword(byte[] password) {
        // Stores the reference as given, unlike the constructor, which clones.
        this.password=password;
    }

    /**
     * Constructs a parameter set for password-based encryption.
     * 
     * 
     * @param password the password to derive the key from
     * @param salt
     *                    the salt
     * @param iterations
     *                    the iteration count
     * @param derivedKeyLength
     *                the desired length of the key to produce
     */
    public PBEKeyAndParameterSpec(byte[] password, byte[] salt,
                                  int iterations, int derivedKeyLength) {
        log.writeTrace(20,"Entrando en constructor de PBEKeyAndParameterSpec");
        // A null password is allowed and leaves getPassword returning null.
        if (password != null)
            this.password = password.clone();
        // Clones so that later changes to the caller's array do not reach this spec. A null salt
        // throws NullPointerException here.
        this.salt = salt.clone();
        this.iterationCount = iterations;
        this.derivedKeyLength = derivedKeyLength;
        log.writeTrace(20,"Saliendo de constructor de PBEKeyAndParameterSpec");
    }
}
