/*
 * Holds the content type OID and optional description of a CAdES contentHints attribute and
 * encodes them as one SEQUENCE.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Atributo contentHints (1.2.840.113549.1.9.16.2.4):
 * ContentHints ::= SEQUENCE { contentDescription UTF8String OPTIONAL, contentType OID }
 */
public class ContentHints {

    private String contentTypeOID;
    private String contentDescription;

    public ContentHints(String contentTypeOID) {
        this.contentTypeOID = contentTypeOID;
    }

    public String getContentTypeOID() {
        return contentTypeOID;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        // The OID is written before the description because each write lands in front of earlier
        // ones. The result is description then contentType, which matches the ASN.1 order; a null
        // description is simply omitted.
        DerCoder.encodeOID(contentTypeOID, out);
        if (contentDescription != null) {
            DerCoder.encodeUTF8String(contentDescription, out);
        }
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }
}
