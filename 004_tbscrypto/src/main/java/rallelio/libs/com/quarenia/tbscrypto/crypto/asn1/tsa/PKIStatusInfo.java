/*
 * Holds a time-stamp status, with optional status text and failure bits, and writes it as DER into
 * a BAOSInvertido. The optional fields are set after construction and are left out of the encoding
 * while null.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.tsa;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * PKIStatusInfo ::= SEQUENCE { status INTEGER, statusString SEQUENCE OF UTF8String OPTIONAL,
 *   failInfo BIT STRING OPTIONAL } (RFC 3161)
 */
public class PKIStatusInfo {

    private BigInteger status;
    /**
     * Must hold only Strings, because encode casts each element.
     */
    private Vector statusString;
    private BitStream failInfo;

    public PKIStatusInfo(BigInteger status) {
        this.status = status;
    }

    /**
     * @param statusString Vector de String
     */
    public void setStatusString(Vector statusString) {
        this.statusString = statusString;
    }

    public void setFailInfo(BitStream failInfo) {
        this.failInfo = failInfo;
    }

    public BigInteger getStatus() {
        return status;
    }

    public Vector getStatusString() {
        return statusString;
    }

    /**
     * @return los octetos del BIT STRING failInfo, o null si no viene
     */
    public byte[] getFailInfo() {
        // Returns only the bit octets, without the relleno value that encode also passes on.
        return failInfo == null ? null : failInfo.bit;
    }

    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        // failInfo comes last in the encoding, so it is written first.
        if (failInfo != null) {
            DerCoder.encodeBitString(failInfo.bit, failInfo.relleno, out);
        }
        if (statusString != null) {
            int mark = ((BAOSInvertido) out).size();
            // Going backwards puts element 0 first. An empty Vector still yields an empty
            // SEQUENCE, since its content length is zero.
            for (int i = statusString.size() - 1; i >= 0; i--) {
                DerCoder.encodeUTF8String((String) statusString.elementAt(i), out);
            }
            // Measured from mark, this header covers the strings only, not failInfo.
            DerCoder.encodeSEQ(((BAOSInvertido) out).size() - mark, out);
        }
        // status is always present and is written last among the fields so that it leads the
        // SEQUENCE.
        DerCoder.encodeInt(status, out);
        // The outer length spans status, the optional text and failInfo.
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }
}
