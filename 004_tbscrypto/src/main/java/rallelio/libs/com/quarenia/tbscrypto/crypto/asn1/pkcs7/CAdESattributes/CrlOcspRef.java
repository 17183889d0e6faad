/*
 * Holds the optional CRL, OCSP and other revocation references of one CrlOcspRef and writes them
 * as DER. encode emits [2], then [1], then [0], each only when its field is set, and wraps the
 * whole in a SEQUENCE. With every field null the result is an empty SEQUENCE. Because each write
 * lands in front of earlier ones, [0] ends up first, and lists walked from the end keep their
 * order.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.OcspResponsesID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * CrlOcspRef ::= SEQUENCE { crlids [0] EXPLICIT CRLListID OPTIONAL, ocspids [1] EXPLICIT OcspListID OPTIONAL,
 *                           otherRev [2] EXPLICIT OtherRevRefs OPTIONAL }
 * CRLListID ::= SEQUENCE { crls SEQUENCE OF CrlValidatedID }
 * OcspListID ::= SEQUENCE { ocspResponses SEQUENCE OF OcspResponsesID }
 */
public class CrlOcspRef {

    private Vector crlValidatedIDs;
    private Vector ocspResponsesIDs;
    private OtherRevRefs otherRevRefs;

    public void setCertificateList(Vector crlValidatedIDs) {
        this.crlValidatedIDs = crlValidatedIDs;
    }

    public void setBasicOcspResponse(Vector ocspResponsesIDs) {
        this.ocspResponsesIDs = ocspResponsesIDs;
    }

    public void setOtherRevRefs(OtherRevRefs otherRevRefs) {
        this.otherRevRefs = otherRevRefs;
    }

    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        int mark = start;
        if (otherRevRefs != null) {
            otherRevRefs.encode(out);
            DerCoder.longitud(((BAOSInvertido) out).size() - mark, out);
            out.write(0xA2);
        }
        if (ocspResponsesIDs != null) {
            mark = ((BAOSInvertido) out).size();
            for (int i = ocspResponsesIDs.size() - 1; i >= 0; i--) {
                ((OcspResponsesID) ocspResponsesIDs.elementAt(i)).encode(out);
            }
            // Two SEQUENCE headers are needed: the inner one is the SEQUENCE OF OcspResponsesID
            // and the outer one is OcspListID itself. Each length is measured from mark, so it
            // covers everything written for this part so far, including the inner header.
            DerCoder.encodeSEQ(((BAOSInvertido) out).size() - mark, out);
            DerCoder.encodeSEQ(((BAOSInvertido) out).size() - mark, out);
            // The [1] length covers both headers. For example, one 30-byte OcspResponsesID gets
            // inner header 30 1E and outer header 30 20, and then length 0x22 is written before
            // tag A1.
            DerCoder.longitud(((BAOSInvertido) out).size() - mark, out);
            out.write(0xA1);
        }
        if (crlValidatedIDs != null) {
            mark = ((BAOSInvertido) out).size();
            for (int i = crlValidatedIDs.size() - 1; i >= 0; i--) {
                ((CrlValidatedID) crlValidatedIDs.elementAt(i)).encode(out);
            }
            // CRLListID likewise needs an inner SEQUENCE OF and an outer SEQUENCE before the [0]
            // tag.
            DerCoder.encodeSEQ(((BAOSInvertido) out).size() - mark, out);
            DerCoder.encodeSEQ(((BAOSInvertido) out).size() - mark, out);
            DerCoder.longitud(((BAOSInvertido) out).size() - mark, out);
            out.write(0xA0);
        }
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }
}
