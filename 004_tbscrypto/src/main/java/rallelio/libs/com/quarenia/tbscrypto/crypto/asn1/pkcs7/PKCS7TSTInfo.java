package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Date;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.tsa.MessageImprint;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Contenido id-ct-TSTInfo de un sello de tiempo (RFC 3161):
 * TSTInfo ::= SEQUENCE { version INTEGER, policy OID, messageImprint MessageImprint, serialNumber INTEGER,
 *   genTime GeneralizedTime, accuracy OPTIONAL, ordering BOOLEAN DEFAULT FALSE, nonce INTEGER OPTIONAL,
 *   tsa [0] GeneralName OPTIONAL, extensions [1] IMPLICIT Extensions OPTIONAL }
 * Se firma como eContent de un PKCS7SignedData. Uno leido (Compiler) se vuelve a escribir tal como se leyo,
 * con los campos que no se interpretan (accuracy, tsa, extensions).
 */
public class PKCS7TSTInfo implements PKCS7 {

    public static final String oid = "1.2.840.113549.1.9.16.1.4";

    private BigInteger version;
    private String policy;
    private MessageImprint messageImprint;
    private BigInteger serialNumber;
    private Date genTime;
    private boolean ordering;
    private BigInteger nonce;
    private boolean detached;
    //contenido de la SEQUENCE leida, sin cabecera; null si se construye aqui
    private byte[] received;

    public PKCS7TSTInfo(BigInteger version, String policy, MessageImprint messageImprint, BigInteger serialNumber,
            Date genTime, boolean ordering, boolean detached) {
        this.version = version;
        this.policy = policy;
        this.messageImprint = messageImprint;
        this.serialNumber = serialNumber;
        this.genTime = genTime;
        this.ordering = ordering;
        this.detached = detached;
    }

    /**
     * Con los valores ya leidos (Compiler); received es el contenido de la SEQUENCE TSTInfo.
     */
    public PKCS7TSTInfo(byte[] received, BigInteger version, String policy, MessageImprint messageImprint,
            BigInteger serialNumber, Date genTime, boolean ordering, BigInteger nonce) {
        this(version, policy, messageImprint, serialNumber, genTime, ordering, false);
        this.nonce = nonce;
        this.received = received;
    }

    public BigInteger getVersion() {
        return version;
    }

    public String getPolicy() {
        return policy;
    }

    public MessageImprint getMessageImprint() {
        return messageImprint;
    }

    public BigInteger getSerialNumber() {
        return serialNumber;
    }

    public Date getGenTime() {
        return genTime;
    }

    /**
     * El nonce de la peticion (TimeStampReq.getNonce()), que el sello devuelve.
     */
    public void setNonce(BigInteger nonce) {
        this.nonce = nonce;
    }

    public BigInteger getNonce() {
        return nonce;
    }

    public String getObjectID() {
        return oid;
    }

    public boolean hasContent() {
        return true;
    }

    /** El propio TSTInfo */
    public Object getData() {
        return this;
    }

    public boolean isDetachedContent() {
        return detached;
    }

    public void setDetachedContent() {
        this.detached = true;
    }

    /** Solo los contenidos id-data usan un tamaño explicito */
    public void setExplicitContentSize(long size) {
    }

    public byte[] getEncodedContentImplicitly() throws IOException {
        BAOSInvertido out = new BAOSInvertido();
        encodeContentImplicitly(out);
        return out.toByteArray();
    }

    public byte[] getEncodedContentExplicitly() throws IOException {
        BAOSInvertido out = new BAOSInvertido();
        encodeContentExplicitly(out);
        return out.toByteArray();
    }

    /**
     * Los campos de la SEQUENCE TSTInfo, sin su cabecera.
     */
    public void encodeContentImplicitly(OutputStream out) throws IOException {
        if (received != null) {
            out.write(received);
            return;
        }
        if (nonce != null) {
            DerCoder.encodeInt(nonce, out);
        }
        if (ordering) {
            DerCoder.encodeBool(true, out);
        }
        DerCoder.encodeGeneralizedTime(genTime, out);
        DerCoder.encodeInt(serialNumber, out);
        messageImprint.encode(out);
        DerCoder.encodeOID(policy, out);
        DerCoder.encodeInt(version, out);
    }

    /**
     * La SEQUENCE TSTInfo (el eContent que se firma).
     */
    public void encodeContentExplicitly(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        encodeContentImplicitly(out);
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }

    /**
     * ContentInfo ::= SEQUENCE { contentType id-ct-TSTInfo, content [0] EXPLICIT TSTInfo } (sin content si es detached).
     */
    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        if (!detached) {
            encodeContentExplicitly(out);
            DerCoder.longitud(((BAOSInvertido) out).size() - start, out);
            out.write(0xA0);
        }
        DerCoder.encodeOID(oid, out);
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }

    public byte[] getEncoded() throws IOException {
        BAOSInvertido out = new BAOSInvertido();
        encode(out);
        return out.toByteArray();
    }
}
