/*
 * Holds one password-based key recipient entry: a key-encryption key wraps a symmetric content
 * key, and the encoded entry carries the wrapped bytes. The key-encryption key is either passed in
 * or derived from a password through the key-derivation algorithm and its stored parameter spec.
 * encryptKey and decryptKey go through getCipher or unwrapKey, and the algorithm identifiers are
 * updated with the cipher parameters used. For a parsed entry, call setKeyDerivationAlgorithm
 * before decryptKey so that a key can be derived from the password. encode writes the DER form
 * back to front into a BAOSInvertido.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients;

import iaik.security.cipher.RC2WrapParameterSpec;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs5.PBEKeyAndParameterSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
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
 * Any field may be null depending on the constructor used, and each operation checks the fields it
 * needs before using them.
 */
public class PasswordRecipientInfo extends RecipientInfo{
    public BigInteger version;
    private AlgorithmID keyDerivationAlgorithm;
    private AlgorithmID keyEncryptionAlgorithm;
    private byte[] encryptedKey;
    /**
     * Set directly by the key-based constructor or derived in the password constructor. When it is
     * null, decryptKey derives a key for each call and does not store it.
     */
    private Key keyEncryptionKey;
    /**
     * Either a PBEKeyAndParameterSpec, which carries the password, or a plain PBEParameterSpec
     * read from encoded parameters, which createKeyGenerator rebuilds with the password given at
     * that point.
     */
    private AlgorithmParameterSpec derivationAlgorithmParamsSpec;
    protected static Log log = Util.getLog(PasswordRecipientInfo.class);

    /**
     * Password path: creates a spec with a fresh random salt and 1000 iterations, stores it only
     * when the derivation algorithm is pbkdf2, then derives the key-encryption key at once. Any
     * failure, including an unsupported wrap algorithm or a non-pbkdf2 derivation that leaves the
     * spec null, ends as a RuntimeException.
     */
    public PasswordRecipientInfo(byte[] password,AlgorithmID keyDerivationAlgorithm,AlgorithmID keyEncryptionAlgorithm,ProviderInfoSet providers){
        try{
            log.writeTrace(20, "Entrando en PasswordRecipientInfo(byte[] password, AlgorithmID keyDerivationAlgorithm, AlgorithmID keyEncryptionAlgorithm, ProviderInfoSet providers)...");

            this.version=new BigInteger("0");

            this.keyDerivationAlgorithm=(AlgorithmID)keyDerivationAlgorithm.clone();

            setKeyEncryptionAlgorithm((AlgorithmID)keyEncryptionAlgorithm.clone());
            AlgorithmParameters deriveParams;

            // Uses the caller's keyEncryptionAlgorithm, not the clone. It is only read here to
            // pick the key length.
            PBEKeyAndParameterSpec pbeKeyAndParamSpec=createPbeKeySpec(password, null, 1000, keyEncryptionAlgorithm);

            if(pbeKeyAndParamSpec!=null&&keyDerivationAlgorithm.equals(AlgorithmID.pbkdf2)){
                // The parameters go on the cloned identifier, so the caller's AlgorithmID keeps
                // its own parameters.
                deriveParams=keyDerivationAlgorithm.getAlgorithmParameters(providers);
                deriveParams.init(pbeKeyAndParamSpec);
                this.derivationAlgorithmParamsSpec=pbeKeyAndParamSpec;
                this.keyDerivationAlgorithm.setAlgorithmParameters(deriveParams);
            }
            keyEncryptionKey=deriveKey(password,providers);
            log.writeTrace(30, "Saliendo de PasswordRecipientInfo...");
        }catch(Exception e){
            log.writeTrace(10, "Error construyendo la PasswordRecipientInfo: "+TBSException.getStackTrace(e));
            throw new RuntimeException(e);
        }
    }

    /**
     * Key path: no derivation algorithm is set, so encode omits the optional derivation field.
     * encryptKey can run right away because the key is already present.
     */
    public PasswordRecipientInfo(AlgorithmID keyEncryptionAlgorithm,Key keyEncryptionKey){
        log.writeTrace(20, "Entrando en PasswordRecipientInfo(AlgorithmID keyEncryptionAlgorithm, Key keyEncryptionKey)");
        this.version=new BigInteger("0");
        this.keyEncryptionAlgorithm=(AlgorithmID)keyEncryptionAlgorithm.clone();
        this.keyEncryptionKey=keyEncryptionKey;
        log.writeTrace(30, "Saliendo de PasswordRecipientInfo...");
    }

