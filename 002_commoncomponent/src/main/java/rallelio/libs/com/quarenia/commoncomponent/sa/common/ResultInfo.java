package rallelio.libs.com.quarenia.commoncomponent.sa.common;

/**
 * Error/result descriptor of an operation. subCode is a CommonErrorCodeConstants code and message
 * its text. The no-arg constructor means "no error", like (false, "", ""). The "Object" accessors
 * share the fields of the plain ones.
 */
public class ResultInfo {
    private boolean error;
    private String subCode;
    private String message;

    public ResultInfo() {
        this(false, "", "");
    }

    public ResultInfo(boolean error, String subCode, String message) {
        this.error = error;
        this.subCode = subCode;
        this.message = message;
    }

    public boolean getError() {
        return this.error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getSubCode() {
        return this.subCode;
    }

    public void setSubCode(String subCode) {
        this.subCode = subCode;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boolean getErrorObject() {
        return Boolean.valueOf(this.error);
    }

    public void setErrorObject(Boolean error) {
        this.error = error != null && error.booleanValue();
    }

    public String getSubCodeObject() {
        return this.subCode;
    }

    public void setSubCodeObject(String subCode) {
        this.subCode = subCode;
    }

    public String getMessageObject() {
        return this.message;
    }

    public void setMessageObject(String message) {
        this.message = message;
    }

    public String toString() {
        return "error=" + this.error + ", subCode=" + this.subCode + ", message=" + this.message;
    }
}
