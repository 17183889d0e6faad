/*
 * Pairs an OCSP responder identifier with the production time and DER-encodes them as a SEQUENCE
 * into a BAOSInvertido.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * OcspIdentifier ::= SEQUENCE { ocspResponderID ResponderID, producedAt GeneralizedTime }
 */
public class OcspIdentifier {

    private ResponderID responderID;
    private Date producedAt;

    public OcspIdentifier(ResponderID responderID, Date producedAt) {
        this.responderID = responderID;
        this.producedAt = producedAt;
    }

    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        // producedAt is written first because the write order is reversed, which leaves
        // responderID first in the output.
        DerCoder.encodeGeneralizedTime(producedAt, out);
        responderID.encode(out);
        // The length covers both the time and the responder ID.
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }
}
