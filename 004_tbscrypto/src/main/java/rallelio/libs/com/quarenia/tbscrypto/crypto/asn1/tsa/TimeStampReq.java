/*
 * Holds an RFC 3161 time-stamp request and encodes it as DER. The constructor fixes version,
 * imprint and certReq. Policy, nonce and extensions are optional, and each one left null is
 * omitted from the encoding.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.tsa;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * TimeStampReq ::= SEQUENCE { version INTEGER, messageImprint MessageImprint, reqPolicy OID OPTIONAL,
 *   nonce INTEGER OPTIONAL, certReq BOOLEAN DEFAULT FALSE, extensions [0] IMPLICIT Extensions OPTIONAL } (RFC 3161)
 */
public class TimeStampReq {

    private BigInteger version;
    private MessageImprint messageImprint;
    private boolean certReq;
    private String reqPolicy;
    private BigInteger nonce;
    private Extensions extensions;

    public TimeStampReq(BigInteger version, MessageImprint messageImprint, boolean certReq) {
        this.version = version;
        this.messageImprint = messageImprint;
        this.certReq = certReq;
    }

    /**
     * Nonce aleatorio de 64 bits.
     */
    public void setNonce() {
        // BigInteger(64, rnd) is uniform over 0 to 2^64 - 1, so the nonce is never negative.
        // Calling this again replaces the previous nonce.
        this.nonce = new BigInteger(64, new SecureRandom());
    }

    public void setNonce(BigInteger nonce) {
        this.nonce = nonce;
    }

    public BigInteger getNonce() {
        return nonce;
    }

    public MessageImprint getMessageImprint() {
        return messageImprint;
    }

    public String getReqPolicy() {
        return reqPolicy;
    }

    public void setReqPolicy(String reqPolicy) {
        this.reqPolicy = reqPolicy;
    }

    public void setExtensions(Extensions extensions) {
        this.extensions = extensions;
    }

    public byte[] getEncoded() throws IOException {
        BAOSInvertido out = new BAOSInvertido();
        encode(out);
        return out.toByteArray();
    }

    public void encode(OutputStream out) throws IOException {
        // Fields are written in reverse of their ASN.1 order, extensions first and version last.
        // The SEQUENCE header follows its content, and its length is how much out grew since
        // start. out must be a BAOSInvertido, or the cast throws ClassCastException.
        int start = ((BAOSInvertido) out).size();
        if (extensions != null) {
            BAOSInvertido ext = new BAOSInvertido();
            extensions.encode(ext);
            byte[] der = ext.toByteArray();
            // Only the tag byte changes; the length octets and content stay as they are, as
            // implicit tagging requires.
            der[0] = (byte) 0xA0;//[0] IMPLICIT en lugar de SEQUENCE
            out.write(der);
        }
        // DER omits a field equal to its DEFAULT, so a false certReq writes nothing.
        if (certReq) {
            DerCoder.encodeBool(true, out);
        }
        if (nonce != null) {
            DerCoder.encodeInt(nonce, out);
        }
        if (reqPolicy != null) {
            DerCoder.encodeOID(reqPolicy, out);
        }
        messageImprint.encode(out);
        DerCoder.encodeInt(version, out);
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }
}
