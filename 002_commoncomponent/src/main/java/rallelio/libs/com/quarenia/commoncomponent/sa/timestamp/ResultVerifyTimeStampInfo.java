/*
 * Holds the result of verifying one time-stamp token: token status and message strings, the token
 * details as a TimeStampInfo, and the response status, fail-info and message. Every property has a
 * plain and an ...Object accessor pair over one field. The String and TimeStampInfo pairs are
 * interchangeable, while the int status pair boxes to Integer and turns a null input into 0.
 * Instances are nested in ResultGenerateTimeStampInfo and in ResultSignatureWithTimeStampInfo's
 * array.
 */
package rallelio.libs.com.quarenia.commoncomponent.sa.timestamp;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoAccessor;

public class ResultVerifyTimeStampInfo extends InfoAccessor {
    /**
     * Token status is a String, unlike the int response status below, so no numeric default
     * applies and it stays null until set.
     */
    private String timeStampTokenStatus;
    private String timeStampTokenStatusMessage;
    /**
     * Kept by reference and null until set; callers reach token details such as serial number and
     * generation date through this nested object.
     */
    private TimeStampInfo timeStampInfo;
    /**
     * Starts at 0, which is also the value a null passed to setTimeStampResponseStatusObject
     * leaves behind.
     */
    private int timeStampResponseStatus;
    private String timeStampResponseFailInfo;
    private String timeStampResponseStatusMessage;

    public ResultVerifyTimeStampInfo() {
        super();
    }

    public String getTimeStampTokenStatus() {
        return this.timeStampTokenStatus;
    }

    public void setTimeStampTokenStatus(String timeStampTokenStatus) {
        this.timeStampTokenStatus = timeStampTokenStatus;
    }

    public String getTimeStampTokenStatusMessage() {
        return this.timeStampTokenStatusMessage;
    }

    public void setTimeStampTokenStatusMessage(String timeStampTokenStatusMessage) {
        this.timeStampTokenStatusMessage = timeStampTokenStatusMessage;
    }

    public TimeStampInfo getTimeStampInfo() {
        return this.timeStampInfo;
    }

    public void setTimeStampInfo(TimeStampInfo timeStampInfo) {
        this.timeStampInfo = timeStampInfo;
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

    public String getTimeStampTokenStatusObject() {
        return this.timeStampTokenStatus;
    }

    public void setTimeStampTokenStatusObject(String timeStampTokenStatus) {
        this.timeStampTokenStatus = timeStampTokenStatus;
    }

    public String getTimeStampTokenStatusMessageObject() {
        return this.timeStampTokenStatusMessage;
    }

    public void setTimeStampTokenStatusMessageObject(String timeStampTokenStatusMessage) {
        this.timeStampTokenStatusMessage = timeStampTokenStatusMessage;
    }

    public TimeStampInfo getTimeStampInfoObject() {
        return this.timeStampInfo;
    }

    public void setTimeStampInfoObject(TimeStampInfo timeStampInfo) {
        this.timeStampInfo = timeStampInfo;
    }

    /**
     * Boxes into a new Integer on every call, so comparing results by identity says nothing about
     * their values.
     */
    public Integer getTimeStampResponseStatusObject() {
        return new Integer(this.timeStampResponseStatus);
    }

    /**
     * Checking for null first avoids the NullPointerException that intValue() would throw. For
     * example, Integer.valueOf(1) stores 1, and null stores 0.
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
}
