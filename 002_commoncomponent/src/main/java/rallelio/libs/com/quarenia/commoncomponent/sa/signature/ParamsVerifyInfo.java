/*
 * Carries the input of a signature verification: the DER data to check, a long format id, and four
 * flags for non-repudiation registration, cache use and revocation checking of the certificate and
 * of its path. Each boolean field has primitive plain accessors and boxed Object accessors over
 * the same field, and every Boolean or Long setter folds null into false or 0, so apart from the
 * data array the stored state is never null.
 */
package rallelio.libs.com.quarenia.commoncomponent.sa.signature;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoAccessor;

/**
 * The verification request. dataType is 0 (detect the format) or a Constants format id; it is
 * never null, a null argument is stored as 0.
 * The "Object" accessors share the fields of the plain ones.
 */
public class ParamsVerifyInfo extends InfoAccessor {
    /**
     * All four flags start false on a new instance; a caller that only sets the data leaves every
     * one of them off.
     */
    private boolean registerOperationInNonRepudiation;
    private boolean ignoreVerificationCaches;
    private boolean checkRevocation;
    private boolean verifyCertPathRevocation;
    /**
     * Both setters accept a Long and both getters return a newly boxed Long; for example
     * setDataTypeObject(null) then getDataType() returns 0L.
     */
    private long dataType;
    /**
     * Kept by reference: later writes to the caller's array show through getDataInDEREncoding.
     */
    private byte[] dataInDEREncoding;

    public ParamsVerifyInfo() {
        super();
    }

    public boolean getRegisterOperationInNonRepudiation() {
        return this.registerOperationInNonRepudiation;
    }

    public void setRegisterOperationInNonRepudiation(boolean registerOperationInNonRepudiation) {
        this.registerOperationInNonRepudiation = registerOperationInNonRepudiation;
    }

    public Boolean getRegisterOperationInNonRepudiationObject() {
        return Boolean.valueOf(this.registerOperationInNonRepudiation);
    }

    public void setRegisterOperationInNonRepudiationObject(Boolean registerOperationInNonRepudiation) {
        // Null counts as false, not as keeping the old value.
        this.registerOperationInNonRepudiation = registerOperationInNonRepudiation != null && registerOperationInNonRepudiation.booleanValue();
    }

    public boolean getIgnoreVerificationCaches() {
        return this.ignoreVerificationCaches;
    }

    public void setIgnoreVerificationCaches(boolean ignoreVerificationCaches) {
        this.ignoreVerificationCaches = ignoreVerificationCaches;
    }

    public Boolean getIgnoreVerificationCachesObject() {
        return Boolean.valueOf(this.ignoreVerificationCaches);
    }

    public void setIgnoreVerificationCachesObject(Boolean ignoreVerificationCaches) {
        this.ignoreVerificationCaches = ignoreVerificationCaches != null && ignoreVerificationCaches.booleanValue();
    }

    public boolean getCheckRevocation() {
        return this.checkRevocation;
    }

    public void setCheckRevocation(boolean checkRevocation) {
        this.checkRevocation = checkRevocation;
    }

    public Boolean getCheckRevocationObject() {
        return Boolean.valueOf(this.checkRevocation);
    }

    public void setCheckRevocationObject(Boolean checkRevocation) {
        this.checkRevocation = checkRevocation != null && checkRevocation.booleanValue();
    }

    /**
     * Separate from checkRevocation; the class sets and reads each flag on its own and does not
     * tie one to the other.
     */
    public boolean getVerifyCertPathRevocation() {
        return this.verifyCertPathRevocation;
    }

    public void setVerifyCertPathRevocation(boolean verifyCertPathRevocation) {
        this.verifyCertPathRevocation = verifyCertPathRevocation;
    }

    public Boolean getVerifyCertPathRevocationObject() {
        return Boolean.valueOf(this.verifyCertPathRevocation);
    }

    public void setVerifyCertPathRevocationObject(Boolean verifyCertPathRevocation) {
        this.verifyCertPathRevocation = verifyCertPathRevocation != null && verifyCertPathRevocation.booleanValue();
    }

    public Long getDataType() {
        return Long.valueOf(this.dataType);
    }

    public void setDataType(Long dataType) {
        this.dataType = dataType == null ? 0 : dataType.longValue();
    }

    public Long getDataTypeObject() {
        return Long.valueOf(this.dataType);
    }

    public void setDataTypeObject(Long dataType) {
        this.dataType = dataType == null ? 0 : dataType.longValue();
    }

    /**
     * Null until set; the class does no length or encoding check on the bytes.
     */
    public byte[] getDataInDEREncoding() {
        return this.dataInDEREncoding;
    }

    public void setDataInDEREncoding(byte[] dataInDEREncoding) {
        this.dataInDEREncoding = dataInDEREncoding;
    }

    public byte[] getDataInDEREncodingObject() {
        return this.dataInDEREncoding;
    }

    public void setDataInDEREncodingObject(byte[] dataInDEREncoding) {
        this.dataInDEREncoding = dataInDEREncoding;
    }
}
