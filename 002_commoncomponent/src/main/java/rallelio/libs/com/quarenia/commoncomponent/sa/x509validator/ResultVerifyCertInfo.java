package rallelio.libs.com.quarenia.commoncomponent.sa.x509validator;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoAccessor;

/**
 * Status per certificate and path position: state[i][k], i the index in the certArray, k the path
 * position (0 = the certificate, then its issuers); a null cell was skipped. responses runs
 * parallel to state and holds the revocation evidence; it may be null. The arrays are returned
 * themselves, not copies.
 * The "Object" accessors share the fields of the plain ones.
 */
public class ResultVerifyCertInfo extends InfoAccessor {
    private Integer[][] state;
    private VerificationCertInfo[][] responses;

    public ResultVerifyCertInfo() {
        super();
    }

    public Integer[][] getState() {
        return this.state;
    }

    public void setState(Integer[][] state) {
        this.state = state;
    }

    public Integer[][] getStateObject() {
        return this.state;
    }

    public void setStateObject(Integer[][] state) {
        this.state = state;
    }

    public VerificationCertInfo[][] getResponses() {
        return this.responses;
    }

    public void setResponses(VerificationCertInfo[][] responses) {
        this.responses = responses;
    }

    public VerificationCertInfo[][] getResponsesObject() {
        return this.responses;
    }

    public void setResponsesObject(VerificationCertInfo[][] responses) {
        this.responses = responses;
    }
}
