/*
 * Builds and encodes a key-transport recipient entry. The public certificate constructor encrypts
 * a content key under the certificate's public key and records how the recipient is identified: by
 * subject key identifier (version 2) or by issuer and serial number (version 0). decryptedKey
 * reverses that step with the recipient's private key through decryptAsimetric. Every encrypt and
 * decrypt path passes its cipher through applyLunaPadding before use. encode writes the fields
 * into a BAOSInvertido last field first, each content before its own header, and reads the stream
 * size to work out each length; the version field chooses which identifier is written.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.EncryptedContentInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;

public class KeyTransRecipientInfo extends RecipientInfo {

    private IssuerAndSerialNumber issuerAndSerialNumber;
    private byte[] encryptedKey;
    private AlgorithmID keyEncryptionAlgorithm;
    private EncryptedContentInfo encryptedContentInfo;
    /**
     * Public, and reassigned by both identifier setters. encode reads it to choose between
     * issuerAndSerialNumber (when zero) and keyIdentifier (any other value), so a caller that
     * changes it directly must also set the matching identifier.
     */
    public BigInteger version = new BigInteger("0");
    private byte[] keyIdentifier;


    protected static Log log = Util.getLog(KeyTransRecipientInfo.class);
    private SecretKeySpec secretKey;
    private byte[] extraBytes;
    private AlgorithmParameters algorithmParameters;

    public void setEncryptedKey(final byte[] _encryptedKey) {
        encryptedKey = _encryptedKey;
    }

    /**
     * Returns the live field: 0 after setIssuerAndSerialNumber or on a fresh instance, 2 after
     * setKeyIdentifier.
     */
    @Override
    public BigInteger getVersion() {
        return version;
    }

    public AlgorithmID getKeyEncryptionAlgorithm() {
        return keyEncryptionAlgorithm;
    }

    public byte[] getEncryptedKey() {
        return encryptedKey;
    }

    public IssuerAndSerialNumber getIssuerAndSerialNumber() {
        return issuerAndSerialNumber;
    }

    public byte[] getkeyIdentifier() {
        return keyIdentifier;
    }

    /**
     * Resetting version to 0 here means that whichever identifier setter runs last decides what
     * encode writes.
     */
    public void setIssuerAndSerialNumber(final IssuerAndSerialNumber _issuerAndSerialNumber) {
        issuerAndSerialNumber = _issuerAndSerialNumber;
        version = new BigInteger("0");
    }

    /**
     * Version 2 sends encode down the key-identifier branch instead of the issuer-and-serial
     * branch.
     */
    public void setKeyIdentifier(final byte[] _keyIdentifier) {
        keyIdentifier = _keyIdentifier;
        version = new BigInteger("2");
    }

    /**
     * Encrypts laKeyBytes right away and keeps only the encrypted result, the algorithm and one
     * identifier; the plain key bytes are not stored in any field.
     */
    public KeyTransRecipientInfo(final X509Certificate certificado, final byte[] laKeyBytes, final boolean useSubjectPKId,
                                 final ProviderInfoSet providers) throws Throwable {
        log.writeTrace(20, "Entrando en KeyTransRecipientInfo(X509Certificate certificado, byte[] laKeyBytes, boolean useSubjectPKId, ProviderInfoSet providers)");

        String keyAlg = certificado.getPublicKey().getAlgorithm();

        // The algorithm name is the public key's algorithm plus "/PKCS1". For example, an RSA
        // certificate gives "RSA/PKCS1", which is looked up through AlgorithmID.getAlgOIDByName.
        keyEncryptionAlgorithm = AlgorithmID.getAlgOIDByName(keyAlg + "/PKCS1");

        // The four-argument overload passes no AlgorithmParameters, so the cipher is initialised
        // from the certificate. If no cipher instance is found, that call returns null,
        // encryptedKey becomes null, and construction still completes.
        encryptedKey = this.encryptAsimetric(laKeyBytes, certificado, keyEncryptionAlgorithm, providers);
        if (useSubjectPKId) {
            // Written fully qualified because the library's own X509Certificate shares its simple
            // name with the imported java.security.cert type used for the parameter.
            byte[] subjectKeyIdentifier = rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.getSubjectKeyIdentifier(certificado);
            log.writeTrace(30, "Generado destinatario de P7(subjectId): " + subjectKeyIdentifier);
            setKeyIdentifier(subjectKeyIdentifier);
        } else {
            // The issuer is taken as the string form of the certificate's issuer DN and is paired
            // with its serial number.
            IssuerAndSerialNumber isuerAndSerial = new IssuerAndSerialNumber(certificado.getIssuerDN().getName(), certificado.getSerialNumber());
            isuerAndSerial.setExplicit(true);

            log.writeTrace(30, "Generado destinatario de P7(IssuerAndSerialNumber): " + isuerAndSerial);
            setIssuerAndSerialNumber(isuerAndSerial);
        }

        log.writeTrace(20, "Saliendo de KeyTransRecipientInfo");
    }

    /**
     * Sets neither identifier and leaves version at 0, so setIssuerAndSerialNumber or
     * setKeyIdentifier has to be called before encode.
     */
    public KeyTransRecipientInfo(final AlgorithmID keyEncryptionAlgorithm, final byte[] encryptedKey) {
        KeyTransRecipientInfo.log.writeTrace(20, "Entrando en KeyTransRecipientInfo(AlgorithmID keyEncryptionAlgorithm, byte[] encryptedKey)");
        this.encryptedKey = encryptedKey;
        this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
        KeyTransRecipientInfo.log.writeTrace(20, "Saliendo de KeyTransRecipientInfo");
    }

    /**
     * Equality rests only on the encrypted key bytes as compared by Util.equalsBlock. The
     * identifiers, algorithm and version are not compared, so entries for different recipients
     * with identical encrypted keys are equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KeyTransRecipientInfo)) {
            return false;
        }
        final KeyTransRecipientInfo ri = (KeyTransRecipientInfo) obj;
        if (!Util.equalsBlock(encryptedKey, ri.getEncryptedKey())) {
            return false;
        }

        return true;
    }

    /**
     * Encodes into a new BAOSInvertido, the stream type encode needs because it casts its argument
     * to read sizes.
     */
    @Override
    public byte[] getEncoded() throws IOException {
        final BAOSInvertido out = new BAOSInvertido();
        encode(out);
        return out.toByteArray();
    }

    /**
     * Returns the decrypted key bytes, or null on failure; it never throws.
     */
    public byte[] decryptedKey(final PrivateKey privateKey, final ProviderInfoSet providers) {
        try {
            KeyTransRecipientInfo.log.writeTrace(20, "Entrando en decryptedKey");
            final byte[] key = getEncryptedKey();
            KeyTransRecipientInfo.log.writeTrace(30, "Obtenida la clave cifrada en bytes. con long: " + key);
            final AlgorithmID keyEncryptionAlgorithm = getKeyEncryptionAlgorithm();
            KeyTransRecipientInfo.log.writeTrace(30, "Key Encryption Algorithm is: " + keyEncryptionAlgorithm);
            KeyTransRecipientInfo.log.writeTrace(30, "Providers is: " + providers);
            // decryptAsimetric itself returns null when no cipher is found or the private key
            // reports no algorithm, so a null result covers those cases as well as any thrown
            // error.
            final byte[] decryptedKey = this.decryptAsimetric(key, privateKey, keyEncryptionAlgorithm, providers);

            KeyTransRecipientInfo.log.writeTrace(20, "Saliendo de decryptedKey");

            return decryptedKey;
        }
        catch (Throwable e) {
            // Any Throwable, Errors included, is logged with its stack trace and turned into a
            // null return instead of propagating.
            log.writeTrace(10, "Decrypted key failed: " + TBSException.getStackTrace(e));
            return null;
        }
    }

    /**
     * Core encryption path that the other AlgorithmID overloads delegate to. The cipher comes from
     * keyEncryptionAlg rather than from the key, and null is returned when no instance is found.
     */
    public byte[] encryptAsimetric(final byte[] src, final X509Certificate _cert, final AlgorithmID keyEncryptionAlg,
                                   final ProviderInfoSet providers, final AlgorithmParameters algParams) throws Throwable {
        KeyTransRecipientInfo.log.writeTrace(20, "Entrando en encryptAsimetric(byte[] src, X509Certificate _cert, AlgorithmID keyEncryptionAlg, ProviderInfoSet providers)");
        Cipher cipher;
        cipher = keyEncryptionAlg.getCipherInstance(providers);
        // The Luna adjustment runs before the null check; applyLunaPadding hands a null cipher
        // straight back, so the check below still catches a failed lookup.
        cipher = applyLunaPadding(providers, cipher);
        if (cipher == null) {
            KeyTransRecipientInfo.log.writeTrace(10, "No se encontro instancia para el algoritmo: " + keyEncryptionAlg.getAlgorithm());
            return null;
        }

        KeyTransRecipientInfo.log.writeTrace(30, "Se encontro instancia para el algoritmo: " + keyEncryptionAlg.getAlgorithm());
        // With parameters, init uses the bare public key. Without them, it is given the whole
        // certificate.
        if (algParams != null) {
            cipher.init(Cipher.ENCRYPT_MODE, _cert.getPublicKey(), algParams);
        } else {
            KeyTransRecipientInfo.log.writeTrace(30, "Certificado: " + _cert);
            KeyTransRecipientInfo.log.writeTrace(30, "Algoritmo: " + _cert.getSigAlgName());
            // Per the Cipher.init contract, a certificate whose key usage extension is critical
            // and does not allow this operation makes init throw InvalidKeyException.
            cipher.init(Cipher.ENCRYPT_MODE, _cert);
        }

        final byte[] encryptedBytes = cipher.doFinal(src);

        KeyTransRecipientInfo.log.writeTrace(30, "Saliendo encryptAsimetric.");

        return encryptedBytes;
    }

    /**
     * For the two provider names checked below, an RSA cipher whose algorithm string lacks
     * "Padding" is replaced by "RSA/ECB/PKCS1Padding", looked up again through providers. Ciphers
     * from other providers come back unchanged, and a null cipher comes back null for the caller's
     * check.
     */
    private static Cipher applyLunaPadding(final ProviderInfoSet providers, Cipher cipher) throws Throwable {
        if (cipher == null) {
            return null;
        }

        //Con un LunaHSM, un cipher RSA sin padding explícito se sustituye por uno
        // con la transformación "RSA/ECB/PKCS1Padding"

        final String providerName = cipher.getProvider().getName();
        if ("LunaJCAProvider".equals(providerName) || "LunaJCEProvider".equals(providerName)) {

            KeyTransRecipientInfo.log.writeTrace(30, "Estamos en un LunaHSM, debemos asegurarnos que tenemos El modo correcto : " +
                                                         cipher.getAlgorithm());

            // The check looks only for the substring "Padding". For example, "RSA" is replaced,
            // but "RSA/ECB/NoPadding" already contains the substring and is kept unchanged.
            if ((cipher.getAlgorithm().indexOf("Padding") == -1) && cipher.getAlgorithm().startsWith("RSA")) {
                cipher = Util.getCipherInstance("RSA/ECB/PKCS1Padding", providers); //Utilizamos el
                // padding PKCS1
            }

            KeyTransRecipientInfo.log.writeTrace(30, "Estamos en un LunaHSM, nuevo Cipher: " + cipher.getAlgorithm());
        }
        return cipher;
    }

    /**
     * Delegates with null parameters, so the certificate form of Cipher.init is used.
     */
    public byte[] encryptAsimetric(final byte[] src, final X509Certificate _cert, final AlgorithmID keyEncryptionAlg,
                                   final ProviderInfoSet providers) throws Throwable {
        return encryptAsimetric(src, _cert, keyEncryptionAlg, providers, null);
    }

    /**
     * Wraps a JCA provider name into a one-entry ProviderInfoSet holding that name and the
     * registered provider's class name. A null name, or one that Security does not know, leaves
     * providers null, and that null is passed on unchanged.
     */
    public byte[] encryptAsimetric(final byte[] src, final X509Certificate _cert, final AlgorithmID keyEncryptionAlg,
                                   final String providerName) throws Throwable {

        ProviderInfoSet providers = null;
        ArrayList<ProviderInfo> infoSet = null;

        Provider p = null;
        if (providerName != null) {
            p = Security.getProvider(providerName);
        }
        if (p != null) {
            ProviderInfo info = new ProviderInfo();
            info.setProviderName(providerName);
            info.setProviderClassName(p.getClass().getName());
            infoSet = new ArrayList<ProviderInfo>();
            infoSet.add(info);
            providers = new ProviderInfoSet(infoSet);
        }
        return encryptAsimetric(src, _cert, keyEncryptionAlg, providers);

    }

    /**
     * Unlike the AlgorithmID overloads, the transformation here is the public key's bare algorithm
     * name, such as "RSA". The provider's default mode and padding therefore apply unless the Luna
     * rule rewrites it.
     */
    public byte[] encryptAsimetric(final byte[] src, final X509Certificate _cert, final ProviderInfoSet providers) throws Throwable {
        KeyTransRecipientInfo.log.writeTrace(20, "Entrando en encryptAsimetric(byte[] src, X509Certificate _cert, ProviderInfoSet providers)");
        Cipher cipher;
        byte[] encryptedBytes;
        final String keyAlg = _cert.getPublicKey().getAlgorithm();

        // A missing or empty key algorithm returns null before any cipher lookup happens.
        if (keyAlg == null || keyAlg.length() <= 0) {
            KeyTransRecipientInfo.log.writeTrace(10, "Algoritmo de clave asociado no encontrado.");
            return null;
        } else {
            KeyTransRecipientInfo.log.writeTrace(30, "Algoritmo de clave asociada encontrado: " + keyAlg);
            cipher = Util.getCipherInstance(keyAlg, providers);
            cipher = applyLunaPadding(providers, cipher);
            cipher.init(Cipher.ENCRYPT_MODE, _cert);
            encryptedBytes = cipher.doFinal(src);
            KeyTransRecipientInfo.log.writeTrace(30, "Saliendo de encryptAsimetric.");
            return encryptedBytes;
        }
    }

    /**
     * Builds the provider set in the same way as the other String overloads, then takes the
     * key-algorithm encryption path.
     */
    public byte[] encryptAsimetric(final byte[] src, final X509Certificate _cert, final String providerName) throws Throwable {

        ProviderInfoSet providers = null;
        ArrayList<ProviderInfo> infoSet = null;

        Provider p = null;
        if (providerName != null) {
            p = Security.getProvider(providerName);
        }
        if (p != null) {
            ProviderInfo info = new ProviderInfo();
            info.setProviderName(providerName);
            info.setProviderClassName(p.getClass().getName());
            infoSet = new ArrayList<ProviderInfo>();
            infoSet.add(info);
            providers = new ProviderInfoSet(infoSet);
        }
        return encryptAsimetric(src, _cert, providers);
    }

    /**
     * Looks up the cipher from keyEncryptionAlg, not from the private key. The key's algorithm
     * name only acts as a guard: if it is null or empty, null is returned after the lookup has
     * already been done.
     */
    public byte[] decryptAsimetric(final byte[] src, final PrivateKey pk, final AlgorithmID keyEncryptionAlg,
                                   final ProviderInfoSet providers) throws Throwable {
        KeyTransRecipientInfo.log.writeTrace(20, "Entrando en decryptAsimetric");
        byte[] decryptedBytes;
        Cipher c;
        final String keyAlg = pk.getAlgorithm();
        String algoritmo = keyEncryptionAlg.toString();

        KeyTransRecipientInfo.log.writeTrace(30, "Algoritmo de cifrado: " + algoritmo);

        c = keyEncryptionAlg.getCipherInstance(providers);
        c = applyLunaPadding(providers, c);
        if (c == null)//No se encontro instancia
        {
            KeyTransRecipientInfo.log.writeTrace(10, "No se encontró instancia para el algoritmo: " + algoritmo);
            return null;
        }

        KeyTransRecipientInfo.log.writeTrace(30, "Se encontró instancia para el algoritmo: " + algoritmo);

        if (keyAlg == null || keyAlg.length() <= 0) {
            KeyTransRecipientInfo.log.writeTrace(10, "Algoritmo de clave asociada no encontrado.");
            return null;
        } else {
            KeyTransRecipientInfo.log.writeTrace(30, "Algoritmo de clave asociada encontrado: " + keyAlg);
            // Decrypts src in a single doFinal call; the bytes returned are the recovered content
            // key.
            c.init(Cipher.DECRYPT_MODE, pk);
            decryptedBytes = c.doFinal(src);
            KeyTransRecipientInfo.log.writeTrace(20, "Saliendo de decryptAsimetric.");
            return decryptedBytes;
        }
    }

    /**
     * Provider-name form of the AlgorithmID decryption. A null or unknown name gives a null
     * ProviderInfoSet.
     */
    public byte[] decryptAsimetric(final byte[] src, final PrivateKey pk, final AlgorithmID keyEncryptionAlg, final String providerName) throws Throwable {

        ProviderInfoSet providers = null;
        ArrayList<ProviderInfo> infoSet = null;

        Provider p = null;
        if (providerName != null) {
            p = Security.getProvider(providerName);
        }
        if (p != null) {
            ProviderInfo info = new ProviderInfo();
            info.setProviderName(providerName);
            info.setProviderClassName(p.getClass().getName());
            infoSet = new ArrayList<ProviderInfo>();
            infoSet.add(info);
            providers = new ProviderInfoSet(infoSet);
        }
        return decryptAsimetric(src, pk, keyEncryptionAlg, providers);

    }

    /**
     * Key-algorithm decryption: the transformation is pk.getAlgorithm(), which mirrors the
     * three-argument encryption overload.
     */
    public byte[] decryptAsimetric(final byte[] src, final PrivateKey pk, final ProviderInfoSet providers) throws Throwable {
        KeyTransRecipientInfo.log.writeTrace(20, "Entrando en decryptAsimetric");
        byte[] decryptedBytes;
        Cipher c;
        final String keyAlg = pk.getAlgorithm();
        if (keyAlg == null || keyAlg.length() <= 0) {
            KeyTransRecipientInfo.log.writeTrace(10, "Algoritmo de clave asociada no encontrado.");
            return null;
        } else {
            KeyTransRecipientInfo.log.writeTrace(30, "Algoritmo de clave asociada encontrado: " + keyAlg);
            c = Util.getCipherInstance(keyAlg, providers);
            c = applyLunaPadding(providers, c);
            c.init(Cipher.DECRYPT_MODE, pk);
            decryptedBytes = c.doFinal(src);
            KeyTransRecipientInfo.log.writeTrace(20, "Saliendo de decryptAsimetric.");
            return decryptedBytes;
        }
    }

    /**
     * Builds the provider set in the same way as the other String overloads, then takes the
     * key-algorithm decryption path.
     */
    public byte[] decryptAsimetric(final byte[] src, final PrivateKey pk, final String providerName) throws Throwable {

        ProviderInfoSet providers = null;
        ArrayList<ProviderInfo> infoSet = null;

        Provider p = null;
        if (providerName != null) {
            p = Security.getProvider(providerName);
        }
        if (p != null) {
            ProviderInfo info = new ProviderInfo();
            info.setProviderName(providerName);
            info.setProviderClassName(p.getClass().getName());
            infoSet = new ArrayList<ProviderInfo>();
            infoSet.add(info);
            providers = new ProviderInfoSet(infoSet);
        }
        return decryptAsimetric(src, pk, providers);

    }

    /**
     * Builds the SEQUENCE backwards: the encrypted key, then the algorithm, then the recipient
     * identifier, then the version, and last the SEQUENCE header covering all of them. out must be
     * a BAOSInvertido, because its size is read for every length and any other stream fails the
     * cast.
     */
    @Override
    public void encode(final OutputStream out) throws IOException {
        KeyTransRecipientInfo.log.writeTrace(20, "Entrando en encode de KeyTransRecipientInfo.");
        // Start mark for the enclosing SEQUENCE. Its length at the end is the growth of the stream
        // since this point.
        final int pos = ((BAOSInvertido) out).size();
        out.write(encryptedKey);
        // The header follows its content. For example, a 256-byte encrypted key is written first,
        // then an OCTET STRING header carrying length 256.
        DerCoder.encodeOCT(encryptedKey.length, out);
        KeyTransRecipientInfo.log.writeTrace(30, "keyEncryptionAlgorithm es: " + keyEncryptionAlgorithm);
        keyEncryptionAlgorithm.encode(out);
        // Version 0 requires issuerAndSerialNumber to be set; any other version requires
        // keyIdentifier.
        if (version.equals(new BigInteger("0"))) {
            issuerAndSerialNumber.encode(out);
        } else {
            // The key identifier is written as raw contents, then a length computed as size minus
            // pos2 (for example, 20 for a 20-byte identifier), then the raw tag byte 128. It gets
            // no OCTET STRING header of its own.
            final int pos2 = ((BAOSInvertido) out).size();
            out.write(keyIdentifier);

            DerCoder.longitud(((BAOSInvertido) out).size() - pos2, out);
            out.write(128);
        }
        DerCoder.encodeInt(version, out);
        // The length spans everything written since pos: the key, the algorithm, the identifier
        // and the version together.
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - pos, out);

        KeyTransRecipientInfo.log.writeTrace(20, "Saliendo del encode de KeyTransRecipientInfo.");
    }
}
