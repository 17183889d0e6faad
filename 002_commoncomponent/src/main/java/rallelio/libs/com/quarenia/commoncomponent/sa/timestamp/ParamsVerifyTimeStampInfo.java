/*
 * Carries the inputs for verifying a time stamp: the alias and token strings, the data originally
 * sent, a reference Date, and two boolean switches. Each property has a plain accessor pair and an
 * ...Object pair that share one field. For the two booleans, the Object forms box and unbox, and a
 * null passed to their setters becomes false. So after construction or after a null set, both
 * switches read false, and a caller cannot tell an unset switch from one explicitly turned off.
 */
package rallelio.libs.com.quarenia.commoncomponent.sa.timestamp;

import java.util.Date;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoAccessor;

public class ParamsVerifyTimeStampInfo extends InfoAccessor {
    private String tsaClientPolicyAlias;
    private String timeStamp;
    private String originalDataSentToTimeStampEncodedInBase64;
    private boolean verifyAgainstTsaClientPolicy;
    /**
     * Both setters keep the Date by reference and both getters return it as is, so a caller that
     * later mutates its Date instance changes the value this object reports.
     */
    private Date dateBaseTimeLine;
    private boolean checkIntegrity;

    public ParamsVerifyTimeStampInfo() {
        super();
    }

    public String getTsaClientPolicyAlias() {
        return this.tsaClientPolicyAlias;
    }

    public void setTsaClientPolicyAlias(String tsaClientPolicyAlias) {
        this.tsaClientPolicyAlias = tsaClientPolicyAlias;
    }

    public String getTimeStamp() {
        return this.timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getOriginalDataSentToTimeStampEncodedInBase64() {
        return this.originalDataSentToTimeStampEncodedInBase64;
    }

    public void setOriginalDataSentToTimeStampEncodedInBase64(String originalDataSentToTimeStampEncodedInBase64) {
        this.originalDataSentToTimeStampEncodedInBase64 = originalDataSentToTimeStampEncodedInBase64;
    }

    public boolean getVerifyAgainstTsaClientPolicy() {
        return this.verifyAgainstTsaClientPolicy;
    }

    public void setVerifyAgainstTsaClientPolicy(boolean verifyAgainstTsaClientPolicy) {
        this.verifyAgainstTsaClientPolicy = verifyAgainstTsaClientPolicy;
    }

    public Date getDateBaseTimeLine() {
        return this.dateBaseTimeLine;
    }

    public void setDateBaseTimeLine(Date dateBaseTimeLine) {
        this.dateBaseTimeLine = dateBaseTimeLine;
    }

    /**
     * isCheckIntegrity and getCheckIntegrity return the same field, and both reflect
     * setCheckIntegrity and setCheckIntegrityObject.
     */
    public boolean isCheckIntegrity() {
        return this.checkIntegrity;
    }

    public boolean getCheckIntegrity() {
        return this.checkIntegrity;
    }

    public void setCheckIntegrity(boolean checkIntegrity) {
        this.checkIntegrity = checkIntegrity;
    }

    public String getTsaClientPolicyAliasObject() {
        return this.tsaClientPolicyAlias;
    }

    public void setTsaClientPolicyAliasObject(String tsaClientPolicyAlias) {
        this.tsaClientPolicyAlias = tsaClientPolicyAlias;
    }

    public String getTimeStampObject() {
        return this.timeStamp;
    }

    public void setTimeStampObject(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getOriginalDataSentToTimeStampEncodedInBase64Object() {
        return this.originalDataSentToTimeStampEncodedInBase64;
    }

    public void setOriginalDataSentToTimeStampEncodedInBase64Object(String originalDataSentToTimeStampEncodedInBase64) {
        this.originalDataSentToTimeStampEncodedInBase64 = originalDataSentToTimeStampEncodedInBase64;
    }

    /**
     * Boxes the primitive into a new Boolean on each call, so two calls return distinct instances;
     * compare results with equals or booleanValue rather than ==.
     */
    public Boolean getVerifyAgainstTsaClientPolicyObject() {
        return new Boolean(this.verifyAgainstTsaClientPolicy);
    }

    /**
     * A null argument resets the switch to false and returns early instead of unboxing, which
     * would throw NullPointerException. For example, setVerifyAgainstTsaClientPolicyObject(null)
     * followed by getVerifyAgainstTsaClientPolicy() yields false.
     */
    public void setVerifyAgainstTsaClientPolicyObject(Boolean verifyAgainstTsaClientPolicy) {
        if (verifyAgainstTsaClientPolicy == null) {
            this.verifyAgainstTsaClientPolicy = false;
            return;
        }

        this.verifyAgainstTsaClientPolicy = verifyAgainstTsaClientPolicy.booleanValue();
    }

    public Date getDateBaseTimeLineObject() {
        return this.dateBaseTimeLine;
    }

    public void setDateBaseTimeLineObject(Date dateBaseTimeLine) {
        this.dateBaseTimeLine = dateBaseTimeLine;
    }

    /**
     * Returns the same value as getCheckIntegrityObject, freshly boxed on each call.
     */
    public Boolean isCheckIntegrityObject() {
        return new Boolean(this.checkIntegrity);
    }

    public Boolean getCheckIntegrityObject() {
        return new Boolean(this.checkIntegrity);
    }

    /**
     * Follows the same null rule as the other boxed setter: null stores false, and any other input
     * stores its unboxed value.
     */
    public void setCheckIntegrityObject(Boolean checkIntegrity) {
        if (checkIntegrity == null) {
            this.checkIntegrity = false;
            return;
        }

        this.checkIntegrity = checkIntegrity.booleanValue();
    }
}
