package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util;

import static org.junit.jupiter.api.Assertions.*;
import static rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.ProgramRun.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rallelio.libs.com.quarenia.tbsutil.logs.ConsoleLogGeneratorImpl;

/** The parsing programs as the README runs them, and each program's own message for a missing input. */
class ParsingProgramsTest {

    /** Both UPN values, each printed as a line of its own (the console log on stderr comes in between). */
    private static boolean upn(String out) {
        return out.lines().anyMatch("luis.franco@tb-solutions.com"::equals) && out.lines().anyMatch("JMOLINERO"::equals);
    }

    /** 004_tbscrypto/run.sh from the repository root; the script must end with status 0. */
    private static String runSh(String program) throws Exception {
        return exec(Path.of("").toAbsolutePath(), true, "bash", "004_tbscrypto/run.sh", program);
    }

    @Test
    void parsingProgramsThroughRunSh() throws Exception {
        assertTrue(upn(runSh("PruebaIncidencia303")));
        for (String program : new String[] { "PruebaCert", "PruebaCRL" }) {
            String out = runSh(program);
            assertFalse(out.contains("Excepcion") || out.contains("ERROR"), program + ": " + out);
        }
        // PruebaCRL checks the CRL with its CA certificate by both classes and writes the library's re-encoding
        Path work = Path.of("work").toAbsolutePath();
        assertArrayEquals(read(work, "base/crl.der"), read(work, "N:\\TRABAJO\\ASN1\\fuentes\\jfactory\\crypto\\asn1\\pkcs7\\cert2.crt"));
        String trace = run(work, "ParsingProgramsTest$Traced");
        assertEquals(2, trace.split("CERTIFICATE VERIFIED : OK", -1).length - 1, trace);
    }

    /** PruebaCRL with its trace on the console (the programs trace to a log that writes nothing). */
    static class Traced {
        public static void main(String[] args) {
            Util.setLogGenerator(new ConsoleLogGeneratorImpl());
            PruebaCRL.main(args);
        }
    }

    @Test
    void withoutInputsEachProgramEndsInItsOwnMessage(@TempDir Path dir) throws Exception {
        assertTrue(run(dir, "PruebaCert").contains(
                "Excepcion: P:\\Productos\\ASF\\Software\\openssl-0.9.7-beta2\\out\\tbscer.pem (No such file or directory)"));
        assertTrue(run(dir, "PruebaCRL").contains(
                "Excepcion: C:\\TRABAJO\\proyecto\\openssl-0.9.7-beta2\\out\\CRLUsuario1.pem (No such file or directory)"));
        for (String program : new String[] { "PruebaContentHints", "PruebaP7SigDataEfactura", "PruebaPKCS7SD", "PruebaCAdES" }) {
            String out = run(dir, program);
            assertTrue(out.contains("Excepcion: No hay certificado para firmar"), program + ": " + out);
        }
    }
}
