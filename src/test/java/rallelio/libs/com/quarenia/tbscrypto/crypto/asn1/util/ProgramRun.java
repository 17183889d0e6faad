package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Inputs and runs for the command-line programs: a key store made with keytool in a temporary
 * working folder, a program run there in its own JVM, and external commands (openssl).
 */
public final class ProgramRun {

    private ProgramRun() {
    }

    /** PKCS#12 store (key password = store password) and the DER certificate of its only key. */
    public static void keyStore(Path dir, String pfxName, String cerName, String password) throws Exception {
        exec(dir, "keytool", "-genkeypair", "-keystore", pfxName, "-storetype", "PKCS12", "-storepass", password,
                "-alias", "usuario", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=Usuario Ejemplo, O=Ejemplo, C=ES");
        exec(dir, "keytool", "-exportcert", "-keystore", pfxName, "-storetype", "PKCS12", "-storepass", password,
                "-alias", "usuario", "-file", cerName);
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

    /** Runs a command in dir and returns its output (stdout and stderr together). */
    public static String exec(Path dir, String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        p.waitFor();
        return out;
    }

    static byte[] read(Path dir, String name) throws IOException {
        return Files.readAllBytes(dir.resolve(name));
    }
}
