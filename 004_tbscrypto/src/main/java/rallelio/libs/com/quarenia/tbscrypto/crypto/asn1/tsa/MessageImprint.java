/*
 * Holds the hash algorithm and hash value of a message to be timestamped. The hash is either
 * computed from the data with the chosen providers or taken as already read, and encode writes
 * both as a DER SEQUENCE into a BAOSInvertido.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.tsa;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;

/**
 * MessageImprint ::= SEQUENCE { hashAlgorithm AlgorithmIdentifier, hashedMessage OCTET STRING } (RFC 3161)
 */
public class MessageImprint {

    private AlgorithmID hashAlgorithm;
    private byte[] hashedMessage;

    /**
     * hashedMessage = digest de data con el algoritmo hashAlgName.
     */
    public MessageImprint(byte[] data, String hashAlgName, ProviderInfoSet providers) throws Exception {
        // The algorithm is resolved before hashing and outside the try, so a failure here is not
        // wrapped with the digest message.
        this.hashAlgorithm = AlgorithmID.getAlgOIDByName(hashAlgName);
        try {
            // Throwable is caught so that provider errors also surface as a checked Exception
            // naming the algorithm. The same name must work for both the OID lookup and the
            // digest.
            this.hashedMessage = Util.getMessageDigestInstance(hashAlgName, providers).digest(data);
        } catch (Throwable t) {
            throw new Exception("No se pudo obtener el digest " + hashAlgName, t);
        }
    }

    /**
     * Con los valores ya leidos (Compiler).
     */
    public MessageImprint(AlgorithmID hashAlgorithm, byte[] hashedMessage) {
        // No hashing or checks happen here; the values are stored as given.
        this.hashAlgorithm = hashAlgorithm;
        this.hashedMessage = hashedMessage;
    }

    public AlgorithmID getHashAlgorithm() {
        return hashAlgorithm;
    }

    public byte[] getHashedMessage() {
        return hashedMessage;
    }

    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        // Written in reverse (hash, then its header, then the algorithm), so the result reads
        // algorithm, then OCTET STRING. A 32-byte SHA-256 hash becomes 34 bytes with its header.
        out.write(hashedMessage);
        DerCoder.encodeOCT(hashedMessage.length, out);
        hashAlgorithm.encode(out);
        // size minus start covers both fields, so the SEQUENCE header spans the algorithm and the
        // hash together.
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }
}
