/*
 * Carries the inputs for a time-stamp generation request as three independent String properties
 * and extends InfoAccessor. Nothing here validates, decodes or defaults a value. Each field starts
 * as null and holds whatever string was last set, including null or an empty string.
 */
package rallelio.libs.com.quarenia.commoncomponent.sa.timestamp;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoAccessor;

public class ParamsGenerateTimeStampInfo extends InfoAccessor {
    private String tsaClientPolicyAlias;
    private String originalDataToTimeStampEncodedInBase64;
    /**
     * protocol is a free string, and this class enforces no set of allowed values.
     */
    private String protocol;

    public ParamsGenerateTimeStampInfo() {
        super();
    }

    public String getTsaClientPolicyAlias() {
        return this.tsaClientPolicyAlias;
    }

    public void setTsaClientPolicyAlias(String tsaClientPolicyAlias) {
        this.tsaClientPolicyAlias = tsaClientPolicyAlias;
    }

    public String getOriginalDataToTimeStampEncodedInBase64() {
        return this.originalDataToTimeStampEncodedInBase64;
    }

    public void setOriginalDataToTimeStampEncodedInBase64(String originalDataToTimeStampEncodedInBase64) {
        this.originalDataToTimeStampEncodedInBase64 = originalDataToTimeStampEncodedInBase64;
    }

    public String getProtocol() {
        return this.protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * The ...Object accessors read and write the same fields as the plain ones, so a value set
     * through setTsaClientPolicyAliasObject is returned by getTsaClientPolicyAlias and vice versa.
     * Because every field is a String, the two forms behave identically.
     */
    public String getTsaClientPolicyAliasObject() {
        return this.tsaClientPolicyAlias;
    }

    public void setTsaClientPolicyAliasObject(String tsaClientPolicyAlias) {
        this.tsaClientPolicyAlias = tsaClientPolicyAlias;
    }

    public String getOriginalDataToTimeStampEncodedInBase64Object() {
        return this.originalDataToTimeStampEncodedInBase64;
    }

    public void setOriginalDataToTimeStampEncodedInBase64Object(String originalDataToTimeStampEncodedInBase64) {
        this.originalDataToTimeStampEncodedInBase64 = originalDataToTimeStampEncodedInBase64;
    }

    public String getProtocolObject() {
        return this.protocol;
    }

    public void setProtocolObject(String protocol) {
        this.protocol = protocol;
    }
}
