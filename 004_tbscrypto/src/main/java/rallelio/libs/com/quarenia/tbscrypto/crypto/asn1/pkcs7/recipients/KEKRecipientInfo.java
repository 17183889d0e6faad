package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients;

import iaik.security.cipher.RC2WrapParameterSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;

/**
 * A recipient entry whose content-encryption key is wrapped with a symmetric key-encryption key
 * named by kekid. It is encoded as the [2] alternative of RecipientInfo.
 */
public class KEKRecipientInfo extends RecipientInfo {

  /**
    * Represents the CMSVersion (1V, 2V, 3V and 4V) of this
    * KEKRecipientInfo object.
    */

  public BigInteger version;

    /**
     * Represents the KEKIdentifier.
     */
  private KEKIdentifier kekid; // The KEKIdentifier.

    /**
     * Represents the KeyEncryptionAlgorithmIdentifier used for encrypting
     * the CEK (content encryption key).
     */
  private AlgorithmID keyEncryptionAlgorithm;

    /**
     * Represents the encrypted KeyEncryptionKey.
     */
  private byte[] encryptedKey;

    /**
     * The logger for KEKRecipientInfo.
     */
  protected static  Log log = Util.getLog (KEKRecipientInfo.class);

    /**
     * Use this constructor you want to make a KEK recipient info for encoding.
     * @param kekidentifier the KEKIdentifier of this <code>KEKRecipientInfo</code>.
     * @param keyEncryptionAlgorithm the AlgorithmIdentifier of the key
     *        encryption algorithm.
     * @param providers an instance of the <code>ProviderInfoSet</code> class.
     */
  public KEKRecipientInfo (KEKIdentifier kekidentifier, AlgorithmID keyEncryptionAlgorithm,
                           ProviderInfoSet providers){

    log.writeTrace (20, "Entrando en KEKRecipientInfo(KEKIdentifier kekidentifier, AlgorithmID keyEncryptionAlgorithm, ProviderInfoSet providers)...");
    // CMS fixes version 4 for this recipient type. encryptedKey stays null until encryptKey
    // succeeds.
    this.version = new BigInteger("4");
    this.kekid = kekidentifier;
    this.keyEncryptionAlgorithm = (AlgorithmID) keyEncryptionAlgorithm.clone ();
    log.writeTrace (30, "Saliendo de KEKRecipientInfo");
  }

  /**
   * Use this constructor if you like to construct a KEKRecipientInfo
   * from its components.
   *
   * @param version the CMSVersion of this KEKRecipientInfo.
   * @param kekid the KEKIdentifier of this <code>KEKRecipientInfo</code>.
   * @param keyEncryptionAlgorithm the AlgorithmIdentifier of the key
   *         encryption algorithm.
   * @param encryptedKey the encrypted CEK (content encryption key).
   */

  public KEKRecipientInfo (BigInteger version,
                           KEKIdentifier kekid,
                           AlgorithmID keyEncryptionAlgorithm,
                           byte[] encryptedKey) {
    log.writeTrace (20, "Entrando en KEKRecipientInfo(BigInteger version, KEKIdentifier kekid, AlgorithmID keyEncryptionAlgorithm, byte[] encryptedKey)...");
    this.version = version;
    this.kekid = kekid;
    // Stored as given, so parameters later set by wrapKey or getCipher also change the caller's
    // AlgorithmID.
    this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
    this.encryptedKey = encryptedKey;
    log.writeTrace (20, "Saliendo de KEKRecipientInfo(BigInteger version, KEKIdentifier kekid, AlgorithmID keyEncryptionAlgorithm, byte[] encryptedKey)...");
  }

    /**
     * Returns the version of this KEKRecipientInfo, represented by one of
     * the CMSVersion type.
     */

    @Override
    public BigInteger getVersion () {
        return version;
    }

   /**
     * Returns the KEKIdentifier of this KEKRecipientInfo.
     */
    public KEKIdentifier getKekid () {
        return kekid;
    }


