/*
 * Checks the Base64 helpers and the log classes. Encoding gives a single line, decoding accepts
 * CR/LF breaks, and both return null for null. The log factory creates a generator from a class
 * name and falls back to JFactoryLogGeneratorImpl when the name is null or no such class exists.
 */
package rallelio.libs.com.quarenia.tbsutil;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import rallelio.libs.com.quarenia.tbsutil.logs.JFactoryLogGeneratorImpl;
import rallelio.libs.com.quarenia.tbsutil.logs.LogGeneratorFactory;
import rallelio.libs.com.quarenia.tbsutil.logs.NoLogGeneratorImpl;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Decoder;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Encoder;

class TbsutilTest {

    @Test
    void base64DecodesPemBodiesWithLineBreaks() {
        // Accented text encoded in UTF-8, so the input is not plain ASCII.
        byte[] data = "Texto a firmar, con más de una línea de Base64".getBytes(StandardCharsets.UTF_8);
        String b64 = BASE64Encoder.encode(data);
        assertFalse(b64.contains("\n"));
        // Line breaks as found in PEM bodies: a CRLF in the middle and an LF at the end.
        String wrapped = b64.substring(0, 20) + "\r\n" + b64.substring(20) + "\n";
        assertArrayEquals(data, BASE64Decoder.decode(wrapped));
        assertNull(BASE64Decoder.decode(null));
        assertNull(BASE64Encoder.encode(null));
    }

    @Test
    void logGeneratorFactoryLoadsByNameAndFallsBack() {
        assertTrue(LogGeneratorFactory.createLogGeneral(NoLogGeneratorImpl.class.getName()) instanceof NoLogGeneratorImpl);
        assertTrue(LogGeneratorFactory.createLogGeneral("no.such.Generator") instanceof JFactoryLogGeneratorImpl);
        assertTrue(LogGeneratorFactory.createLogGeneral(null) instanceof JFactoryLogGeneratorImpl);
        // Neither getLog nor writeTrace may throw when given null arguments.
        new JFactoryLogGeneratorImpl().getLog(null).writeTrace(10, null);
        assertTrue(TBSException.getStackTrace(new IllegalStateException("x", new RuntimeException("causa"))).contains("causa"));
        // A null throwable gives an empty string, not an exception.
        assertEquals("", TBSException.getStackTrace(null));
    }
}
