/*
 * Groups the settings for one signer of a PKCS7SignedData: container, signing key, signer
 * identifier, digest names, providers, content source and CAdES policy options. It is a mutable
 * holder with no logic and no explicit constructor. The SignerInfo constructor that takes it reads
 * only the container, private key, issuer-and-serial, key identifier, digest name and providers.
 * It picks version 1 or 3 from whether issuer-and-serial is set.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.signers;

import java.security.PrivateKey;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.ContentHints;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;

/**
 * Parámetros de un firmante, rellenados por PKCS7SignedData a partir de ParamP7SDInfo.
 * Se identifica al firmante por getISNCert() o por getKeyIdentifier() (uno de los dos es null).
 */
public class ParamsSignerInfo {

    /**
     * SignerInfo keeps this container. It reads the container's digest input when signing, and the
     * container's content type when adding signed attributes.
     */
    private PKCS7SignedData containerRef;
    private String hashAlg;
    /**
     * SignerInfo uses digestAlgorithm when it is non-null and falls back to hashAlg otherwise.
     * Setting digestAlgorithm therefore overrides hashAlg for that signer.
     */
    private String digestAlgorithm;
    private ProviderInfoSet providers;
    private byte[] digestValue;
    private long source;
    private ContentHints contentHints;
    private String cadesPolicyOID;
    private String cadesPolicyURI;
    private String cadesPolicyDigestAlgorithmName;
    private String cadesPolicyPrecalculatedHashInBASE64;
    private boolean includeSigningCertificateInEPES;
    /**
     * When this is null, the SignerInfo built from these parameters signs nothing at construction.
     * Its signature must come later from addAuthenticatedAtts or setSignature.
     */
    private PrivateKey privateKey;
    /**
     * A non-null isnCert wins even if keyIdentifier is also set, giving version 1. keyIdentifier
     * is used, with version 3, only when isnCert is null.
     */
    private IssuerAndSerialNumber isnCert;
    private byte[] keyIdentifier;

    /**
     * Accessors store and return references as they are; nothing is copied or checked.
     */
    public PKCS7SignedData getContainerRef() { return containerRef; }
    public void setContainerRef(PKCS7SignedData containerRef) { this.containerRef = containerRef; }

    public String getHashAlg() { return hashAlg; }
    public void setHashAlg(String hashAlg) { this.hashAlg = hashAlg; }

    public String getDigestAlgorithm() { return digestAlgorithm; }
    public void setDigestAlgorithm(String digestAlgorithm) { this.digestAlgorithm = digestAlgorithm; }

    public ProviderInfoSet getProviders() { return providers; }
    public void setProviders(ProviderInfoSet providers) { this.providers = providers; }

    public byte[] getDigestValue() { return digestValue; }
    public void setDigestValue(byte[] digestValue) { this.digestValue = digestValue; }

    public long getSource() { return source; }
    public void setSource(long source) { this.source = source; }

    public ContentHints getContentHints() { return contentHints; }
    public void setContentHints(ContentHints contentHints) { this.contentHints = contentHints; }

    public String getCAdESPolicyOID() { return cadesPolicyOID; }
    public void setCAdESPolicyOID(String oid) { this.cadesPolicyOID = oid; }

    public String getCAdESPolicyURI() { return cadesPolicyURI; }
    public void setCAdESPolicyURI(String uri) { this.cadesPolicyURI = uri; }

    public String getCAdESPolicyDigestAlgorithmName() { return cadesPolicyDigestAlgorithmName; }
    public void setCAdESPolicyDigestAlgorithmName(String name) { this.cadesPolicyDigestAlgorithmName = name; }

    public String getCAdESPolicyPrecalculatedHashInBASE64() { return cadesPolicyPrecalculatedHashInBASE64; }
    public void setCAdESPolicyPrecalculatedHashInBASE64(String hash) { this.cadesPolicyPrecalculatedHashInBASE64 = hash; }

    public boolean isIncludeSigningCertificateInEPES() { return includeSigningCertificateInEPES; }
    public void setIncludeSigningCertificateInEPES(boolean b) { this.includeSigningCertificateInEPES = b; }

    public PrivateKey getPrivateKey() { return privateKey; }
    public void setPrivateKey(PrivateKey privateKey) { this.privateKey = privateKey; }

    public IssuerAndSerialNumber getISNCert() { return isnCert; }
    public void setISNCert(IssuerAndSerialNumber isnCert) { this.isnCert = isnCert; }

    public byte[] getKeyIdentifier() { return keyIdentifier; }
    public void setKeyIdentifier(byte[] keyIdentifier) { this.keyIdentifier = keyIdentifier; }
}
