package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.attributecertificates;

/**
 * AttributeCertificate ::= SEQUENCE { acinfo AttributeCertificateInfo, signatureAlgorithm, signatureValue BIT STRING }
 * (RFC 3281). Se guarda el DER completo tal como se leyó.
 */
public class AttributeCertificate {

    private byte[] der;
    private AttributeCertificateInfo attributeCertificateInfo;

    public AttributeCertificate(byte[] der, AttributeCertificateInfo attributeCertificateInfo) {
        this.der = der;
        this.attributeCertificateInfo = attributeCertificateInfo;
    }

    public AttributeCertificateInfo getAttributeCertificateInfo() {
        return attributeCertificateInfo;
    }

    public byte[] getEncoded() {
        return der.clone();
    }
}
