/*
 * Holds the raw bytes of an id-data ContentInfo and writes them into a BAOSInvertido, a buffer
 * filled back to front. Each method therefore writes the content first and its tag and length
 * after it, taking lengths from the buffer size noted at the start. encode builds the whole
 * ContentInfo on top of encodeContentExplicitly. The detached flag and explicitContentSize decide
 * whether the [0] content is written, only counted, or left out.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * ContentInfo de tipo data:
 * SEQUENCE { contentType 1.2.840.113549.1.7.1, content [0] EXPLICIT OCTET STRING OPTIONAL }
 * Un contenido null (firma de un digest) equivale a no tener contenido.
 */
public class PKCS7Data implements PKCS7 {

    public static final String oid = "1.2.840.113549.1.7.1";

    private byte[] content;
    /**
     * Once set through setDetachedContent it stays true, because no method clears it.
     */
    private boolean detached = false;
    //bytes de contenido que se cuentan en las longitudes pero que no se escriben; -1 si no se usa
    private long explicitContentSize = -1;

    /**
     * The array is kept by reference, so later changes the caller makes to it show up in every
     * encoding.
     */
    public PKCS7Data(byte[] content) {
        this.content = content;
    }

    public String getObjectID() {
        return oid;
    }

    public boolean hasContent() {
        return content != null;
    }

    public Object getData() {
        return content;
    }

    public boolean isDetachedContent() {
        return detached;
    }

    public void setDetachedContent() {
        this.detached = true;
    }

    public void setExplicitContentSize(long explicitContentSize) {
        this.explicitContentSize = explicitContentSize;
    }

    public byte[] getEncodedContentImplicitly() throws IOException {
        return content;
    }

    public byte[] getEncodedContentExplicitly() throws IOException {
        BAOSInvertido out = new BAOSInvertido();
        encodeContentExplicitly(out);
        return out.toByteArray();
    }

    public void encodeContentImplicitly(OutputStream out) throws IOException {
        if (content != null) {
            out.write(content);
        }
    }

    /**
     * OCTET STRING con el contenido; con tamaño explícito solo la cabecera.
     */
    public void encodeContentExplicitly(OutputStream out) throws IOException {
        // With an explicit size such as 1000, only the OCTET STRING header announcing 1000 bytes
        // is written, and those bytes must be supplied elsewhere. Without one, content must be
        // non-null.
        if (explicitContentSize > -1) {
            DerCoder.encodeOCT((int) explicitContentSize, out);
        } else {
            out.write(content);
            DerCoder.encodeOCT(content.length, out);
        }
    }

    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        int extra = 0;
        // The [0] part is skipped when detached, or when there is neither content nor an explicit
        // size. The result is then a SEQUENCE holding only the OID.
        if (!detached && (content != null || explicitContentSize > -1)) {
            // Bytes that are counted but not written are added to each enclosing length. With an
            // explicit size of 1000 and an OCTET STRING header of h bytes, the [0] length is h +
            // 1000, and the SEQUENCE length grows by the same 1000.
            extra = explicitContentSize > -1 ? (int) explicitContentSize : 0;
            encodeContentExplicitly(out);
            DerCoder.longitud(((BAOSInvertido) out).size() - start + extra, out);
            // The tag is written after its length because the buffer fills from the back.
            out.write(0xA0);
        }
        DerCoder.encodeOID(oid, out);
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start + extra, out);
    }

    public byte[] getEncoded() throws IOException {
        BAOSInvertido out = new BAOSInvertido();
        encode(out);
        return out.toByteArray();
    }
}
