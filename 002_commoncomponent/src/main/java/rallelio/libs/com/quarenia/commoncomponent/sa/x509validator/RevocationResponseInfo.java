package rallelio.libs.com.quarenia.commoncomponent.sa.x509validator;

import java.util.Date;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoAccessor;

/**
 * A revocation response: its next update, null when it has none.
 * The "Object" accessors share the fields of the plain ones.
 */
public class RevocationResponseInfo extends InfoAccessor {
    private Date nextUpdate;

    public RevocationResponseInfo() {
        super();
    }

    public Date getNextUpdate() {
        return this.nextUpdate;
    }

    public void setNextUpdate(Date nextUpdate) {
        this.nextUpdate = nextUpdate;
    }

    public Date getNextUpdateObject() {
        return this.nextUpdate;
    }

    public void setNextUpdateObject(Date nextUpdate) {
        this.nextUpdate = nextUpdate;
    }
}
