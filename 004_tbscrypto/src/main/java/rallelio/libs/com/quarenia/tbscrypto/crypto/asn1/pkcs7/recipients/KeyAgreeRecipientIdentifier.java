package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.smimeattributes.RecipientKeyIdentifier;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * KeyAgreeRecipientIdentifier ::= CHOICE {
 *   issuerAndSerialNumber IssuerAndSerialNumber,
 *   rKeyId [0] IMPLICIT RecipientKeyIdentifier }
 * Identificador del destinatario de un RecipientEncryptedKey; solo una de las dos opciones es no nula.
 */
public class KeyAgreeRecipientIdentifier {

    private IssuerAndSerialNumber issuerAndSerialNumber;
    private RecipientKeyIdentifier rKeyId;

    public KeyAgreeRecipientIdentifier(IssuerAndSerialNumber issuerAndSerialNumber) {
        this.issuerAndSerialNumber = issuerAndSerialNumber;
    }

    public KeyAgreeRecipientIdentifier(RecipientKeyIdentifier rKeyId) {
        this.rKeyId = rKeyId;
    }

    public IssuerAndSerialNumber getIssuerAndSerialNumber() {
        return issuerAndSerialNumber;
    }

    public RecipientKeyIdentifier getRKeyId() {
        return rKeyId;
    }

    /**
     * La SEQUENCE del IssuerAndSerialNumber, o los campos del RecipientKeyIdentifier bajo la etiqueta [0] (0xA0).
     */
    public void encode(OutputStream out) throws IOException {
        if (issuerAndSerialNumber != null) {
            issuerAndSerialNumber.encode(out);
        } else {
            int start = ((BAOSInvertido) out).size();
            rKeyId.encodeImplicit(out);
            DerCoder.longitud(((BAOSInvertido) out).size() - start, out);
            out.write(0xA0);
        }
    }
}
