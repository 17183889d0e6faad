/*
 * Adds the XAdES-specific signing inputs to the XMLDSig parameters: the requested subtype and an
 * optional explicit signature policy. XAdESServer reads them when it builds
 * SignedSignatureProperties. Whether policyIdentifier is null decides between
 * SignaturePolicyImplied and SignaturePolicyId.
 */
package rallelio.libs.com.quarenia.xmlcomponent.sa.signature;

import java.util.ArrayList;

/**
 * Parametros de una firma XAdES 1.2.2: el subtipo (Constants.XADES_*) y la politica de firma.
 * policyQualifiers contiene ParamsXAdESPolicyQualifier (p. ej. ParamsXAdESUserNoticeInfo).
 */
public class ParamsSignXAdESInfo extends ParamsSignXMLInfo {

    /**
     * Holds a Constants.XADES_* value. XAdESServer checks it against the enabled subtypes before
     * signing and against the subtype read back from the result afterwards.
     */
    private int xadesSubType;

    /** OID o URI de la politica; no nulo = hay politica. */
    private String policyIdentifier;

    private String policyDescription;

    /**
     * XAdESServer decodes this into the SigPolicyHash digest value; when it is null, the digest
     * value is left null.
     */
    private String policyHashBase64;

    /**
     * Digest method URI for SigPolicyHash; when it is null, the signature's own digest URI is
     * used.
     */
    private String policyDigestAlgorithm;

    /**
     * XAdESServer casts each element to ParamsXAdESUserNoticeInfo and writes it as one
     * SPUserNotice qualifier.
     */
    private ArrayList policyQualifiers;

    public ParamsSignXAdESInfo() {
        super();
    }

    public int getXadesSubType() {
        return xadesSubType;
    }

    public void setXadesSubType(int xadesSubType) {
        this.xadesSubType = xadesSubType;
    }

    public String getPolicyIdentifier() {
        return policyIdentifier;
    }

    public void setPolicyIdentifier(String policyIdentifier) {
        this.policyIdentifier = policyIdentifier;
    }

    public String getPolicyDescription() {
        return policyDescription;
    }

    public void setPolicyDescription(String policyDescription) {
        this.policyDescription = policyDescription;
    }

    public String getPolicyHashBase64() {
        return policyHashBase64;
    }

    public void setPolicyHashBase64(String policyHashBase64) {
        this.policyHashBase64 = policyHashBase64;
    }

    public String getPolicyDigestAlgorithm() {
        return policyDigestAlgorithm;
    }

    public void setPolicyDigestAlgorithm(String policyDigestAlgorithm) {
        this.policyDigestAlgorithm = policyDigestAlgorithm;
    }

    public ArrayList getPolicyQualifiers() {
        return policyQualifiers;
    }

    public void setPolicyQualifiers(ArrayList policyQualifiers) {
        this.policyQualifiers = policyQualifiers;
    }
}
