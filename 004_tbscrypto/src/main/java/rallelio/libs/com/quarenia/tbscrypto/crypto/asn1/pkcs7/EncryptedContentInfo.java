package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * EncryptedContentInfo ::= SEQUENCE { contentType OID, contentEncryptionAlgorithm AlgorithmIdentifier,
 * encryptedContent [0] IMPLICIT OCTET STRING OPTIONAL }
 * Con longitud explícita (contenido cifrado que va aparte, ver Compiler.PKCS7WithoutContent) los octetos
 * del contenido no se escriben, pero las longitudes de [0] y de la SEQUENCE los cuentan.
 */
public class EncryptedContentInfo {

    private String contentType;
    private AlgorithmID contentEncryptionAlgorithm;
    private byte[] encryptedContent;
    //longitud del contenido cifrado que no se guarda; -1 si el contenido está en encryptedContent
    private int explicitEncryptedContentLength = -1;

    public EncryptedContentInfo(String contentType, AlgorithmID contentEncryptionAlgorithm, byte[] encryptedContent) {
        this.contentType = contentType;
        this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
        this.encryptedContent = encryptedContent;
    }

    public AlgorithmID getContentEncryptionAlgorithm() {
        return contentEncryptionAlgorithm;
    }

    public void setContentEncryptionAlgorithm(AlgorithmID contentEncryptionAlgorithm) {
        this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
    }

    public byte[] getEncryptedContent() {
        return encryptedContent;
    }

    public void setEncryptedContent(byte[] encryptedContent) {
        this.encryptedContent = encryptedContent;
    }

    public boolean hasEncryptedContent() {
        return encryptedContent != null || explicitEncryptedContentLength > -1;
    }

    public int getExplicitEncryptedContentLength() {
        return explicitEncryptedContentLength;
    }

    public void setExplicitEncryptedContentLength(int explicitEncryptedContentLength) {
        this.explicitEncryptedContentLength = explicitEncryptedContentLength;
    }

    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        int extra = explicitEncryptedContentLength > -1 ? explicitEncryptedContentLength : 0;
        if (hasEncryptedContent()) {
            if (explicitEncryptedContentLength < 0) {
                out.write(encryptedContent);
            }
            DerCoder.longitud(((BAOSInvertido) out).size() - start + extra, out);
            out.write(0x80);
        }
        contentEncryptionAlgorithm.encode(out);
        DerCoder.encodeOID(contentType, out);
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start + extra, out);
    }
}
