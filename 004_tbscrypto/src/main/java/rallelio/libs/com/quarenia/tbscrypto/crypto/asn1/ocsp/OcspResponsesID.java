/*
 * Wraps one OcspIdentifier in a SEQUENCE; no hash is ever written, so the output holds only the
 * identifier.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * OcspResponsesID ::= SEQUENCE { ocspIdentifier OcspIdentifier, ocspRepHash OtherHash OPTIONAL }
 */
public class OcspResponsesID {

    private OcspIdentifier ocspIdentifier;

    public OcspResponsesID(OcspIdentifier ocspIdentifier) {
        this.ocspIdentifier = ocspIdentifier;
    }

    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        ocspIdentifier.encode(out);
        // The length is the identifier's full encoding, including its own SEQUENCE header.
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }
}
