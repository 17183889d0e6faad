/*
 * Tests the RFC 3161 time-stamp types in both directions. In the first test the library builds a
 * request, parses it as a server would, issues a token whose content is a TSTInfo wrapped in
 * SignedData, builds a response, and parses it back; openssl then reads the request, response and
 * token. In the second test openssl acts as the TSA and the library parses and re-encodes its
 * reply. Compiler reads each DER structure from a byte stream.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.tsa;

import static org.junit.jupiter.api.Assertions.*;
import static rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.ProgramRun.exec;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7Data;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7TSTInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.ProgramRun;

/** RFC 3161 through the library: request over a signature value, token, response, parse back, verify. */
class TimeStampRespTest {

    @TempDir
    Path dir;

    /**
     * Every call makes a new Compiler over a copy-free stream of der; its TimeStampReq() and
     * TimeStampResp() methods each parse one structure.
     */
    private static Compiler parser(byte[] der) {
        return new Compiler(new ByteArrayInputStream(der));
    }

    @Test
    void aTokenIssuedForARequestParsesBackWithTheRequestImprintAndVerifies() throws Throwable {
        KeyStore.PrivateKeyEntry e = ProgramRun.keyStore(dir, "tsa.pfx", "tsa.cer", "secreto");
        PrivateKey key = e.getPrivateKey();
        X509Certificate[] cert = { (X509Certificate) e.getCertificate() };
        // Only the signature value of this throwaway SignedData is kept, to serve as the data
        // being stamped.
        byte[] signature = new PKCS7SignedData(new PKCS7Data("firmado".getBytes()), cert, new PrivateKey[] {key}, false,
                "SHA256", true, (ProviderInfoSet) null, true, false).getSignerInfo(0).getSignature();

        // Version 1, a SHA256 imprint of the signature, and the certificate request flag set to
        // true, which openssl later shows as "Certificate required: yes".
        TimeStampReq req = new TimeStampReq(BigInteger.ONE, new MessageImprint(signature, "SHA256", null), true);
        // Called without an argument, so the nonce is produced here; it is compared with the
        // token's nonce further down.
        req.setNonce();
        req.setReqPolicy("1.2.3.4.5.6.7.8.9");
        byte[] reqDer = req.getEncoded();

        // The token is built only from what the parsed request carries (policy, imprint and
        // nonce), as a server would do.
        TimeStampReq received = parser(reqDer).TimeStampReq();
        assertArrayEquals(reqDer, received.getEncoded());
        // Serial 77 is 4*16+13, so openssl prints it as "0x4D".
        PKCS7TSTInfo tst = new PKCS7TSTInfo(BigInteger.ONE, received.getReqPolicy(), received.getMessageImprint(),
                BigInteger.valueOf(77), new Date(), false, false);
        tst.setNonce(received.getNonce());
        // The TSTInfo itself becomes the encapsulated content; the (String) null cast selects this
        // constructor overload.
        PKCS7SignedData token = new PKCS7SignedData((PKCS7) tst, cert, new PrivateKey[] {key}, false, "SHA256", true,
                (String) null, true, false, PKCS7SignedData.CMS_FORMAT);
        // Status 0 means granted, so the response carries no failure info and openssl prints
        // "Status: Granted.".
        TimeStampResp resp = new TimeStampResp(new PKIStatusInfo(BigInteger.ZERO));
        resp.setTimeStampToken(token);
        byte[] respDer = resp.getEncoded();

        TimeStampResp parsed = parser(respDer).TimeStampResp();
        assertArrayEquals(respDer, parsed.getEncoded());
        assertEquals(BigInteger.ZERO, parsed.getStatus().getStatus());
        assertNull(parsed.getStatus().getFailInfo());
        PKCS7SignedData t = PKCS7SignedData.getInstance(parsed.getTimeStampToken().getEncoded());
        assertTrue(t.isValidSignature(t.getSignerInfo(0)));
        PKCS7TSTInfo info = (PKCS7TSTInfo) t.getData();
        assertArrayEquals(req.getMessageImprint().getHashedMessage(), info.getMessageImprint().getHashedMessage());
        assertEquals(req.getMessageImprint().getHashAlgorithm(), info.getMessageImprint().getHashAlgorithm());
        assertEquals(req.getNonce(), info.getNonce());
        assertEquals(BigInteger.valueOf(77), info.getSerialNumber());
        // Both times are compared in whole seconds: for example, 1234567 ms and 1234999 ms both
        // give 1234.
        assertEquals(tst.getGenTime().getTime() / 1000, info.getGenTime().getTime() / 1000);

        Files.write(dir.resolve("req.tsq"), reqDer);
        Files.write(dir.resolve("resp.tsr"), respDer);
        assertTrue(exec(dir, "openssl", "ts", "-query", "-in", "req.tsq", "-text").contains("Certificate required: yes"));
        String text = exec(dir, "openssl", "ts", "-reply", "-in", "resp.tsr", "-text");
        assertTrue(text.contains("Status: Granted.") && text.contains("Nonce: 0x")
                && text.contains("Serial number: 0x4D"), text);
        // -token_out extracts only the SignedData token from the response; cmsVerify then writes
        // its content to tst.der, which must equal the library's encoding of that content.
        exec(dir, "openssl", "ts", "-reply", "-in", "resp.tsr", "-token_out", "-out", "token.der");
        assertTrue(ProgramRun.cmsVerify(dir, "token.der", "-out", "tst.der").contains("Verification successful"));
        assertArrayEquals(info.getEncodedContentExplicitly(), Files.readAllBytes(dir.resolve("tst.der")));
    }

