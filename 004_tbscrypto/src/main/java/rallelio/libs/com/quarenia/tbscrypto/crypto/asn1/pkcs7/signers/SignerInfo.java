/*
 * Builds, signs and encodes one CMS SignerInfo, or keeps one read back by the Compiler.
 * Constructors set the version from the identifier kind. When a key is given, init signs the
 * container's digest input directly. addAuthenticatedAtts instead merges signed attributes, adds
 * contentType and messageDigest if they are missing, and signs the DER SET OF those attributes.
 * getRealDigestSigned returns the bytes that signature covers, preferring the received SET so a
 * parsed signer keeps its original encoding. encode writes the SEQUENCE back to front into a
 * BAOSInvertido, and getCADESType classifies the signer by which attributes it carries.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.signers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Attribute;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.ObjectID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;

/**
 * SignerInfo ::= SEQUENCE {
 *   version INTEGER (1 con issuerAndSerialNumber, 3 con subjectKeyIdentifier),
 *   sid SignerIdentifier (IssuerAndSerialNumber o [0] IMPLICIT SubjectKeyIdentifier),
 *   digestAlgorithm AlgorithmIdentifier,
 *   signedAttrs [0] IMPLICIT SET OF Attribute OPTIONAL,
 *   signatureAlgorithm AlgorithmIdentifier,
 *   signature OCTET STRING,
 *   unsignedAttrs [1] IMPLICIT SET OF Attribute OPTIONAL }
 */
public class SignerInfo {

    private static Log log = Util.getLog(SignerInfo.class);

    /**
     * Prefix for attribute OIDs. signed and unsigned append a numeric suffix to it and compare the
     * result by exact string match.
     */
    private static final String ID_AA = "1.2.840.113549.1.9.16.2.";

    public BigInteger version;
    private IssuerAndSerialNumber issuerAndSerialNumber;
    private byte[] keyIdentifier;
    private AlgorithmID digestAlgID;
    private AlgorithmID encryptAlgID;
    /**
     * Both attribute Vectors start empty for signers built here. The Compiler constructor replaces
     * them with the Vectors it is given.
     */
    private Vector authenticatedAtts = new Vector();
    private Vector unAuthenticatedAtts = new Vector();
    private byte[] signature;
    //SET OF de los atributos firmados tal como se recibieron (etiqueta 0x31); null si se generan aquí
    private byte[] receivedSignedAtts;
    /**
     * Supplies the bytes to sign (getDigestInputProcess) and the content type (getData). It stays
     * null for signers built by the Compiler.
     */
    private PKCS7SignedData container;
    /**
     * Digest name used by addAuthenticatedAtts when its own hashAlg argument is null.
     */
    private String hashAlg;

    /**
     * Firmante identificado por el identificador de clave (versión 3). Con pk firma ya el contenido;
     * con pk null la firma la hace addAuthenticatedAtts.
     */
    public SignerInfo(PKCS7SignedData container, PrivateKey pk, byte[] subjectKeyIdentifier, String hashAlg,
            ProviderInfoSet providers) throws Exception {
        this.version = new BigInteger("3");
        this.keyIdentifier = subjectKeyIdentifier;
        init(container, pk, hashAlg, providers);
    }

    /**
     * Firmante identificado por emisor y número de serie (versión 1).
     */
    public SignerInfo(PKCS7SignedData container, PrivateKey pk, IssuerAndSerialNumber isn, String hashAlg,
            ProviderInfoSet providers) throws Exception {
        this.version = new BigInteger("1");
        this.issuerAndSerialNumber = isn;
        init(container, pk, hashAlg, providers);
    }

    public SignerInfo(ParamsSignerInfo params) throws Exception {
        this.issuerAndSerialNumber = params.getISNCert();
        this.keyIdentifier = params.getKeyIdentifier();
        // The issuer-and-serial form gives version 1; otherwise the key identifier is used and the
        // version is 3.
        this.version = new BigInteger(issuerAndSerialNumber != null ? "1" : "3");
        // digestAlgorithm takes precedence, and hashAlg is used only when it is null.
        init(params.getContainerRef(), params.getPrivateKey(),
                params.getDigestAlgorithm() != null ? params.getDigestAlgorithm() : params.getHashAlg(),
                params.getProviders());
    }

