/*
 * Holds an OtherHash and an optional IssuerSerial and encodes them as one OtherCertID SEQUENCE.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.attributecertificates.IssuerSerial;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * OtherCertID ::= SEQUENCE { otherCertHash OtherHash, issuerSerial IssuerSerial OPTIONAL }
 */
public class OtherCertID {

    private OtherHash otherHash;
    private IssuerSerial issuerSerial;

    public OtherCertID(OtherHash otherHash) {
        this.otherHash = otherHash;
    }

    public void setIssuerSerial(IssuerSerial issuerSerial) {
        this.issuerSerial = issuerSerial;
    }

    public OtherHash getOtherHash() {
        return otherHash;
    }

    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        // issuerSerial is written first so that, with each write placed in front, it follows
        // otherCertHash in the output. Leaving it null omits the optional field.
        if (issuerSerial != null) {
            issuerSerial.encode(out);
        }
        otherHash.encode(out);
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }
}
