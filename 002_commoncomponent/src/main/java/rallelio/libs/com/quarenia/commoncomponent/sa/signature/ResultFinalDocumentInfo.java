package rallelio.libs.com.quarenia.commoncomponent.sa.signature;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoAccessor;

/**
 * Result holding a final document.
 * The "Object" accessors share the fields of the plain ones.
 */
public class ResultFinalDocumentInfo extends InfoAccessor {
    private byte[] finalDocument;

    public ResultFinalDocumentInfo() {
        super();
    }

    public byte[] getFinalDocument() {
        return this.finalDocument;
    }

    public void setFinalDocument(byte[] finalDocument) {
        this.finalDocument = finalDocument;
    }

    public byte[] getFinalDocumentObject() {
        return this.finalDocument;
    }

    public void setFinalDocumentObject(byte[] finalDocument) {
        this.finalDocument = finalDocument;
    }
}
