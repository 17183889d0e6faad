/*
 * Collects what verification found for one signer: a numeric result code, the signer's subject,
 * the signature level text, an expiry date, the set of time stamps inside the signature and,
 * optionally, the certificate status check result. Reference fields are stored and returned as
 * given, and both accessor families of a field read and write one value.
 */
package rallelio.libs.com.quarenia.commoncomponent.sa.signature;

import java.util.Date;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoAccessor;
import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.ResultVerifyCertInfo;

/**
 * Verification result of one signer. verifyResult is a Constants.SIGNATURE_* code (0 = OK) and
 * starts at -1; subtype is the description of the signature level (e.g. "XADES-T"); caducity is
 * the signature's own expiry. serverRevocationResponse may be null.
 * The "Object" accessors share the fields of the plain ones.
 */
public class ResultVerifyInfo extends InfoAccessor {
    /**
     * A new instance reports -1, distinct from the 0 code; a null passed to either setter stores
     * 0, not -1, so setVerifyResult(null) makes getVerifyResult() return 0.
     */
    private int verifyResult = -1;
    private String subject;
    private String subtype;
    /**
     * The same Date object is kept and returned, not a copy, so changing it through either
     * reference changes this result.
     */
    private Date caducity;
    /**
     * Holds the stamps as SignatureStampInfo entries, which SignatureStampInfoSet.getArray turns
     * into an array; null when no set was assigned.
     */
    private SignatureStampInfoSet signatureStamps;
    private ResultVerifyCertInfo serverRevocationResponse;

    public ResultVerifyInfo() {
        super();
    }

    /**
     * Boxes the primitive on every call, so the result is never null even before a setter runs.
     */
    public Integer getVerifyResult() {
        return Integer.valueOf(this.verifyResult);
    }

    public void setVerifyResult(Integer verifyResult) {
        this.verifyResult = verifyResult == null ? 0 : verifyResult.intValue();
    }

    public Integer getVerifyResultObject() {
        return Integer.valueOf(this.verifyResult);
    }

    public void setVerifyResultObject(Integer verifyResult) {
        this.verifyResult = verifyResult == null ? 0 : verifyResult.intValue();
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubjectObject() {
        return this.subject;
    }

    public void setSubjectObject(String subject) {
        this.subject = subject;
    }

    public String getSubtype() {
        return this.subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getSubtypeObject() {
        return this.subtype;
    }

    public void setSubtypeObject(String subtype) {
        this.subtype = subtype;
    }

    public Date getCaducity() {
        return this.caducity;
    }

    public void setCaducity(Date caducity) {
        this.caducity = caducity;
    }

    public Date getCaducityObject() {
        return this.caducity;
    }

    public void setCaducityObject(Date caducity) {
        this.caducity = caducity;
    }

    public SignatureStampInfoSet getSignatureStamps() {
        return this.signatureStamps;
    }

    public void setSignatureStamps(SignatureStampInfoSet signatureStamps) {
        this.signatureStamps = signatureStamps;
    }

    public SignatureStampInfoSet getSignatureStampsObject() {
        return this.signatureStamps;
    }

    public void setSignatureStampsObject(SignatureStampInfoSet signatureStamps) {
        this.signatureStamps = signatureStamps;
    }

    public ResultVerifyCertInfo getServerRevocationResponse() {
        return this.serverRevocationResponse;
    }

    public void setServerRevocationResponse(ResultVerifyCertInfo serverRevocationResponse) {
        this.serverRevocationResponse = serverRevocationResponse;
    }

    public ResultVerifyCertInfo getServerRevocationResponseObject() {
        return this.serverRevocationResponse;
    }

    public void setServerRevocationResponseObject(ResultVerifyCertInfo serverRevocationResponse) {
        this.serverRevocationResponse = serverRevocationResponse;
    }
}
