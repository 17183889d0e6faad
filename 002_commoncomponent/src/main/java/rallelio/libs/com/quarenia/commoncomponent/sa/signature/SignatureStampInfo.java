/*
 * Describes one time stamp taken from a signature, linking its type text to the verification
 * result of the stamp itself, an expiry date and a sort position. SignatureStampInfoSet holds
 * these entries and hands them out through getArray, and ResultVerifyInfo keeps that set per
 * signer.
 */
package rallelio.libs.com.quarenia.commoncomponent.sa.signature;

import java.util.Date;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoAccessor;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ResultVerifyTimeStampInfo;

/**
 * One time stamp found in a signature: its type (a Constants *_DESCRIPTION such as "XADES-T"),
 * its verification result, its expiry and its position after sorting by date.
 * The "Object" accessors share the fields of the plain ones.
 */
public class SignatureStampInfo extends InfoAccessor {
    private String tipo;
    /**
     * Result of verifying this stamp, kept by reference; null until setSello is called.
     */
    private ResultVerifyTimeStampInfo sello;
    /**
     * Separate from the caducity on ResultVerifyInfo; each entry carries its own date.
     */
    private Date caducity;
    /**
     * A new entry has order 0, and setOrder(null) also stores 0, so 0 does not by itself show that
     * a position was assigned.
     */
    private int order;

    public SignatureStampInfo() {
        super();
    }

    public String getTipo() {
        return this.tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getTipoObject() {
        return this.tipo;
    }

    public void setTipoObject(String tipo) {
        this.tipo = tipo;
    }

    public ResultVerifyTimeStampInfo getSello() {
        return this.sello;
    }

    public void setSello(ResultVerifyTimeStampInfo sello) {
        this.sello = sello;
    }

    public ResultVerifyTimeStampInfo getSelloObject() {
        return this.sello;
    }

    public void setSelloObject(ResultVerifyTimeStampInfo sello) {
        this.sello = sello;
    }

    public Date getCaducity() {
        return this.caducity;
    }

    public void setCaducity(Date caducity) {
        this.caducity = caducity;
    }

    public Date getCaducityObject() {
        return this.caducity;
    }

    public void setCaducityObject(Date caducity) {
        this.caducity = caducity;
    }

    public Integer getOrder() {
        return Integer.valueOf(this.order);
    }

    public void setOrder(Integer order) {
        this.order = order == null ? 0 : order.intValue();
    }

    public Integer getOrderObject() {
        return Integer.valueOf(this.order);
    }

    public void setOrderObject(Integer order) {
        this.order = order == null ? 0 : order.intValue();
    }
}
