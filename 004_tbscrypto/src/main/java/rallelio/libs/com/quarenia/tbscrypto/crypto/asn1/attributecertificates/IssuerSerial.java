/*
 * Writes IssuerSerial DER into a BAOSInvertido: the serial goes in before the issuer names, and
 * each SEQUENCE header after its content, its length taken from the growth of out.size(). The
 * optional issuerUID is never written.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.attributecertificates;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * IssuerSerial ::= SEQUENCE { issuer GeneralNames, serial INTEGER, issuerUID UniqueIdentifier OPTIONAL }
 */
public class IssuerSerial {

    private Vector generalNames;
    private BigInteger serial;

    /**
     * @param generalNames Vector de GeneralName
     */
    public IssuerSerial(Vector generalNames, BigInteger serial) {
        this.generalNames = generalNames;
        this.serial = serial;
    }

    /**
     * out must be a BAOSInvertido, or the casts throw ClassCastException.
     */
    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        DerCoder.encodeInt(serial, out);
        int mark = ((BAOSInvertido) out).size();
        // Names are written from last to first, matching the writer's reverse order.
        for (int i = generalNames.size() - 1; i >= 0; i--) {
            ((GeneralName) generalNames.elementAt(i)).encode(out);
        }
        // GeneralNames length covers only the bytes added since mark.
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - mark, out);
        // Outer length spans the serial plus the whole GeneralNames TLV.
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }
}
