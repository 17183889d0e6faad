/*
 * Encodes an OtherRevVals SEQUENCE from an OID string and an already encoded value.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * OtherRevVals ::= SEQUENCE { otherRevValType OID, otherRevVals ANY } (el valor se escribe tal como se da).
 */
public class OtherRevVals {

    private String type;
    private byte[] value;

    public OtherRevVals(String type, byte[] value) {
        this.type = type;
        this.value = value;
    }

    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        // value is copied into the output as given, so it must already be a full DER element. The
        // OID written next lands before it.
        out.write(value);
        DerCoder.encodeOID(type, out);
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }
}
