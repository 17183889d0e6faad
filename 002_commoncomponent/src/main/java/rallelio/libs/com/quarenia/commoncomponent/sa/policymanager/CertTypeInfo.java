/*
 * Pairs a certificate policy type id with its name through boxed accessors. A null type id is
 * stored as 0 and the getters box that value again, so getTypeId never returns null, while the
 * name is kept exactly as passed, null included.
 */
package rallelio.libs.com.quarenia.commoncomponent.sa.policymanager;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoAccessor;

/**
 * Policy type of a certificate.
 * The "Object" accessors share the fields of the plain ones.
 */
public class CertTypeInfo extends InfoAccessor {
    private int typeId;
    private String name;

    public CertTypeInfo() {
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

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameObject() {
        return this.name;
    }

    public void setNameObject(String name) {
        this.name = name;
    }
}
