/*
 * Creates the key-store and CRL files only when they are missing from DIR, so they are reused
 * across runs until DIR is removed. Every keytool call gets a 3650-day validity appended, and both
 * the store and the CA key are opened with the password changeit.
 */
package stubs.commoncomponent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import org.bouncycastle.x509.X509V2CRLGenerator;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.ProgramRun;

/**
 * The PKCS#12 key store that /xmlcomponent-test.properties names for the stand-ins (CA "ca", and
 * "signer" and "tsa" issued by it), made once with keytool in DIR, and a CRL of the CA revoking
 * none of them (ca.crl, named by stubs.crl.file). The engines of CommonComponent
 * are static, so every test of this JVM shares this one configuration.
 */
public class StubsFixture {

    public static final String DIR = "target/xmlcomponent-test";

    public static KeyStore keyStore() throws Exception {
        if (!new File(DIR, "stubs.p12").exists()) {
            new File(DIR).mkdirs();
            keytool("-genkeypair", "-alias", "ca", "-dname", "CN=Test CA", "-ext", "bc:c", "-keyalg", "RSA", "-keysize", "2048");
            for (String[] e : new String[][] { { "signer", "CN=Firmante Prueba", "KeyUsage=digitalSignature,nonRepudiation" },
                    { "tsa", "CN=Test TSA", "EKU:c=timeStamping" } }) {
                keytool("-genkeypair", "-alias", e[0], "-dname", e[1], "-keyalg", "RSA", "-keysize", "2048");
                keytool("-certreq", "-alias", e[0], "-file", e[0] + ".csr");
                keytool("-gencert", "-alias", "ca", "-infile", e[0] + ".csr", "-outfile", e[0] + ".cer", "-ext", e[2]);
                keytool("-importcert", "-noprompt", "-alias", e[0], "-file", e[0] + ".cer");
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "/stubs.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        if (!new File(DIR, "ca.crl").exists()) {
            X509V2CRLGenerator g = new X509V2CRLGenerator();
            g.setIssuerDN(((X509Certificate) ks.getCertificate("ca")).getSubjectX500Principal());
            g.setThisUpdate(new Date(System.currentTimeMillis() - 3600000L));
            g.setNextUpdate(new Date(System.currentTimeMillis() + 3650 * 86400000L));
            g.setSignatureAlgorithm("SHA256withRSA");
            Files.write(Path.of(DIR, "ca.crl"), g.generate((PrivateKey) ks.getKey("ca", "changeit".toCharArray())).getEncoded());
        }
        return ks;
    }

    public static Properties properties() throws Exception {
        Properties p = new Properties();
        try (InputStream in = StubsFixture.class.getResourceAsStream("/xmlcomponent-test.properties")) {
            p.load(in);
        }
        return p;
    }

    static void keytool(String... args) throws Exception {
        String[] all = Arrays.copyOf(args, args.length + 2);
        all[args.length] = "-validity";
        all[args.length + 1] = "3650";
        ProgramRun.keytool(Path.of(DIR), "stubs.p12", "changeit", all);
    }
}
