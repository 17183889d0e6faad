/*
 * Holds the three optional parts of a CAdES revocationValues attribute and writes them as DER.
 * encode emits the parts from [2] back to [0], each under its own context tag, and a part whose
 * field is null is left out. All parts are then wrapped in the outer SEQUENCE. Lists are walked
 * from the end so that the stream, which places each write in front of earlier ones, keeps their
 * given order.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherRevVals;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Atributo revocationValues (1.2.840.113549.1.9.16.2.24):
 * RevocationValues ::= SEQUENCE { crlVals [0] EXPLICIT SEQUENCE OF CertificateList OPTIONAL,
 *   ocspVals [1] EXPLICIT SEQUENCE OF BasicOCSPResponse OPTIONAL, otherRevVals [2] EXPLICIT OtherRevVals OPTIONAL }
 */
public class RevocationValues {

    private Vector crls;
    private Vector basicOcspResponses;
    private OtherRevVals otherRevVals;

    /**
     * @param crls Vector de X509CRL; los elementos null se omiten
     */
    public void setCertificateList(Vector crls) {
        this.crls = crls;
    }

    /**
     * @param basicOcspResponses Vector de BasicOCSPResponse
     */
    public void setBasicOcspResponse(Vector basicOcspResponses) {
        this.basicOcspResponses = basicOcspResponses;
    }

    public void setOtherRevVal(OtherRevVals otherRevVals) {
        this.otherRevVals = otherRevVals;
    }

    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        int mark = start;
        if (otherRevVals != null) {
            otherRevVals.encode(out);
            DerCoder.longitud(((BAOSInvertido) out).size() - mark, out);
            out.write(0xA2);
        }
        if (basicOcspResponses != null) {
            mark = ((BAOSInvertido) out).size();
            for (int i = basicOcspResponses.size() - 1; i >= 0; i--) {
                ((BasicOCSPResponse) basicOcspResponses.elementAt(i)).encode(out);
            }
            // The SEQUENCE OF is wrapped first. The [1] length is then measured again from mark,
            // so it also covers the SEQUENCE header just written.
            DerCoder.encodeSEQ(((BAOSInvertido) out).size() - mark, out);
            DerCoder.longitud(((BAOSInvertido) out).size() - mark, out);
            out.write(0xA1);
        }
        if (crls != null) {
            mark = ((BAOSInvertido) out).size();
            try {
                for (int i = crls.size() - 1; i >= 0; i--) {
                    // Null entries are skipped, so a Vector with gaps encodes only the CRLs
                    // present; a Vector holding only nulls gives an empty SEQUENCE.
                    if (crls.elementAt(i) != null) {
                        out.write(((X509CRL) crls.elementAt(i)).getEncoded());
                    }
                }
            } catch (CRLException e) {
                // CRLException from getEncoded is rethrown as IOException so that encode keeps its
                // signature.
                throw new IOException(e.getMessage(), e);
            }
            DerCoder.encodeSEQ(((BAOSInvertido) out).size() - mark, out);
            DerCoder.longitud(((BAOSInvertido) out).size() - mark, out);
            out.write(0xA0);
        }
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }
}