    /**
     * Firmante leído por el Compiler. receivedSignedAtts es el SET OF de los atributos firmados
     * con etiqueta 0x31 (lo que cubre la firma), o null si no hay.
     */
    public SignerInfo(BigInteger version, IssuerAndSerialNumber isn, byte[] keyIdentifier, AlgorithmID digestAlgID,
            Vector authenticatedAtts, byte[] receivedSignedAtts, AlgorithmID encryptAlgID, byte[] signature,
            Vector unAuthenticatedAtts) {
        // init is not called here, so container and hashAlg stay null and nothing is signed. Every
        // field keeps the value that was read.
        this.version = version;
        this.issuerAndSerialNumber = isn;
        this.keyIdentifier = keyIdentifier;
        this.digestAlgID = digestAlgID;
        this.authenticatedAtts = authenticatedAtts;
        this.receivedSignedAtts = receivedSignedAtts;
        this.encryptAlgID = encryptAlgID;
        this.signature = signature;
        this.unAuthenticatedAtts = unAuthenticatedAtts;
    }

    private void init(PKCS7SignedData container, PrivateKey pk, String hashAlg, ProviderInfoSet providers)
            throws Exception {
        this.container = container;
        this.hashAlg = hashAlg;
        // Called before the key check, so the digest algorithm is set even when no key is given.
        this.digestAlgID = AlgorithmID.getAlgOIDByName(hashAlg);
        if (pk != null) {
            // The signature algorithm comes from the key's algorithm name, for example RSA for an
            // RSA key.
            this.encryptAlgID = AlgorithmID.getAlgOIDByName(pk.getAlgorithm());
            byte[] content = container.getDigestInputProcess();
            if (content != null) {//sin contenido (firma de un digest) firma addAuthenticatedAtts
                this.signature = sign(content, pk, hashAlg, providers, null);
            }
        }
    }

    private static byte[] sign(byte[] tbs, PrivateKey pk, String hashAlg, ProviderInfoSet providers,
            String providerName) throws Exception {
        // The signature algorithm name joins the digest and key names. For example, SHA256 and RSA
        // give SHA256WithRSA.
        AlgorithmID sigAlg = AlgorithmID.getAlgOIDByName(hashAlg + "With" + pk.getAlgorithm());
        // A named provider wins over the provider set; providers is used only when providerName is
        // null.
        Signature sig = providerName != null ? sigAlg.getSignatureInstance(providerName)
                : sigAlg.getSignatureInstance(providers);
        sig.initSign(pk);
        sig.update(tbs);
        return sig.sign();
    }

    public void addAuthenticatedAtts(Vector attrs, PrivateKey pk, String hashAlg, ProviderInfoSet providers)
            throws Exception {
        addAuthenticatedAtts(attrs, pk, hashAlg, providers, null);
    }

    public void addAuthenticatedAtts(Vector attrs, PrivateKey pk, String hashAlg, String providerName)
            throws Exception {
        addAuthenticatedAtts(attrs, pk, hashAlg, null, providerName);
    }

    /**
     * Añade los atributos (uno del mismo tipo ya presente se sustituye), añade contentType y
     * messageDigest si faltan y vuelve a firmar el conjunto completo.
     */
    private void addAuthenticatedAtts(Vector attrs, PrivateKey pk, String hashAlg, ProviderInfoSet providers,
            String providerName) throws Exception {
        // The hashAlg argument wins; null falls back to the name given at construction.
        String hash = hashAlg != null ? hashAlg : this.hashAlg;
        for (int i = 0; i < attrs.size(); i++) {
            Attribute att = (Attribute) attrs.elementAt(i);
            // An attribute whose type is already present replaces the old one in the same
            // position, so attribute order stays stable. If attrs holds two of one type, the later
            // one replaces the earlier in the same slot.
            Attribute old = findAttribute(authenticatedAtts, att.getType());
            if (old != null) {
                authenticatedAtts.setElementAt(att, authenticatedAtts.indexOf(old));
            } else {
                authenticatedAtts.addElement(att);
            }
        }
        // contentType is taken from the container's data, which must be a PKCS7 for the cast to
        // succeed.
        if (findAttribute(authenticatedAtts, ObjectID.contentType.getID()) == null) {
            Attribute contentType = new Attribute(ObjectID.contentType.getID());
            contentType.addValue(new AttributeValue(((PKCS7) container.getData()).getObjectID(), "OID"));
            authenticatedAtts.addElement(contentType);
        }
        // A messageDigest that is already present, for example one passed in attrs, is kept.
        // Otherwise the container's digest input is hashed with hash.
        if (findAttribute(authenticatedAtts, ObjectID.messageDigest.getID()) == null) {
            MessageDigest md;
            try {
                // Any failure, including Errors, is wrapped in an Exception that keeps the
                // original as its cause.
                md = Util.getMessageDigestInstance(hash, providers);
            } catch (Throwable t) {
                throw new Exception("No se pudo obtener el digest " + hash, t);
            }
            Attribute messageDigest = new Attribute(ObjectID.messageDigest.getID());
            messageDigest.addValue(new AttributeValue(md.digest(container.getDigestInputProcess()), "OctectString"));
            authenticatedAtts.addElement(messageDigest);
        }
        // Dropping the received SET makes getRealDigestSigned encode the current
        // authenticatedAtts. Without this, the new signature would cover the old attribute bytes.
        receivedSignedAtts = null;
        // What gets signed is the SET OF the signed attributes, not the content itself.
        signature = sign(getRealDigestSigned(), pk, hash, providers, providerName);
        log.writeTrace(30, "Atributos autenticados firmados: " + authenticatedAtts.size());
    }

