/*
 * Encodes a vector of certificates as one SEQUENCE of their DER encodings.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Atributo certValues (1.2.840.113549.1.9.16.2.23): CertificateValues ::= SEQUENCE OF Certificate
 */
public class CertificateValues {

    private Vector certs;

    /**
     * @param certs Vector de X509Certificate; los elementos null se omiten
     */
    public CertificateValues(Vector certs) {
        this.certs = certs;
    }

    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        try {
            // The loop runs from the end so that the reversed writes yield vector order.
            for (int i = certs.size() - 1; i >= 0; i--) {
                // Null entries are skipped, so a vector holding only nulls gives a SEQUENCE of
                // length zero.
                if (certs.elementAt(i) != null) {
                    out.write(((X509Certificate) certs.elementAt(i)).getEncoded());
                }
            }
        } catch (CertificateEncodingException e) {
            // The checked encoding error is rethrown as an IOException that keeps the cause,
            // matching encode's signature.
            throw new IOException(e.getMessage(), e);
        }
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }
}
