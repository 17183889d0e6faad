/*
 * Holds the URI of an SPuri policy qualifier together with its fixed OID. It only stores the value
 * and does no encoding.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

/**
 * Calificador de política SPuri ::= IA5String (id-spq-ets-uri).
 */
public class SPUri {

    public static final String oid = "1.2.840.113549.1.9.16.5.1";

    private String uri;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public String getOID() {
        return oid;
    }
}
