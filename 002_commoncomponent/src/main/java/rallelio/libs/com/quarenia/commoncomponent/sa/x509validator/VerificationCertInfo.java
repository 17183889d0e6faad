package rallelio.libs.com.quarenia.commoncomponent.sa.x509validator;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoAccessor;

/**
 * Revocation evidence for one certificate of a path: a response (may be null), and the Base64 DER
 * CRLs and BasicOCSPResponses.
 * The "Object" accessors share the fields of the plain ones.
 */
public class VerificationCertInfo extends InfoAccessor {
    private RevocationResponseInfo response;
    private String[] crlArray;
    private String[] ocspArray;

    public VerificationCertInfo() {
        super();
    }

    public RevocationResponseInfo getResponse() {
        return this.response;
    }

    public void setResponse(RevocationResponseInfo response) {
        this.response = response;
    }

    public RevocationResponseInfo getResponseObject() {
        return this.response;
    }

    public void setResponseObject(RevocationResponseInfo response) {
        this.response = response;
    }

    public String[] getCRLArray() {
        return this.crlArray;
    }

    public void setCRLArray(String[] crlArray) {
        this.crlArray = crlArray;
    }

    public String[] getCRLArrayObject() {
        return this.crlArray;
    }

    public void setCRLArrayObject(String[] crlArray) {
        this.crlArray = crlArray;
    }

    public String[] getOCSPArray() {
        return this.ocspArray;
    }

    public void setOCSPArray(String[] ocspArray) {
        this.ocspArray = ocspArray;
    }

    public String[] getOCSPArrayObject() {
        return this.ocspArray;
    }

    public void setOCSPArrayObject(String[] ocspArray) {
        this.ocspArray = ocspArray;
    }
}
