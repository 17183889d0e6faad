/*
 * Exercises the engine-backed jobs of the common component end to end. setUp builds a Component
 * from the fixture properties, which fills the static engine fields of CommonComponent. It then
 * reads the ca, signer and tsa entries from the fixture key store and issues three more
 * certificates and a CRL with Bouncy Castle. All tests share those static engines and
 * certificates, so each relies on setUp having run and on the engines staying loaded; the first
 * test empties the OCSP engine field and reloads it before it returns. The tests call static
 * helpers of CommonCertValidationUtilities, Util and CommonParamsChecker and compare result codes,
 * subcodes, paths and dates.
 */
package rallelio.libs.com.quarenia.commoncomponent;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rallelio.libs.com.quarenia.commoncomponent.bl.common.CommonParamsChecker;
import rallelio.libs.com.quarenia.commoncomponent.impl.DefaultDetachedFecher;
import rallelio.libs.com.quarenia.commoncomponent.impl.DefaultProviderEngineImpl;
import rallelio.libs.com.quarenia.commoncomponent.impl.EmptyOCSPEngineImpl;
import rallelio.libs.com.quarenia.commoncomponent.sa.policymanager.AlgorithmInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ParamsGenerateTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ResultGenerateTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.TimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.ResultVerifyCertInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.SignCertsIntermediateInformation;
import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.VerificationCertInfo;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonCertValidationUtilities;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonUtilProperties;
import rallelio.libs.com.quarenia.commoncomponent.util.Constants;
import rallelio.libs.com.quarenia.commoncomponent.util.Util;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Decoder;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Encoder;
import stubs.commoncomponent.LocalTimeStampEngine;
import stubs.commoncomponent.P12CertInfoEngine;
import stubs.commoncomponent.P12CertSearchEngineDAO;
import stubs.commoncomponent.StubsFixture;

/**
 * Jobs of commoncomponent that rest on the engines (05 section 9), reached as the program reaches
 * them: CommonComponent loads the stand-ins that /xmlcomponent-test.properties names.
 */
class CommonComponentTest {

    /**
     * Gives the tests a way to run the protected loadCommonComponentImplementations on any
     * Properties; what it loads lands in static fields of CommonComponent, read later through the
     * static getters.
     */
    static class Component extends CommonComponent {
        Component(Properties p) throws Exception {
            loadCommonComponentImplementations(p);
        }

        /**
         * The body is left empty, so constructing a Component loads nothing beyond what
         * loadCommonComponentImplementations does with the given properties.
         */
        protected void loadInternalComponentImplementations() {
        }
    }

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000, used to place validity windows
     * and CRL update times around the current time.
     */
    static final long DAY = 86400000L;
    static Properties props;
    /**
     * These are written only in setUp and read by every test; expired, revoked and foreign are
     * issued there rather than taken from the store.
     */
    static X509Certificate ca, signer, tsa, expired, revoked, foreign;
    static PrivateKey signerKey;
    static X509CRL crl;

