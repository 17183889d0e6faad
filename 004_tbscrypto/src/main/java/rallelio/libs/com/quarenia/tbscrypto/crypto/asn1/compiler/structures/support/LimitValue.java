/*
 * Mutable bean for a monetary limit: amount, currency and exponent. Each stays null until set,
 * since the boxed types leave room for an absent value.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support;

public class LimitValue {

    private Integer amount;

    private String currency;

    private Integer exponent;

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Integer getExponent() {
        return exponent;
    }

    public void setExponent(Integer exponent) {
        this.exponent = exponent;
    }
}
