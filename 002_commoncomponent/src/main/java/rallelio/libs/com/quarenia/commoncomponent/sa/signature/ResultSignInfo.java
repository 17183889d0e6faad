package rallelio.libs.com.quarenia.commoncomponent.sa.signature;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoAccessor;

/**
 * Result of a signature: the signature.
 * The "Object" accessors share the fields of the plain ones.
 */
public class ResultSignInfo extends InfoAccessor {
    private byte[] signature;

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
}
