/*
 * Holds a signature with time stamps as a String, together with an array of
 * ResultVerifyTimeStampInfo results. Plain and ...Object accessors share each field and behave
 * identically, accepting and returning null unchanged.
 */
package rallelio.libs.com.quarenia.commoncomponent.sa.timestamp;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoAccessor;

public class ResultSignatureWithTimeStampInfo extends InfoAccessor {
    /**
     * The array is copied neither on set nor on get, so writing an element of the array returned
     * by either getter changes what this object holds. A null or zero-length array is stored as
     * given.
     */
    private ResultVerifyTimeStampInfo[] timeStampInfo;
    private String signatureWithTimeStampEncodedInBase64;

    public ResultSignatureWithTimeStampInfo() {
        super();
    }

    public ResultVerifyTimeStampInfo[] getTimeStampInfo() {
        return this.timeStampInfo;
    }

    public void setTimeStampInfo(ResultVerifyTimeStampInfo[] timeStampInfo) {
        this.timeStampInfo = timeStampInfo;
    }

    public ResultVerifyTimeStampInfo[] getTimeStampInfoObject() {
        return this.timeStampInfo;
    }

    public void setTimeStampInfoObject(ResultVerifyTimeStampInfo[] timeStampInfo) {
        this.timeStampInfo = timeStampInfo;
    }

    public String getSignatureWithTimeStampEncodedInBase64() {
        return this.signatureWithTimeStampEncodedInBase64;
    }

    public void setSignatureWithTimeStampEncodedInBase64(String signatureWithTimeStampEncodedInBase64) {
        this.signatureWithTimeStampEncodedInBase64 = signatureWithTimeStampEncodedInBase64;
    }

    public String getSignatureWithTimeStampEncodedInBase64Object() {
        return this.signatureWithTimeStampEncodedInBase64;
    }

    public void setSignatureWithTimeStampEncodedInBase64Object(String signatureWithTimeStampEncodedInBase64) {
        this.signatureWithTimeStampEncodedInBase64 = signatureWithTimeStampEncodedInBase64;
    }
}
