package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.smimeattributes;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SMIMEEncryptionKeyPreference ::= CHOICE { issuerAndSerialNumber [0], receipentKeyId [1], subjectAltKeyIdentifier [2] } (atributo 1.2.840.113549.1.9.16.2.11)
 * Se guarda el DER completo del valor y se escribe tal cual.
 */
public class SMIMEEncryptionKeyPreference {

    private byte[] der;

    public SMIMEEncryptionKeyPreference(byte[] der) {
        this.der = der;
    }

    public void encode(OutputStream out) throws IOException {
        out.write(der);
    }
}
