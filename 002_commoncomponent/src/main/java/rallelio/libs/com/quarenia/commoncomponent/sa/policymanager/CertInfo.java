/*
 * Holds the policy data of one certificate: a numeric type id, a subtype name and a verification
 * limit, each read and written through boxed accessors. Every numeric setter turns a null argument
 * into 0, so the numeric getters never return null; for example setLimitVerify(null) followed by
 * getLimitVerify() yields 0.
 */
package rallelio.libs.com.quarenia.commoncomponent.sa.policymanager;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoAccessor;

/**
 * Policy information of a certificate.
 * The "Object" accessors share the fields of the plain ones.
 */
public class CertInfo extends InfoAccessor {
    /**
     * Stored as a primitive, so a new instance reports 0 until a setter runs.
     */
    private int typeId;
    /**
     * Kept exactly as given; unlike the numbers, a null name passes through unchanged.
     */
    private String subtypeName;
    private int limitVerify;

    public CertInfo() {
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

    public Integer getLimitVerify() {
        return Integer.valueOf(this.limitVerify);
    }

    public void setLimitVerify(Integer limitVerify) {
        this.limitVerify = limitVerify == null ? 0 : limitVerify.intValue();
    }

    public Integer getLimitVerifyObject() {
        return Integer.valueOf(this.limitVerify);
    }

    public void setLimitVerifyObject(Integer limitVerify) {
        this.limitVerify = limitVerify == null ? 0 : limitVerify.intValue();
    }
}