    /**
     * Decoding path: stores the given objects as they are, without cloning. With no key and no
     * derivation algorithm, decryptKey returns null until setKeyDerivationAlgorithm supplies one.
     */
    public PasswordRecipientInfo(BigInteger version,AlgorithmID keyEncryptionAlgorithm,byte[] encryptedKey){
        this.version=version;
        this.keyEncryptionAlgorithm=keyEncryptionAlgorithm;
        this.encryptedKey=encryptedKey;
    }


    @Override
    public BigInteger getVersion(){
        return version;
    }

    public AlgorithmID getKeyDerivationAlgorithm(){
        return keyDerivationAlgorithm;
    }

    public AlgorithmID getKeyEncryptionAlgorithm(){
        return keyEncryptionAlgorithm;
    }

    public byte[] getEncryptedKey(){
        return encryptedKey;
    }

    public void setVersion(BigInteger version){
        this.version=version;
    }

    /**
     * Returns null instead of throwing when iterationCount is below 1, when the algorithm is not
     * one of the two wrap names, or on any error. The key length is 24 bytes for 3DESWrap3DES and
     * 16 for RC2WrapRC2. For example, a null salt with count 1000 and RC2WrapRC2 gives a 100-byte
     * random salt and a 16-byte key length.
     */
    private static PBEKeyAndParameterSpec createPbeKeySpec(byte[] password, byte[] salt, int iterationCount, AlgorithmID algorithm) {
        PBEKeyAndParameterSpec spec;
        try {
            if (iterationCount < 1) {
                log.writeTrace(10, "PBEKeyAndParameterSpec no contiene un interationCount v\u00e1lido. ");
                return null;
            }
            if (salt == null) {
                SecureRandom rnd = new SecureRandom();
                salt = new byte[100];
                rnd.nextBytes(salt);
            }
            if (algorithm.getImplementationName().equals("3DESWrap3DES"))
                spec = new PBEKeyAndParameterSpec(password, salt, iterationCount, 24);
            else if (algorithm.getImplementationName().equals("RC2WrapRC2"))
                spec = new PBEKeyAndParameterSpec(password, salt, iterationCount, 16);
            else {
                log.writeTrace(10, "Error creando PBEKeyParamsSpec!!");
                return null;
            }
        }
        catch (Throwable ex) {
            log.writeTrace(10, "Error creando PBEKeyParamsSpec!!");
            return null;
        }
        return spec;
    }

    /**
     * Reads the derivation parameters back into derivationAlgorithmParamsSpec only when the
     * identifier has non-empty raw parameters. It first tries PBEKeyAndParameterSpec and falls
     * back to PBEParameterSpec. Errors are logged and not thrown, so the previous spec may remain.
     */
    public void setKeyDerivationAlgorithm(AlgorithmID keyDerivationAlgorithm){
        try{
            log.writeTrace(20, "Entrando en  setKeyDerivationAlgorithm...");
            AlgorithmParameters deriveParams;

            this.keyDerivationAlgorithm=keyDerivationAlgorithm;
            deriveParams = this.keyDerivationAlgorithm.getAlgorithmParameters();

            if (deriveParams != null) {
                if (keyDerivationAlgorithm.getRawParameters()!=null&&keyDerivationAlgorithm.getRawParameters().length>0) {

                    try {
                        log.writeTrace(30, "Derivation Parameters encontrados.");
                        derivationAlgorithmParamsSpec=deriveParams.getParameterSpec(Class.forName("rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs5.PBEKeyAndParameterSpec").asSubclass(AlgorithmParameterSpec.class));
                    }
                    catch (Exception nsae) {
                        derivationAlgorithmParamsSpec=deriveParams.getParameterSpec(Class.forName("javax.crypto.spec.PBEParameterSpec").asSubclass(AlgorithmParameterSpec.class));
                    }
                }
            }
        }catch(Exception e){
            log.writeTrace(10, "Error durante setKeyDerivationAlgorithm: "+TBSException.getStackTrace(e));
        }
    }

