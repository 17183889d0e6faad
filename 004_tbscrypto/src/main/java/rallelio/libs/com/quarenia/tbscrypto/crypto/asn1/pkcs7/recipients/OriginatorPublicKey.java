/*
 * Holds an originator's algorithm identifier and public key bits, and writes them out for
 * OriginatorIdentifierOrKey to wrap. getPublicKeyImplicit rebuilds a JCA PublicKey through IAIK's
 * ESDHPublicKeySpec. It combines the public value carried in the bit string with domain parameters
 * read from the receiver's private key encoding, then generates the key with this object's
 * algorithm.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients;

import iaik.security.dh.ESDHPublicKeySpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;

public class OriginatorPublicKey {
    private AlgorithmID algorithm;
    private BitStream publicKey;

    public AlgorithmID getAlgorithm() {
        return algorithm;
    }

    public BitStream getPublicKey() {
        return publicKey;
    }

    public void setAlgorithm(final AlgorithmID _algorithm) {
        algorithm = _algorithm;
    }

    public void setPublicKey(final BitStream _publicKey) {
        publicKey = _publicKey;
    }

    public OriginatorPublicKey(final AlgorithmID _algorithm, final BitStream _publicKey) {
        algorithm = _algorithm;
        publicKey = _publicKey;
    }

    /**
     * Any failure, whether in parsing either encoding or in key generation, is logged and yields
     * null instead of an exception.
     */
    public PublicKey getPublicKeyImplicit(final PrivateKey receiverPrivKey) {
        try {
            ESDHPublicKeySpec dhKeySpec = null;

            // The bit string's contents are themselves parsed as a DER INTEGER, which supplies the
            // public value.
            final Compiler publicValueParser = new Compiler(new ByteArrayInputStream(publicKey.bit));

            final BigInteger publicValue = publicValueParser.entero();

            final Compiler privateKeyParser = new Compiler(new ByteArrayInputStream(receiverPrivKey.getEncoded()));
            // Walks the private key encoding: an outer SEQUENCE, a version INTEGER read only to
            // move the parser past it, then the AlgorithmIdentifier whose raw parameters hold the
            // domain integers.
            privateKeyParser.sequence();
            final BigInteger version = privateKeyParser.entero();
            final AlgorithmID privateKeyAlgorithm = privateKeyParser.AlgorithmIdentifier();

            final byte[] der = privateKeyAlgorithm.getRawParameters();

            final Compiler parametersParser = new Compiler(new ByteArrayInputStream(der));
            parametersParser.sequence();
            // The first three parameter integers are passed to the spec in the order they are
            // read.
            final BigInteger base = parametersParser.entero();
            final BigInteger prime = parametersParser.entero();
            final BigInteger exponent = parametersParser.entero();
            BigInteger subGrupo = null;

            // A fourth integer is optional. When reading it throws, the three-integer spec is
            // built instead, so a missing fourth value is not treated as an error.
            try {
                subGrupo = parametersParser.entero();
                dhKeySpec = new ESDHPublicKeySpec(publicValue, base, prime, exponent, subGrupo);
            } catch (Throwable e) {
                log.writeTrace(10, "Subgrupo factor está vacío");
                dhKeySpec = new ESDHPublicKeySpec(publicValue, base, prime, exponent);
            }
            // The KeyFactory comes from this object's algorithm, not from the private key's
            // algorithm identifier.
            final KeyFactory keyFactory = algorithm.getKeyFactoryInstance();
            return keyFactory.generatePublic(dhKeySpec);
        } catch (Throwable e) {
            log.writeTrace(10, "Error obteniendo la clave pública: " + e.getMessage());
            return null;
        }
    }

    protected static Log log = Util.getLog(OriginatorPublicKey.class);

    public byte[] getEncoded() throws IOException {
        final BAOSInvertido out = new BAOSInvertido();
        encode(out);
        return out.toByteArray();
    }

    /**
     * Writes the bit string before the algorithm, which is the reverse of their final order, and
     * adds no SEQUENCE header of its own; the caller supplies the wrapper.
     */
    public void encode(final OutputStream out) throws IOException {
        DerCoder.encodeBitString(publicKey.bit, publicKey.relleno, out);
        algorithm.encode(out);
    }
}
