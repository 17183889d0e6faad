/*
 * Builds a recipient key identifier from a subject key identifier plus an optional date and
 * OtherKeyAttribute. encodeImplicit writes only the fields, and encode adds the SEQUENCE header,
 * sizing it from the bytes written in between on a BAOSInvertido.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.smimeattributes;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * RecipientKeyIdentifier ::= SEQUENCE {
 *   subjectKeyIdentifier OCTET STRING, date GeneralizedTime OPTIONAL, other OtherKeyAttribute OPTIONAL }
 */
public class RecipientKeyIdentifier {

    /**
     * Holds raw identifier bytes without an OCTET STRING header, which encodeImplicit adds. A null
     * value makes encoding throw.
     */
    private byte[] subjectKeyIdentifier;
    private Date date;
    private OtherKeyAttribute other;

    public RecipientKeyIdentifier(byte[] subjectKeyIdentifier) {
        this.subjectKeyIdentifier = subjectKeyIdentifier;
    }

    public byte[] getSubjectKeyIdentifier() {
        return subjectKeyIdentifier;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setOther(OtherKeyAttribute other) {
        this.other = other;
    }

    /**
     * Solo el contenido de la SEQUENCE; el llamante pone la etiqueta ([0] IMPLICIT en KeyAgreeRecipientIdentifier).
     */
    public void encodeImplicit(OutputStream out) throws IOException {
        // Fields go out in reverse schema order, other first and the key identifier last, so the
        // finished encoding reads identifier, date, other.
        if (other != null) {
            other.encode(out);
        }
        if (date != null) {
            DerCoder.encodeGeneralizedTime(date, out);
        }
        out.write(subjectKeyIdentifier);
        // The header comes after the bytes and takes their length; for example, 20 identifier
        // bytes get a header for 20.
        DerCoder.encodeOCT(subjectKeyIdentifier.length, out);
    }

    public void encode(OutputStream out) throws IOException {
        // Measuring from here makes the SEQUENCE length cover exactly what encodeImplicit wrote.
        int start = ((BAOSInvertido) out).size();
        encodeImplicit(out);
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }
}
