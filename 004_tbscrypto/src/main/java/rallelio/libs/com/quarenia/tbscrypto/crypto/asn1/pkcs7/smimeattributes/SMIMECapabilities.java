package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.smimeattributes;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SMIMECapabilities ::= SEQUENCE OF SMIMECapability (atributo 1.2.840.113549.1.9.15)
 * Se guarda el DER completo del valor y se escribe tal cual.
 */
public class SMIMECapabilities {

    private byte[] der;

    public SMIMECapabilities(byte[] der) {
        this.der = der;
    }

    public void encode(OutputStream out) throws IOException {
        out.write(der);
    }
}
