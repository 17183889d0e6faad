/*
 * Holds one of the two OtherHash choices, a raw SHA-1 value or an algorithm-and-value pair, and
 * writes the chosen one with no wrapper of its own. When otherHash is set it is used. Otherwise
 * sha1Hash is written as an OCTET STRING, content first and header after.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;

/**
 * OtherHash ::= CHOICE { sha1Hash OCTET STRING, otherHash OtherHashAlgAndValue }
 */
public class OtherHash {

    private byte[] sha1Hash;
    private OtherHashAlgAndValue otherHash;

    public OtherHash(OtherHashAlgAndValue otherHash) {
        this.otherHash = otherHash;
    }

    public OtherHash(byte[] sha1Hash) {
        this.sha1Hash = sha1Hash;
    }

    public void encode(OutputStream out) throws IOException {
        if (otherHash != null) {
            otherHash.encode(out);
        } else {
            out.write(sha1Hash);
            DerCoder.encodeOCT(sha1Hash.length, out);
        }
    }
}