    /**
     * Returns the first attribute whose type string equals oid, or null.
     */
    private static Attribute findAttribute(Vector attrs, String oid) {
        for (int i = 0; i < attrs.size(); i++) {
            if (((Attribute) attrs.elementAt(i)).getType().equals(oid)) {
                return (Attribute) attrs.elementAt(i);
            }
        }
        return null;
    }

    public void setEncryptAlgID(AlgorithmID encryptAlgID) {
        this.encryptAlgID = encryptAlgID;
    }

    public AlgorithmID getEncryptAlgID() {
        return encryptAlgID;
    }

    public AlgorithmID getDigestAlgID() {
        return digestAlgID;
    }

    public IssuerAndSerialNumber getIssuerAndSerialNumber() {
        return issuerAndSerialNumber;
    }

    public byte[] getKeyIdentifier() {
        return keyIdentifier;
    }

    public byte[] getSignature() {
        return signature;
    }

    /**
     * Pone una firma calculada fuera (sin atributos firmados, sobre el contenido).
     */
    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    /**
     * True whenever any signed attribute exists, whether read or added.
     */
    public boolean hastAuthenticatedAtt() {
        return !authenticatedAtts.isEmpty();
    }

    /**
     * Lo que cubre la firma: DER del SET OF de atributos firmados (etiqueta 0x31).
     */
    public byte[] getRealDigestSigned() throws IOException {
        // A parsed signer returns the exact bytes it was read with, so re-encoding cannot change
        // what the signature covers.
        if (receivedSignedAtts != null) {
            return receivedSignedAtts;
        }
        BAOSInvertido out = new BAOSInvertido();
        encodeAttributes(authenticatedAtts, out);
        // Here the SET uses the universal SET tag, while encode puts the same attributes under
        // [0]. The signature is computed over the SET form.
        DerCoder.encodeSET(out.size(), out);
        return out.toByteArray();
    }

    private static void encodeAttributes(Vector attrs, OutputStream out) throws IOException {
        // Walks backwards because the buffer fills from the back. The first Vector element
        // therefore ends up first in the output.
        for (int i = attrs.size() - 1; i >= 0; i--) {
            ((Attribute) attrs.elementAt(i)).encode(out);
        }
    }

    /**
     * DigestInfo ::= SEQUENCE { digestAlgorithm AlgorithmIdentifier, digest OCTET STRING }
     */
    public byte[] encodeDataSignOID(byte[] digest, String digestAlgOID) throws IOException {
        // The digest is written first and the SEQUENCE header last. For a 32-byte digest the
        // output is a SEQUENCE holding the AlgorithmIdentifier with NULL parameters (bytes 5, 0),
        // then an OCTET STRING of 32 bytes.
        BAOSInvertido out = new BAOSInvertido();
        out.write(digest);
        DerCoder.encodeOCT(digest.length, out);
        new AlgorithmID(digestAlgOID, new byte[] {5, 0}).encode(out);
        DerCoder.encodeSEQ(out.size(), out);
        return out.toByteArray();
    }

    public Vector getAuthenticatedAtts() {
        return authenticatedAtts;
    }

    public Vector getUnAuthenticatedAtts() {
        return unAuthenticatedAtts;
    }

    public void setUnAuthenticatedAtt(Vector attrs) {
        // null becomes an empty Vector so that encode's isEmpty check never fails.
        this.unAuthenticatedAtts = attrs == null ? new Vector() : attrs;
    }

    /**
     * Valores del atributo no firmado de tipo oid, o null si no está.
     */
    public Vector getUnAuthenticatedAttList(String oid) {
        // Only the first attribute of that type is consulted.
        Attribute att = findAttribute(unAuthenticatedAtts, oid);
        return att == null ? null : att.getValues();
    }

