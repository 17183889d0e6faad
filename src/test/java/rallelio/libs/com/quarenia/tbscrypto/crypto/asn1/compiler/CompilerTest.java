/*
 * Parses DER with the library's ASN.1 Compiler and checks it against JDK and Bouncy Castle
 * objects. The inputs are certificates made by keytool in a temporary directory, an OCSP response
 * built with Bouncy Castle, the certificate held in PruebaCert, and PEM text read through
 * Base64InputStream. Each parse starts from a fresh Compiler over a stream and calls the entry
 * method for the wanted structure. The checks are that the re-encoding is byte-identical, the
 * signature verifies and the extension values match. Time encodings and malformed input are also
 * covered.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler;

import static org.junit.jupiter.api.Assertions.*;
import static rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.ProgramRun.keytool;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.BasicOCSPRespGenerator;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.CertificateStatus;
import org.bouncycastle.ocsp.OCSPRespGenerator;
import org.bouncycastle.ocsp.RevokedStatus;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.BasicOCSPResponse;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.OCSPResponse;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Base64InputStream;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.PruebaCert;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Decoder;

class CompilerTest {

    /**
     * Being static, the directory is made once for the class and holds the key store and the files
     * that keytool writes.
     */
    @TempDir
    static Path dir;
    /**
     * These are set once by certificates and shared by every test.
     */
    static java.security.cert.X509Certificate ca, user;
    static PrivateKey caKey;
    static byte[] userDer;

    /** CA (notAfter after 2050: GeneralizedTime) and a user certificate with extensions, by keytool. */
    @BeforeAll
    static void certificates() throws Exception {
        // Every call works on ks.p12 in dir with the store password changeit; the CA is valid for
        // 10000 days.
        keytool(dir, "ks.p12", "changeit", "-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-dname", "CN=Test CA, O=Ejemplo, C=ES",
                "-ext", "bc:c=ca:true", "-ext", "ku:c=keyCertSign,cRLSign", "-validity", "10000");
        // The subject includes an email address, a non-ASCII letter and a quoted comma inside O,
        // so name parsing is exercised.
        keytool(dir, "ks.p12", "changeit", "-genkeypair", "-alias", "user", "-keyalg", "RSA",
                "-dname", "EMAILADDRESS=u@x.es, CN=Usuario P\u00e9rez, OU=Pruebas, O=\"Ejemplo, S.A.\", C=ES");
        keytool(dir, "ks.p12", "changeit", "-certreq", "-alias", "user", "-file", "user.csr");
        // The CA signs the user's request, so user.cer has ca as its issuer and carries the
        // extensions listed here.
        keytool(dir, "ks.p12", "changeit", "-gencert", "-alias", "ca", "-infile", "user.csr", "-outfile", "user.cer",
                "-ext", "san=email:u@x.es,dns:x.es,uri:http://x.es/u,ip:10.0.0.1",
                "-ext", "crl=uri:http://x.es/ca.crl", "-ext", "aia=ocsp:uri:http://x.es/ocsp", "-ext", "sia=timeStamping:uri:http://x.es/tsa",
                "-ext", "eku=clientAuth,emailProtection", "-ext", "ku=digitalSignature,keyEncipherment");
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(dir.resolve("ks.p12").toFile()), "changeit".toCharArray());
        ca = (java.security.cert.X509Certificate) store.getCertificate("ca");
        caKey = (PrivateKey) store.getKey("ca", "changeit".toCharArray());
        // The exact bytes that keytool wrote are kept, to compare with the re-encoding.
        userDer = Files.readAllBytes(dir.resolve("user.cer"));
        user = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(userDer));
    }

    @Test
    void certificateRoundTripsVerifiesAndReadsExtensions() throws Exception {
        // Two copies of the certificate sit back to back in one stream.
        byte[] two = Arrays.copyOf(userDer, userDer.length * 2);
        System.arraycopy(userDer, 0, two, userDer.length, userDer.length);
        ByteArrayInputStream in = new ByteArrayInputStream(two);
        X509Certificate c = new Compiler(in).Certificate();
        assertEquals(userDer.length, in.available()); // no read-ahead: the second copy is untouched
        assertArrayEquals(userDer, c.getEncoded());
        // verify throws if the signature does not check against the CA key.
        c.verify(ca.getPublicKey());
        assertEquals(user.getSubjectDN().getName(), c.getSubjectDN().getName());
        // A Name built from the JDK's string form must equal the parsed subject.
        assertEquals(new Name(user.getSubjectDN().getName()), c.getSubjectDN());
        assertEquals("[rfc822Name: u@x.es, dNSName: x.es, uniformResourceIdentifier: http://x.es/u, iPAddress: 10.0.0.1]",
                X509Certificate.getSubjectAlternativeName(c).toString());
        assertEquals("http://x.es/ca.crl", ((GeneralName) X509Certificate.getCRLDistributionPoints(c)[0].fullName.get(0)).getName());
        assertEquals("http://x.es/ocsp", c.getOCSPServerAccessDesc().accessLocation.getName());
        assertEquals("http://x.es/tsa", X509Certificate.getTimeStampingAccessDesc(c)[0].accessLocation.getName());
        assertArrayEquals(user.getExtendedKeyUsage().toArray(), X509Certificate.getExtendedKeyUsage(c));
        assertArrayEquals(user.getKeyUsage(), c.getKeyUsage());
        // The user's authority key identifier must equal the CA's subject key identifier.
        assertArrayEquals(X509Certificate.getSubjectKeyIdentifier(ca), c.getAuthorityKeyIdentifier().getKeyIdentifier());
        // A certificate without the CA flag gives -1.
        assertEquals(-1, c.getBasicConstraints());

        X509Certificate cac = new Compiler(new ByteArrayInputStream(ca.getEncoded())).Certificate();
        assertArrayEquals(ca.getEncoded(), cac.getEncoded());
        cac.verify(ca.getPublicKey());
        assertEquals(Integer.MAX_VALUE, cac.getBasicConstraints()); // pathLen absent: ParseError at the end
        assertArrayEquals(ca.getKeyUsage(), cac.getKeyUsage());
    }

    @Test
    void ocspResponseRoundTripsVerifiesAndFindsTheCertificate() throws Exception {
        // The CA's public key serves as the responder id.
        BasicOCSPRespGenerator g = new BasicOCSPRespGenerator(ca.getPublicKey());
        // The first entry is for serial 7, revoked; the second is for user, GOOD, with nextUpdate
        // one hour ahead.
        g.addResponse(new CertificateID(CertificateID.HASH_SHA1, ca, BigInteger.valueOf(7), "SUN"), new RevokedStatus(new Date(), 1));
        g.addResponse(new CertificateID(CertificateID.HASH_SHA1, ca, user.getSerialNumber(), "SUN"), CertificateStatus.GOOD,
                new Date(), new Date(System.currentTimeMillis() + 3600000L), null);
        BasicOCSPResp basic = g.generate("SHA1WITHRSA", caKey, new java.security.cert.X509Certificate[] { ca }, new Date(), "SunRsaSign");
        // The basic response is wrapped in a full OCSPResponse with status SUCCESSFUL.
        byte[] der = new OCSPRespGenerator().generate(OCSPRespGenerator.SUCCESSFUL, basic).getEncoded();

        OCSPResponse full = new Compiler(new ByteArrayInputStream(der)).OCSPResponse();
        BasicOCSPResponse r = (BasicOCSPResponse) full.getResponse();
        assertEquals(0, full.getResponseStatus());
        assertArrayEquals(basic.getEncoded(), r.getEncoded());
        r.verify(ca.getPublicKey(), (ProviderInfoSet) null);
        assertArrayEquals(ca.getEncoded(), r.getCertificates()[0].getEncoded());
        // The lookup must pass over the first entry and return the one for user's serial.
        assertEquals(0, r.getCertificateResponse(user, ca, null).getCertStatus());
        assertNotNull(r.getSingleResponses()[1].getNextUpdate());
        // A bare basic response is not an OCSPResponse, so parsing it as one throws.
        assertThrows(ParseError.class, () -> new Compiler(new ByteArrayInputStream(basic.getEncoded())).OCSPResponse());
    }

    @Test
    void embeddedCertificateOfPruebaCertAndPemInput() throws Exception {
        // The private static field is read through reflection.
        java.lang.reflect.Field f = PruebaCert.class.getDeclaredField("encodedCertificate");
        f.setAccessible(true);
        byte[] der = BASE64Decoder.decode((String) f.get(null));
        X509Certificate c = new Compiler(new ByteArrayInputStream(der)).Certificate();
        assertArrayEquals(der, c.getEncoded());
        // The first distribution point of that certificate names a directory, not a URI.
        assertEquals("directoryName: CN=CRL982, OU=FNMT Clase 2 CA, O=FNMT, C=ES",
                X509Certificate.getCRLDistributionPoints(c)[0].fullName.get(0).toString());

        // The PEM uses CRLF line ends; getMimeEncoder breaks the Base64 into lines of 76
        // characters.
        String pem = "-----BEGIN CERTIFICATE-----\r\n" + Base64.getMimeEncoder().encodeToString(der) + "\r\n-----END CERTIFICATE-----\r\n";
        // Both blocks come from one stream, so the second parse only succeeds if the first stopped
        // at its END line.
        ByteArrayInputStream in = new ByteArrayInputStream((pem + pem).getBytes(StandardCharsets.US_ASCII));
        assertArrayEquals(der, new Compiler(new Base64InputStream(in)).Certificate().getEncoded());
        assertArrayEquals(der, new Compiler(new Base64InputStream(in)).Certificate().getEncoded());
    }

    /** UTCTime and GeneralizedTime with a zone offset are local time: UTC = local - offset; "Z" is UTC; a fraction is of a second. */
    @Test
    void timeOffsets() throws Exception {
        // Tag 17 is UTCTime and 18 is GeneralizedTime; for example, 9912312330+0130 is 23:30 local
        // at +01:30, which is 22:00Z, and 49 as a two-digit year is read as 2049 while 50 is read
        // as 1950.
        String[][] casos = { { "17", "9912312330+0130", "1999-12-31T22:00:00Z" }, { "17", "491231230000-0100", "2050-01-01T00:00:00Z" },
                { "17", "500101000000Z", "1950-01-01T00:00:00Z" }, { "18", "20491231233000.5+0200", "2049-12-31T21:30:00.500Z" },
                { "18", "19991231230000-0130", "2000-01-01T00:30:00Z" }, { "18", "19990609001326.34352Z", "1999-06-09T00:13:26.343Z" } };
        for (String[] caso : casos) {
            // Builds a TLV from the tag, a single length byte (every value here is shorter than
            // 128 bytes) and the ASCII value.
            byte[] v = caso[1].getBytes(StandardCharsets.US_ASCII), der = new byte[v.length + 2];
            der[0] = (byte) Integer.parseInt(caso[0], 16);
            der[1] = (byte) v.length;
            System.arraycopy(v, 0, der, 2, v.length);
            assertEquals(java.time.Instant.parse(caso[2]), new Compiler(new ByteArrayInputStream(der)).Time().toInstant(), caso[1]);
        }
    }

    @Test
    void parseErrors() {
        // A certificate cut one byte short is reported as a premature end.
        byte[] cut = Arrays.copyOf(userDer, userDer.length - 1);
        assertTrue(assertThrows(ParseError.class, () -> new Compiler(new ByteArrayInputStream(cut)).Certificate())
                .getMessage().contains("Fin prematuro"));
        // A SEQUENCE with the 0x80 indefinite-length form is refused.
        byte[] ber = { 0x30, (byte) 0x80, 0x02, 0x01, 0x01, 0x00, 0x00 };
        assertTrue(assertThrows(ParseError.class, () -> new Compiler(new ByteArrayInputStream(ber)).sequence())
                .getMessage().contains("indefinida"));
        // Empty input is an error, not a default value.
        assertThrows(ParseError.class, () -> new Compiler(new ByteArrayInputStream(new byte[0])).entero());
        // Tag 0x04 is OCTET STRING, so reading a BOOLEAN from it fails.
        assertThrows(ParseError.class, () -> new Compiler(new ByteArrayInputStream(new byte[] { 0x04, 0x00 })).booleano());
    }
}
