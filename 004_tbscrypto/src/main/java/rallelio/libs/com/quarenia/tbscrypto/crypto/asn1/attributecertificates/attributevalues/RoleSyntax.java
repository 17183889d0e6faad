package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.attributecertificates.attributevalues;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sintaxis RoleSyntax de los atributos de RFC 3281. Se guarda el DER completo del valor y se escribe tal cual.
 */
public class RoleSyntax {

    private byte[] der;

    public RoleSyntax(byte[] der) {
        this.der = der;
    }

    public void encode(OutputStream out) throws IOException {
        out.write(der);
    }
}
