/*
 * Builds the CAdES revocationRefs attribute value as a SEQUENCE OF CrlOcspRef. getEncoded runs
 * encode into a fresh BAOSInvertido. encode writes the elements from last to first, so the stream,
 * which puts each write in front, keeps their given order; every element must be a CrlOcspRef.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Atributo revocationRefs (1.2.840.113549.1.9.16.2.22): CompleteRevocationRefs ::= SEQUENCE OF CrlOcspRef
 */
public class CompleteRevocationRefs {

    private Vector crlOcspRefs;

    public CompleteRevocationRefs(Vector crlOcspRefs) {
        this.crlOcspRefs = crlOcspRefs;
    }

    public byte[] getEncoded() throws IOException {
        BAOSInvertido out = new BAOSInvertido();
        encode(out);
        return out.toByteArray();
    }

    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        for (int i = crlOcspRefs.size() - 1; i >= 0; i--) {
            ((CrlOcspRef) crlOcspRefs.elementAt(i)).encode(out);
        }
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }
}
