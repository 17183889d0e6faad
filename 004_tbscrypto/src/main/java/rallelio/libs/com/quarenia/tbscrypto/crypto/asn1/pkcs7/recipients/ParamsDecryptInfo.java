/*
 * Collects the inputs for recovering a content-encryption key from one recipient of an enveloped
 * message. recipientType picks the recipient kind, and only the fields that kind uses need to be
 * set. It is a plain mutable holder with a no-argument constructor. Setters store the references
 * given, without validation or copying, so a caller fills it field by field and then passes it on.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;

/**
 * Datos para recuperar la clave de cifrado del contenido en PKCS7EnvelopedData.getDecryptedContentInfo.
 * recipientType: 0 KeyTransRecipientInfo (issuerAndSerialNumber o, si es null, subjectPKId),
 * 1 KeyAgreeRecipientInfo (keyAgreeRecipientIdentifier, recipientPrivateKey, originPublicKey opcional),
 * 2 KEKRecipientInfo (kEKIdentifier o, si es null, recipientPosition; keyEncryptionKey),
 * 3 PasswordRecipientInfo (recipientPosition, password).
 */
public class ParamsDecryptInfo {

    /**
     * Starts at 0 until setRecipientType is called; the setter accepts any int.
     */
    private int recipientType;
    private IssuerAndSerialNumber issuerAndSerialNumber;
    private byte[] subjectPKId;
    private PrivateKey recipientPrivateKey;
    private ProviderInfoSet providers;
    private KeyAgreeRecipientIdentifier keyAgreeRecipientIdentifier;
    private PublicKey originPublicKey;
    /**
     * Held by reference, so a caller who clears its own array after decryption also clears this
     * field.
     */
    private byte[] password;
    /**
     * Boxed so that null can mean no position was given. It is read back through
     * getRecipientPositionObject, which may return null.
     */
    private Integer recipientPosition;
    private KEKIdentifier kEKIdentifier;
    /**
     * Uses the general Key type, so any kind of key object can be stored without conversion.
     */
    private Key keyEncryptionKey;

    /**
     * Leaves recipientType at 0 and every reference field null.
     */
    public ParamsDecryptInfo() {
    }

    public int getRecipientType() {
        return recipientType;
    }

    public void setRecipientType(int recipientType) {
        this.recipientType = recipientType;
    }

    public IssuerAndSerialNumber getIssuerAndSerialNumber() {
        return issuerAndSerialNumber;
    }

    public void setIssuerAndSerialNumber(IssuerAndSerialNumber issuerAndSerialNumber) {
        this.issuerAndSerialNumber = issuerAndSerialNumber;
    }

    public byte[] getSubjectPKId() {
        return subjectPKId;
    }

    public void setSubjectPKId(byte[] subjectPKId) {
        this.subjectPKId = subjectPKId;
    }

    public PrivateKey getRecipientPrivateKey() {
        return recipientPrivateKey;
    }

    public void setRecipientPrivateKey(PrivateKey recipientPrivateKey) {
        this.recipientPrivateKey = recipientPrivateKey;
    }

    public ProviderInfoSet getProviders() {
        return providers;
    }

    public void setProviders(ProviderInfoSet providers) {
        this.providers = providers;
    }

    public KeyAgreeRecipientIdentifier getKeyAgreeRecipientIdentifier() {
        return keyAgreeRecipientIdentifier;
    }

    public void setKeyAgreeRecipientIdentifier(KeyAgreeRecipientIdentifier keyAgreeRecipientIdentifier) {
        this.keyAgreeRecipientIdentifier = keyAgreeRecipientIdentifier;
    }

    public PublicKey getOriginPublicKey() {
        return originPublicKey;
    }

    public void setOriginPublicKey(PublicKey originPublicKey) {
        this.originPublicKey = originPublicKey;
    }

    public byte[] getPassword() {
        return password;
    }

    public void setPassword(byte[] password) {
        this.password = password;
    }

    public Integer getRecipientPositionObject() {
        return recipientPosition;
    }

    public void setRecipientPosition(Integer recipientPosition) {
        this.recipientPosition = recipientPosition;
    }

    public KEKIdentifier getKEKIdentifier() {
        return kEKIdentifier;
    }

    public void setKEKIdentifier(KEKIdentifier kEKIdentifier) {
        this.kEKIdentifier = kEKIdentifier;
    }

    public Key getKeyEncryptionKey() {
        return keyEncryptionKey;
    }

    public void setKeyEncryptionKey(Key keyEncryptionKey) {
        this.keyEncryptionKey = keyEncryptionKey;
    }
}
