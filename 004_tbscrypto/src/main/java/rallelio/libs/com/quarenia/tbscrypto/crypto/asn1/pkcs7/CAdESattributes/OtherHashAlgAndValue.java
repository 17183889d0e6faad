/*
 * Encodes a hash value together with its AlgorithmIdentifier as one SEQUENCE.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * OtherHashAlgAndValue ::= SEQUENCE { hashAlgorithm AlgorithmIdentifier, hashValue OCTET STRING }
 */
public class OtherHashAlgAndValue {

    private AlgorithmID hashAlgorithm;
    private byte[] hashValue;

    public OtherHashAlgAndValue(AlgorithmID hashAlgorithm, byte[] hashValue) {
        this.hashAlgorithm = hashAlgorithm;
        this.hashValue = hashValue;
    }

    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        // The hash value goes in before the AlgorithmIdentifier, so in the final bytes the
        // algorithm comes first. A 32-byte value becomes a 34-byte OCTET STRING.
        out.write(hashValue);
        DerCoder.encodeOCT(hashValue.length, out);
        hashAlgorithm.encode(out);
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }
}