    public void setKeyEncryptionAlgorithm(AlgorithmID keyEncryptionAlgorithm){
        this.keyEncryptionAlgorithm=keyEncryptionAlgorithm;
    }

    public void setEncryptedKey(byte[] encryptedKey){
        this.encryptedKey=encryptedKey;
    }

    /**
     * Returns the unwrapped content-key bytes, or null when the key cannot be obtained or any step
     * throws, because all Throwables are caught here. Derivation needs the derivation algorithm,
     * its spec and the password, and these are checked only when no key-encryption key is stored.
     */
    public byte[] decryptKey(byte[] password,ProviderInfoSet providers) {
        byte[] clearKey = null;
        Key kek = this.keyEncryptionKey;
        try{
            log.writeTrace(30, "Entrando en decryptKey...");
            log.writeTrace(30, "this.keyEncryptionKey: "+this.keyEncryptionKey);
            log.writeTrace(30, "this.keyDerivationAlgorithm: "+this.keyDerivationAlgorithm);
            log.writeTrace(30, "this.derivationAlgorithmParamsSpec: "+this.derivationAlgorithmParamsSpec);
            log.writeTrace(30, "password: "+password);

            if (this.keyEncryptionKey == null && (this.keyDerivationAlgorithm == null || this.derivationAlgorithmParamsSpec == null || password == null)) {
                log.writeTrace(10, "requested parameters para generar la clave cifrada no encontrados.");
                return null;
            }
            else if(kek==null){
                kek=deriveKey(password, providers);
            }
            // Picks the JCA algorithm name for the unwrapped key. The three known wrap identifiers
            // map directly. Otherwise the name is the part of the raw implementation name before
            // "Wrap", so a name such as "AESWrap" gives "AES". A name without "Wrap" leaves
            // keyAlgorithm null.
            String keyAlgorithm=null;
            if (keyEncryptionAlgorithm.equals(AlgorithmID.cms_3DES_wrap))
                keyAlgorithm =  "DESede";
            else if (keyEncryptionAlgorithm.equals(AlgorithmID.cms_rc2_wrap))
                keyAlgorithm = "RC2";
            else if (keyEncryptionAlgorithm.equals(AlgorithmID.cms_idea_wrap))
                keyAlgorithm = "IDEA";
            else {
                String algorithmName = keyEncryptionAlgorithm.getRawImplementationName();
                int pos = algorithmName.indexOf("Wrap");
                if (pos != -1 && pos < algorithmName.length()) {
                    keyAlgorithm = algorithmName.substring(0, pos);
                }
            }
            clearKey=unwrapKey(kek, keyEncryptionAlgorithm, keyAlgorithm,providers);
        }catch(Throwable e){
            log.writeTrace(10, "No v\u00e1lido para descifrar la clave de cifrado de contenido: "+e.getMessage());
        }
        return clearKey;
    }
    /**
     * Unwraps the encryptedKey field with the given key. If the identifier carries raw parameters,
     * they are turned into an RC2 effective-key-bits spec or an IV spec before the cipher is
     * initialised for UNWRAP_MODE. The result passes through makeBytesFromKey, so the caller gets
     * raw key bytes and not a Key.
     */
    private byte[] unwrapKey(Key keyEncryptionKey, AlgorithmID cipherAlg , String algorithmString,ProviderInfoSet providers) throws Exception {
        log.writeTrace(20, "Entrando en unwrapKey...");
        byte[] keyBytes = null;
        Key key = null;
        Cipher cipher = null;
        SecretKeySpec skeySpec = null;
        log.writeTrace(30, "El algoritmo de Wrap es: "+cipherAlg.toString());
        try{
            cipher = cipherAlg.getCipherInstance(providers);
            if (cipher == null) {
                log.writeTrace(10, "No encontrada instancia para el algoritmo: "+cipherAlg.toString());
                return null;
            }
            else {
                // Built from the key-encryption key's encoded bytes. It is used only when
                // keyEncryptionKey is null in the init calls below.
                byte[] cek = makeBytesFromKey(keyEncryptionKey,cipherAlg);
                skeySpec = new SecretKeySpec(cek,algorithmString);
                log.writeTrace(30, "La skeySpec no es nula");
            }
            AlgorithmParameters ap;
            AlgorithmParameterSpec aps = null;
            try{
                // A missing parameter implementation is treated as "no parameters" rather than a
                // failure, which leads to the init calls without a spec.
                if (providers != null)
                    ap = cipherAlg.getAlgorithmParameters(null, providers);
                else
                    ap = cipherAlg.getAlgorithmParameters();
            }catch(NoSuchAlgorithmException ex){
                ap=null;
            }
            try{
                if (ap != null && cipherAlg.getRawParameters() != null
                        && cipherAlg.getRawParameters().length > 0) {
                    byte[] rawParameters = cipherAlg.getRawParameters();
                    log.writeTrace(30, "cipherAlg.getRawParameters(): "+cipherAlg.getRawParameters());
                    if ((cipherAlg.getImplementationName().toUpperCase().indexOf("RC2")) >= 0) {
                        log.writeTrace(30, "RC2-WRAP");
                        int ekb = 0;
                        ByteArrayInputStream bs = new ByteArrayInputStream(rawParameters);
                        Compiler c= new Compiler(bs);
                        // The RC2 parameters start with an INTEGER version. For example, a version
                        // of 58 gives 128 effective bits. A value from 32 to 256 that is not one
                        // of the three listed is used as the bit count itself, and any other value
                        // makes the method return null.
                        BigInteger versionBI = c.entero();
                        log.writeTrace(30, "La versi\u00f3n es: "+versionBI.intValue());

                        // Map the RC2 parameter version to the effective key bits
                        if (versionBI.equals(new BigInteger("58"))) ekb = 128;
                        else if (versionBI.equals(new BigInteger("120"))) ekb = 64;
                        else if (versionBI.equals(new BigInteger("160"))) ekb = 40;
                        else if ((versionBI.compareTo(new BigInteger("32"))>=0) && (versionBI.compareTo(new BigInteger("256"))<=0))
                            ekb = versionBI.intValue();
                        else {
                            log.writeTrace(10, "Effective Key Bits incorrecta");
                            return null;
                        }
                        aps = new RC2WrapParameterSpec(ekb);
                    } else {
                        // Skips the first two bytes, which are the OCTET STRING tag and a
                        // short-form length, so an IV of up to 127 bytes is taken from the rest.
                        aps = new IvParameterSpec(rawParameters, 2, rawParameters.length - 2);
                    }
                    log.writeTrace(30, "AlgorithmParameterSpec no nulo (generaci\u00f3n correcta)!!.");
                    if(keyEncryptionKey!=null){
                        log.writeTrace(30, "Clave no nula!!.");
                        cipher.init(Cipher.UNWRAP_MODE, keyEncryptionKey, aps);
                    }
                    else{
                        log.writeTrace(30, "Inicializando cipher sin keyEncryptionKey.");
                        cipher.init(Cipher.UNWRAP_MODE, skeySpec, aps);
                    }
                }
                else {
                    if(keyEncryptionKey!=null){
                        log.writeTrace(30, "Clave no nula!!.");
                        cipher.init(Cipher.UNWRAP_MODE, keyEncryptionKey);
                    }
                    else{
                        cipher.init(Cipher.UNWRAP_MODE, skeySpec);
                    }
                }
            }
            catch (Throwable ex) {
                log.writeTrace(30, "Error inicializando cipher: "+TBSException.getStackTrace(ex));
                throw ex;
            }
            // Needs encryptedKey to be set, through the decoding constructor or setEncryptedKey.
            // Otherwise the unwrap has no input.
            key = cipher.unwrap(encryptedKey, algorithmString, Cipher.SECRET_KEY);
            keyBytes = makeBytesFromKey(key,cipherAlg);
        }catch(Exception e){
            throw e;
        }
        return keyBytes;
    }
    /**
     * Does nothing and only logs when the wrap algorithm, the key-encryption key or the content
     * key is missing. When it succeeds, encryptedKey holds the wrapped bytes, and the wrap
     * algorithm identifier may now carry the cipher's parameters for encode.
     */
    public void encryptKey(SecretKey symmetricKey,ProviderInfoSet providers) {
        log.writeTrace(20, "Entrando en encryptKey...");
        if(this.keyEncryptionAlgorithm==null){
            log.writeTrace(10, "No v\u00e1lido para cifrar la clave sim\u00e9trica. Algoritmo de cifrado de contenido es nulo!");
            return ;
        }
        if(this.keyEncryptionKey==null){
            log.writeTrace(10, "No v\u00e1lido para cifrar la clave sim\u00e9trica. Clave de cifrado de clave es nula!");
            return ;
        }
        if(symmetricKey==null){
            log.writeTrace(10, "No se puede cifrar una clave nula!");
            return;
        }

        try{
            // Passes the field itself, not a copy, so the parameter updates made in wrapKey and
            // getCipher stay on this entry's identifier.
            encryptedKey = wrapKey(symmetricKey, this.keyEncryptionAlgorithm,providers);
            log.writeTrace(30, "Entrado en encryptKey...");
        }catch (Exception e){
            log.writeTrace(10, "Error durante encryptKey: "+e.getMessage());
            throw e;
        }
    }