    /**
     * Returns the KeyEncryptionAlgorithmIdentifier of this KEKRecipientInfo.
     */
    public AlgorithmID getKeyEncryptionAlgorithm () {
        return keyEncryptionAlgorithm;
    }


    /**
     * Returns the encryptedKey of this KEKRecipientInfo.
     */
    public byte[] getEncryptedKey () {
        return encryptedKey;
    }

    /**
     * Sets the Version of this KEKRecipientInfo.
     */
    public void setVersion (BigInteger version) {
        this.version = version;
    }

    /**
     * Sets the KEKIdentifier of this KEKRecipientInfo.
     */
    public void setKekid (KEKIdentifier kekid) {
        this.kekid = kekid;
    }


    /**
     * Sets the KeyEncryptionAlgorithm for encrypting the CEK (content-encryption-key).
     */
    public void setKeyEncryptionAlgorithm (AlgorithmID keyEncryptionAlgorithm) {
        this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
    }

    /**
    * Sets the encryptedKey of this KEKRecipientInfo.
    */
    public void setEncryptedKey (byte[] encryptedKey) {
        this.encryptedKey = encryptedKey;
    }

    /**
     * Returns the DER encoding of this KEKRecipientInfo.
     *
     * @exception IOException if an encoding error occurs
     */
    @Override
    public byte[] getEncoded () throws IOException {
      BAOSInvertido os = new BAOSInvertido ();
      encode (os);
      return os.toByteArray ();
    }


  /**
    * Encrypts the key provided with the contentKey parameter,
    * using the wrap method of the cipher generated from the keyEncryptionAlgorithm.
    * @param contentKey SecretKey used for encrypting the content
    * @param keyEncryptionKey key for encrypting the Content Encryption Key.
    * @param providers the providers to use.
    */
  public void encryptKey (SecretKey contentKey, Key keyEncryptionKey, ProviderInfoSet providers){
    log.writeTrace (20, "Entrando en encryptKey...");
    // These checks only log and execution continues. Any failure below reaches the caller as a
    // RuntimeException and leaves encryptedKey as it was.
    if (keyEncryptionAlgorithm == null)
        log.writeTrace (10, "Incapaz de cifrar una clave simétrica. El algoritmo de cifrado del contenido es nulo!");
    if (keyEncryptionKey == null)
        log.writeTrace (10, "Incapaz de cifrar una clave simétrica. La clave de cifrado de clave es nula!");
    if (contentKey == null)
        log.writeTrace (10, "No se puede cifrar una clave nula!");


    try{
        encryptedKey = wrapKey(contentKey, keyEncryptionAlgorithm, keyEncryptionKey, providers);
        log.writeTrace (30, "Saliendo de encryptKey...");
    }catch (Exception e){
        log.writeTrace (10, "Error durante encryptKey: " + TBSException.getStackTrace(e));
        throw e;
    }
    // El valor encriptado se devuelve en encryptedKey;
  }



    /**
     * Wraps the CEK (content encryption key) with the specified key encryption key
     * using the specified algorithm.
     *
     * @param contentKey the CEK to be wrapped.
     * @return byte[] the encrypted CEK; an error while wrapping the key is thrown as a RuntimeException.
     */

    private byte[] wrapKey (SecretKey contentKey,
                            AlgorithmID keyEncryptionAlgorithm,
                            Key keyEncrypterKey,
                            ProviderInfoSet providers) {
        // Any failure, including a null cipher from getCipher, is thrown as a RuntimeException.
        try {
            log.writeTrace (20, "Entrando en wrapKey...");
            Cipher keyWrapCipher = getCipher (keyEncryptionAlgorithm, Cipher.WRAP_MODE, keyEncrypterKey, providers);
            byte [] wrappedKey = keyWrapCipher.wrap (contentKey);
            // Copies provider-chosen parameters, such as a generated IV, into the AlgorithmID.
            // This must happen before encode so the recipient can unwrap with them.
            if (keyWrapCipher.getParameters () != null)
                keyEncryptionAlgorithm.setAlgorithmParameters (keyWrapCipher.getParameters ());
            return wrappedKey;
        }catch (Throwable e) {
            log.writeTrace (10, "Error durante wrapKey: " + TBSException.getStackTrace(e));
            throw new RuntimeException(e);
        }

    }


