package rallelio.libs.com.quarenia.commoncomponent.sa.signature;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoAccessor;

/**
 * Result of a signature: the signature and, when asked for, a detached CMS SignedData over it.
 * The "Object" accessors share the fields of the plain ones.
 */
public class ResultSignInfo extends InfoAccessor {
    private byte[] signature;
    private byte[] cmsSignature;

    public ResultSignInfo() {
        super();
    }

    public byte[] getSignature() {
        return this.signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public byte[] getSignatureObject() {
        return this.signature;
    }

    public void setSignatureObject(byte[] signature) {
        this.signature = signature;
    }

    public byte[] getCmsSignature() {
        return this.cmsSignature;
    }

    public void setCmsSignature(byte[] cmsSignature) {
        this.cmsSignature = cmsSignature;
    }

    public byte[] getCmsSignatureObject() {
        return this.cmsSignature;
    }

    public void setCmsSignatureObject(byte[] cmsSignature) {
        this.cmsSignature = cmsSignature;
    }
}
