package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.attributecertificates;

/**
 * AttributeCertificateInfo (RFC 3281). Solo se conserva la versión.
 */
public class AttributeCertificateInfo {

    private int version;

    public AttributeCertificateInfo(int version) {
        this.version = version;
    }

    /**
     * Valor del INTEGER version tal como va codificado: 1 para v2 (AttCertVersion v2(1)); 0 si no viene.
     */
    public int getVersion() {
        return version;
    }
}