    @BeforeAll
    static void setUp() throws Exception {
        KeyStore ks = StubsFixture.keyStore();
        props = StubsFixture.properties();
        // The engines are loaded before anything else because the later path, alias and CRL
        // lookups go through the key stores these engines expose.
        new Component(props);
        ca = (X509Certificate) ks.getCertificate("ca");
        signer = (X509Certificate) ks.getCertificate("signer");
        tsa = (X509Certificate) ks.getCertificate("tsa");
        // The key entries of the fixture store are read with the same password, changeit, as the
        // store itself.
        signerKey = (PrivateKey) ks.getKey("signer", "changeit".toCharArray());
        PrivateKey caKey = (PrivateKey) ks.getKey("ca", "changeit".toCharArray());
        // One shared now keeps every validity window and CRL time consistent with the others.
        long now = System.currentTimeMillis();
        // It reuses the signer's public key and is signed by the CA, with serial 7, valid from 30
        // days ago until one day ago, so it is already out of date at every check time these tests
        // use.
        expired = issue("CN=Caducado", signer.getPublicKey(), ca.getSubjectX500Principal(), caKey, 7, now - 30 * DAY, now - DAY);
        // Serial 8, valid from one day ago for 30 days; the same serial is listed in the CRL
        // below.
        revoked = issue("CN=Revocado", signer.getPublicKey(), ca.getSubjectX500Principal(), caKey, 8, now - DAY, now + 30 * DAY);
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        java.security.KeyPair own = kpg.generateKeyPair();
        // It is self-signed with a fresh 1024-bit RSA key, serial 9, so no certificate in the
        // fixture store issued it; this is why its path comes back empty later.
        foreign = issue("CN=Ajeno", own.getPublic(), new X500Principal("CN=Ajeno"), own.getPrivate(), 9, now - DAY, now + 30 * DAY);
        X509V2CRLGenerator g = new X509V2CRLGenerator();
        g.setIssuerDN(ca.getSubjectX500Principal());
        // thisUpdate is one hour back (3,600,000 ms) and nextUpdate one day ahead, so the CRL is
        // current now but stale two days from now, as crlIsCheckedAgainstTheTrustStore checks.
        g.setThisUpdate(new Date(now - 3600000L));
        g.setNextUpdate(new Date(now + DAY));
        g.setSignatureAlgorithm("SHA256withRSA");
        // It lists the serial of revoked, with a revocation date one hour back and reason code 1.
        g.addCRLEntry(revoked.getSerialNumber(), new Date(now - 3600000L), 1);
        // Re-parsing the generated CRL through the JDK CertificateFactory yields the standard
        // X509CRL type that the helpers take.
        crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(g.generate(caKey).getEncoded()));
    }

    /** A certificate whose key usage is keyEncipherment alone. */
    static X509Certificate issue(String dn, PublicKey key, X500Principal issuer, PrivateKey issuerKey, long serial, long from, long to) throws Exception {
        // Builds a v3 certificate for the given subject, issuer, key, serial and validity window
        // in epoch milliseconds, signed with SHA256withRSA by issuerKey; it is self-signed when
        // the issuer equals the subject and issuerKey pairs with key, as for foreign.
        X509V3CertificateGenerator g = new X509V3CertificateGenerator();
        g.setSerialNumber(BigInteger.valueOf(serial));
        g.setIssuerDN(issuer);
        g.setSubjectDN(new X500Principal(dn));
        g.setNotBefore(new Date(from));
        g.setNotAfter(new Date(to));
        g.setPublicKey(key);
        g.setSignatureAlgorithm("SHA256withRSA");
        // The key usage extension is marked critical.
        g.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.keyEncipherment));
        return g.generate(issuerKey);
    }

    /**
     * Each alias is looked up in the store when the params are used, so an unknown alias such as
     * nadie yields COMMONCOMPONENT_SIG_CPN; verify sets the level used to check the signing
     * certificates.
     */
    static ParamsSignInfo signParams(int verify, String... aliases) {
        ParamsSignInfo p = new ParamsSignInfo();
        p.setSignatureCertificates(aliases);
        p.setVerifySigningCerts(Integer.valueOf(verify));
        return p;
    }

    @Test
    void enginesComeFromThePropertyFile() throws Exception {
        // Each getter must return the class that the fixture properties name for its key.
        assertInstanceOf(P12CertSearchEngineDAO.class, CommonComponent.getCertSearchEngineDAO());
        assertInstanceOf(P12CertInfoEngine.class, CommonComponent.getCertInfoEngineIface());
        assertInstanceOf(EmptyOCSPEngineImpl.class, CommonComponent.getOCSPEngineIface());
        assertInstanceOf(DefaultProviderEngineImpl.class, CommonComponent.getProviderEngineIface());
        assertInstanceOf(DefaultDetachedFecher.class, CommonComponent.getResourceFetcherIface());
        assertInstanceOf(LocalTimeStampEngine.class, CommonComponent.getTimeStampEngineIface());

        // A wrong class name, read while the field is empty: the engine of that key is named, the
        // class in the cause, and a later call with good properties fills the field again.
        Field ocsp = CommonComponent.class.getDeclaredField("ocspEngineIface");
        ocsp.setAccessible(true);
        // The first null is the owner object, which a static field does not need; emptying the
        // field lets the test see that a failed load leaves it null rather than keeping the old
        // engine.
        ocsp.set(null, null);
        Properties bad = new Properties();
        // Copying props means only the OCSP key differs, and props stays intact for the reload at
        // the end.
        bad.putAll(props);
        bad.setProperty(CommonUtilProperties.OCSPENGINE_IMPL_PROPERTY, "no.existe.Clase");
        Exception e = assertThrows(Exception.class, () -> new Component(bad));
        assertEquals("Error instanciando el OCSPEngineImpl definido por el usuario", e.getMessage());
        assertTrue(e.getCause().getMessage().contains("no.existe.Clase"), e.getCause().getMessage());
        assertNull(CommonComponent.getOCSPEngineIface());
        // Reloading with the good properties restores the engine, since the other tests share this
        // static field.
        new Component(props);
        assertInstanceOf(EmptyOCSPEngineImpl.class, CommonComponent.getOCSPEngineIface());
    }

    @Test
    void signByHashNeedsADigestAlgorithmOfTheProviderEngine() {
        CommonParamsChecker c = new CommonParamsChecker();
        ParamsSignInfo p = signParams(0, "signer");
        p.setUseDigestValue(true);
        p.setDigestAlgorithm(Long.valueOf(Constants.SHA256_DIGEST_ALGORITHM));
        // Thirty-two bytes is the length of a SHA-256 digest, so this passes; the three-byte value
        // next is rejected with NDA.
        p.setDigestValueInDEREncoding(new byte[32]);
        assertFalse(c.doInternalSignatureParamsCheck(p, null, null).getError());
        p.setDigestValueInDEREncoding(new byte[3]);
        assertEquals("COMMONCOMPONENT_CSP_NDA", c.doInternalSignatureParamsCheck(p, null, null).getSubCode());
        // A digest algorithm value of 99 is not one the check accepts, so the subcode changes to
        // NVDA.
        p.setDigestAlgorithm(Long.valueOf(99));
        assertEquals("COMMONCOMPONENT_CSP_NVDA", c.doInternalSignatureParamsCheck(p, null, null).getSubCode());
        // Null sign params yield COMMONCOMPONENT_CSP_IMPL, while the verify check reports no error
        // for null params.
        assertEquals("COMMONCOMPONENT_CSP_IMPL", c.doInternalSignatureParamsCheck(null, null, null).getSubCode());
        assertFalse(c.doInternalVerifyParamsCheck(null, null, null).getError());
    }

    @Test
    void issuerPathsAndSigningCertificatesComeFromTheStore() throws Throwable {
        // The signer's path holds the CA alone; the signer itself is not part of it.
        assertEquals(new Vector<Object>(Arrays.asList(ca)), CommonCertValidationUtilities.getCertificatePathAccordingToLimitSettings(signer));
        // A limit of 0 gives an empty path.
        assertEquals(0, CommonCertValidationUtilities.getCertificatePath(signer, 0).size());
        assertEquals(0, Util.getCertificatePathByAppOp(ca).size());
        // No stored certificate issued foreign, so its path is empty even with -1 as the limit.
        assertEquals(0, Util.getCertificatePath(foreign, -1).size());
        // One path comes back for each input certificate: revoked's path starts with itself and
        // ends with ca, while ca's path is just ca.
        X509Certificate[][] all = CommonCertValidationUtilities.findAllPathCertificates(new X509Certificate[] { revoked, ca });
        assertArrayEquals(new X509Certificate[] { revoked, ca }, all[0]);
        assertArrayEquals(new X509Certificate[] { ca }, all[1]);

        // The alias signer is resolved to the matching certificate and private key from the store.
        SignCertsIntermediateInformation info = CommonCertValidationUtilities.getSignCertsIntermediateInformation(signParams(0, "signer"));
        assertFalse(info.getResultInfo().getError());
        assertEquals(signer, info.getCertificates()[0]);
        assertEquals(signerKey, info.getPrivateKeys()[0]);
        assertEquals("COMMONCOMPONENT_SIG_CPN",
                CommonCertValidationUtilities.getSignCertsIntermediateInformation(signParams(0, "signer", "nadie")).getResultInfo().getSubCode());
        // The alias is found by subject key identifier, computed with the library's own
        // X509Certificate helper, in the trust store of the cert info engine.
        assertEquals("signer", Util.getAliasForX509Cert(
                rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.getSubjectKeyIdentifier(signer),
                CommonComponent.getCertInfoEngineIface().getConfidenceKeyStore()));
    }

    @Test
    void signingCertificatesAreCheckedBeforeSigning() throws Exception {
        // r gathers the outcome; its result info stays null when every certificate passes.
        ResultSignInfo r = new ResultSignInfo();
        CommonCertValidationUtilities.verifiCertsForSign(signParams(Constants.SIGNING_CERT_FULL, "signer"), new X509Certificate[] { signer },
                new PrivateKey[] { signerKey }, null, r);
        assertNull(r.getResultInfo());
        // The expired certificate comes first under the alias old, so the result is RRD and a
        // state array comes back for each certificate.
        ResultVerifyCertInfo[] states = CommonCertValidationUtilities.verifiCertsForSign(signParams(Constants.SIGNING_CERT_FULL, "old", "signer"),
                new X509Certificate[] { expired, signer }, new PrivateKey[] { signerKey, signerKey }, null, r);
        assertEquals("COMMONCOMPONENT_SIG_RRD", r.getResultInfo().getSubCode());
        assertArrayEquals(new Integer[] { 5, 5 }, states[0].getState()[0]); // 27, then every certificate from the failing one on
        assertArrayEquals(new Integer[] { 5, 5 }, states[1].getState()[0]);
        // r is reused, and each call replaces its result info; at the NO_VERIFY level, with a null
        // private key for the only certificate, the subcode is NCP.
        CommonCertValidationUtilities.verifiCertsForSign(signParams(Constants.SIGNING_CERT_NO_VERIFY, "old"), new X509Certificate[] { expired },
                new PrivateKey[] { null }, null, r);
        assertEquals("COMMONCOMPONENT_SIG_NCP", r.getResultInfo().getSubCode());
        // Asking for an algorithm described as DSA with the signer's key gives ANS.
        AlgorithmInfo dsa = new AlgorithmInfo();
        dsa.setAlgDescription("DSA");
        CommonCertValidationUtilities.verifiCertsForSign(signParams(Constants.SIGNING_CERT_VALIDITY, "signer"), new X509Certificate[] { signer },
                new PrivateKey[] { signerKey }, dsa, r);
        assertEquals("COMMONCOMPONENT_SIG_ANS", r.getResultInfo().getSubCode());
    }

    @Test
    void certificateStatusForVerifyAndLightChecks() throws Exception {
        Date now = new Date();
        ParamsVerifyInfo v = new ParamsVerifyInfo();
        // With default params and no revocation check, expired gives 27 in the first slot and null
        // in the second.
        assertArrayEquals(new Integer[] { 27, null }, CommonCertValidationUtilities.verifyCertStatusForVerify(v, false, expired, now).getState()[0]);
        v.setCheckRevocation(true);
        v.setVerifyCertPathRevocation(true);
        // With both revocation flags set and the path flag true, signer gives 0 in both slots.
        assertArrayEquals(new Integer[] { 0, 0 }, CommonCertValidationUtilities.verifyCertStatusForVerify(v, true, signer, now).getState()[0]);

        // Each light check returns a single code: 6 for signer, 27 for expired, 3 for foreign; the
        // external-restrictions variant gives 7 for foreign, and the boolean overload gives 7 with
        // false and 6 with true.
        assertEquals(6, CommonCertValidationUtilities.verifyCertLightly(signer, now));
        assertEquals(27, CommonCertValidationUtilities.verifyCertLightly(expired, now));
        assertEquals(3, CommonCertValidationUtilities.verifyCertLightly(foreign, now));
        assertEquals(6, CommonCertValidationUtilities.validateCertificate(signer, now));
        assertEquals(7, CommonCertValidationUtilities.verifyCertLightlyAndCheckExternalRestrictions(foreign, now));
        assertEquals(7, CommonCertValidationUtilities.verifyCertLightly(signer, false));
        assertEquals(6, CommonCertValidationUtilities.verifyCertLightly(signer, true));
    }

    @Test
    void crlIsCheckedAgainstTheTrustStore() throws Exception {
        // The CRL issuer is found by subject name in the trust store of the cert info engine, and
        // it is ca.
        assertEquals(ca, CommonCertValidationUtilities.findCRLSignerCertificateInTrustKSBySubjectName(
                CommonComponent.getCertInfoEngineIface().getConfidenceKeyStore(), crl));
        assertTrue(Util.validateAndVerifyCrl(crl, new Date(), false));
        // Two days on is past nextUpdate, which is one day ahead, so validation fails.
        assertFalse(Util.validateAndVerifyCrl(crl, new Date(System.currentTimeMillis() + 2 * DAY), false));
        // Passing ca as the issuer succeeds; passing signer as the issuer fails.
        assertTrue(Util.isValidCRLAsCertificateResponse(crl, signer, ca));
        assertFalse(Util.isValidCRLAsCertificateResponse(crl, signer, signer));
        // Encoding to Base64 and decoding back gives an equal CRL, and the same holds for a
        // certificate.
        assertEquals(crl, Util.decodificaCRL(BASE64Encoder.encode(crl.getEncoded()), Util.getProviders()));
        assertEquals(signer, Util.decodificaCert(BASE64Encoder.encode(signer.getEncoded()), Util.getProviders()));
        // Text that is not a certificate gives null rather than an exception.
        assertNull(Util.decodificaCert("no es un certificado", Util.getProviders()));

        // An X-L signature ends with the next update of its revocation data, read from the CRL
        VerificationCertInfo fromCrl = new VerificationCertInfo();
        // The CRL is stored Base64-encoded and nested as responses[0][0] of the server revocation
        // response.
        fromCrl.setCRLArray(new String[] { BASE64Encoder.encode(crl.getEncoded()) });
        ResultVerifyCertInfo revocation = new ResultVerifyCertInfo();
        revocation.setResponses(new VerificationCertInfo[][] { { fromCrl } });
        ResultVerifyInfo firma = new ResultVerifyInfo();
        firma.setServerRevocationResponse(revocation);
        assertEquals(crl.getNextUpdate(), Util.calculateEndOfValidityDateForSignature(firma, 7, 8));
    }

    @Test
    void timeStampHelpersReadATokenOfTheEngine() throws Throwable {
        ParamsGenerateTimeStampInfo g = new ParamsGenerateTimeStampInfo();
        g.setOriginalDataToTimeStampEncodedInBase64(BASE64Encoder.encode("datos".getBytes()));
        // The time stamp engine from the properties makes a token over the Base64 of the bytes of
        // datos.
        ResultGenerateTimeStampInfo ts = CommonComponent.getTimeStampEngineIface().generateTimeStamp(g);
        assertFalse(ts.getResultInfo().getError());
        TimeStampInfo info = ts.getResultVerifyTimeStampInfo().getTimeStampInfo();
        // With the chain as the engine returns it, the stamp's expiry equals the notAfter of tsa.
        assertEquals(tsa.getNotAfter(), Util.calculaCaducidadSello(ts.getResultVerifyTimeStampInfo()));
        info.setTsaX509CertificateChain(new String[] { BASE64Encoder.encode(ca.getEncoded()), BASE64Encoder.encode(expired.getEncoded()) });
        assertEquals(expired.getNotAfter(), Util.calculaCaducidadSello(ts.getResultVerifyTimeStampInfo())); // the CA is passed over
        // The raw token is needed because the date is read from the DER, not from the info object.
        byte[] token = BASE64Decoder.decode(ts.getTimeStampToken());
        // When verification succeeds, the date inside the token is returned and the fallback new
        // Date(0) is ignored.
        assertEquals(info.getTimeStampGenerationDate(), Util.getDatePresentInTimeStampForSuccessfulVerification(token, new Date(0)));

        token[token.length - 1] ^= 1; // the last byte of the signature value
        // Once the signature no longer verifies, the fallback date comes back instead of an
        // exception; bytes that are not a token do the same.
        assertEquals(new Date(0), Util.getDatePresentInTimeStampForSuccessfulVerification(token, new Date(0)));
        assertEquals(new Date(0), Util.getDatePresentInTimeStampForSuccessfulVerification("no".getBytes(), new Date(0)));
    }
}
