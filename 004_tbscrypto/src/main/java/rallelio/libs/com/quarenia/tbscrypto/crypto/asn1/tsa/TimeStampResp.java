/*
 * Holds a time-stamp response: the required status from the constructor and an optional signed
 * token set later, encoded as a DER SEQUENCE.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.tsa;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * TimeStampResp ::= SEQUENCE { status PKIStatusInfo, timeStampToken TimeStampToken OPTIONAL } (RFC 3161);
 * el token es un ContentInfo SignedData cuyo contenido es un TSTInfo (PKCS7TSTInfo).
 */
public class TimeStampResp {

    private PKIStatusInfo status;
    private PKCS7SignedData timeStampToken;

    public TimeStampResp(PKIStatusInfo status) {
        this.status = status;
    }

    public void setTimeStampToken(PKCS7SignedData timeStampToken) {
        this.timeStampToken = timeStampToken;
    }

    public PKCS7SignedData getTimeStampToken() {
        return timeStampToken;
    }

    public PKIStatusInfo getStatus() {
        return status;
    }

    public byte[] getEncoded() throws IOException {
        BAOSInvertido out = new BAOSInvertido();
        encode(out);
        return out.toByteArray();
    }

    public void encode(OutputStream out) throws IOException {
        // As in TimeStampReq, the token is written before the status, in reverse of ASN.1 order,
        // and the SEQUENCE length is the growth of out since start. A null token is omitted; a
        // null status throws NullPointerException.
        int start = ((BAOSInvertido) out).size();
        if (timeStampToken != null) {
            timeStampToken.encode(out);
        }
        status.encode(out);
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }
}
