package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

/**
 * The one way the tests run outside commands: keytool key stores in a working folder, a program
 * run there in its own JVM, and OpenSSL.
 */
public final class ProgramRun {

    private ProgramRun() {
    }

    /** This JDK's keytool in dir on the PKCS#12 store (key password = store password); it must succeed. */
    public static String keytool(Path dir, String store, String password, String... args) throws Exception {
        String[] cmd = new String[args.length + 7];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        System.arraycopy(new String[] { "-keystore", store, "-storepass", password, "-storetype", "PKCS12" }, 0, cmd, args.length + 1, 6);
        return exec(dir, true, cmd);
    }

    /** PKCS#12 store with one key "usuario" (CN=Usuario Ejemplo) and its DER certificate; returns the key entry. */
    public static KeyStore.PrivateKeyEntry keyStore(Path dir, String pfxName, String cerName, String password) throws Exception {
        keytool(dir, pfxName, password, "-genkeypair", "-alias", "usuario", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=Usuario Ejemplo, O=Ejemplo, C=ES");
        keytool(dir, pfxName, password, "-exportcert", "-alias", "usuario", "-file", cerName);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir.resolve(pfxName).toFile())) {
            ks.load(in, password.toCharArray());
        }
        return (KeyStore.PrivateKeyEntry) ks.getEntry("usuario", new KeyStore.PasswordProtection(password.toCharArray()));
    }

    /** Runs the program's main in dir; returns stdout and stderr. */
    static String run(Path dir, String program, String... args) throws Exception {
        String[] cmd = new String[4 + args.length];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = ProgramRun.class.getPackage().getName() + "." + program;
        System.arraycopy(args, 0, cmd, 4, args.length);
        return exec(dir, cmd);
    }

    /** openssl cms -verify (no chain check) of the DER SignedData file, with more options; returns its output. */
    public static String cmsVerify(Path dir, String file, String... more) throws Exception {
        String[] cmd = { "openssl", "cms", "-verify", "-noverify", "-binary", "-inform", "DER", "-in", file };
        String[] all = new String[cmd.length + more.length];
        System.arraycopy(cmd, 0, all, 0, cmd.length);
        System.arraycopy(more, 0, all, cmd.length, more.length);
        return exec(dir, all);
    }

    /** Runs a command in dir and returns its output (stdout and stderr together). */
    public static String exec(Path dir, String... cmd) throws IOException, InterruptedException {
        return exec(dir, false, cmd);
    }

    /** As exec(dir, cmd); with mustSucceed, the command must end with status 0. */
    static String exec(Path dir, boolean mustSucceed, String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        int status = p.waitFor();
        if (mustSucceed) {
            assertEquals(0, status, String.join(" ", cmd) + "\n" + out);
        }
        return out;
    }

    static byte[] read(Path dir, String name) throws IOException {
        return Files.readAllBytes(dir.resolve(name));
    }
}
