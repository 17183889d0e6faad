package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs5;

import javax.crypto.spec.PBEKeySpec;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;

/**
 * Holds a password as chars; it is given out as UTF-8 bytes under format "RAW".
 */
public class PBEKey implements javax.crypto.SecretKey {
    private static Log log=Util.getLog(PBEKey.class);

    private char[] password;
    
    public char[] getKey() {
        // Returns the stored array itself, so changes by the caller change this key.
        return password;
    }
    
    /**
     * Returns this key in its primary encoding format.
     * 
     * @return the key
     */
    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded()  {
        try {
            return Util.getUTF8EncodingFromCharArray(password);
        } catch (Exception ex) {
            log.writeTrace(10,"Error codificando password: "+ex.toString());
            // Null on encoding failure, so callers of getEncoded must handle null.
            return null;
        }
    }

    /**
     * Returns the standard algorithm name for this key.
     * 
     * @return the name of the algorithm associated with this key.
     */
    public String getAlgorithm() {
        return "PBE";
    }
    
    public PBEKey(char[] password) {
        // The array is kept without copying, so the caller still shares it.
        this.password = password;
    }
    
    public PBEKey(PBEKeySpec spec) {
        this.password = spec.getPassword();
    }
        
    public PBEKey(String password) {
        this.password = password.toCharArray();
    }
}
