/*
 * Runs the timestamp-response and CAdES example programs in a temporary folder, parses what they
 * write with the library's own parser, and compares the result with openssl output. In the CAdES
 * tests cadesInputs must run first: it fills the user, crl and ocsp fields and writes the CRL and
 * OCSP files the program reads. The last test builds the same attributes directly and checks their
 * DER layout through shape, which renders a tree of tags, and holds, which looks for one byte
 * sequence inside an encoding.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util;

import static org.junit.jupiter.api.Assertions.*;
import static rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.ProgramRun.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.HexFormat;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.BasicOCSPRespGenerator;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.CertificateStatus;
import org.bouncycastle.ocsp.OCSPRespGenerator;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.attributecertificates.IssuerSerial;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Attribute;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.ObjectID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.CertificateValues;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.OcspIdentifier;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.OcspResponsesID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.ResponderID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.RevocationValues;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.*;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7TSTInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.signers.SignerInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.smimeattributes.PolicyInformation;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.TBSProvider;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.tsa.PKIStatusInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.tsa.TimeStampReq;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.tsa.TimeStampResp;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate;

/** PruebaPKCS7TSA and PruebaCAdES run in a temporary folder; what they write is read back. */
class TimeStampAndCAdESProgramsTest {

    /**
     * Folder prefix that is resolved under the temporary folder; the CRL and the OCSP response for
     * PruebaCAdES go here.
     */
    private static final String EASY = "C:\\Documents and Settings\\usuario.EJEMPLO\\Escritorio\\Certificados\\EasyCert\\";

    @TempDir
    Path dir;

    /**
     * Wraps DER bytes in a stream for the parser; the caller then picks the start rule, for
     * example TimeStampResp().
     */
    private static Compiler parser(byte[] der) {
        return new Compiler(new ByteArrayInputStream(der));
    }