    /** A token by OpenSSL (accuracy, ordering, tsa name, ESS attribute) is written back as read, so it verifies. */
    @Test
    void anOpenSSLTokenParsesAndVerifies() throws Exception {
        // openssl ts requires the signer certificate to carry a critical timeStamping extended key
        // usage.
        exec(dir, "openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "tsa.key", "-out", "tsa.pem",
                "-subj", "/CN=TSA", "-addext", "extendedKeyUsage=critical,timeStamping");
        Files.writeString(dir.resolve("tsa.cnf"), "[tsa]\ndefault_tsa=t\n[t]\nserial=serial\nsigner_digest=sha256\n"
                + "default_policy=1.2.3.4\ndigests=sha256\naccuracy=secs:1\nordering=yes\ntsa_name=yes\n");
        // Serial numbers are stored in hex in this file, so the token gets serial 0A.
        Files.writeString(dir.resolve("serial"), "0A\n");
        Files.writeString(dir.resolve("data.txt"), "datos");
        // openssl adds a nonce to the query by default; it is read back below from q.tsq.
        exec(dir, "openssl", "ts", "-query", "-data", "data.txt", "-sha256", "-cert", "-out", "q.tsq");
        exec(dir, "openssl", "ts", "-reply", "-config", "tsa.cnf", "-queryfile", "q.tsq", "-inkey", "tsa.key",
                "-signer", "tsa.pem", "-out", "r.tsr");
        byte[] der = Files.readAllBytes(dir.resolve("r.tsr"));
        TimeStampResp resp = parser(der).TimeStampResp();
        // Byte equality shows that the optional fields openssl writes come back unchanged.
        assertArrayEquals(der, resp.getEncoded());
        PKCS7SignedData token = resp.getTimeStampToken();
        assertTrue(token.isValidSignature(token.getSignerInfo(0)));
        PKCS7TSTInfo info = (PKCS7TSTInfo) token.getData();
        assertEquals("1.2.3.4", info.getPolicy());
        assertEquals(parser(Files.readAllBytes(dir.resolve("q.tsq"))).TimeStampReq().getNonce(), info.getNonce());
    }
}
