package rallelio.libs.com.quarenia.commoncomponent.sa.policymanager;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoAccessor;

/**
 * An algorithm of the policy: its Constants id (e.g. SHA256_DIGEST_ALGORITHM = 15) and its JCA
 * standard name (e.g. "SHA-256", "RSA").
 * The "Object" accessors share the fields of the plain ones.
 */
public class AlgorithmInfo extends InfoAccessor {
    private String algDescription;
    private long algorithmId;

    public AlgorithmInfo() {
        super();
    }

    public String getAlgDescription() {
        return this.algDescription;
    }

    public void setAlgDescription(String algDescription) {
        this.algDescription = algDescription;
    }

    public String getAlgDescriptionObject() {
        return this.algDescription;
    }

    public void setAlgDescriptionObject(String algDescription) {
        this.algDescription = algDescription;
    }

    public Long getAlgorithmId() {
        return Long.valueOf(this.algorithmId);
    }

    public void setAlgorithmId(Long algorithmId) {
        this.algorithmId = algorithmId == null ? 0 : algorithmId.longValue();
    }

    public Long getAlgorithmIdObject() {
        return Long.valueOf(this.algorithmId);
    }

    public void setAlgorithmIdObject(Long algorithmId) {
        this.algorithmId = algorithmId == null ? 0 : algorithmId.longValue();
    }
}