    /**
    * Gets a cipher instance in the specified mode, using the algorithm specified and
    * the key provided.
    *
    * @param cipherAlg  the algorithm for the cipher.
    * @param opMode   operation mode of this cipher (one of the following:
    *           ENCRYPT_MODE, DECRYPT_MODE, WRAP_MODE or UNWRAP_MODE)
    * @param symKey   the key to use.
    * @return Cipher cipher, or null on error.
    */

    private Cipher getCipher (AlgorithmID cipherAlg, int opMode, Key symKey, ProviderInfoSet providers)
    throws InvalidAlgorithmParameterException,
           InvalidKeyException, NoSuchAlgorithmException {

           // Returns null on any failure. The declared exceptions never leave this method.
           try {
            Cipher cipher = cipherAlg.getCipherInstance(providers);


            AlgorithmParameters algParams = cipherAlg.getAlgorithmParameters (providers);


            // Without stored parameters, the key is rebuilt as a SecretKeySpec under the raw
            // implementation name and no parameters are passed, so the cipher chooses its own.
            if ((algParams == null) || (cipherAlg.getRawParameters () == null) ||
                (cipherAlg.getRawParameters ().length <= 0)) {

                byte [] symKeyBytes = encodeKeyBytes (symKey, cipherAlg);
                SecretKeySpec skeySpec = new SecretKeySpec (symKeyBytes, cipherAlg.getRawImplementationName ());
                cipher.init (opMode, skeySpec);
            }
            else {

                cipher.init (opMode, symKey, algParams);


                // Whatever the provider settled on, such as a fresh IV, is written back so the
                // encoded AlgorithmID matches it.
                AlgorithmParameters cipherParams = cipher.getParameters ();
                log.writeTrace (30, "Parámetros de cifrado: " + cipherParams);
                if (cipherParams != null) {
                    cipherAlg.setAlgorithmParameters (cipherParams);
                } else {
                  // check whether provider implements IV generation

                  if (algParams == null && cipher.getIV () != null) {
                    byte[] iv = cipher.getIV ();

                    try {
                      BAOSInvertido bi = new BAOSInvertido ();
                      bi.write (iv);
                      DerCoder.encodeOCT (iv.length, bi);
                      cipherAlg.setAlgorithmParameters (bi.toByteArray ());
                    } catch (Exception e) {
                      log.writeTrace (10,"Excepción comprobando parámetros de dominio: " +  e.getMessage());
                    }
                  }
                }
            }
            return cipher;
           } catch (Throwable e){
               log.writeTrace (10, "Error durante getCipher: " + TBSException.getStackTrace(e));
               return null;
           }
    }

    // Re-encodes the raw bytes of a symmetric key through a SecretKeySpec for the algorithm.

    private static byte[] encodeKeyBytes (Key symKey, AlgorithmID algID) throws Exception {
        byte [] resultado = null;

        try {
            String algorithm = algID.getRawImplementationName();
            // A key whose getEncoded() returns null or an empty array makes SecretKeySpec throw
            // IllegalArgumentException, which is logged and rethrown.
            byte [] keyEncoded = symKey.getEncoded();
            SecretKeySpec skeySpec = new SecretKeySpec (keyEncoded, algorithm);
            resultado = skeySpec.getEncoded ();

        } catch (Exception e) {
            log.writeTrace (10, "Excepción : " + TBSException.getStackTrace(e));
            throw e;
        }
        return resultado;
    }