    /**
     * A null cipher from getCipher fails inside the try block and, like any other error, is
     * rethrown as a RuntimeException. Parameters the cipher generated, such as an IV, are written
     * into cipherAlg so the encoded algorithm identifier matches the wrapped bytes.
     */
    private byte[] wrapKey(SecretKey key, AlgorithmID cipherAlg,ProviderInfoSet providers) {
        byte[] wrappedKey = null;
        Cipher cipher;
        try {
            cipher = getCipher(cipherAlg, Cipher.WRAP_MODE,providers);
            wrappedKey = cipher.wrap(key);
            if (cipher.getParameters() != null) {
                cipherAlg.setAlgorithmParameters(cipher.getParameters());
            }
        }catch (Throwable e) {
            log.writeTrace(10, "Error durante wrapKey: "+TBSException.getStackTrace(e));
            throw new RuntimeException(e);
        }
        return wrappedKey;
    }


    /**
     * Returns null on any error instead of throwing. Without usable parameters, the cipher is
     * keyed with the key-encryption key's bytes under the identifier's raw implementation name.
     * With parameters, it is keyed with the key and the parameters, and the parameters that result
     * are copied back onto cipherAlg.
     */
    private Cipher getCipher(AlgorithmID cipherAlg, int mode,ProviderInfoSet providers) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
        Cipher c=null;
        try{
            c = cipherAlg.getCipherInstance(providers);
            AlgorithmParameters ap = cipherAlg.getAlgorithmParameters(providers);

            if(ap==null||cipherAlg.getRawParameters() == null||cipherAlg.getRawParameters().length <= 0){
                byte[] cek = makeBytesFromKey(keyEncryptionKey,cipherAlg);
                SecretKeySpec skeySpec = new SecretKeySpec(cek, cipherAlg.getRawImplementationName());
                c.init(Cipher.WRAP_MODE, skeySpec);
            }
            else {
                c.init(Cipher.WRAP_MODE, this.keyEncryptionKey, ap);

                AlgorithmParameters cipherParams=c.getParameters();
                if(cipherParams!=null){
                    cipherAlg.setAlgorithmParameters(cipherParams);
                }else{
                    byte[] vector = null;
                    // Runs only when the initialised cipher reports no parameters. The IV is
                    // written first and its OCTET STRING header after it, because BAOSInvertido
                    // builds the output back to front.
                    if (ap == null && (vector = c.getIV()) != null) {
                        try{
                            BAOSInvertido pi = new BAOSInvertido();
                            pi.write(vector);
                            DerCoder.encodeOCT(vector.length, pi);
                            cipherAlg.setAlgorithmParameters(pi.toByteArray());
                        }
                        catch (Exception e) {
                            log.writeTrace(10, "Excepci\u00f3n comprobando domain parameters: "+e.getMessage());
                        }
                    }
                }
            }
        }catch(Throwable e){
            log.writeTrace(10, "Error durante getCipher"+TBSException.getStackTrace(e));
            return null;
        }
        return c;
    }

    /**
     * Returns the key's encoded bytes after passing them through a SecretKeySpec named by the
     * identifier's raw implementation name. A key whose encoding is null or empty makes the
     * SecretKeySpec constructor throw, and the exception is logged and rethrown.
     */
    private static byte[] makeBytesFromKey(Key key,AlgorithmID algID) throws Exception {
        byte[] cek=null;
        SecretKeySpec ks=null;

        log.writeTrace(30, "Entrando en makeBytesFromKey...");
        String algName = null;
        try{
            algName = algID.getRawImplementationName();
            cek = key.getEncoded();
            ks = new SecretKeySpec(cek,algName);
            log.writeTrace(30, "SecretKeySpec construido");

            cek = ks.getEncoded();
        }catch(Exception e){
            log.writeTrace(10, "Error durante makeBytesFromKey: "+TBSException.getStackTrace(e));
            throw e;
        }
        return cek;
    }

    /**
     * Throws NullPointerException when there is no derivation algorithm. If createKeyGenerator
     * returns null, generateKey fails with a NullPointerException as well.
     */
    private Key deriveKey(byte[] password,ProviderInfoSet providers) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException {
        Key key = null;
        KeyGenerator keyGenerator=null;
        log.writeTrace(20, "Entrando en deriveKey...");
        if (this.keyDerivationAlgorithm == null)
            throw new java.lang.NullPointerException("No se puede obtener la clave sin algoritmo de derivaci\u00f3n de clave!");
        keyGenerator = createKeyGenerator(password,providers);
        key = keyGenerator.generateKey();
        return key;
    }

    /**
     * Only a PBEKeyAndParameterSpec can initialise the generator. A plain PBEParameterSpec is
     * rebuilt from the given password with the same salt and iteration count. A spec that is
     * already a PBEKeyAndParameterSpec is used as it is, and the password argument is then not
     * used. Any failure returns null.
     */
    private KeyGenerator createKeyGenerator(byte[] password,ProviderInfoSet providers) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException {
        KeyGenerator keyGenerator=null;
        try {
            keyGenerator = keyDerivationAlgorithm.getKeyGeneratorInstance(providers);
            byte[] salt;
            AlgorithmParameterSpec derivationSpec = this.derivationAlgorithmParamsSpec;
            if (derivationSpec instanceof javax.crypto.spec.PBEParameterSpec) {
                salt = ( (javax.crypto.spec.PBEParameterSpec) derivationSpec).getSalt();
                derivationSpec=
                        createPbeKeySpec(password,salt,( (javax.crypto.spec.PBEParameterSpec) derivationSpec).getIterationCount(),
                                this.keyEncryptionAlgorithm);
            }
            if (derivationSpec == null ||
                    !(derivationSpec instanceof PBEKeyAndParameterSpec)) {
                log.writeTrace(10, "Los par\u00e1metros Spec de derivaci\u00f3n del algoritmo no est\u00e1n definidos o no son una instacia de PBEKeyAndParameterSpec");
                return null;
            }
            keyGenerator.init(derivationSpec);
        } catch (Exception e) {
            log.writeTrace(10, "Error durante getKeyGenerator: "+TBSException.getStackTrace(e));
            keyGenerator = null;
        }
        return keyGenerator;
    }

    @Override
    public byte[] getEncoded() throws IOException {
        BAOSInvertido os=new BAOSInvertido();
        encode(os);
        return os.toByteArray();
    }

    @Override
    public void encode(OutputStream outputStream) throws IOException {
        log.writeTrace(20, "Entrando en encode de PasswordRecipientInfo");
        int inicial = ((BAOSInvertido)outputStream).size();
        int inter;
        outputStream.write(encryptedKey);
        DerCoder.encodeOCT(encryptedKey.length,outputStream);
        keyEncryptionAlgorithm.encode(outputStream);
        inter = ((BAOSInvertido)outputStream).size();
        // The derivation algorithm is optional, so a null value leaves out the whole [0] element.
        if(keyDerivationAlgorithm!=null){
            keyDerivationAlgorithm.encodeImplicit(outputStream);
            DerCoder.longitud( ( (BAOSInvertido)outputStream).size() - inter,
                            outputStream);
            outputStream.write(0xa0);
        }
        DerCoder.encodeInt(version,outputStream);
        DerCoder.longitud(((BAOSInvertido)outputStream).size()-inicial,outputStream);
        outputStream.write(0xa3);
        log.writeTrace(20, "Saliendo de encode de PasswordRecipientInfo");
    }
}