    private boolean signed(String n) {
        return findAttribute(authenticatedAtts, ID_AA + n) != null;
    }

    private boolean unsigned(String n) {
        return findAttribute(unAuthenticatedAtts, ID_AA + n) != null;
    }

    /**
     * Nivel CAdES del firmante (constantes PKCS7SignedData.CADES_*).
     */
    public int getCADESType() {
        // Signed attributes set the base level: EPES for suffix 15, BES for 12 or 19, otherwise
        // badly formed. Unsigned attributes then raise it. For example, signed 12 with unsigned
        // 14, 21, 22, 23 and 24, but neither 25 nor 26, gives XLONG. The same set without 23 gives
        // C.
        int base = signed("15") ? PKCS7SignedData.CADES_EPES
                : (signed("12") || signed("19")) ? PKCS7SignedData.CADES_BES : PKCS7SignedData.CADES_BAD_FORMED;
        if (base == PKCS7SignedData.CADES_BAD_FORMED) {
            return base;
        }
        // Suffix 27 gives level A whatever the other unsigned attributes are, as long as the base
        // is not badly formed.
        if (unsigned("27")) {
            return PKCS7SignedData.CADES_A;
        }
        if (!unsigned("14")) {
            return base;
        }
        // With 14 present, a missing 21 or 22 stops the level at T.
        if (!unsigned("21") || !unsigned("22")) {
            return PKCS7SignedData.CADES_T;
        }
        // Whether 23 and 24 are both present picks the long variant of each X level below.
        boolean values = unsigned("23") && unsigned("24");
        if (unsigned("25")) {
            return values ? PKCS7SignedData.CADES_XLONGTYPE1 : PKCS7SignedData.CADES_XTYPE1;
        }
        if (unsigned("26")) {
            return values ? PKCS7SignedData.CADES_XLONGTYPE2 : PKCS7SignedData.CADES_XTYPE2;
        }
        return values ? PKCS7SignedData.CADES_XLONG : PKCS7SignedData.CADES_C;
    }

    /**
     * OID de la política del atributo firmado sigPolicyId, o null.
     */
    public String getPolicyOID() {
        Attribute att = findAttribute(authenticatedAtts, ObjectID.id_aa_ets_sigPolicyId.getID());
        if (att == null) {
            return null;
        }
        try {
            // Only the first value is examined.
            byte[] der = ((AttributeValue) att.getValues().elementAt(0)).getEncoded();
            if (der[0] != 0x30) {//signaturePolicyImplied
                return null;
            }
            Compiler compiler = new Compiler(new ByteArrayInputStream(der));
            // Steps into the SEQUENCE and reads its first element, expected to be the policy OID.
            // Any parse failure is logged and gives null.
            compiler.sequence();
            return compiler.OID();
        } catch (Exception e) {
            log.writeTrace(10, "Error leyendo la politica de firma: " + TBSException.getStackTrace(e));
            return null;
        }
    }

    /**
     * Fields are written last to first: unsigned [1], signature, signature algorithm, signed [0],
     * digest algorithm, signer identifier, version, and finally the SEQUENCE header. mark tracks
     * where each tagged block begins, so its length covers only that block.
     */
    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        int mark = start;
        // The [1] block is omitted entirely when there are no unsigned attributes.
        if (!unAuthenticatedAtts.isEmpty()) {
            encodeAttributes(unAuthenticatedAtts, out);
            DerCoder.longitud(((BAOSInvertido) out).size() - mark, out);
            out.write(0xA1);
        }
        out.write(signature);
        DerCoder.encodeOCT(signature.length, out);
        encryptAlgID.encode(out);
        if (!authenticatedAtts.isEmpty()) {
            // Re-based here so the [0] length does not include the fields written before it.
            mark = ((BAOSInvertido) out).size();
            encodeAttributes(authenticatedAtts, out);
            DerCoder.longitud(((BAOSInvertido) out).size() - mark, out);
            out.write(0xA0);
        }
        digestAlgID.encode(out);
        if (issuerAndSerialNumber != null) {
            issuerAndSerialNumber.encode(out);
        } else {
            // The key identifier is written under tag 0x80, which is [0] IMPLICIT for a primitive
            // value, with its raw bytes and their length.
            out.write(keyIdentifier);
            DerCoder.longitud(keyIdentifier.length, out);
            out.write(0x80);
        }
        DerCoder.encodeInt(version, out);
        // The SEQUENCE length covers everything written since start.
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }
}