    /**
     * Returns the unwrapped CEK as raw bytes. A key that is not a SecretKey is only logged, and
     * the attempt still goes ahead.
     */
    public byte[] decryptKey (Key kek, ProviderInfoSet providers) throws Exception{


    if ( !(kek instanceof SecretKey)){
        log.writeTrace (10, "Need a secret key for decrypting the content encryption key!");
    }

      byte[] contentKey = null;

      try {

            String skeyAlg = null;
            if (keyEncryptionAlgorithm.equals(AlgorithmID.cms_3DES_wrap))
               skeyAlg = "DESede";
            else if (keyEncryptionAlgorithm.equals(AlgorithmID.cms_rc2_wrap))
              skeyAlg = "RC2";
            else if (keyEncryptionAlgorithm.equals(AlgorithmID.cms_idea_wrap))
              skeyAlg ="IDEA";
            else {
              // Strips the suffix to get the key algorithm, for example "AESWrap" gives "AES". A
              // name without "Wrap" leaves skeyAlg null, and the SecretKeySpec in unwrapKey then
              // throws.
              String algWithWrap = keyEncryptionAlgorithm.getRawImplementationName();
              int idx = algWithWrap.indexOf("Wrap");
              if (idx != -1 && idx < algWithWrap.length())
                skeyAlg = algWithWrap.substring(0, idx);

            }
          contentKey =  unwrapKey(kek, keyEncryptionAlgorithm, skeyAlg, providers);

      } catch (Exception e) {
          // The new exception keeps only the message of the cause.
          throw new Exception ("Unable to decrypt encrypted content-encryption key: " + e.getMessage());
      }
      return contentKey;
   }


    /**
     * Returns null when no cipher instance is found or the RC2 parameter is out of range. Other
     * failures propagate.
     */
    private byte[] unwrapKey (Key secretKey,
                         AlgorithmID cipherAlg,
              String algorithm, ProviderInfoSet providers)
  throws Exception {
    log.writeTrace (20, "Entering unwrapKey...");
    Cipher cipher = null;
    SecretKeySpec skeySpec = null;
    AlgorithmParameterSpec algParamSpec = null;

    Key key = null;
    byte[] keyBytes = null;

    log.writeTrace(30, "The Wrap Algorithm is: " + cipherAlg.toString());
    cipher = cipherAlg.getCipherInstance(providers);
    if(cipher == null) {
      log.writeTrace(10, "It did not find instance for the algorithm: " + cipherAlg.toString());
      return null;
    }
    // secretKey must yield encoded bytes, or encodeKeyBytes throws before the cipher is used.
    keyBytes = encodeKeyBytes(secretKey, cipherAlg);
    skeySpec = new SecretKeySpec(keyBytes, algorithm);

    log.writeTrace(30, "the skeySpec is not null");

    AlgorithmParameters algParams = null;
    try {
      // A missing parameters implementation is treated the same as having no parameters.
      if (providers != null)
        algParams = cipherAlg.getAlgorithmParameters(null, providers);
      else
        algParams = cipherAlg.getAlgorithmParameters();
    } catch (NoSuchAlgorithmException e) { // cipherAlg.getAlgorithmParameters() may throw such an exception
      algParams = null;
    } //of try catch

    try {
        if(algParams != null && cipherAlg.getRawParameters() != null && cipherAlg.getRawParameters().length > 0) {
          byte[] raw = cipherAlg.getRawParameters();
          log.writeTrace(30, "cipherAlg.getRawParameters(): " + cipherAlg.getRawParameters());
          // Non-RC2 raw parameters are read as an OCTET STRING IV, skipping the tag and a one-byte
          // length. For example, 10 raw bytes give an 8-byte IV, so the IV must be shorter than
          // 128 bytes.
          if(cipherAlg.getImplementationName().toUpperCase().indexOf("RC2") >= 0) {
            // for RC2
            // determine effectiveKeyBits
            log.writeTrace(30, "RC2-WRAP");
            ByteArrayInputStream bis = new ByteArrayInputStream(raw);
            Compiler ans1Dec = new Compiler(bis);
            BigInteger rc2Version = ans1Dec.entero();
            log.writeTrace(30, "The version is: " + rc2Version.intValue());
            int effectiveBits;
            // 58, 120 and 160 are checked before the 32 to 256 range, so 58 means 128 bits, not
            // 58. A value of 100 means 100 bits, and 300 is rejected.
            if(rc2Version.equals(new BigInteger("58")))
              effectiveBits = 128;
            else if (rc2Version.equals(new BigInteger("120")))
              effectiveBits = 64;
            else if (rc2Version.equals(new BigInteger("160")))
              effectiveBits = 40;
            else if (rc2Version.compareTo(new BigInteger("32")) >= 0 &&
              rc2Version.compareTo(new BigInteger("256")) <= 0)
              effectiveBits = rc2Version.intValue();
            else  {
              log.writeTrace(10, "Incorrect effective Key Bits");
              return null;
            } // of if
            log.writeTrace(30, "Effective key bits: " + effectiveBits);
            algParamSpec = new RC2WrapParameterSpec(effectiveBits);
          } else
           algParamSpec = new IvParameterSpec(raw, 2, raw.length - 2);

          log.writeTrace(30, "AlgorithmParameterSpec not null (generated correctly)!!.");

          if (secretKey != null) {
            log.writeTrace(30, "Key not null!!.");
            cipher.init(javax.crypto.Cipher.UNWRAP_MODE, secretKey, algParamSpec);
          }else{
            log.writeTrace(30, "Initializing cipher without keyEncryptionKey.");

            cipher.init(javax.crypto.Cipher.UNWRAP_MODE, skeySpec, algParamSpec);
          }
        }else {
          if (secretKey != null) {
            log.writeTrace(30, "Key not null!!.");
            cipher.init(Cipher.UNWRAP_MODE, secretKey);
          }else{
            cipher.init(Cipher.UNWRAP_MODE, skeySpec);
          }
        }
    } catch (Throwable e) {
      // Init errors are logged and thrown, so the caller sees their cause.
      log.writeTrace(30, "Error initialitation cipher: " + TBSException.getStackTrace(e));
      throw e;
    }

    // The unwrapped key is re-encoded through SecretKeySpec so callers get plain key bytes.
    key = cipher.unwrap(encryptedKey, algorithm, Cipher.SECRET_KEY);
    keyBytes = encodeKeyBytes(key, cipherAlg);
    log.writeTrace(30, "The Bytes From Key is : " + keyBytes);

    return keyBytes;
  }


