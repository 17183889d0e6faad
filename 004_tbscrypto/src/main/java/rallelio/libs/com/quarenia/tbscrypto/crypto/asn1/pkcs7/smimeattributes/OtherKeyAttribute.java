/*
 * Pairs a key attribute OID with an optional value that is already DER. Two of these are compared
 * by content, and encode writes them as a DER SEQUENCE into a BAOSInvertido, which its cast
 * requires.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.smimeattributes;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * OtherKeyAttribute ::= SEQUENCE { keyAttrId OID, keyAttr ANY OPTIONAL }
 * keyAttr se guarda como DER completo (null si no viene).
 */
public class OtherKeyAttribute {

    private String keyAttrId;
    private byte[] keyAttr;

    public OtherKeyAttribute(String keyAttrId, byte[] keyAttr) {
        this.keyAttrId = keyAttrId;
        this.keyAttr = keyAttr;
    }

    /**
     * keyAttrId must be non-null here and in hashCode. Two null keyAttr values count as equal.
     */
    public boolean equals(Object obj) {
        return obj instanceof OtherKeyAttribute && keyAttrId.equals(((OtherKeyAttribute) obj).keyAttrId)
                && Arrays.equals(keyAttr, ((OtherKeyAttribute) obj).keyAttr);
    }

    /**
     * Hashing only the OID stays consistent with equals, since equal objects always share the OID.
     */
    public int hashCode() {
        return keyAttrId.hashCode();
    }

    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        if (keyAttr != null) {
            // keyAttr is copied as is because it already holds full DER. It is written before the
            // OID because fields go out in reverse order, each header after its content.
            out.write(keyAttr);
        }
        DerCoder.encodeOID(keyAttrId, out);
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }
}
