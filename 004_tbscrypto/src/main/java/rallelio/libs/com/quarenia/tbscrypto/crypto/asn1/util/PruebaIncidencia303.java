/*
 * Decodes two Base64 constants and feeds each one to a fresh ASN.1 Compiler, printing what
 * UPN_Value_Without_OID returns for it. A ParseError on either input is logged with its stack
 * trace and does not stop the second parse, while any other exception leaves main, which declares
 * Throwable. The static block installs the console log generator before m_log is obtained, so main
 * can log at once.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util;

import java.io.ByteArrayInputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.ParseError;
import rallelio.libs.com.quarenia.tbsutil.logs.ConsoleLogGeneratorImpl;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Decoder;

public class PruebaIncidencia303 
{
    private static Log m_log;
    static { Util.setLogGenerator(new ConsoleLogGeneratorImpl());
             m_log = Util.getLog(PruebaIncidencia303.class); }

    private static String upnBase64Primary = "" +
   "oDoeOABsAHUAaQBzAC4AZgByAGEAbgBjAG8AQAB0AGIALQBzAG8AbAB1AHQAaQBvAG4AcwAuAGMA" +
   "bwBt";

    private static String upnBase64Secondary = "" +
   "oAsMCUpNT0xJTkVSTw==";


    public static void main(String[] argumentos) throws Throwable
    {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(BASE64Decoder.decode(upnBase64Primary));
            // Each Compiler is constructed over its own stream, and a new one is built for the
            // second input rather than reusing this one.
            rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler upnParser = new rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler(byteArrayInputStream);
            m_log.writeTrace(30,"Extensión SubjectAlternativeName encontrada");
            try { System.out.println(upnParser.UPN_Value_Without_OID()); }
            catch(ParseError pe) { m_log.writeTrace(10,TBSException.getStackTrace(pe)); }

            byteArrayInputStream = new ByteArrayInputStream(BASE64Decoder.decode(upnBase64Secondary));
            upnParser = new rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler(byteArrayInputStream);
            m_log.writeTrace(30,"Extensión SubjectAlternativeName encontrada");
            try { System.out.println(upnParser.UPN_Value_Without_OID()); }
            catch(ParseError pe) { m_log.writeTrace(10,TBSException.getStackTrace(pe)); }
    }
}
