/*
 * Carries the input of a certificate status check: the certificates as Base64 strings, how they
 * were supplied, three flags for revocation data, non-repudiation and caches, and three depth
 * limits for the expiry, validity and revocation checks. The plain int and boolean accessors take
 * and return primitives, so only the Object accessors see null, and they turn it into 0 or false.
 */
package rallelio.libs.com.quarenia.commoncomponent.sa.x509validator;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoAccessor;

/**
 * Input of a certificate status check. certArray holds Base64 DER certificates (sourceInputType
 * 2 = Constants.USE_CERT_ARRAY). Each limit says how far up the path a check goes: 0 none, 1 the
 * certificate only, -1 the whole path.
 * The "Object" accessors share the fields of the plain ones.
 */
public class ParamsX509Info extends InfoAccessor {
    /**
     * Kept by reference without copying or decoding; an empty or null array is accepted here.
     */
    private String[] certArray;
    /**
     * Starts at 0 on a new instance, which differs from Constants.USE_CERT_ARRAY (2); a caller
     * that fills certArray sets this to 2 itself, since nothing here does it.
     */
    private int sourceInputType;
    private boolean includeRevocationInfo;
    private boolean notUseRepudation;
    private boolean notUseCaches;
    /**
     * Each limit starts at 0, so a new instance requests no expiry, validity or revocation check
     * until the limits are set; for example setRevocationLimit(-1) asks for the whole path.
     */
    private int caducityLimit;
    private int validityLimit;
    private int revocationLimit;

    public ParamsX509Info() {
        super();
    }

    public String[] getCertArray() {
        return this.certArray;
    }

    public void setCertArray(String[] certArray) {
        this.certArray = certArray;
    }

    public String[] getCertArrayObject() {
        return this.certArray;
    }

    public void setCertArrayObject(String[] certArray) {
        this.certArray = certArray;
    }

    /**
     * Returns the primitive; getSourceInputTypeObject boxes the same value, so neither can return
     * null.
     */
    public int getSourceInputType() {
        return this.sourceInputType;
    }

    public void setSourceInputType(int sourceInputType) {
        this.sourceInputType = sourceInputType;
    }

    public Integer getSourceInputTypeObject() {
        return Integer.valueOf(this.sourceInputType);
    }

    public void setSourceInputTypeObject(Integer sourceInputType) {
        // Null falls to 0, the same as the starting value.
        this.sourceInputType = sourceInputType == null ? 0 : sourceInputType.intValue();
    }

    public boolean getIncludeRevocationInfo() {
        return this.includeRevocationInfo;
    }

    public void setIncludeRevocationInfo(boolean includeRevocationInfo) {
        this.includeRevocationInfo = includeRevocationInfo;
    }

    public Boolean getIncludeRevocationInfoObject() {
        return Boolean.valueOf(this.includeRevocationInfo);
    }

    public void setIncludeRevocationInfoObject(Boolean includeRevocationInfo) {
        // A null Boolean turns the flag off.
        this.includeRevocationInfo = includeRevocationInfo != null && includeRevocationInfo.booleanValue();
    }

    public boolean getNotUseRepudation() {
        return this.notUseRepudation;
    }

    public void setNotUseRepudation(boolean notUseRepudation) {
        this.notUseRepudation = notUseRepudation;
    }

    public Boolean getNotUseRepudationObject() {
        return Boolean.valueOf(this.notUseRepudation);
    }

    public void setNotUseRepudationObject(Boolean notUseRepudation) {
        this.notUseRepudation = notUseRepudation != null && notUseRepudation.booleanValue();
    }

    public boolean getNotUseCaches() {
        return this.notUseCaches;
    }

    public void setNotUseCaches(boolean notUseCaches) {
        this.notUseCaches = notUseCaches;
    }

    public Boolean getNotUseCachesObject() {
        return Boolean.valueOf(this.notUseCaches);
    }

    public void setNotUseCachesObject(Boolean notUseCaches) {
        this.notUseCaches = notUseCaches != null && notUseCaches.booleanValue();
    }

    public int getCaducityLimit() {
        return this.caducityLimit;
    }

    public void setCaducityLimit(int caducityLimit) {
        this.caducityLimit = caducityLimit;
    }

    public Integer getCaducityLimitObject() {
        return Integer.valueOf(this.caducityLimit);
    }

    public void setCaducityLimitObject(Integer caducityLimit) {
        // For example setCaducityLimitObject(null) after setCaducityLimit(1) leaves 0, so the
        // check is turned off rather than kept.
        this.caducityLimit = caducityLimit == null ? 0 : caducityLimit.intValue();
    }

    public int getValidityLimit() {
        return this.validityLimit;
    }

    public void setValidityLimit(int validityLimit) {
        this.validityLimit = validityLimit;
    }

    public Integer getValidityLimitObject() {
        return Integer.valueOf(this.validityLimit);
    }

    public void setValidityLimitObject(Integer validityLimit) {
        this.validityLimit = validityLimit == null ? 0 : validityLimit.intValue();
    }

    public int getRevocationLimit() {
        return this.revocationLimit;
    }

    public void setRevocationLimit(int revocationLimit) {
        this.revocationLimit = revocationLimit;
    }

    public Integer getRevocationLimitObject() {
        return Integer.valueOf(this.revocationLimit);
    }

    public void setRevocationLimitObject(Integer revocationLimit) {
        this.revocationLimit = revocationLimit == null ? 0 : revocationLimit.intValue();
    }
}
