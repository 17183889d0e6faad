/*
 * Builds the CAdES certificateRefs attribute value as a SEQUENCE OF OtherCertID. getEncoded
 * creates a fresh BAOSInvertido and runs encode into it. encode walks the Vector from last to
 * first so that, with each write placed in front, the elements keep their order. Every element
 * must be an OtherCertID.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Atributo certificateRefs (1.2.840.113549.1.9.16.2.21): CompleteCertificateRefs ::= SEQUENCE OF OtherCertID
 */
public class CompleteCertificateRefs {

    private Vector otherCertIDs;

    public CompleteCertificateRefs(Vector otherCertIDs) {
        this.otherCertIDs = otherCertIDs;
    }

    public byte[] getEncoded() throws IOException {
        BAOSInvertido out = new BAOSInvertido();
        encode(out);
        return out.toByteArray();
    }

    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        // An empty Vector gives an empty SEQUENCE, and a null one throws NullPointerException.
        for (int i = otherCertIDs.size() - 1; i >= 0; i--) {
            ((OtherCertID) otherCertIDs.elementAt(i)).encode(out);
        }
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }
}