    @Test
    void pruebaPKCS7TSAWritesARejectionHoldingASignedToken() throws Exception {
        keyStore(dir, "C:\\Documents and Settings\\usuario\\Escritorio\\Certificados\\privados\\EasyCert\\Caducados\\Firmante Ejemplo.pfx",
                "S:\\openssl\\out\\firmante_bin.cer", "CHANGE_ME");
        String out = run(dir, "PruebaPKCS7TSA");
        assertFalse(out.contains("Excepcion:"), out);
        // All three printed lines must appear, including a status of 2 together with a TSTInfo
        // that parsed without errors.
        assertTrue(out.contains("El estado es: 48") && out.contains("-- status: 2") && out.contains("El TSTInfo obtenido sin errores"), out);
        String file = "C:\\D\\Proyectos\\ASN1\\fuentes\\jfactory\\crypto\\asn1\\pkcs7\\PruebaTSAResp.p7";
        byte[] der = read(dir, file);
        TimeStampResp resp = parser(der).TimeStampResp();
        assertArrayEquals(der, resp.getEncoded());
        // In RFC 3161 a PKIStatus of 2 means rejection.
        assertEquals(BigInteger.TWO, resp.getStatus().getStatus());
        assertEquals("[Er mesichimprint fil is not correctly formatez]", resp.getStatus().getStatusString().toString());
        // The failure info is compared with the bytes of the text "0", the value the response
        // carries.
        assertArrayEquals("0".getBytes(), resp.getStatus().getFailInfo());
        PKCS7SignedData token = resp.getTimeStampToken();
        assertTrue(token.isValidSignature(token.getSignerInfo(0)));
        PKCS7TSTInfo tst = (PKCS7TSTInfo) token.getData();
        assertEquals("1.2.3.4.5.6.7.8.9", tst.getPolicy());
        assertEquals(AlgorithmID.sha1, tst.getMessageImprint().getHashAlgorithm());
        // The imprint must be the SHA-1 of exactly the text that was stamped.
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest("Hola Lucas!!!".getBytes()), tst.getMessageImprint().getHashedMessage());
        // 324234 is hex 04F28A, which is the serial openssl must print further down.
        assertEquals(BigInteger.valueOf(324234), tst.getSerialNumber());
        // The generation time must lie within 600000 ms, ten minutes, of now.
        assertTrue(Math.abs(tst.getGenTime().getTime() - System.currentTimeMillis()) < 600000);
        assertNull(tst.getNonce());
        // OpenSSL refuses a token beside a rejection (RFC 3161 2.4.2); the same token in a granted response reads
        assertTrue(exec(dir, "openssl", "ts", "-reply", "-in", file, "-text").contains("token present"));
        // Status zero with the same token makes openssl print the TSTInfo fields, so the policy
        // and serial can be checked from its text.
        TimeStampResp granted = new TimeStampResp(new PKIStatusInfo(BigInteger.ZERO));
        granted.setTimeStampToken(token);
        Files.write(dir.resolve("granted.tsr"), granted.getEncoded());
        String text = exec(dir, "openssl", "ts", "-reply", "-in", "granted.tsr", "-text");
        assertTrue(text.contains("Policy OID: 1.2.3.4.5.6.7.8.9") && text.contains("Serial number: 0x04F28A"), text);
    }

    /**
     * Set by cadesInputs and read by the CAdES tests; it stays null until that method runs.
     */
    private KeyStore.PrivateKeyEntry user;
    /**
     * The DER of the generated CRL and of the basic OCSP response, kept so later checks can look
     * for them inside the attributes.
     */
    private byte[] crl, ocsp;

    /** The four inputs of PruebaCAdES; the CRL and the OCSP response are signed by the user key itself. */
    private void cadesInputs() throws Exception {
        user = keyStore(dir, EASY + "valido.pfx", "C:\\Unidad S\\openssl\\out\\valido.cer", "KEYSTORE_PASSWORD");
        java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate) user.getCertificate();
        X509V2CRLGenerator g = new X509V2CRLGenerator();
        g.setIssuerDN(cert.getSubjectX500Principal());
        g.setThisUpdate(new Date());
        // The next update is one day, 86400000 ms, after this update.
        g.setNextUpdate(new Date(System.currentTimeMillis() + 86400000L));
        g.setSignatureAlgorithm("SHA256withRSA");
        crl = g.generate(user.getPrivateKey()).getEncoded();
        Files.write(dir.resolve(EASY + "Ejemplo Test CA.crl"), crl);
        // The responder ID is derived from the user's public key.
        BasicOCSPRespGenerator o = new BasicOCSPRespGenerator(cert.getPublicKey());
        // The user certificate serves as its own issuer here, so the ID hashes the user's own name
        // and key, with hashing done through the provider named "SUN".
        o.addResponse(new CertificateID(CertificateID.HASH_SHA1, cert, cert.getSerialNumber(), "SUN"), CertificateStatus.GOOD);
        BasicOCSPResp basic = o.generate("SHA1WITHRSA", user.getPrivateKey(), null, new Date(), "SunRsaSign");
        // The field keeps only the basic response, while the file holds it wrapped in a successful
        // OCSPResponse; the last test unwraps the file and expects these bytes inside
        // RevocationValues.
        ocsp = basic.getEncoded();
        Files.write(dir.resolve(EASY + "ocspresponder.der"), new OCSPRespGenerator().generate(OCSPRespGenerator.SUCCESSFUL, basic).getEncoded());
    }

    /**
     * Turns OIDs into dotted strings so they compare, in order, with the attribute types.
     */
    private static List<String> types(ObjectID... oids) {
        return Arrays.stream(oids).map(ObjectID::getID).toList();
    }

    /**
     * Reads the type of each element of a raw Vector; an element that is not an Attribute throws
     * ClassCastException.
     */
    private static List<String> types(Vector attributes) {
        return ((Vector<?>) attributes).stream().map(a -> ((Attribute) a).getType()).toList();
    }

    /** The DER of the first value of the signer's unsigned attribute oid, as parsed back. */
    private static byte[] unsigned(SignerInfo si, ObjectID oid) {
        // Only the first value is taken; get(0) throws if the signer has no such attribute.
        return ((AttributeValue) si.getUnAuthenticatedAttList(oid.getID()).get(0)).derValue;
    }

    /**
     * PruebaCAdES.java:614 stores the archive request's DER (as written it stores the request itself, see the report);
     * the signed messageDigest is the content's, and the CAdES-C/X attributes stay beside the archive request.
     */
    @Test
    void pruebaCAdESWritesItsSignatureWithTheArchiveRequest() throws Exception {
        cadesInputs();
        String out = run(dir, "PruebaCAdES");
        assertFalse(out.contains("Excepcion:"), out);
        // The file holds Base64 text, and decoding it gives the DER.
        byte[] der = Base64.getMimeDecoder().decode(read(dir, "C:\\Unidad S\\openssl\\out\\pruebaCAdES.der"));
        PKCS7SignedData sd = PKCS7SignedData.getInstance(der);
        assertArrayEquals(der, sd.getEncoded());
        SignerInfo si = sd.getSignerInfo(0);
        assertTrue(sd.isValidSignature(si));
        AttributeValue archive = (AttributeValue) si.getUnAuthenticatedAttList(ObjectID.id_aa_ets_archiveTimestamp.getID()).get(0);
        // The archive attribute value must parse as a TimeStampReq and re-encode to the same
        // bytes.
        TimeStampReq req = parser(archive.derValue).TimeStampReq();
        assertEquals("1.2.1.1.1.1.2.2.2.2", req.getReqPolicy());
        assertArrayEquals(archive.derValue, req.getEncoded());
        Files.write(dir.resolve("cades.der"), der);
        String print = exec(dir, "openssl", "cms", "-cmsout", "-print", "-inform", "DER", "-in", "cades.der");
        assertTrue(print.contains("id-smime-aa-ets-otherSigCert") && print.contains("id-smime-aa-ets-archiveTimeStamp"), print);
        // -out writes the embedded content, so this only succeeds when the content is attached.
        String verify = cmsVerify(dir, "cades.der", "-out", "content.txt");
        assertTrue(verify.contains("Verification successful"), verify);
        // The lists are compared in order, so the signed attributes must appear exactly as
        // otherSigCert, contentType, messageDigest.
        assertEquals(types(ObjectID.id_aa_ets_otherSigCert, ObjectID.contentType, ObjectID.messageDigest), types(si.getAuthenticatedAtts()));
        // The unsigned attributes must also appear in this exact order, from the signature
        // timestamp to the archive request.
        assertEquals(types(ObjectID.id_aa_timeStampToken, ObjectID.id_aa_ets_certificateRefs, ObjectID.id_aa_ets_revocationRefs,
                ObjectID.id_aa_ets_certValues, ObjectID.id_aa_ets_revocationValues, ObjectID.id_aa_ets_escTimeStamp,
                ObjectID.id_aa_ets_archiveTimestamp), types(si.getUnAuthenticatedAtts()));
        // The revocation refs must carry the SHA-1 of the CRL that cadesInputs wrote.
        assertTrue(holds(unsigned(si, ObjectID.id_aa_ets_revocationRefs), MessageDigest.getInstance("SHA-1").digest(crl)));
        // One certificate value: at depth 1 the outer SEQUENCE shows a single inner SEQUENCE.
        assertEquals("30(30)", shape(unsigned(si, ObjectID.id_aa_ets_certValues), 1));
        assertTrue(holds(unsigned(si, ObjectID.id_aa_ets_revocationValues), crl));
    }

    /** Tag tree of a DER value down to depth levels, e.g. "30(06 04)"; BouncyCastle must read and write it back the same. */
    private static String shape(byte[] der, int depth) throws Exception {
        // fromByteArray reads one DER object; re-encoding must reproduce the input, otherwise the
        // shape would not describe the real bytes.
        DERObject o = ASN1Object.fromByteArray(der);
        assertArrayEquals(der, o.getDEREncoded());
        return shape(o, depth);
    }

    private static String shape(DERObject o, int depth) {
        // The tag is the first byte of the object's DER as two hex digits, for example 30 for
        // SEQUENCE or a0 for context tag 0.
        String tag = HexFormat.of().toHexDigits(o.getDEREncoded()[0]);
        // At depth zero, or for a value that is not a sequence, set or tagged object, only the tag
        // is returned.
        if (depth == 0 || !(o instanceof ASN1Sequence || o instanceof ASN1Set || o instanceof ASN1TaggedObject)) {
            return tag;
        }
        if (o instanceof ASN1TaggedObject) {
            // A tagged object shows its single inner object in brackets, which uses up one level
            // of depth.
            return tag + "(" + shape(((ASN1TaggedObject) o).getObject(), depth - 1) + ")";
        }
        // Elements are joined with spaces, so a SEQUENCE holding one SEQUENCE at depth 1 gives
        // "30(30)", and an empty one gives "30()".
        Enumeration e = o instanceof ASN1Sequence ? ((ASN1Sequence) o).getObjects() : ((ASN1Set) o).getObjects();
        StringBuilder b = new StringBuilder();
        while (e.hasMoreElements()) {
            b.append(b.length() == 0 ? "" : " ").append(shape(((DEREncodable) e.nextElement()).getDERObject(), depth - 1));
        }
        return tag + "(" + b + ")";
    }

    private static boolean holds(byte[] der, byte[] part) {
        // Both arrays are turned into hex text so a byte run can be found anywhere in the
        // encoding.
        return HexFormat.of().formatHex(der).contains(HexFormat.of().formatHex(part));
    }

    /** The attributes PruebaCAdES builds (with a DER value in place of its "pepe" for OtherRevRefs/OtherRevVals). */
    @Test
    void theCAdESAttributesOfPruebaCAdESEncode() throws Exception {
        cadesInputs();
        // The library's provider is used so the certificate and CRL objects are the library's own
        // classes, which the attribute constructors take.
        CertificateFactory cf = CertificateFactory.getInstance("X.509", new TBSProvider());
        X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(user.getCertificate().getEncoded()));
        // This SHA-1 of the certificate is the hash the OtherCertID must carry.
        byte[] certHash = MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
        OtherCertID id = new OtherCertID(new OtherHash(new OtherHashAlgAndValue(AlgorithmID.sha1, certHash)));
        Vector names = new Vector();
        // The issuer is given as a directory name, which shows up as tag a4 in the shapes below.
        names.add(new GeneralName(new Name(cert.getIssuerDN().getName()), true));
        id.setIssuerSerial(new IssuerSerial(names, cert.getSerialNumber()));
        Vector ids = new Vector();
        ids.add(id);
        OtherSigningCertificate osc = new OtherSigningCertificate(ids);
        Vector policies = new Vector();
        policies.add(new PolicyInformation("1.2.3.4.5"));
        osc.setPolicyInformation(policies);
        byte[] der = new AttributeValue(osc, "OtherSigningCertificate").getEncoded();
        // The outer SEQUENCE holds the cert IDs and then the policies; each ID holds the hash
        // algorithm (06 OID, 05 NULL) with the 04 hash, then issuerSerial with the a4 name and the
        // 02 serial; each policy is a SEQUENCE with one OID.
        assertEquals("30(30(30(30(30(06 05) 04) 30(30(a4(30)) 02))) 30(30(06)))", shape(der, 6));
        assertTrue(holds(der, certHash) && holds(der, cert.getIssuerX500Principal().getEncoded()));
        // The same IDs in CompleteCertificateRefs; at depth 4 the a4 name is shown without its
        // inner tag.
        der = new CompleteCertificateRefs(ids).getEncoded();
        assertEquals("30(30(30(30(06 05) 04) 30(30(a4) 02)))", shape(der, 4));
        assertTrue(holds(der, certHash));

        byte[] crlHash = MessageDigest.getInstance("SHA-1").digest(crl);
        Vector crlIds = new Vector();
        crlIds.add(new CrlValidatedID(new OtherHash(crlHash)));
        Vector ocspIds = new Vector();
        // new Date(0) must come out as the GeneralizedTime text checked below.
        ocspIds.add(new OcspResponsesID(new OcspIdentifier(new ResponderID(new Name("CN=Servidor de OCSP, C=ES")), new Date(0))));
        CrlOcspRef ref = new CrlOcspRef();
        // {5, 0} is the DER of NULL, which gives the 05 after the 06 OID inside a2 in the shape
        // below.
        ref.setOtherRevRefs(new OtherRevRefs("1.2.3.4.5.6.7.8.9", new byte[] {5, 0}));
        ref.setCertificateList(crlIds);
        ref.setBasicOcspResponse(ocspIds);
        Vector refs = new Vector();
        refs.add(ref);
        der = new CompleteRevocationRefs(refs).getEncoded();
        // Inside the CrlOcspRef, a0 holds the CRL ids, a1 the OCSP ids ending in a1 for the
        // responder name and 18 for a GeneralizedTime, and a2 the other refs.
        assertEquals("30(30(a0(30(30(30(04)))) a1(30(30(30(30(a1(30) 18))))) a2(30(06 05))))", shape(der, 8));
        assertTrue(holds(der, crlHash) && holds(der, "19700101000000Z".getBytes()));

        Vector certs = new Vector();
        certs.add(cert);
        // A null entry is added, but the shape expects a single element, so the null must be left
        // out of the encoding.
        certs.add(null);
        der = new AttributeValue(new CertificateValues(certs), "CertificateValues").getEncoded();
        assertEquals("30(30)", shape(der, 1));
        assertTrue(holds(der, cert.getEncoded()));

        RevocationValues rv = new RevocationValues();
        Vector crls = new Vector();
        crls.add(cf.generateCRL(new ByteArrayInputStream(crl)));
        // As with the certificates, the null CRL must not appear; a0 shows only one element.
        crls.add(null);
        rv.setCertificateList(crls);
        Vector basics = new Vector();
        // The OCSP file is parsed with the library's OCSPResponse rule and unwrapped to its basic
        // response.
        basics.add(parser(Files.readAllBytes(dir.resolve(EASY + "ocspresponder.der"))).OCSPResponse().getResponse());
        rv.setBasicOcspResponse(basics);
        rv.setOtherRevVal(new OtherRevVals("1.2.3.4.5.6.6.6.6", new byte[] {5, 0}));
        der = new AttributeValue(rv, "RevocationValues").getEncoded();
        // a0 holds the CRLs, a1 the basic OCSP responses and a2 the other values, each with one
        // entry.
        assertEquals("30(a0(30(30)) a1(30(30)) a2(30(06 05)))", shape(der, 3));
        assertTrue(holds(der, crl) && holds(der, ocsp));
    }
}
