/*
 * Carries a recipient entry of another type as an OID string plus an opaque value, and encodes the
 * pair under one raw tag byte. getVersion returns a fixed -1, since this form has no version
 * field.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;

public class OtherRecipientInfo extends RecipientInfo {

    private String oriType;
    private byte[] oriValue;

    private static Log traceLog = Util.getLog(OtherRecipientInfo.class);


    public OtherRecipientInfo(String _oriType, byte[] _oriValue) {
        oriType = _oriType;
        oriValue = _oriValue;
    }

    public void setOriType(String _oriType) {
        oriType = _oriType;
    }

    public void setOriValue(byte[] _oriValue) {
        oriValue = _oriValue;
    }

    public String getOriType() {
        return oriType;
    }

    public byte[] getOriValue() {
        return oriValue;
    }
    @Override
    public BigInteger getVersion() {
        return new BigInteger("-1");
    }
    @Override
    public byte[] getEncoded() throws IOException {
        BAOSInvertido out = new BAOSInvertido();
        this.encode(out);
        return out.toByteArray();
    }

    @Override
    public void encode(OutputStream out) throws IOException {
        traceLog.writeTrace(20, "Entrando en encode de OtherRecipientInfo...");
        int pos = ((BAOSInvertido) out).size();
        out.write(oriValue);
        DerCoder.encodeOID(oriType, out);
        DerCoder.longitud(((BAOSInvertido) out).size() - pos, out);
        out.write(164);
        traceLog.writeTrace(20, "Saliendo del encode de OtherRecipientInfo...");
    }
}
