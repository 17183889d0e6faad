package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.attributecertificates.AttributeCertificate;

/**
 * Una alternativa de CertificateChoices: certificado X.509, certificado extendido PKCS#6
 * (extendedCertificate [0], se guarda su DER completo) o certificado de atributo (v2AttrCert [2]).
 * Solo uno de los tres parámetros del constructor es distinto de null.
 */
public class ExtendedCertificateOrCertificate {

    private byte[] extendedCertificate;
    private AttributeCertificate attributeCertificate;
    private X509Certificate certificate;

    public ExtendedCertificateOrCertificate(byte[] extendedCertificate, AttributeCertificate attributeCertificate,
            X509Certificate certificate) {
        this.extendedCertificate = extendedCertificate;
        this.attributeCertificate = attributeCertificate;
        this.certificate = certificate;
    }

    public X509Certificate getRealCertificate() {
        return certificate;
    }

    public AttributeCertificate getAttributeCertificate() {
        return attributeCertificate;
    }

    /**
     * DER del elemento tal como va dentro del SET OF CertificateChoices.
     */
    public byte[] getEncoded() throws IOException, CertificateEncodingException {
        if (certificate != null) {
            return certificate.getEncoded();
        }
        if (attributeCertificate != null) {
            byte[] der = attributeCertificate.getEncoded();
            der[0] = (byte) 0xA2;//[2] IMPLICIT en lugar de SEQUENCE
            return der;
        }
        return extendedCertificate;
    }
}
