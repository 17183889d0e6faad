/*
 * Computes SHA-1 hashes of the given certificates once, at construction, and later writes them as
 * a SigningCertificate whose ESSCertIDs hold only certHash. Encoding relies on a BAOSInvertido:
 * each part is written after what follows it, and lengths come from its size before and after.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.smimeattributes;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;

/**
 * Atributo ESS signingCertificate (1.2.840.113549.1.9.16.2.12):
 * SigningCertificate ::= SEQUENCE { certs SEQUENCE OF ESSCertID, policies ... OPTIONAL }
 * ESSCertID ::= SEQUENCE { certHash OCTET STRING (SHA-1 del certificado), issuerSerial OPTIONAL }
 * Se codifican solo los hashes.
 */
public class SigningCertificate {

    private byte[][] certHashes;

    /**
     * @param providers proveedores para obtener el SHA-1 (puede ser null)
     */
    public SigningCertificate(X509Certificate[] certs, ProviderInfoSet providers) throws Exception {
        MessageDigest md;
        try {
            // Any failure to get SHA-1, errors included, is wrapped in a checked Exception that
            // keeps the cause.
            md = Util.getMessageDigestInstance("SHA1", providers);
        } catch (Throwable t) {
            throw new Exception("No se pudo obtener el digest SHA1", t);
        }
        // An empty array gives no hashes, and encode then writes an empty certs sequence inside
        // the outer one.
        certHashes = new byte[certs.length][];
        for (int i = 0; i < certs.length; i++) {
            // digest resets the MessageDigest after each call, so one instance serves every
            // certificate.
            certHashes[i] = md.digest(certs[i].getEncoded());
        }
    }

    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        // Walking backwards puts the first certificate first in the output. Each SHA-1 hash is 20
        // bytes, so each ESSCertID takes 24 bytes in DER.
        for (int i = certHashes.length - 1; i >= 0; i--) {
            int mark = ((BAOSInvertido) out).size();
            out.write(certHashes[i]);
            DerCoder.encodeOCT(certHashes[i].length, out);
            DerCoder.encodeSEQ(((BAOSInvertido) out).size() - mark, out);
        }
        // This wraps all ESSCertIDs as the certs SEQUENCE. The next line measures from the same
        // start, now including this header, and so wraps everything as the outer SEQUENCE.
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }
}
