/*
 * Carries the options for building a PKCS7SignedData in one mutable object. These are which
 * content to sign (chosen by source), signer certificates and keys, digest name and providers,
 * CAdES policy settings, and flags for signing date, certificate inclusion and identifier kind. It
 * holds values only. Setters store the references they receive without checking or copying them,
 * and getters hand them back unchanged. Later changes a caller makes to a passed array or byte
 * buffer therefore show through the getters.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.ContentHints;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;

/**
 * Parámetros de construcción de un PKCS7SignedData (PKCS7SignedData(ParamP7SDInfo)).
 * source: 5 datos (getData), 6 digest precalculado (getDigestValue), 7 un PKCS7 (getDataPKCS7).
 */
public class ParamP7SDInfo {

    /**
     * Signer certificates, set next to key. Nothing in this class checks that the two arrays line
     * up.
     */
    private X509Certificate[] cert;
    private PrivateKey[] key;
    /**
     * Defaults to 5, so the bytes from getData are the content unless setSource chooses another
     * value. The setter accepts any long.
     */
    private long source = 5;
    private byte[] data;
    private PKCS7 dataPKCS7;
    /**
     * All boolean options start false, and every reference field starts null. This class supplies
     * no other defaults, so a field left unset reaches the builder as false or null.
     */
    private boolean detached;
    private String hashAlg;
    private ProviderInfoSet providers;
    /**
     * Held by reference like data. It matters only for the precomputed-digest source.
     */
    private byte[] digestValue;
    private ContentHints contentHints;
    private String sPolicyId;
    private String sPolicyUri;
    private String cadesPolicyDigestAlgorithmName;
    /**
     * Kept as Base64 text exactly as given; nothing here decodes or checks it.
     */
    private String cadesPolicyPrecalculatedHashInBASE64;
    private boolean includeSigningCertificateInEPES;
    private boolean useSubjectPkId;
    private boolean includeSignDate;
    private boolean includeCert;
    /**
     * Starts at PKCS7SignedData.PKCS7_FORMAT and stays there until setLFormatType changes it.
     */
    private long lFormatType = PKCS7SignedData.PKCS7_FORMAT;

    /**
     * Returns the stored array itself, not a copy.
     */
    public X509Certificate[] getCert() { return cert; }
    public void setCert(X509Certificate[] cert) { this.cert = cert; }

    public PrivateKey[] getKey() { return key; }
    public void setKey(PrivateKey[] key) { this.key = key; }

    public long getSource() { return source; }
    public void setSource(long source) { this.source = source; }

    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }

    public PKCS7 getDataPKCS7() { return dataPKCS7; }
    public void setDataPKCS7(PKCS7 dataPKCS7) { this.dataPKCS7 = dataPKCS7; }

    /**
     * Named getDetached rather than isDetached. Callers reflecting on bean properties must look
     * for this name.
     */
    public boolean getDetached() { return detached; }
    public void setDetached(boolean detached) { this.detached = detached; }

    public String getHashAlg() { return hashAlg; }
    public void setHashAlg(String hashAlg) { this.hashAlg = hashAlg; }

    public ProviderInfoSet getProviders() { return providers; }
    public void setProviders(ProviderInfoSet providers) { this.providers = providers; }

    public byte[] getDigestValue() { return digestValue; }
    public void setDigestValue(byte[] digestValue) { this.digestValue = digestValue; }

    public ContentHints getContentHints() { return contentHints; }
    public void setContentHints(ContentHints contentHints) { this.contentHints = contentHints; }

    public String getSPolicyId() { return sPolicyId; }
    public void setSPolicyId(String sPolicyId) { this.sPolicyId = sPolicyId; }

    public String getSPolicyUri() { return sPolicyUri; }
    public void setSPolicyUri(String sPolicyUri) { this.sPolicyUri = sPolicyUri; }

    public String getCAdESPolicyDigestAlgorithmName() { return cadesPolicyDigestAlgorithmName; }
    public void setCAdESPolicyDigestAlgorithmName(String name) { this.cadesPolicyDigestAlgorithmName = name; }

    public String getCAdESPolicyPrecalculatedHashInBASE64() { return cadesPolicyPrecalculatedHashInBASE64; }
    public void setCAdESPolicyPrecalculatedHashInBASE64(String hash) { this.cadesPolicyPrecalculatedHashInBASE64 = hash; }

    public boolean getIncludeSigningCertificateInEPES() { return includeSigningCertificateInEPES; }
    public void setIncludeSigningCertificateInEPES(boolean b) { this.includeSigningCertificateInEPES = b; }

    public boolean getUseSubjectPkId() { return useSubjectPkId; }
    public void setUseSubjectPkId(boolean useSubjectPkId) { this.useSubjectPkId = useSubjectPkId; }

    public boolean getIncludeSignDate() { return includeSignDate; }
    public void setIncludeSignDate(boolean includeSignDate) { this.includeSignDate = includeSignDate; }

    public boolean getIncludeCert() { return includeCert; }
    public void setIncludeCert(boolean includeCert) { this.includeCert = includeCert; }

    public long getLFormatType() { return lFormatType; }
    public void setLFormatType(long lFormatType) { this.lFormatType = lFormatType; }
}
