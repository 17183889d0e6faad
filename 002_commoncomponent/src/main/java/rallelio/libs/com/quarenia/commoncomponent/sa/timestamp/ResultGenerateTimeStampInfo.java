/*
 * Holds the outcome of a time-stamp generation: an int response status, fail-info and
 * status-message strings, the token as a String, and a nested ResultVerifyTimeStampInfo. Plain and
 * ...Object accessors share each field. Only the status differs between the two forms, boxing to
 * Integer and mapping a null input to 0. The nested verification result has its own status,
 * fail-info and message fields, independent of the ones here, so setting one object's status
 * leaves the other's unchanged.
 */
package rallelio.libs.com.quarenia.commoncomponent.sa.timestamp;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoAccessor;

public class ResultGenerateTimeStampInfo extends InfoAccessor {
    /**
     * Defaults to 0 until set, and a null passed to setTimeStampResponseStatusObject also stores
     * 0, so 0 alone does not show whether a status was ever recorded.
     */
    private int timeStampResponseStatus;
    private String timeStampResponseFailInfo;
    private String timeStampResponseStatusMessage;
    private String timeStampToken;
    /**
     * Stored by reference, and both getters return the same instance that was set, so changes made
     * to it through a getter are visible here. It stays null unless a setter is called.
     */
    private ResultVerifyTimeStampInfo resultVerifyTimeStampInfo;

    public ResultGenerateTimeStampInfo() {
        super();
    }

    public int getTimeStampResponseStatus() {
        return this.timeStampResponseStatus;
    }

    public void setTimeStampResponseStatus(int timeStampResponseStatus) {
        this.timeStampResponseStatus = timeStampResponseStatus;
    }

    public String getTimeStampResponseFailInfo() {
        return this.timeStampResponseFailInfo;
    }

    public void setTimeStampResponseFailInfo(String timeStampResponseFailInfo) {
        this.timeStampResponseFailInfo = timeStampResponseFailInfo;
    }

    public String getTimeStampResponseStatusMessage() {
        return this.timeStampResponseStatusMessage;
    }

    public void setTimeStampResponseStatusMessage(String timeStampResponseStatusMessage) {
        this.timeStampResponseStatusMessage = timeStampResponseStatusMessage;
    }

    public String getTimeStampToken() {
        return this.timeStampToken;
    }

    public void setTimeStampToken(String timeStampToken) {
        this.timeStampToken = timeStampToken;
    }

    public ResultVerifyTimeStampInfo getResultVerifyTimeStampInfo() {
        return this.resultVerifyTimeStampInfo;
    }

    public void setResultVerifyTimeStampInfo(ResultVerifyTimeStampInfo resultVerifyTimeStampInfo) {
        this.resultVerifyTimeStampInfo = resultVerifyTimeStampInfo;
    }

    /**
     * Returns a new Integer on each call; compare with equals or intValue.
     */
    public Integer getTimeStampResponseStatusObject() {
        return new Integer(this.timeStampResponseStatus);
    }

    /**
     * Null is mapped to 0 with an early return rather than unboxed. For example,
     * setTimeStampResponseStatusObject(Integer.valueOf(2)) makes getTimeStampResponseStatus()
     * return 2, while passing null makes it return 0.
     */
    public void setTimeStampResponseStatusObject(Integer timeStampResponseStatus) {
        if (timeStampResponseStatus == null) {
            this.timeStampResponseStatus = 0;
            return;
        }

        this.timeStampResponseStatus = timeStampResponseStatus.intValue();
    }

    public String getTimeStampResponseFailInfoObject() {
        return this.timeStampResponseFailInfo;
    }

    public void setTimeStampResponseFailInfoObject(String timeStampResponseFailInfo) {
        this.timeStampResponseFailInfo = timeStampResponseFailInfo;
    }

    public String getTimeStampResponseStatusMessageObject() {
        return this.timeStampResponseStatusMessage;
    }

    public void setTimeStampResponseStatusMessageObject(String timeStampResponseStatusMessage) {
        this.timeStampResponseStatusMessage = timeStampResponseStatusMessage;
    }

    public String getTimeStampTokenObject() {
        return this.timeStampToken;
    }

    public void setTimeStampTokenObject(String timeStampToken) {
        this.timeStampToken = timeStampToken;
    }

    public ResultVerifyTimeStampInfo getResultVerifyTimeStampInfoObject() {
        return this.resultVerifyTimeStampInfo;
    }

    public void setResultVerifyTimeStampInfoObject(ResultVerifyTimeStampInfo resultVerifyTimeStampInfo) {
        this.resultVerifyTimeStampInfo = resultVerifyTimeStampInfo;
    }
}
