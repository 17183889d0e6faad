/*
 * Mutable bean grouping optional qualified-certificate statements: compliance and sscd flags, a
 * LimitValue and a retention period. Boxed types let each one stay null, which is its value until
 * the matching setter is called.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support;

public class QCStatement {

    private Boolean compliance;

    private Boolean sscd;


    /**
     * Holds the caller's LimitValue object itself, not a copy.
     */
    private LimitValue limitValue;

    private Integer retentionPeriod;

    public Boolean getCompliance() {
        return compliance;
    }

    public void setCompliance(Boolean compliance) {
        this.compliance = compliance;
    }

    public LimitValue getLimitValue() {
        return limitValue;
    }

    public void setLimitValue(LimitValue limitValue) {
        this.limitValue = limitValue;
    }

    public Integer getRetentionPeriod() {
        return retentionPeriod;
    }

    public void setRetentionPeriod(Integer retentionPeriod) {
        this.retentionPeriod = retentionPeriod;
    }

    public Boolean getSscd() {
        return sscd;
    }

    public void setSscd(Boolean sscd) {
        this.sscd = sscd;
    }
}