    /**
     * Encodes this object into the specified ASN.1 output stream, using
     * the ASN.1 syntax that reflects the CMS definitions for a KEKRecipientInfo.
     * @param os the output stream, where this object has to be encoded
     */

  @Override
  public void encode (OutputStream os) throws IOException {


    // Written as encryptedKey, algorithm, kekid, version because BAOSInvertido builds from the
    // end, giving SEQUENCE { version, kekid, algorithm, encryptedKey }. The stream must be a
    // BAOSInvertido, and encryptedKey must be set: a null one is logged and write then throws
    // NullPointerException.
    int tamSEQ = ((BAOSInvertido) os).size ();


    // encode encryptedKey
    if (encryptedKey == null) {
      log.writeTrace(30, "The encrypted key is null");
    }
    os.write (encryptedKey);
    DerCoder.encodeOCT (encryptedKey.length, os);

    // encode keyEncryptionAlgorithm
    keyEncryptionAlgorithm.encode (os);

    // encode kekid (KEKIdentifier)
    kekid.encode (os);

    // encode version
    DerCoder.encodeInt (version, os);

    // The length of everything written since entry, which is the content without any header.
    int tamVers = ((BAOSInvertido) os).size () - tamSEQ;

    // The length is written before the tag because the stream builds backwards. The context tag
    // takes the place of the SEQUENCE tag, so encodeSEQ is not used here.
    DerCoder.longitud (tamVers, os);
    // COMO ES UNA SECUENCIA, SE HACE CON EL TAG 2 PERO CONSTRUIDO ('contextClass built' = 10100010)
    os.write (162);


  }

}
