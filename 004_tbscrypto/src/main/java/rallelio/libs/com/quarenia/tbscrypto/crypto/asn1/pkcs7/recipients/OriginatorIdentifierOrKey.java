/*
 * Holds one of three ways to identify an originator (an issuer and serial number, a subject key
 * identifier, or an OriginatorPublicKey) and encodes the chosen one into a BAOSInvertido. Each
 * constructor fills one alternative, but the setters can fill several, so encode picks by a fixed
 * priority: issuer and serial first, then a non-empty key identifier, then the public key. Both
 * tagged alternatives are written content first, then their length, then a raw tag byte.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;

public class OriginatorIdentifierOrKey {
    private IssuerAndSerialNumber issuerAndSerialNumber;
    private byte[] subjectKeyIdentifier;
    private OriginatorPublicKey originatorKey;
    protected static Log log = Util.getLog(OriginatorIdentifierOrKey.class);

    public OriginatorIdentifierOrKey(final IssuerAndSerialNumber _issuerAndSerialNumber) {
        issuerAndSerialNumber = _issuerAndSerialNumber;
    }

    public OriginatorIdentifierOrKey(final byte[] _subjectKeyIdentifier) {
        subjectKeyIdentifier = _subjectKeyIdentifier;
    }

    public OriginatorIdentifierOrKey(final OriginatorPublicKey _originatorKey) {
        originatorKey = _originatorKey;
    }

    public IssuerAndSerialNumber getIssuerAndSerialNumber() {
        return issuerAndSerialNumber;
    }

    public byte[] getSubjectKeyIdentifier() {
        return subjectKeyIdentifier;
    }

    public OriginatorPublicKey getOriginatorKey() {
        return originatorKey;
    }

    public void setIssuerAndSerialNumber(final IssuerAndSerialNumber _issuerAndSerialNumber) {
        issuerAndSerialNumber = _issuerAndSerialNumber;
    }

    public void setSubjectKeyIdentifier(final byte[] _subjectKeyIdentifier) {
        subjectKeyIdentifier = _subjectKeyIdentifier;
    }

    public void setOriginatorKey(final OriginatorPublicKey _originatorKey) {
        originatorKey = _originatorKey;
    }

    public byte[] getEncoded() throws IOException {
        final BAOSInvertido out = new BAOSInvertido();
        encode(out);
        return out.toByteArray();
    }

    /**
     * pos is taken before any write, so size minus pos is the length of the chosen content alone.
     * If nothing is set, or only an empty key identifier, no bytes are written.
     */
    public void encode(final OutputStream out) throws IOException {
        final int pos = ((BAOSInvertido) out).size();
        if (issuerAndSerialNumber != null) {
            issuerAndSerialNumber.encode(out);
        } else if (subjectKeyIdentifier != null && subjectKeyIdentifier.length > 0) {

            out.write(subjectKeyIdentifier);

            DerCoder.longitud(((BAOSInvertido) out).size() - pos, out);
            out.write(128);

        } else {
            // OriginatorPublicKey.encode writes no SEQUENCE header, so the length and tag byte 161
            // written next are the only wrapper around its algorithm and bit string.
            if (originatorKey != null) {
                originatorKey.encode(out);
                DerCoder.longitud(((BAOSInvertido) out).size() - pos, out);
                out.write(161);
            }
        }
    }
}
