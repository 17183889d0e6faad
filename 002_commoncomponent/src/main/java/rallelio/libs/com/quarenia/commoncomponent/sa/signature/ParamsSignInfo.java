/*
 * Carries the input of a signing operation: the DER data or a DER digest value with its algorithm
 * id, the signing certificate aliases, and flags for revocation registration, cache use, time
 * stamping and how much of the certificate path to attach. The fields are primitives and array
 * references, and the boxed setters collapse null to false or 0, so reading a field back never
 * yields a null Boolean, Long or Integer.
 */
package rallelio.libs.com.quarenia.commoncomponent.sa.signature;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoAccessor;

/**
 * The signing request. Certificates are named by alias (signatureCertificates). digestAlgorithm
 * is a Constants algorithm id (0 = none); verifySigningCerts is one of Constants.SIGNING_CERT_*
 * and attachedCertPathLength one of Constants.NOT_INCLUDE_CERTS/INCLUDE_*. The numbers start at 0,
 * and a null number is stored as 0.
 * The "Object" accessors share the fields of the plain ones.
 */
public class ParamsSignInfo extends InfoAccessor {
    /**
     * Stored as a primitive, so a new request starts with false; the class itself does not check
     * that the matching payload field is set.
     */
    private boolean useDigestValue;
    /**
     * A null Long argument lands on the same 0 as a new instance, so a caller cannot tell an unset
     * algorithm from a cleared one.
     */
    private long digestAlgorithm;
    /**
     * Kept by reference, not copied: changing the caller's array after the set also changes what
     * this request returns.
     */
    private byte[] digestValueInDEREncoding;
    private byte[] dataInDEREncoding;
    /**
     * The alias array is stored and returned as the same reference; null and an empty array are
     * both kept as given, with no check here.
     */
    private String[] signatureCertificates;
    private boolean registerRevocationInf;
    private boolean ignoreVerificationCaches;
    /**
     * Both setters for this field take Integer, so null becomes 0 in either; for example
     * setVerifySigningCerts(null) then getVerifySigningCerts() gives Integer 0.
     */
    private int verifySigningCerts;
    private boolean timeStamp;
    private int attachedCertPathLength;

    public ParamsSignInfo() {
        super();
    }

    /**
     * Returns a primitive while getUseDigestValueObject boxes the same field, so both always
     * reflect one value.
     */
    public boolean getUseDigestValue() {
        return this.useDigestValue;
    }

    public void setUseDigestValue(boolean useDigestValue) {
        this.useDigestValue = useDigestValue;
    }

    public Boolean getUseDigestValueObject() {
        return Boolean.valueOf(this.useDigestValue);
    }

    public void setUseDigestValueObject(Boolean useDigestValue) {
        // A null Boolean is read as false; for example setUseDigestValueObject(null) after
        // setUseDigestValue(true) turns the flag back off.
        this.useDigestValue = useDigestValue != null && useDigestValue.booleanValue();
    }

    /**
     * Unlike the boolean getters, this plain getter already returns a boxed Long, created from the
     * primitive on each call, so it is never null.
     */
    public Long getDigestAlgorithm() {
        return Long.valueOf(this.digestAlgorithm);
    }

    public void setDigestAlgorithm(Long digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm == null ? 0 : digestAlgorithm.longValue();
    }

    public Long getDigestAlgorithmObject() {
        return Long.valueOf(this.digestAlgorithm);
    }

    public void setDigestAlgorithmObject(Long digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm == null ? 0 : digestAlgorithm.longValue();
    }

    /**
     * Returns the stored array itself; null until a setter has run.
     */
    public byte[] getDigestValueInDEREncoding() {
        return this.digestValueInDEREncoding;
    }

    public void setDigestValueInDEREncoding(byte[] digestValueInDEREncoding) {
        this.digestValueInDEREncoding = digestValueInDEREncoding;
    }

    public byte[] getDigestValueInDEREncodingObject() {
        return this.digestValueInDEREncoding;
    }

    public void setDigestValueInDEREncodingObject(byte[] digestValueInDEREncoding) {
        this.digestValueInDEREncoding = digestValueInDEREncoding;
    }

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

    public String[] getSignatureCertificates() {
        return this.signatureCertificates;
    }

    public void setSignatureCertificates(String[] signatureCertificates) {
        this.signatureCertificates = signatureCertificates;
    }

    public String[] getSignatureCertificatesObject() {
        return this.signatureCertificates;
    }

    public void setSignatureCertificatesObject(String[] signatureCertificates) {
        this.signatureCertificates = signatureCertificates;
    }

    public boolean getRegisterRevocationInf() {
        return this.registerRevocationInf;
    }

    public void setRegisterRevocationInf(boolean registerRevocationInf) {
        this.registerRevocationInf = registerRevocationInf;
    }

    public Boolean getRegisterRevocationInfObject() {
        return Boolean.valueOf(this.registerRevocationInf);
    }

    public void setRegisterRevocationInfObject(Boolean registerRevocationInf) {
        // Null clears the flag, as in the other Boolean setters.
        this.registerRevocationInf = registerRevocationInf != null && registerRevocationInf.booleanValue();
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

    public Integer getVerifySigningCerts() {
        return Integer.valueOf(this.verifySigningCerts);
    }

    public void setVerifySigningCerts(Integer verifySigningCerts) {
        this.verifySigningCerts = verifySigningCerts == null ? 0 : verifySigningCerts.intValue();
    }

    public Integer getVerifySigningCertsObject() {
        return Integer.valueOf(this.verifySigningCerts);
    }

    public void setVerifySigningCertsObject(Integer verifySigningCerts) {
        this.verifySigningCerts = verifySigningCerts == null ? 0 : verifySigningCerts.intValue();
    }

    public boolean getTimeStamp() {
        return this.timeStamp;
    }

    public void setTimeStamp(boolean timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Boolean getTimeStampObject() {
        return Boolean.valueOf(this.timeStamp);
    }

    public void setTimeStampObject(Boolean timeStamp) {
        // A null argument disables time stamping rather than leaving the previous value.
        this.timeStamp = timeStamp != null && timeStamp.booleanValue();
    }

    public Integer getAttachedCertPathLength() {
        return Integer.valueOf(this.attachedCertPathLength);
    }

    public void setAttachedCertPathLength(Integer attachedCertPathLength) {
        this.attachedCertPathLength = attachedCertPathLength == null ? 0 : attachedCertPathLength.intValue();
    }

    public Integer getAttachedCertPathLengthObject() {
        return Integer.valueOf(this.attachedCertPathLength);
    }

    public void setAttachedCertPathLengthObject(Integer attachedCertPathLength) {
        // Both setters for this field run the same expression, so either one may be used and the
        // last call wins.
        this.attachedCertPathLength = attachedCertPathLength == null ? 0 : attachedCertPathLength.intValue();
    }
}
