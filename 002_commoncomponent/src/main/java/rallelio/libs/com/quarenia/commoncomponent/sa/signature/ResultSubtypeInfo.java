package rallelio.libs.com.quarenia.commoncomponent.sa.signature;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoAccessor;

/**
 * The certificate subtype to update to after a check of the signature settings.
 * The "Object" accessors share the fields of the plain ones.
 */
public class ResultSubtypeInfo extends InfoAccessor {
    private int typeId;
    private String subtypeName;

    public ResultSubtypeInfo() {
        super();
    }

    public Integer getTypeId() {
        return Integer.valueOf(this.typeId);
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId == null ? 0 : typeId.intValue();
    }

    public Integer getTypeIdObject() {
        return Integer.valueOf(this.typeId);
    }

    public void setTypeIdObject(Integer typeId) {
        this.typeId = typeId == null ? 0 : typeId.intValue();
    }

    public String getSubtypeName() {
        return this.subtypeName;
    }

    public void setSubtypeName(String subtypeName) {
        this.subtypeName = subtypeName;
    }

    public String getSubtypeNameObject() {
        return this.subtypeName;
    }

    public void setSubtypeNameObject(String subtypeName) {
        this.subtypeName = subtypeName;
    }
}
