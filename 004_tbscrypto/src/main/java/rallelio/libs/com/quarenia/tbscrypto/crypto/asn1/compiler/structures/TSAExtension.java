/*
 * Represents a certificate extension whose OID and string value are both given at construction,
 * and encodes the value as an OCTET STRING of the string's bytes. encode and the getEncoded
 * helpers follow the V3Extension scheme: contents first, then the OID, then a SEQUENCE header
 * sized from how much the stream grew since the start.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * TSAExtension.java
 *
 */
public class TSAExtension extends V3Extension {


    private String objectId = null;

    private String appId = null;

    /**
     * Either argument may be null. A null value gives an empty extension body, while a null oid
     * makes hashCode throw NullPointerException.
     */
    public TSAExtension(String oid, String value) {
        this.objectId = oid;
        this.appId = value;
    }

    /*
     * (non-Javadoc)
     *
     * @see rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.V3Extension#encodeValue(java.io.OutputStream)
     */
    public void encodeValue(OutputStream out) throws IOException {
        int total = ((BAOSInvertido) out).size();

        if (this.appId != null) {
            // getBytes without a charset uses the platform default encoding, so non-ASCII values
            // can encode differently from one machine to another.
            byte[] data = appId.getBytes();
            out.write(data);
            // The header follows the data because the stream is built back to front; when appId is
            // null nothing is written at all.
            DerCoder.encodeOCT(data.length, out);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.V3Extension#getObjectID()
     */
    public String getObjectID() {
        return objectId;
    }

    /* (non-Javadoc)
     * @see rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.V3Extension#hashCode()
     */
    public int hashCode() {
        return objectId.hashCode();
    }

    /*
     * (non-Javadoc)
     *
     * @see rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.V3Extension#toString()
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Null parts are left out, so an instance with neither part set prints an empty string.
        if (this.objectId != null) {
            sb.append(new StringBuffer("oid: ").append(objectId).toString());
        }

        if (this.appId != null) {
            sb.append(new StringBuffer("\nappID: ").append(appId).toString());
        }

        return (sb.toString());
    }

    /*
     * (non-Javadoc)
     *
     * @see rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.V3Extension#encode(java.io.OutputStream)
     */
    public void encode(OutputStream out) throws IOException {
        // No criticality BOOLEAN is ever written here, whatever setCritical was given.
        int total = ((BAOSInvertido) out).size();
        encodeValue(out);
        DerCoder.encodeOID(this.objectId, out);
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - total, out);
    }

    /*
     * (non-Javadoc)
     *
     * @see rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.V3Extension#getEncoded()
     */
    public byte[] getEncoded() throws IOException {
        BAOSInvertido secuencia = new BAOSInvertido();
        encode(secuencia);
        return secuencia.toByteArray();
    }

    /*
     * (non-Javadoc)
     *
     * @see rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.V3Extension#getEncodedValue()
     */
    public byte[] getEncodedValue() throws IOException {
        BAOSInvertido secuencia = new BAOSInvertido();
        encodeValue(secuencia);
        return secuencia.toByteArray();
    }

}
