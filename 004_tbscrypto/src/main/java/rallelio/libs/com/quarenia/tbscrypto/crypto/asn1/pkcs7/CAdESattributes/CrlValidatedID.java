/*
 * Encodes a CrlValidatedID as a SEQUENCE that holds only its crlHash. The crlIdentifier component
 * has no field here and is not written.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * CrlValidatedID ::= SEQUENCE { crlHash OtherHash, crlIdentifier CrlIdentifier OPTIONAL }
 */
public class CrlValidatedID {

    private OtherHash crlHash;

    public CrlValidatedID(OtherHash crlHash) {
        this.crlHash = crlHash;
    }

    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        crlHash.encode(out);
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }
}
