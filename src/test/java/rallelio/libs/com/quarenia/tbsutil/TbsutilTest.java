package rallelio.libs.com.quarenia.tbsutil;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import rallelio.libs.com.quarenia.tbsutil.logs.JFactoryLogGeneratorImpl;
import rallelio.libs.com.quarenia.tbsutil.logs.LogGeneratorFactory;
import rallelio.libs.com.quarenia.tbsutil.logs.NoLogGeneratorImpl;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;
import rallelio.libs.com.quarenia.tbsutil.signature.SignatureTypeGetter;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Decoder;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Encoder;

class TbsutilTest {

    @Test
    void base64DecodesPemBodiesWithLineBreaks() {
        byte[] data = "Texto a firmar, con más de una línea de Base64".getBytes(StandardCharsets.UTF_8);
        String b64 = BASE64Encoder.encode(data);
        assertFalse(b64.contains("\n"));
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
        new JFactoryLogGeneratorImpl().getLog(null).writeTrace(10, null);
        assertTrue(TBSException.getStackTrace(new IllegalStateException("x", new RuntimeException("causa"))).contains("causa"));
        assertEquals("", TBSException.getStackTrace(null));
    }

    @Test
    void signatureTypeGetterTellsXmlDsigFromXades() {
        String dsig = "<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"><ds:Object/></ds:Signature>";
        String xades = "<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"><ds:Object>"
                + "<xa:QualifyingProperties xmlns:xa=\"http://uri.etsi.org/01903/v1.3.2#\"/></ds:Object></ds:Signature>";
        assertEquals("XMLDSIG", SignatureTypeGetter.getTypeByData(dsig));
        assertEquals("XADES", SignatureTypeGetter.getTypeByData(xades));
        assertEquals("FAILED", SignatureTypeGetter.getTypeByData("<a>"));
        assertEquals("FAILED", SignatureTypeGetter.getTypeByData(null));
    }
}
