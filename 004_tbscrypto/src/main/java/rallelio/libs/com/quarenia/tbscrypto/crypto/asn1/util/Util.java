package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AlgorithmParameters;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

import javax.crypto.Cipher;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.ParseError;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.DistributionPoint;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.keystore.TbscryptoKS;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.BasicOCSPResponse;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.OCSPResponse;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.ResponderID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.TBSProvider;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.CertificateChainInfo;
import rallelio.libs.com.quarenia.tbscrypto.security.X509.X500Name;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.LogGenerator;
import rallelio.libs.com.quarenia.tbsutil.logs.LogGeneratorFactory;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Decoder;

/**
 * Static helpers for the ASN.1 code: logging, UTF-8/T61/BMP text conversion, UTCTime and
 * GeneralizedTime parsing, hex formatting, certificate decoding and chain ordering, and provider
 * lookup. The static fields log, logGenerator and asciiEncoding are shared by all callers.
 */
public class Util {
	// **** METHODS TO CAPTURE LOGS
	public static String lineSep = null;
	static {
	    	// Reading a system property can throw, for instance SecurityException under a security
	    	// manager. The "\n" fallback keeps lineSep non-null for every message built in this
	    	// class.
	    	try
	    	{
	    		Util.lineSep = System.getProperty("line.separator", "\n");
	    	}
	    	catch (Throwable th)
	    	{
	            Util.lineSep = "\n";
	    	}
    }
	
	/**
	 * Must hold the ASCII bytes of the probe text "aAzZ09+/=", which initAsciiEncoding encodes
	 * with each candidate and compares against this array.
	 */
	private static final byte[] asciiProbeBytes = new byte[]{
		'a','A','z','Z','0','9','+','/','='
	};
	/**
	 * Tried in order. The first name that passes the probe is kept until setEncoding changes it.
	 */
	private static final String[] candidateEncodings = new String[]{
		"ISO8859_1",
		"iso-8859-1",
		"ISO-8859-1",
		"iso_8859-1",
		"iso8859-1",
		"iso_8859_1",
		"iso8859_1",
		"Cp1252",
		"ASCII",
		"Default",
        // add other ASCII acceptable encodings here..
	};
	
    /**
     * Null means no encoding has been chosen yet, and the next conversion triggers detection.
     */
    private static String asciiEncoding = null;

    private static final Object providerLock = new Object();

    public static final String PROPERTY_FILE = "/propertyFiles/ASN1.properties";

    public static final String DEFAULT_LOG_CLASS_NAME = "jfactory.util.DummieLog";
    private static final String noLogGeneratorClassName =
										"rallelio.libs.com.quarenia.tbsutil.logs.NoLogGeneratorImpl";
	public static final String HARDWARE_PROVIDERS [] = { "nCipherKM" };
    	
	private static Log log;

    private static LogGenerator logGenerator;

	/**
	 * To set up the LogGenerator instance used by the Util Class.
	 * @param _logGenerator an instance for a LogGeneral which will be used from now on. <br>
	 * Para poder usar desde el principio esta clase, debe ser usada al principio del programa.
	 */
	public static void setLogGenerator( LogGenerator _logGenerator )
	{
		// Takes effect for logs obtained afterwards. A Log already handed out is not replaced.
		logGenerator = _logGenerator;
		return;
	}
		
	/**
	 * Permite insertar un objeto Log, que será usado directamente en caso de error.
	 * @param logger un objeto Log con el que se sacarán los logs de error. La configuración
	 * de los niveles del log será gestionada fuera.
	 */
    public static void setLog(Log logger)
    {
        log = logger;
        return;
    }

    /**
    * Returns a log obtained for the class of the stack trace element of the caller.
    * @return the log object.
    */
    public static Log getLog()
    {
    	Class stackTraceClass = (new Throwable().getStackTrace())[1].getClass();
        return getLog( stackTraceClass );
    }
    /**
    * Each log must be declared and initialized per encapsulating class.
    * @param thisClass the class the log object is requested for.
    * @return the log object.
    */
    public static Log getLog( Class thisClass)
    {
        // Without setLogGenerator, the first call installs the no-op generator named by
        // noLogGeneratorClassName and keeps it. A generator set later replaces it for subsequent
        // calls.
        if( logGenerator == null )
        {
            logGenerator = LogGeneratorFactory.createLogGeneral(noLogGeneratorClassName);
        }
        return logGenerator.getLog( thisClass );
    }

    //****** VARIOS *****
/**
 * Display <i>message</i> in error or in traces. The prefixes "WARNING:", "DEBUG:", "TRAZA:", "FATAL:" and
 * "ERROR:" select the trace level.
 * @param obj should us "this" in order to make able easier log flow tracking.
 * @param objName this parameter could be used for more human readable debugging matters.
 * @param message String is the text to display.
 */

	public static void ERROR(Object obj, String objName, String message)
	{
		// The log is created on first use and kept. A Log given through setLog is used as is.
		if( log == null )
		{
			log = getLog(
						((new Throwable().getStackTrace())[1]).getClass()
			);
		}
		int messageLength = message.length();
		// Each '\n' is replaced by lineSep before the prefix test, so a prefix must be at the very
		// start of the message.
		for ( int i = 0; i < messageLength; i ++ )
		{
			if( message.charAt(i) == '\n' )
			{
				if (i + 1 != messageLength)
				{
					message = message.substring(0,i) +
							  Util.lineSep + message.substring(i + 1);
					i ++;
				}
				else
				{
					message = message.substring(0,i) + Util.lineSep;
				}
			}
		}
		
		// Prefixes map to trace levels: FATAL 5, ERROR and no prefix 10, WARNING 15, TRAZA 20,
		// DEBUG 30. WARNING, DEBUG, TRAZA and FATAL go to Util's own log, while ERROR and
		// unprefixed text go to the log field. A matched prefix is removed before writing.
		if ( message.startsWith("WARNING:") )
		{ Util.getLog(Util.class).writeTrace(15, message.substring("WARNING:".length())); }
        else if ( message.startsWith("DEBUG:") )
		{ Util.getLog(Util.class).writeTrace(30, message.substring("DEBUG:".length())); }
		else if ( message.startsWith("TRAZA:") )
		{ Util.getLog(Util.class).writeTrace(20, message.substring("TRAZA:".length())); }
		else if ( message.startsWith("FATAL:") )
		{ Util.getLog(Util.class).writeTrace(5, message.substring("FATAL:".length())); }
		else if ( message.startsWith("ERROR:") )
		{ message = message.substring("ERROR:".length()); log.writeTrace(10, message); }
        else
		{ log.writeTrace(10, message); }
	} // ERROR


/**
 * Converts a char array into a byte array.
 * @param chars char[]  is the array to convert.
 * @return byte[] 
 */
	public static byte[] convierte(char[] chars)
	{
		// Each char keeps only its low 8 bits: 'é' (0xE9) stays 0xE9, but U+0141 becomes 0x41.
		byte[] bytes = new byte[chars.length];
		for ( int i = 0; i < chars.length; i++ )
			bytes[i] = (byte)chars[i];
		return bytes;
	}

//************************** UTF8 ****************************************************///
	 	/**
    * Method for representing an UCS-2 character in UTF-8 encoding, and writing as an octets
    * sequence in a stream.
    * @param ch is the unicode character code between 0000 and FFFF.
    * @param out is the output stream in which the UTF-8 octet sequence will be written.
    * @throws Exception if the character is out of range.
    */
       private static void escribeUtf8Char(int ch, OutputStream out) throws IOException, Exception 
       {
               // One byte up to 0x7F, two bytes up to 0x7FF, three bytes up to 0xFFFF. Larger
               // codes throw.
               if(ch>=0&& ch<= 127)//0000-007F
               {
                      //1 octeto [0xxxxxxx]
                      out.write(ch);
               }
               else if ( ch>= 128 && ch<=2047)//0080-07FF
               {
                 //2 octetos 110xxxxx 10xxxxxx
                 escribeUtf8Sequence(ch,2,out);
               }
               else if (ch>= 2048&& ch<=65535)//0800-FFFF
               {
                      //3 octetos 1110xxxx 10xxxxxx 10xxxxxx
                      escribeUtf8Sequence(ch,3,out);
               }
               else//10000-10FFFF
               {
                      throw new Exception((char)ch+" out of range!");
               }
       }

       /**
    * Method for encoding an UCS-2 character, in an UTF-8 octet sequence of certain length that is
    * provided as argument
    * @param ch is the unicode character code between 0000 and FFFF.
    * @param noOctetos is the length of the UTF-8 octet sequence in which the UCS-2 character will be codified
    * @param out is the output stream in which the UTF-8 octet sequence will be written.
    * @throws NullPointerException if out is null.
    */
       private static void escribeUtf8Sequence(int ch, int noOctetos, OutputStream out)
			throws IOException, NullPointerException, Exception 
       {
               if (out==null)
                              throw new NullPointerException ("No se puede escribir en un stream nulo!");
               // Lengths 1 to 6 are accepted here, but the callers in this class only pass 2 or 3.
               if (noOctetos<1||noOctetos>6)
                              throw new Exception (noOctetos+" octetos para la codificación UTF8. Un caracter sólo puede ser codificado como una secuencia de 1 a 6 octetos!");
               if (noOctetos==1){
                              out.write(ch);
                              return;
               }
               // The lead byte is the length marker (0xff << (8 - n)) & 0xff plus the top payload
               // bits masked by 0xff >> (n + 1). That is 0xC0 with mask 0x1F for two bytes and
               // 0xE0 with mask 0x0F for three. For 'é' (0xE9) this writes 0xC0 | 0x03 = 0xC3,
               // then the loop writes 0x80 | (0xE9 & 0x3F) = 0xA9.
               out.write(
                                     (0xff&((0xff<<(8-noOctetos))))   |            //xx
                                     (((ch>>((noOctetos-1)*6))&(0xff>>(noOctetos+1)))) //xxxxxxx u otros bits significativos
                             );
               // Continuation bytes are written from the highest six-bit group down, each as
               // 10xxxxxx.
               for (int i=noOctetos-2;i>=0;i--)
                              out.write(
                                                    0x80|                                         //10xxxxxx
                                                    ((ch>>(i*6))&0x3f)               //xx
                                    );
       }

       /* Metodo para convertir la lista de codepoints a formato UTF8*/
       public static byte[] getUTF8EncodingFromCharArray(char[] codePoints)
                                                             throws Exception {
               // A null array returns null rather than an empty array.
               if (codePoints == null)
                      return null;

               ByteArrayOutputStream out = new ByteArrayOutputStream();
               // Each char is encoded on its own, so a surrogate pair comes out as two three-byte
               // sequences.
               for (char ch:codePoints) {
                      if (ch >= 0x0 && ch <= 0x7f)//0000-007F
                              //1 octeto [0xxxxxxx]
                              out.write((int)ch);
                      else if (ch >= 0x80 && ch <= 0x07ff)//0080-07FF
                          //2 octetos 110xxxxx 10xxxxxx
                          escribeUtf8Sequence((int)ch, 2, out);
                   else if (ch >= 0x800 && ch <= 0xffff)//0800-FFFF
                          //3 octetos 1110xxxx 10xxxxxx 10xxxxxx
                          escribeUtf8Sequence((int)ch, 3, out);
                   else
                          throw new Exception((char)ch+" out of range!");
               }
               return out.toByteArray();
       }

   /**
    *
	* Parses the text which is present in a String provided as T61 format <br>
	* Only two-octet sequences (up to code 2047) starting with 0xC3, 0xC4 or 0xC5 are decoded<br>
	* Returns a ISO8859_1 formated String<br>
    * @param textoT6 A String which contains T61 data <br>
    * @return A parsed string in ISO8859_1 format <br>
    * @exception Exception in case something goes wrong 
	*/
   public static String parseaTextoT6(String textoT6) throws Exception
   {
       String textoParseado = "";
       int tamano = textoT6.length();
		for (int i = 0; i < tamano; i++) 
		{
		    // Only chars 0xC3 to 0xC5 are taken as lead bytes of a two-byte UTF-8 sequence stored
		    // one byte per char. Every other char is copied unchanged. The two chars 0xC3 0xA9
		    // become the single char 0xE9.
		    if ((textoT6.charAt(i)==0xC3)||(textoT6.charAt(i)==0xC4)||(textoT6.charAt(i)==0xC5))
			{
				// A lead char at the very end is copied as is. Otherwise the next char must be a
				// 10xxxxxx continuation or the decoder throws.
				if (i + 1 < tamano)
				{
					int[] secuenca = new int[2];
					secuenca[0] = textoT6.charAt(i);
					secuenca[1] = textoT6.charAt(i + 1);
					int car = decodeUtf8Sequence(secuenca);
					if(car<128 || car>2047)
					{
						throw new Exception("Error en la codificación UTF8! secuencia 110xxxxx 10xxxxxx fuera de rango!");
					}	
					textoParseado += (char)car; 
					// Skips the continuation char already consumed.
					i++;
				}
				else 
				{
					textoParseado +=textoT6.charAt(i);   
				}
			} 
			else 
			{
				textoParseado += textoT6.charAt(i);
			}
		}
		return textoParseado;
   }

	private static int decodeUtf8Sequence(int[] secuencia) throws Exception{
		int noOctetos=secuencia.length;
		if (noOctetos<1||noOctetos>6)
									throw new Exception (noOctetos+"octetos para la codificacion UTF8. Un caracter solo puede ser codificado como una secuencia de 1 a 6 octetos");
		if (noOctetos==1)
			return secuencia[0];
		// The lead byte keeps its low 7 - n bits and each continuation byte adds six more. C3 A9
		// gives (0xC3 & 0x1F) << 6 = 0xC0, then 0xC0 | (0xA9 & 0x3F) = 0xE9, 'é'.
		int car=(secuencia[0]&(0xff>>(noOctetos+1)))<<((noOctetos-1)*6);
		int octeto=0;
		for (int i=1;i<noOctetos;i++)
		{
			// Every byte after the lead must match 10xxxxxx or an exception is thrown. The lead
			// byte itself is not checked here.
			if (((octeto=secuencia[i])&0xc0)!=0x80)
				throw new Exception("Error en la codificación UTF8! secuencia 10xxxxxx inválida !");
			car= (car| ((octeto&0x3f)<<(6*(noOctetos-1-i))) );
		}
		return car;
	}//decodeUtf8sequence
		/**
		 * Decodes the string which is provided in UTF8 format into a string in ISO8859_1 format
		 * @param utf8EncodedString a string byte array in UTF8
		 * @return the decoded string
		 */
		public static String getStringFromUTF8Encoding(byte[] utf8EncodedString) throws Exception {
		// Null throws here, while the encoder returns null. An empty array yields an empty string.
		if (utf8EncodedString==null)
			throw new Exception ("No se puede decodificar una cadena a partir de un valor nulo!");
		int byteEnt=-1;
		int octetos=utf8EncodedString.length;
		int byteSig=0;
		int byteSigEnt=-1;
		StringBuffer sb=new StringBuffer();
		for (int i=0;i<octetos;i++)
		{
			// Bytes are masked to 0..255 so the switch sees unsigned values. 0x00 to 0x7F are
			// copied, the cases 0x80 to 0xDF go to the two-byte branch, and 0xE0 to 0xEF go to the
			// three-byte branch. 0xF0 and above throw because four-byte sequences are not decoded.
			switch (byteEnt=(utf8EncodedString[i]&0xff))
			{
				case 0x00000000:
				case 0x00000001:
				case 0x00000002:
				case 0x00000003:
				case 0x00000004:
				case 0x00000005:
				case 0x00000006:
				case 0x00000007:
				case 0x00000008:
				case 0x00000009:
				case 0x0000000a:
				case 0x0000000b:
				case 0x0000000c:
				case 0x0000000d:
				case 0x0000000e:
				case 0x0000000f:
				case 0x00000010:
				case 0x00000011:
				case 0x00000012:
				case 0x00000013:
				case 0x00000014:
				case 0x00000015:
				case 0x00000016:
				case 0x00000017:
				case 0x00000018:
				case 0x00000019:
				case 0x0000001a:
				case 0x0000001b:
				case 0x0000001c:
				case 0x0000001d:
				case 0x0000001e:
				case 0x0000001f:
				case 0x00000020:
				case 0x00000021:
				case 0x00000022:
				case 0x00000023:
				case 0x00000024:
				case 0x00000025:
				case 0x00000026:
				case 0x00000027:
				case 0x00000028:
				case 0x00000029:
				case 0x0000002a:
				case 0x0000002b:
				case 0x0000002c:
				case 0x0000002d:
				case 0x0000002e:
				case 0x0000002f:
				case 0x00000030:
				case 0x00000031:
				case 0x00000032:
				case 0x00000033:
				case 0x00000034:
				case 0x00000035:
				case 0x00000036:
				case 0x00000037:
				case 0x00000038:
				case 0x00000039:
				case 0x0000003a:
				case 0x0000003b:
				case 0x0000003c:
				case 0x0000003d:
				case 0x0000003e:
				case 0x0000003f:
				case 0x00000040:
				case 0x00000041:
				case 0x00000042:
				case 0x00000043:
				case 0x00000044:
				case 0x00000045:
				case 0x00000046:
				case 0x00000047:
				case 0x00000048:
				case 0x00000049:
				case 0x0000004a:
				case 0x0000004b:
				case 0x0000004c:
				case 0x0000004d:
				case 0x0000004e:
				case 0x0000004f:
				case 0x00000050:
				case 0x00000051:
				case 0x00000052:
				case 0x00000053:
				case 0x00000054:
				case 0x00000055:
				case 0x00000056:
				case 0x00000057:
				case 0x00000058:
				case 0x00000059:
				case 0x0000005a:
				case 0x0000005b:
				case 0x0000005c:
				case 0x0000005d:
				case 0x0000005e:
				case 0x0000005f:
				case 0x00000060:
				case 0x00000061:
				case 0x00000062:
				case 0x00000063:
				case 0x00000064:
				case 0x00000065:
				case 0x00000066:
				case 0x00000067:
				case 0x00000068:
				case 0x00000069:
				case 0x0000006a:
				case 0x0000006b:
				case 0x0000006c:
				case 0x0000006d:
				case 0x0000006e:
				case 0x0000006f:
				case 0x00000070:
				case 0x00000071:
				case 0x00000072:
				case 0x00000073:
				case 0x00000074:
				case 0x00000075:
				case 0x00000076:
				case 0x00000077:
				case 0x00000078:
				case 0x00000079:
				case 0x0000007a:
				case 0x0000007b:
				case 0x0000007c:
				case 0x0000007d:
				case 0x0000007e:
				case 0x0000007f:
					//0XXX XXXX
						sb.append((char)byteEnt);//0xxxxxxx
						break;
				case 0x00000080:
				case 0x00000081:
				case 0x00000082:
				case 0x00000083:
				case 0x00000084:
				case 0x00000085:
				case 0x00000086:
				case 0x00000087:
				case 0x00000088:
				case 0x00000089:
				case 0x0000008a:
				case 0x0000008b:
				case 0x0000008c:
				case 0x0000008d:
				case 0x0000008e:
				case 0x0000008f:
				case 0x00000090:
				case 0x00000091:
				case 0x00000092:
				case 0x00000093:
				case 0x00000094:
				case 0x00000095:
				case 0x00000096:
				case 0x00000097:
				case 0x00000098:
				case 0x00000099:
				case 0x0000009a:
				case 0x0000009b:
				case 0x0000009c:
				case 0x0000009d:
				case 0x0000009e:
				case 0x0000009f:
				case 0x000000a0:
				case 0x000000a1:
				case 0x000000a2:
				case 0x000000a3:
				case 0x000000a4:
				case 0x000000a5:
				case 0x000000a6:
				case 0x000000a7:
				case 0x000000a8:
				case 0x000000a9:
				case 0x000000aa:
				case 0x000000ab:
				case 0x000000ac:
				case 0x000000ad:
				case 0x000000ae:
				case 0x000000af:
				case 0x000000b0:
				case 0x000000b1:
				case 0x000000b2:
				case 0x000000b3:
				case 0x000000b4:
				case 0x000000b5:
				case 0x000000b6:
				case 0x000000b7:
				case 0x000000b8:
				case 0x000000b9:
				case 0x000000ba:
				case 0x000000bb:
				case 0x000000bc:
				case 0x000000bd:
				case 0x000000be:
				case 0x000000bf:
				case 0x000000c0:
				case 0x000000c1:
				case 0x000000c2:
				case 0x000000c3:
				case 0x000000c4:
				case 0x000000c5:
				case 0x000000c6:
				case 0x000000c7:
				case 0x000000c8:
				case 0x000000c9:
				case 0x000000ca:
				case 0x000000cb:
				case 0x000000cc:
				case 0x000000cd:
				case 0x000000ce:
				case 0x000000cf:
				case 0x000000d0:
				case 0x000000d1:
				case 0x000000d2:
				case 0x000000d3:
				case 0x000000d4:
				case 0x000000d5:
				case 0x000000d6:
				case 0x000000d7:
				case 0x000000d8:
				case 0x000000d9:
				case 0x000000da:
				case 0x000000db:
				case 0x000000dc:
				case 0x000000dd:
				case 0x000000de:
				case 0x000000df:
				{
					// A lead byte at the end of the array throws instead of being copied.
					if(++i<octetos)
						byteSigEnt=(int)utf8EncodedString[i]&0x000000ff;
					else
						throw new Exception("Error en la codificación UTF8. falta el segundo byte de la secuencia 110xxxxx 10xxxxxx!");
					int secuenca[]=new int[2];
					secuenca[0]=byteEnt;
					secuenca[1]=byteSigEnt;
					int car=decodeUtf8Sequence(secuenca);
					// The value must fall in 128..2047, so an overlong form such as C0 80
					// (decoding to 0) is rejected.
					if(car<128 || car>2047)
					{
						throw new Exception("Error en la codificación UTF8! secuencia 110xxxxx 10xxxxxx fuera de rango!");
					}	
					sb.append((char)car);
					break;
				}
				case 0x000000e0:
				case 0x000000e1:
				case 0x000000e2:
				case 0x000000e3:
				case 0x000000e4:
				case 0x000000e5:
				case 0x000000e6:
				case 0x000000e7:
				case 0x000000e8:
				case 0x000000e9:
				case 0x000000ea:
				case 0x000000eb:
				case 0x000000ec:
				case 0x000000ed:
				case 0x000000ee:
				case 0x000000ef:
				{
					if(++i<octetos)
						byteSigEnt=(int)utf8EncodedString[i]&0x000000ff;
					else
						throw new Exception ("Error en la codificación UTF8. Falta el segundo byte de la secuencia 1110xxxxx 10xxxxxx 10xxxxxx!");
					if(++i<octetos)
						byteSig=(int)utf8EncodedString[i]&0x000000ff;
					else
						throw new Exception ("Error en la codificación UTF8. Falta el tercer byte de la secuencia 1110xxxxx 10xxxxxx 10xxxxxx!");
					int secuenca[]=new int[3];
					secuenca[0]=byteEnt;
					secuenca[1]=byteSigEnt;
					secuenca[2]=byteSig;
					int car=decodeUtf8Sequence(secuenca);
					// Likewise 2048..65535 for three bytes. E0 80 80 decodes to 0 and is rejected.
					if(car<2048 || car>65535)
					{
						throw new Exception("Error en la codificación UTF8! la secuencia 1110xxxx 10xxxxxx 10xxxxxx esta fuera de rango!");
					}	
					sb.append((char)car);
					break;
				}
				case 0x000000f0:
				case 0x000000f1:
				case 0x000000f2:
				case 0x000000f3:
				case 0x000000f4:
				case 0x000000f5:
				case 0x000000f6:
				case 0x000000f7://fuera de rango
				case 0x000000f8:
				case 0x000000f9:
				case 0x000000fa:
				case 0x000000fb:
				case 0x000000fc:
				case 0x000000fd:
				case 0x000000fe:
				case 0x000000ff:
				//Secuencias de mas de tres octetos no soportadas
				{
					throw new Exception ((char)byteEnt+" fuera de rango!");
				}
			}
		}//for octetos
		return sb.toString();
	}//getStringFromUTF8Encoding-----------------------------------------

//----------------------------------Utilities for BMP encoding strings----------------------------------//

		/**
		* Method to get the String which is contained in an array in BMP format.<br>
		* Can only be used for decoding strings that use 8 bit characters until
		* 011111111 ( FF (HEX), 255 (Dec) )
		* @param bmpEncodedChars the Byte array which contains the String in BMP format.
		* @return the String which is contained in the <i>bmpEncodedChars</i> in ISO8859_1 format
		*/
    public static String decodificaBMP(byte[] bmpEncodedChars)
	{
		int length = bmpEncodedChars.length;
        // Input is read as big-endian 16-bit units, so the output holds at most half the input
        // length.
        byte[] normalizedChars = new byte[length >> 1]; //divided by two
        int index = 0;
        for (int i = 0; i < length; i = i + 2)
		{
            // A unit is kept only when its high byte is 0, that is, code points up to 0xFF. Others
            // are dropped, not replaced, so 00 41 04 10 00 42 gives "AB".
            if (bmpEncodedChars[i] == 0)
					//Only characters whose high byte is zero are kept
			{
				normalizedChars[index++] = bmpEncodedChars[i + 1];
			}
        }
        // Only the first index bytes were filled, so the unused tail of the buffer is not
        // converted.
        return Util.toASCIIString(normalizedChars, 0, index);
    }


  //----------------------------------Utilities for working with UTCTime and GeneralizedTime----------------------------------//

    /**
    * Read the UTC time from stream. Note that datatype UTCtime is used
    * normally in X.509 certificates.<br>
    * Time structure: <code>YYMMDDHHMM[SS](Z|+hhmm|-hhmm)</code><br>
    * @return Returns the date represented by the UTC time.
    * @param in Stream to start the read process.
    * @exception IOException if the encoding is not a valid UTC time<br>
    */
    public static Date getUTCTime(ByteArrayInputStream in) throws IOException
	{
		int available = in.available();
		int year, month, day, hour, minute, second;

		// Valid lengths are 11, 13, 15 or 17. That is ten digits YYMMDDHHMM, optional two-digit
		// seconds, then "Z" (1 byte) or a sign with hhmm (5 bytes). The other lengths in this
		// range pass here and fail at the offset check below.
		if (available < 11 || available > 17)//[yymmddhhmm]Option=[ss] T=[Z +hhmm -hhmm]
			throw new IOException("Error de logitud de codificación");

		// Two-digit year window: 00 to 50 become 2000 to 2050, and 51 to 99 become 1951 to 1999.
		// For example "491231235959Z" is in 2049 and "510101000000Z" is in 1951.
		int year_dos_cifras = 10 * Character.digit((char) in.read(), 10) + Character.digit((char) in.read(), 10);
		// Years from 00 up to 50 are interpreted as 20xx and 51 up to 99 as 19xx.
		if ( year_dos_cifras <= 50 )
		{
			year = 2000 + year_dos_cifras;
		}
		else
		{
			year = 1900 + year_dos_cifras;
		}

		// Calendar months are 0-based, so the parsed 1 to 12 becomes 0 to 11. The range check
		// below relies on this.
		month = 10 * Character.digit((char) in.read(), 10) + Character.digit((char) in.read(), 10);
		month--;
		day = 10 * Character.digit((char) in.read(), 10) + Character.digit((char) in.read(), 10);
		hour = 10 * Character.digit((char) in.read(), 10) + Character.digit((char) in.read(), 10);
		minute = 10 * Character.digit((char) in.read(), 10) + Character.digit((char) in.read(), 10);
		available -= 10;


		// Determine if seconds are present.
		if (available == 3 || available == 7)
		{
			second = 10 * Character.digit((char) in.read(), 10) + Character.digit((char) in.read(), 10);
			available -= 2;
		}
		else
		{
			second = 0;
		}



		// Character.digit gives -1 for a non-digit, so malformed text shows up here as
		// out-of-range fields rather than as a parse exception. A day beyond the month's length,
		// such as 31 for February, passes this check and is rolled into the next month by the
		// lenient Calendar.
		if( !((month >= 0) && (day > 0) && (month <= 11) && (day <= 31)  && (hour < 24) && (minute < 60) && (second < 60)) )
			throw new IOException("Formato invalido analizando UTC time");
		// Fields are set in GMT, so a "Z" value needs no adjustment. ERA is forced to AD so the
		// computed year is taken as is.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.set(year, month, day, hour, minute, second);
		calendar.set(Calendar.ERA, GregorianCalendar.AD);
		Date time = calendar.getTime();
		// Drop the milliseconds kept from the current time
		long numberMillisecond = (time.getTime() / 1000) * 1000;
		// Only "Z" or a "+hhmm"/"-hhmm" offset may remain
		if (available != 1 && available != 5)
			throw new IOException("Offset inválido analizando UTC time");
		int hh;
		int mm;
		// Any byte other than '+', '-' or 'Z', including -1 at end of input, reaches the default
		// branch and throws. The fields read are local time, local = UTC + offset, so the offset is
		// subtracted: "9912312330+0100" is 22:30 UTC.
		switch (in.read())
		{
			case 43: // '+'
				hh = 10 * Character.digit((char) in.read(), 10) + Character.digit((char) in.read(), 10);
				mm = 10 * Character.digit((char) in.read(), 10) + Character.digit((char) in.read(), 10);
				if (hh >= 24 || mm >= 60)
					throw new IOException("analizando UTC time: +hhmm");
				numberMillisecond -= (long) ((hh * 60 + mm) * 60 * 1000);
				break;

			case 45: // '-'
				hh = 10 * Character.digit((char) in.read(), 10) + Character.digit((char) in.read(), 10);
				mm = 10 * Character.digit((char) in.read(), 10) + Character.digit((char) in.read(), 10);
				if (hh >= 24 || mm >= 60)
					throw new IOException("analizando UTC time: -hhmm");
				numberMillisecond += (long) ((hh * 60 + mm) * 60 * 1000);
				break;

			case 90: // 'Z'
				break;

			default:
				throw new IOException("analizando UTC time: garbage offset");
		}
		time.setTime(numberMillisecond);
		return time;
    }
		/**
		 * Read the generalized time from stream where format is: YYYYMMDDHHMM[SS][.FFF](Z|+hhmm|-hhmm)
		 * This method is able of reading the letter "Z" which shall appear as the last parameter in the encoding of a
		 * GeneralizedTime when the time is expressed Coordinated Universal Time (GMT).
		 * @param in is a stream which start point is the beginning of a GeneralizedTime representation.
		 * @return Returns an Date object representing the time expressed in the GregorianCalendar
		 * @exception IOException when the encoding is not a valid GeneralizedTime.
		 */
    public static Date getGeneralizedTime(ByteArrayInputStream in)
			throws IOException
	{
	    int available = in.available();
	    // At least 12 bytes are needed for YYYYMMDDHHMM. A terminator is also required, because
	    // with exactly 12 bytes the offset check below throws.
	    if (available < 12)
		{
		    throw new IOException("DER input, La entrada proporcionada tiene una longitud insuficiente para constituir un GeneralizedTime.");
		}

	    // The year takes four digits with no window, so "2049" is 2049 and "1951" is 1951.
	    int year = 1000 * Character.digit((char) in.read(), 10) + 100 * Character.digit((char) in.read(), 10)
								+
				10 * Character.digit((char) in.read(), 10) + Character.digit((char) in.read(), 10);
	    int month = 10 * Character.digit((char) in.read(), 10) + Character.digit((char) in.read(), 10);
	    month--;
	    int day = 10 * Character.digit((char) in.read(), 10) + Character.digit((char) in.read(), 10);
	    int hour = 10 * Character.digit((char) in.read(), 10) + Character.digit((char) in.read(), 10);
	    int minute = 10 * Character.digit((char) in.read(), 10) + Character.digit((char) in.read(), 10);
	    available -= 12;

//************** Get the optional 2 seconds characters
	    int second = 0;
	    // Seconds are read only when at least three bytes remain: two digits plus a terminator.
	    // With fewer, the next byte must already be the fraction point or the zone.
	    if (available >= 3)
		{
		    second = 10 * Character.digit((char) in.read(), 10) + Character.digit((char) in.read(), 10);
		    available -= 2;
		}

//************** Verify the ranges of the read values.
	    if (!((month >= 0) && (day > 0) && (month <= 11) && (day <= 31)  && (hour < 24) && (minute < 60) && (second < 60)))
		{
		    throw new IOException("Analizando Generalized time: formato inválido");
		}
	    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	    calendar.clear();		//Clear Calendar objects to be sure of no previous interference.
	    calendar.set(year, month, day, hour, minute, second);
	    calendar.set(Calendar.ERA, GregorianCalendar.AD);

	    Date time = calendar.getTime();
	    long numberMillisecond = time.getTime();


//************** Check for optional ".F" fraction.
	    int currentByte;
	    double fractionSeconds=0;
	    if(available<1)
			throw new IOException("Analizando Generalized time: offset inválido");
	    currentByte = in.read();
	    // 46 is '.', which starts a fraction of a second.
	    if (currentByte == 46)
		{
		    //Means appearance of ".F" sequence. Parse for fraction seconds.
		    currentByte = in.read(); //Pass by the period
			 
		    // The sum comes out in milliseconds: the first digit is tenths of a second, so factor
		    // starts at 100. "...00.123Z" adds 100 + 20 + 3 = 123 ms and "...00.5Z" 500 ms.
		    double factor = 100;

		    double fractionDigitsLeft=available-2;
		    // The loop stops at a sign, "Z", end of input, or after available - 2 digits. The byte
		    // then left in currentByte is the zone marker checked by the switch.
		    while (!(currentByte == 43 || currentByte == 45 || currentByte == 90 || currentByte==-1 || fractionDigitsLeft<=0))
				{
			    fractionSeconds = fractionSeconds + factor * Character.digit((char) currentByte, 10);
			    factor = factor / 10;
				if(!(in.available()>0))
								break;
				currentByte=in.read();
				fractionDigitsLeft--;
			}
		    // Add fraction seconds.
		    numberMillisecond = (long) (numberMillisecond + fractionSeconds);
		}

//************** Check for the time zone offset: local = UTC + offset, so the offset is subtracted.
	    switch (currentByte)
		{
		case 43: // '+'
		    // Analyze: +hhmm.
		    int hh = 10 * Character.digit((char) in.read(), 10) + Character.digit((char) in.read(), 10);
		    int mm = 10 * Character.digit((char) in.read(), 10) + Character.digit((char) in.read(), 10);
		    if (hh >= 24 || mm >= 60)
				throw new IOException("Analizando Generalized time: +hhmm");
		    numberMillisecond -= (long) ((hh * 60 + mm) * 60 * 1000);
		    break;

		case 45: // '-'
		    // Analyze: -hhmm.
		    hh = 10 * Character.digit((char) in.read(), 10) + Character.digit((char) in.read(), 10);
		    mm = 10 * Character.digit((char) in.read(), 10) + Character.digit((char) in.read(), 10);
		    if ((hh >= 24) || (mm >= 60))
				throw new IOException("Analizando Generalized time: -hhmm");
		    numberMillisecond += (long) ((hh * 60 + mm) * 60 * 1000);
		    break;

		case 90: // 'Z'
		    // GMT, nothing to adjust.
		    break;

		default:
		    throw new IOException("Analizando Generalized time: garbage offset");
		}

// Set the millisecond and update date.
	    time.setTime(numberMillisecond);
	    return time;
	}
	//getGeneralizedTime------------------------------------------------------

//----------------------------------Utilities for validation of arrays and bits----------------------------------//
		//Hashvalue calculation.
    public static int calculateHashCode(byte[] bytes)
	{
		int hashCode = 0;
		for (int indice = 0; indice < bytes.length; indice++)
		{
			// Each signed byte is weighted by its index, so the first byte never contributes and
			// order matters. {1, 2, 3} gives 0 + 2 + 6 = 8, while {3, 2, 1} gives 0 + 2 + 2 = 4.
			// Bytes above 0x7F count as negative, and the sum wraps on int overflow.
			hashCode += bytes[indice] * indice;
		}
		return hashCode;
    }

    /**
    * Triggered to compare two blocks, <i>block1</i> and <i>block2</i>.<br>
    * @param block1 Block to compare.
    * @param block2 Block to compare.
    * @return true if the blocks are equals and false otherwise.
    */
    public static boolean equalsBlock(byte block1[], byte block2[])
	{
		// Different lengths are unequal without comparing content. Null arrays throw
		// NullPointerException.
		if (block1.length != block2.length)
		{
			return false;
		}
		return equalsBlock(block1, 0, block2, 0, block1.length);
	}

/**
 * Compare blocks from <code>block1</code> block and <code>block2</code> with an specified <i>length</i>.
 * @param block1 Block to compare.
 * @param offset1 is the starting point of <i>block1</i> block
 * @param block2 object block to compare with <i>block 1</i>.
 * @param offset2 is the starting point of <i>block2</i> block
 * @param lon is the number of bytes to compare
 * @return true if the two blocks are equals and false otherwise.
 */
		public static boolean equalsBlock(byte block1[], int offset1, byte block2[], int offset2, int lon)
	{
		// Both ranges must lie inside their arrays, or ArrayIndexOutOfBoundsException is thrown. A
		// lon of 0 or less returns true.
		for (int contador = 0; contador < lon; contador++)
		{
			if (block1[offset1 + contador] != block2[offset2 + contador])
			{
				return false;
			}
		}
		return true;
    }

	/**
	 * To remove the buffer information from byte array that keeps sensitive data
	 * @param  block byte array to clean
	 */
	public static void destroy( byte[] block )
	{
		int max;
		// Null is ignored. The array is zeroed in place, so every holder of the same reference
		// sees zeros.
		if( block == null ) return;
		max = block.length;
		for( int i=0; i < max; ++i )
			block[i] = 0;
		return;
	}

	/**
	 * To duplicate a byte array.
	 * @param block byte array to be duplicated
	 */
	public static byte[] duplicateBlock( byte[] block )
	{
		// Null throws NullPointerException.
		byte[] duplicate = new byte[ block.length ];
		int max = block.length;
		for( int i=0; i < max; ++i )
			duplicate[i] = block[i];
		return duplicate;
	}

    //----------------------------------Utilities for PKI extensions----------------------------------//
/**
 * To verify if the string complies with the rules for the PrintableString ASN.1 data type.
 * @param str String to check out.
 */
 		public static boolean isPrintableString(String str)
	{
		char[] array = str.toCharArray();

		for (int i = 0; i < array.length; i++)
		{
	    	char ch = array[i];
	    	// The range '\'' to ':' covers ' ( ) * + , - . / the digits and ':'. Because && binds
	    	// tighter than ||, the '*' exclusion applies only to that range. An empty string
	    	// returns true, and null throws.
	    	boolean valid = (ch >= 'A' && ch <= 'Z') ||
					(ch >= 'a' && ch <= 'z') ||
					(ch == ' ') ||
					(ch >= '\'' && ch <= ':') && (ch != '*') ||
					(ch == '=') ||
					(ch == '?');
			if(!valid)
			{
				return false;
			}
		}
		return true;
    }

		/**
		 * Same character set as isPrintableString, tested on a single char code.
		 */
		private static boolean isPrintableChar( int charCode ) {
			return ( ( charCode >= (int)'A' ) && ( charCode <= (int)'Z' ) ) ||
			( ( charCode >= (int)'a' ) && ( charCode <= (int)'z' ) ) ||
			( ( charCode == (int)' ' ) ) ||
			( ( ( charCode >= (int)'\'' ) && ( charCode <= (int)':' ) ) &&
			( charCode != (int)'*' ) ) ||
			( ( charCode == (int)'=' ) ) ||
			( ( charCode == (int)'?' ) );
		}


//----------------------------------Utilities for conversions ----------------------------------//
    /**
    * Get a String object which represent the bytes in <i>bytesToDecode</i> array.
    * @param bytesToDecode array to get its representation.
    * @param separator character used for separate bytes desde <i>bytesToDecode</i> array.
    * @return the hexadecimal representation of the bytes.
    */
    public static String toString(byte bytesToDecode[], String separator)
	{
		return toString( bytesToDecode, 0, bytesToDecode.length, separator );
    } // toString



    /**
    * Get a String object which represent the bytes in <i>bytesToDecode</i> array.
    * @param bytesToDecode array to get its representation.
    * @param beginIndex the index from where to begin.
    * @param length is the length of the sequence starting at <i>beginIndex</i>
    * @param separator character used for separate bytes desde <i>bytesToDecode</i> array.
    * @return the hexadecimal representation of the bytes.
    */
    public static String toString( byte bytesToDecode[], int beginIndex, int length,
				String separator)
	{
		// A null array returns null only when beginIndex is -1 and length is 1. Any other call
		// with null throws NullPointerException.
		if( bytesToDecode == null && beginIndex == -1 && length==1 )
			return null;
		// A length running past the end is cut down: for 4 bytes, beginIndex 2 and length 5 print
		// 2 bytes.
		if( bytesToDecode.length < beginIndex + length )
		length = bytesToDecode.length - beginIndex;
		StringBuffer strBuffer = new StringBuffer( 2*length );
		boolean first = true;
		for (int iByte = 0; iByte < length; iByte++)
		{
	    	if (first)
				first = false;
	    	else
				strBuffer.append(separator);
	    	// For example {0x0A, 0xFF} with ":" gives "0A:FF".
	    	strBuffer.append(toString(bytesToDecode[beginIndex + iByte]));
		}
		return strBuffer.toString();
    } // toString

		/**
    * Get a String object which represent the bytes in <i>bytesToDecode</i> array. The character used
    * to separate bytes is ':'.
 * @param bytesToDecode array to get its representation.
 * @param beginIndex the index from where to begin.
 * @param length is the length of the sequence starting at <i>beginIndex</i>
 * @return the hexadecimal representation of the bytes.
 */
    public static String toString(byte bytesToDecode[], int beginIndex,
				int length)
	{
		return toString(bytesToDecode, beginIndex, length, ":");
    } // toString


    /**
    * Get a String object which represent the bytes in <i>bytesToDecode</i> array. The character used
    * to separate bytes is ':'.
    * @param bytesToDecode array to get its representation.
    * @return the hexadecimal representation of the bytes.
    */
    public static String toString(byte bytesToDecode[])
	{
		return toString(bytesToDecode, 0, bytesToDecode.length);
    } // toString

    /**
    * Get a String object which represent the lower four bytes of a long, preceded by ':'.
    * @param numberInteger long value to convert in bytes array.
    * @return the hexadecimal representation of the bytes.
    */
    public static String toString(long numberInteger)
	{
		// Only the low 32 bits are printed, with a leading ':'. 0x1000000FFL gives ":00:00:00:FF".
		return ":".concat(toString((int)numberInteger));
    } // toString

    /**
    * Get a String object which represent the four bytes of an int.
    * @param numberAsInteger int value to convert in bytes array.
    * @return the hexadecimal representation of the bytes.
    */
    public static String toString(int numberAsInteger)
	{
		byte[] array = new byte[4];
		// Most significant byte first: 0x0102ABCD gives "01:02:AB:CD".
		array[0] = (byte)(numberAsInteger >> 24);
		array[1] = (byte)(numberAsInteger >> 16);
		array[2] = (byte)(numberAsInteger >> 8);
		array[3] = (byte)(numberAsInteger);
		return toString(array);
    } // toString



    /**
    * Get a String object which represent a byte as two hexadecimal digits.
    * @param byteToDecode byte value to convert.
    * @return the hexadecimal representation of the byte.
    */
    public static String toString(byte byteToDecode)
	{
		StringBuffer strBuffer = new StringBuffer(2);
		// Masking with 0xF0 before the shift removes the sign extension of negative bytes, so
		// (byte)0xAF gives "AF". Digits are upper case.
		int high = (byteToDecode & 0xF0) >> 4;
    	int low = byteToDecode & 0x0F;
    	strBuffer.append((char) ((high > 9) ? ('A')+(high-10) : ('0')+high));
    	strBuffer.append((char) ((low > 9) ? ('A')+(low-10) : ('0')+low));
    	return strBuffer.toString();
    } // toString




//----------------------------------Other Utilities ----------------------------------//

		/*Waits until the user presses a key, consuming the pending input*/
    public static void waitKey()
	{
		try
		{
	    	getLog(Util.class).writeTrace(30, "Presiona la tecla <RETURN>.");
	    	// read() blocks until input arrives. The loop then drains whatever is pending, such as
	    	// the rest of the line and its terminator, so the next wait starts clean.
	    	do
			{
				System.in.read();
			} while (System.in.available() > 0);
		}
		catch ( IOException e ) {
				Util.getLog(Util.class).writeTrace(10, "Error: " +
		TBSException.getStackTrace(e) );
		}
    } // waitKey



    /**
    * Generate a byte array from the hexadecimal representation in a String object. <br>
    * Characters which are not hexadecimal digits, like ':', are skipped.
    * @param str String to get representation into the byte array.
    * @return the bytes represented by the String object.
    */
    public static byte[] toByteArray(String str)
	{
		int len = str.length();
		int aByte = -1;
		int bByte = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		for (int i = 0; i < len; i++)
		{
	    	// Hex digits are paired in order and anything else is skipped. "0A:1b" and "0a1B" both
	    	// give {0x0A, 0x1B}, "A:B" gives {0xAB}, and an odd final digit is dropped.
	    	if (aByte == -1)
				aByte = toByte(str.charAt(i), 16);
	    	else
				bByte = toByte(str.charAt(i), 16);
	    	if (aByte != -1 && bByte != -1)
			{
				outStream.write((aByte << 4) | bByte);
				aByte = -1;
				bByte = -1;
	    	}
		}
		return outStream.toByteArray();
    } // toByteArray

		/**
		 * Converts a byte array into a string using an encoding that is an ASCII
		 * superset, such as ISO-8859-1.
		 * @param array byte array to convert
		 * @param offset index of the first byte to convert
		 * @param length number of bytes to convert
		 * @return the decoded string, or null if <i>array</i> is null
		 * @exception RuntimeException if the encoding is not supported.
		 */
     public static String toASCIIString( byte[] array, int offset,
				int length )
	{
		if ( asciiEncoding == null )
		{
			// We do not care if we call the initAsciiEncoding method two or more times
			initAsciiEncoding();
		}
	 	try
		{
			// Null yields null, but only after the encoding has been resolved.
			if ( array == null ) return null;
	    	return new String( array, offset, length, asciiEncoding );
		}
        catch( UnsupportedEncodingException e)
		{
	    	throw new RuntimeException( "codificación ASCII no soportada!: " +
						TBSException.getStackTrace(e) );
	     }
    } // toASCIIString
	/**
	 * Overloads the toASCIIString method; offset is treated as 0 and length as the array length.
	 * @param array byte array to convert
	 */
	public static String toASCIIString( byte[] array )
	{
		return toASCIIString( array, 0, array.length );
    }



		/**
     * For converting a String into a byte array using an ASCII compatible encoding.
     * @param str String to be converted
     * @return transform the string into a byte array.
     */
     public static byte[] toASCIIBytes( String str )
	{
		if ( asciiEncoding == null )
		{
			// We do not care if we call the initAsciiEncoding method two or more times
			initAsciiEncoding();
		}
	 	try
		{
	    	return str.getBytes( asciiEncoding );
		}
        catch ( UnsupportedEncodingException e )
		{
	    	throw new RuntimeException( "codificación ASCII no soportada!: " +
						TBSException.getStackTrace(e) );
	    }
    } // toASCIIBytes

	public static void setEncoding( String newEncoding )
	{
		// The name is not checked. An unsupported one makes toASCIIString and toASCIIBytes throw
		// RuntimeException, and null makes the next conversion run the detection again.
		Util.asciiEncoding = newEncoding;
		return;
	}
		/**
		 *  Selects the first candidate encoding which encodes the probe text as ASCII does.
		 */
		private static synchronized void initAsciiEncoding()
	{
		// Several callers may see asciiEncoding null and enter here. The method is synchronized,
		// so the first caller to finish sets the field and later ones return at this check.
		if ( Util.asciiEncoding != null ) return; // init has been called while waiting
		for ( int i = 0; i < candidateEncodings.length; i++ )
		{
			try
			{
	    		String newEncoding = candidateEncodings[i];
				// A candidate is taken only if it turns the probe text into exactly the bytes of
				// asciiProbeBytes. A name the runtime rejects throws, is logged, and the next
				// candidate is tried.
				byte[] testBytes = "aAzZ09+/=".getBytes( newEncoding );
	    		if (!Util.equalsBlock( testBytes, asciiProbeBytes ) )
				{
		    		continue; // we give it another try
				}
				Util.asciiEncoding = newEncoding;
				return;
	    	}
            catch( Throwable ex )
			{
				Util.getLog(Util.class).writeTrace(10, "Error: " +
						TBSException.getStackTrace(ex) );
				// We try another candidate encoding
	    	}
		}
		// With no match, every ASCII conversion in this class throws RuntimeException.
		throw new RuntimeException( "No se pudo encontrar una codificación compatible con ASCII!" );
    }


	/**
	 * To get the integer value represented by a character, in a specific base.
	 * @param v character <i>v</i> to decode.
	 * @param base number base to get de decoding.
	 * @return the value, or -1 if the character is not a digit of the base
	 */
	public static int toByte(char v, int base)
	{
		int resultant = -1;
		if (v >= 0x30 && v <= 0x39)
		{
	    	resultant = v - 0x30;
		}
		else if (v >= 0x41 && v <= 0x5a)
		{
	    	resultant = 0x0a + (v - 0x41);
		}
		else
		{
	    	if (v >= 0x61 && v <= 0x7a)
			{
				resultant = 0x0a + (v - 0x61);
	    	}
		}
		// Letters map to 10..35 in either case and then must be below base. 'f' is 15 in base 16,
		// but 'g' (16) gives -1, as does every non-alphanumeric char.
		if (resultant < 0 || resultant >= base)
		{
	    	return -1;
		}
		return resultant;
    }

	/**
	 * Replaces every run of consecutive spaces with a single space.
	 * @param texto String to process.
	 * @return the processed String.
	 */
	public static String eliminaYUnificaWS( String texto )
	{
		StringBuffer resultado = new StringBuffer( "" );
		int tamano = texto.length();
		// Null throws NullPointerException.
		Util.getLog(Util.class).writeTrace(30, "Antes de la conversión: " + texto);
		for ( int i = 0; i < tamano; i++ )
		{
			// Only U+0020 is collapsed; tabs and newlines are copied. Leading and trailing runs
			// become one space rather than being removed, so "  a   b " gives " a b ".
			if ( texto.charAt(i) == ' ' )
			{
				resultado.append(' ');
				while ( i + 1 < tamano && texto.charAt(i + 1) == ' ' )
				{
					i++;
				}
			}
			else
			{
				resultado.append( texto.charAt(i) );
			}
		}
		Util.getLog(Util.class).writeTrace(30, "Despues de la conversión: " + resultado.toString());
		return resultado.toString();
	}

	public static void escribePropEjecucion( String mensaje )
	{
		StringBuffer msgTemp = new StringBuffer( 2048 );
		// Every property has a default, so a missing one prints "[Unknown]" instead of null. The
		// runtime version falls back to java.version first.
		msgTemp.append( Util.lineSep )
			.append( "Security properties in use(Service.class):" )
			.append( Util.lineSep )
			.append( Util.lineSep )
			.append( "\tOperative System Name               = " )
			.append( System.getProperty("os.name", "[Unknown]" ) )
			.append( Util.lineSep )
			.append( "\tOperative System Version            = " )
			.append( System.getProperty("os.version", "[Unknown]") )
			.append( Util.lineSep )
			.append( "\tJava Runtime Name                   = " )
			.append( System.getProperty("java.runtime.name", "[Unknown]") )
			.append( Util.lineSep )
			.append( "\tJava Runtime Version                = " )
			.append( System.getProperty("java.runtime.version",
	    			System.getProperty("java.version", "[Unknown]") ) )
			.append( Util.lineSep )
			.append( "\tJava Vendor                         = " )
			.append( System.getProperty("java.vendor", "[Unknown]") )
			.append( Util.lineSep )
			.append( "\tJava Virtual Machine Name           = " )
			.append( System.getProperty("java.vm.name", "[Unknown]") )
			.append( Util.lineSep )
			.append( "\tJava Virtual Machine Version        = " )
			.append( System.getProperty("java.vm.version", "[Unknown]") )
			.append( Util.lineSep )
			.append( "\tJava Virtual Machine Vendor         = " )
			.append( System.getProperty("java.vm.vendor", "[Unknown]") )
			.append( Util.lineSep )
			.append( "\tJava Virtual Machine Info           = " )
			.append( System.getProperty("java.vm.info", "[Unknown]") )
			.append( Util.lineSep );
		String msg = "Características del entorno del servicio:" + msgTemp.toString();
		Util.getLog(Util.class).writeTrace(30, msg);
		return;
}


	/**
	 * This method will decode a list of certificates, in PEM format or encoded in Base64, to an array of
	 * X509Certificate certificates
	 * @param certsBase64 String representing the list of certificates
	 * @param vProviderInfos ProviderInfoSet
	 * @return X509Certificate[] where each one represents a certificate in the list, or null on error
	 */
	public static X509Certificate[] decodificaArrayCerts(
		String certsBase64, ProviderInfoSet vProviderInfos)
	{
		try
		{
			ByteArrayInputStream det;

			CertificateFactory cf;

			// A non-empty provider set tries each of its providers via getInstance. Otherwise the
			// first installed TBSProvider is used; if none is installed, NoSuchProviderException
			// is thrown and caught below, giving a null result.
			if (vProviderInfos != null &&
				vProviderInfos.getArrayList() != null &&
				vProviderInfos.getArrayList().size() > 0)
			{
				cf = (CertificateFactory) Util.getInstance(
					Class.forName("java.security.cert.CertificateFactory"),
					"X.509",
					vProviderInfos);
			}
			else
			{
				cf = CertificateFactory.getInstance("X.509", Util.locateTbsCryptoProviderName());
			}

			Vector certs = new Vector();
			// PEM is recognised only when the header starts at index 0. Anything else, including
			// text with leading whitespace, is decoded as Base64 of concatenated DER certificates.
			if (certsBase64.indexOf("-----BEGIN CERTIFICATE-----") == 0)
			{
				det = new ByteArrayInputStream(certsBase64.getBytes("iso-8859-1"));
				det.mark(det.available());
				for (Iterator i = cf.generateCertificates(det).iterator(); i.hasNext(); )
				{
					X509Certificate certificado = (X509Certificate) i.next();
					certs.addElement(certificado);
				}
			}
			else
			{
				byte[] derBytesCert = BASE64Decoder.decode(certsBase64);
				det = new ByteArrayInputStream(derBytesCert);
				det.mark(det.available());
				// DER certificates are read back to back until the stream is empty. A trailing
				// partial one makes generateCertificate throw, and the whole call returns null.
				while (det.available() > 0)
				{
					certs.addElement(cf.generateCertificate(det));
				} // End WHILE
			}
			return (X509Certificate[]) certs.toArray(new X509Certificate[1]);
		}
		catch (Throwable e)
		{
			// Every failure is logged and turned into null, so callers must check for null instead
			// of catching.
			Util.getLog(Util.class).writeTrace(10, "Error durante la decodificación: " + e.getMessage() + Util.lineSep + TBSException.getStackTrace(e));
		}
		return null;
	}//decodificaArrayCerts

	/**
	 * This method will decode a list of certificates, in PEM format or encoded in Base64, to an array of
	 * X509Certificate certificates
	 * @param certsBase64 String representing the list of certificates
	 * @return X509Certificate[] where each one represents a certificate in the list, or null on error
	 */
	public static X509Certificate[] decodificaArrayCerts(String certsBase64)
	{
		return Util.decodificaArrayCerts(certsBase64, null);
	}//decodificaArrayCerts

	/**
	 * This method will decode the certificate encoded in Base64 to a X509Certificate
	 * @param certBase64 text containing the encoded certificate in BASE64
	 * @param vProviderInfos ProviderInfoSet
	 * @return java.security.cert.X509Certificate, or null on error
	 */
	public static X509Certificate decodificaCert(String certBase64, ProviderInfoSet vProviderInfos)
	{
		try
		{
			if (certBase64.indexOf("-----BEGIN CERTIFICATE-----") != 0)
			{
				// Wrap the Base64 text as PEM
				StringBuffer bdr = new StringBuffer(128 + certBase64.length());
				bdr.append("-----BEGIN CERTIFICATE-----").append(lineSep);
				bdr.append(certBase64).append(lineSep);
				bdr.append("-----END CERTIFICATE-----").append(lineSep);
				certBase64 = bdr.toString();
			}

			ByteArrayInputStream det = new ByteArrayInputStream(certBase64.getBytes("iso-8859-1"));

			CertificateFactory cf;

			if (vProviderInfos != null &&
				vProviderInfos.getArrayList() != null &&
				vProviderInfos.getArrayList().size() > 0)
			{
				cf = (CertificateFactory) Util.getInstance(
					Class.forName("java.security.cert.CertificateFactory"),
					"X.509",
					vProviderInfos);
			}
			else
			{
				cf = CertificateFactory.getInstance("X.509", Util.locateTbsCryptoProviderName());
			}
			return (X509Certificate) cf.generateCertificate(det);
		}
		catch (Throwable e)
		{
			Util.getLog(Util.class).writeTrace(10, "Error decodificando: " + TBSException.getStackTrace(e));
		}
		return null;
	}//decodificaCert

	/**
	 * This method will decode the certificate encoded in Base64 to a X509Certificate
	 * @param certBase64 text containing the encoded certificate in BASE64
	 * @return java.security.cert.X509Certificate, or null on error
	 */
	public static X509Certificate decodificaCert(String certBase64)
	{
		return Util.decodificaCert(certBase64, null);
	}

	/**
	 * This method will decode a BasicOCSPResponse object from its DER encoding.
	 * @param botRespuesta byte[] with the DER encoded BasicOCSPResponse object
	 * @return BasicOCSPResponse containing the decoded response
	 */
	public static BasicOCSPResponse decodeOCSPResponse(byte[] botRespuesta) throws ParseError{
			ByteArrayInputStream bais = new ByteArrayInputStream(botRespuesta);
			rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler parser =
				new rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler(bais);
			return parser.BasicOCSPResponse();
	}

	/**
	 * This method will decode an OCSPResponse object from its DER encoding.
	 * @param respuestaOCSP byte[] with the DER encoded OCSPResponse object
	 * @return OCSPResponse containing the decoded response
	 */
	public static OCSPResponse decodeOCSPResponseFull(byte[] respuestaOCSP) throws ParseError {
			ByteArrayInputStream bais = new ByteArrayInputStream(respuestaOCSP);
			rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler parser =
				new rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler(bais);
			return parser.OCSPResponse();
	}

	/**
	 * This method will decode an OCSPResponse or a BasicOCSPResponse object from its DER encoding.
	 * @param respuestaOCSP byte[] with the DER encoded OCSPResponse object
	 * @return Object containing the decoded OCSPResponse or a BasicOCSPResponse, or null if something went wrong
	 */
	 public static Object decodeOCSP(byte[] respuestaOCSP) throws ParseError{
				 // The full OCSPResponse is tried first and the BasicOCSPResponse second. Any
				 // exception from either attempt is swallowed, so null means neither form could be
				 // decoded.
				 try{
					 OCSPResponse respuesta = Util.decodeOCSPResponseFull(respuestaOCSP);
					if (respuesta!=null){ return respuesta; }
					}catch(Exception e){ }
				 				
					try{
	 				BasicOCSPResponse res = decodeOCSPResponse(respuestaOCSP);
	 				return res;
	 				}catch(Exception e){ }
			return null;

	 }

	/**
	 * This method will write to the log the characteristics of every installed Provider
	 */
	public static void writeProviders()
	{
		Provider[] arrProviders = Security.getProviders();
		for (int i = 0; i < arrProviders.length; i++)
		{
			Util.writeCaracProvider(arrProviders[i]);
		}
		return;
	}

	/**
	 * This method will write in the log the properties filled of the Provider used
	 * @param provider Provider
	 */
	public static void writeCaracProvider(Provider provider)
	{
		StringBuffer mensaje = new StringBuffer(256);
		mensaje.append(lineSep).append("\tCrypto Provider Name         = ");
		mensaje.append(provider.getName()).append(lineSep);
		mensaje.append("\tCrypto Provider Version      = ");
		mensaje.append(provider.getVersion()).append(lineSep);
		mensaje.append("\tCrypto Provider Info         = ");
		mensaje.append(provider.getInfo()).append(lineSep);
        mensaje.append("\tCrypto Provider Class        = ");
        mensaje.append( provider.getClass().getName() ).append(lineSep);
		Util.getLog(Util.class).writeTrace(30, "Caracteristicas Provider: " + mensaje.toString());
		return;
	}//writeCaracProvider

	/**
	 * This method is used to add a Provider to the Provider objects array
	 * @param proveedor String representing the Provider to add to the array
	 * @param clase String representing the class of the Provider
	 * @param posicion int indicates the position in the array in which the Provider will be placed at
	 * @throws Exception
	 */
	public static void addProvider( String proveedor, String clase, int posicion )
	throws Exception
	{
		// Serialises calls through this method only. Changes made to Security elsewhere are not
		// covered by providerLock.
		synchronized ( providerLock )
		{
			int indexRes = 0;
			Util.getLog(Util.class).writeTrace(20, "Entrando en addProvider, instalando " + proveedor + " Crypto Provider...");
			// The class must be loadable and have a public no-argument constructor.
			Provider suProvider = (Provider)Class.forName(clase).newInstance();
			Util.getLog(Util.class).writeTrace(30, "Provider encontrado: " + suProvider.toString());

			Provider[] arrProvs = Security.getProviders();

			// Positions are 1-based. A position beyond length + 1 appends, and a negative one is
			// logged and ignored with no provider installed. 0 and the rest go to
			// insertProviderAt, which appends positions it considers out of range.
			if (posicion > arrProvs.length + 1)
			{
				indexRes = Security.addProvider(suProvider);
			}
			else if (posicion < 0)
			{
				Util.getLog(Util.class).writeTrace(30, "La posicion de insercion debe ser positiva, no: " + posicion);
				return;
			}
			else
			{
				indexRes = Security.insertProviderAt(suProvider, posicion);
			}
			// -1 means a provider with that name was already installed, and the existing one
			// stays.
			if (indexRes == -1)
			{
				Util.getLog(Util.class).writeTrace(30, "DEBUG: Provider ya en fichero.");
			}
			else
			{
				Util.getLog(Util.class).writeTrace(30, "DEBUG: Provider añadido en posicion: " + indexRes);
			}

			Util.writeCaracProvider(suProvider);
		}
		Util.getLog(Util.class).writeTrace(30, "saliendo de addProvider");
	}//addProvider

	/**
	 * This method is used to find out if a certificate and a CRL are related through the CDP extension of the certificate.
	 * @param firma X509Certificate.
	 * @param crlAsoc X509CRL.
	 * @param vProviderInfos ProviderInfoSet
	 * @return Boolean indication of the asociation, or null on error.
	 */
	public static Boolean isTheCRLAsociatedWithCert(X509Certificate firma, X509CRL crlAsoc, ProviderInfoSet vProviderInfos){
	
		java.security.cert.X509Certificate cert = null;
		Name crlIssuerName = null;
		Name certIssuerName = null;

   		Util.getLog(Util.class).writeTrace(30, "Begining procedure isTheCRLAsociatedWithCert()");

		try{
			// The cast further down needs this library's X509Certificate, so any other instance is
			// re-parsed from its encoding through the providers. If that still yields another
			// type, the cast throws and the method returns null.
			if(!(firma instanceof rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate)){
				CertificateFactory cf;

				if ( vProviderInfos != null &&
					 vProviderInfos.getArrayList() != null &&
					 vProviderInfos.getArrayList().size() > 0)
				{
					cf = (CertificateFactory) Util.getInstance(
						Class.forName("java.security.cert.CertificateFactory"),
						"X.509",
						vProviderInfos);
				}
				else
				{
					cf = CertificateFactory.getInstance("X.509",Util.locateTbsCryptoProviderName());
				}

            	cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(firma.getEncoded()));

			}else{
				cert = firma;
			}


			DistributionPoint dp[] = rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.getCRLDistributionPoints((rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate)cert);
			if(dp != null && dp.length>0){
				// We construct the issuer name
				Util.getLog(Util.class).writeTrace(30, "number of distribution points: " + dp.length);

     			// Only the first distribution point is used. With no cRLIssuer, the CRL is
     			// expected from the certificate's own issuer.
     			if( ( dp[0].cRLIssuer == null ) || dp[0].cRLIssuer.isEmpty() ){
	               Util.getLog(Util.class).writeTrace(30, "CRL issuer matches the certificate issuer");
        			certIssuerName = (Name)((rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate)cert).getIssuerDN();
   	  	    }else{
            	    Util.getLog(Util.class).writeTrace(30, "CRL Issuer found");
        		    // only the first cRLIssuer entry is used
      	      	  	for ( int j=0;j<dp[0].cRLIssuer.size();j++ ){
                    	GeneralName pGeneralName = (GeneralName)dp[0].cRLIssuer.elementAt(j);
              	      	// Tag 4 is directoryName in GeneralName. The first cRLIssuer entry
              	      	// decides: a directoryName is used, and anything else returns null, so
              	      	// later entries are never reached.
              	      	if ( pGeneralName.getType()== 4 ){ // directoryName
                    		certIssuerName=new Name((X500Name)pGeneralName.getSunGeneralName());
                    		break;
              		  	    }else{
                          		Util.getLog(Util.class).writeTrace(10, "DistributionPoint.cRLIssuer has to content at least an X500 DN. Issuer Name not found.");
	        					return null;
    		        			}
                	}
    		    } 

			}else{
				Util.getLog(Util.class).writeTrace(30, "CDP extension not present !!");
				certIssuerName = (Name)((rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate)cert).getIssuerDN();
			}

		}catch(Throwable e){
			Util.getLog(Util.class).writeTrace(10, "Exception searching the CRL Issuer Name: " + TBSException.getStackTrace(e));
			return null;
		}

		try{
			crlIssuerName = new Name(crlAsoc.getIssuerDN().getName());
		}catch(IOException e){
			Util.getLog(Util.class).writeTrace(10, "Error constructing the directory name: "+ crlAsoc.getIssuerDN().getName());
			return null;
		}

		// The result is three-valued: TRUE or FALSE from comparing the two Name objects, or null
		// when either name could not be built.
		return new Boolean(certIssuerName.equals(crlIssuerName));

	}

	/**
	 * This method is used to find out if a certificate and a CRL are related through the CDP extension of the certificate.
	 * @param firma X509Certificate.
	 * @param crlAsoc X509CRL.
	 * @return Boolean indication of the asociation, or null on error.
	 */
	public static Boolean isTheCRLAsociatedWithCert(X509Certificate firma, X509CRL crlAsoc){
	
	   return isTheCRLAsociatedWithCert(firma, crlAsoc, null);
	
	}   

    /**
     * This method is used to arrange in order an array of certificates forming a chain.
     * @param certificates It is an array which contains the certificates to be ordered.
     * @param rootFirst It defines the way the certificates are going to be ordered:
     * true to be ordered from the Root CA to the leaf certificate, and false to be ordered from the leaf certificate to the Root CA.
     * @return It returns the array ordered or null if it couldn't be ordered.
     * @throws IOException An error has occurred.
     */
    public static X509Certificate[] arrangeCertificateChain ( X509Certificate[] certificates, boolean rootFirst ) throws IOException{

        // Null, empty, or a null first element return null. certificates[0] is the seed from which
        // the chain is grown.
        if(certificates==null || certificates.length<=0 || certificates[0]==null) return null;

    	Vector certificadosOrd = new Vector();
    	Vector certificadosDes = new Vector();

    	certificadosOrd.addElement(certificates[0]);
    	for (int i=1; i<certificates.length; i++){
    		certificadosDes.addElement(certificates[i]);
    	}

    	// set when no more subordinated certificates can be appended
    	boolean finBusquedaSub = false;
    	// set when no more issuer certificates can be prepended
    	boolean finBusquedaEms = false;

    	// Grows the chain outwards from certificates[0]. Each pass appends at most one certificate
    	// issued by the current tail and prepends at most one that issued the current head. Once a
    	// direction finds nothing it is not searched again, and the loop ends when nothing is left
    	// or both directions are finished. Example: input [intermediate, leaf, root] gives
    	// [intermediate, leaf] and then [root, intermediate, leaf] in pass one; pass two finds
    	// nothing and the loop stops.
    	while ((certificadosDes.size()>0)&&(!finBusquedaSub || !finBusquedaEms)){
    		boolean encontradoSub = false;
    		for (int j=0; j<certificadosDes.size()&&!encontradoSub&&!finBusquedaSub; j++ ){
   				X509Certificate cert = (X509Certificate)certificadosOrd.elementAt(certificadosOrd.size()-1);
   				X509Certificate certComp = (X509Certificate)certificadosDes.elementAt(j);

   				Name sujetoCert=new Name(cert.getSubjectDN().getName());
   				Name emisorCompCert=new Name(certComp.getIssuerDN().getName());

            	// An empty subject on the tail stops this downward search for the current pass,
            	// which then counts as having found nothing.
            	if (sujetoCert.isEmpty()) 
					break;


                // A candidate is appended only if its issuer name equals the tail's subject and
                // its signature verifies with the tail's public key. A verify failure is logged
                // and the search moves on to the next candidate.
                if (emisorCompCert.equals(sujetoCert)){
    	       		try{
    	 		   		certComp.verify(cert.getPublicKey());
    	 		   		encontradoSub = true;
    	 		   		certificadosDes.removeElementAt(j);
                        certificadosOrd.addElement(certComp);
    	 	   		} catch(Exception e){
    	 				Util.getLog(Util.class).writeTrace(10, "Error: " + TBSException.getStackTrace(e));
   				}}}

    		if (!encontradoSub) finBusquedaSub = true;

    		boolean encontradoEms = false;

    		for (int l=0; l<certificadosDes.size()&&!encontradoEms&&!finBusquedaEms; l++){
   					X509Certificate certComp = (X509Certificate)certificadosDes.elementAt(l);
   					X509Certificate certPrim = (X509Certificate)certificadosOrd.elementAt(0);
   					Name sujeCompCert = new Name(certComp.getSubjectDN().getName());
   					Name emisPrimCert = new Name(certPrim.getIssuerDN().getName());

    	 			// Mirror of the downward search: a candidate is prepended only if the head's
    	 			// issuer equals the candidate's subject and the head verifies with the
    	 			// candidate's public key.
    	 			if (emisPrimCert.equals(sujeCompCert)){
    					try{
    		   				certPrim.verify(certComp.getPublicKey());
    		   				encontradoEms = true;
    				   		certificadosDes.removeElementAt(l);
	                   		certificadosOrd.insertElementAt(certComp,0);
	       			}catch (Exception e){
    					Util.getLog(Util.class).writeTrace(10, "Error: " + TBSException.getStackTrace(e));
    	   		}}}
    		if (!encontradoEms)	finBusquedaEms = true;
    	}

        // Any certificate that could not be linked at either end makes the whole result null, so
        // the input must form one unbroken chain that contains certificates[0].
        if (certificadosDes.size()!=0) return null;

        X509Certificate[] ordenados = new X509Certificate[certificadosOrd.size()];

        // The working list runs from issuer to subject. rootFirst true copies it as is, root
        // first. False reverses it, giving [leaf, intermediate, root] for the example above.
        for ( int k=0; k<ordenados.length; k++){
            if (rootFirst){
                ordenados[k]=(X509Certificate)certificadosOrd.elementAt(k);
            }
    		else{
                ordenados[k]=(X509Certificate)certificadosOrd.elementAt(certificadosOrd.size()-1-k);
            }
    	}

    	return ordenados;
    }

	/**
	 * This method verifies the chains of certificates of the certificates provided as parameter.
	 * @param aliasCerts array of certificate alias of the certificates to validate.
	 * @param trustKS keystore with the certificates which can belong to valid chains.
	 * @return CertificateChainInfo[] Array of objects which contain the chain with the path from the certificate up to the trusted CA,
	 * or null on error.
	 */
	public static CertificateChainInfo[] verifyCertificateChains(String aliasCerts[], TbscryptoKS trustKS){

    	Util.getLog(Util.class).writeTrace(20, "entrando en verifyCertificateChains");

		// Null arguments return null. Otherwise the result has one entry per alias, in input
		// order.
		if(aliasCerts==null || trustKS==null) {
			Util.getLog(Util.class).writeTrace(10, "parámetros incorrectos");
            return null;
		}
		else{
			CertificateChainInfo cerChainInf[] = new CertificateChainInfo[aliasCerts.length];

			for(int i=0; i<aliasCerts.length ;i++){

			    cerChainInf[i]=new CertificateChainInfo();

	    		Util.getLog(Util.class).writeTrace(30, "Buscando cadena del certificado " + aliasCerts[i]);

				// A null alias is replaced by "" in the caller's own array.
				if(aliasCerts[i]==null) aliasCerts[i]="";

	            try{
					// Aliases are looked up in lower case.
					X509Certificate certificadoIni = (X509Certificate)trustKS.getKs().getCertificate(aliasCerts[i].toLowerCase());

    	            if(certificadoIni==null){
				        Util.getLog(Util.class).writeTrace(30, "Certificado no encontrado en el keyStore");
						// A missing certificate gets error code 1 and an empty chain, and the loop
						// goes on to the next alias.
						cerChainInf[i].setError(1);
				        cerChainInf[i].setCertificateChain(new X509Certificate[0]);
                        continue;
                    }

					trustKS.buildCertificateChain(certificadoIni,cerChainInf[i]);

	            }catch(KeyStoreException e ) {
				        // A keystore error discards all results computed so far and returns null.
				        Util.getLog(Util.class).writeTrace(10, "Error en el acceso al keystore");
                        return null;
          		}
            }
            return cerChainInf;
    	}
    }

    /**
     * This method searchs the subordinated certificates for a certificate in a keystore.
     * @param certificateBase X509Certificate to start the search.
     * @param keyStoreInternal KeyStore with the
     *              certificates in which the subordinated certificates are searched for.
     * @return X509Certificate[] An array with the certificates issued and signed by <i>certificateBase</i>.
     */
    public static X509Certificate[] getSubordinatedCertificates(X509Certificate certificateBase, KeyStore keyStoreInternal){

        Util.getLog(Util.class).writeTrace(20, "entrando en getSubordinatedCertificates");

        // Null input gives an empty array, while a keystore error gives null.
        if(certificateBase==null || keyStoreInternal==null){
            Util.getLog(Util.class).writeTrace(30, "parámetros incorrectos");
            return new X509Certificate[0];
        }
        else{

            Vector subordinados = new Vector();

            try{
                Enumeration en = keyStoreInternal.aliases();

                while(en.hasMoreElements()) {

                    X509Certificate candidato = (X509Certificate)keyStoreInternal.getCertificate((String)en.nextElement());

                    // Names are compared as getName() strings. A certificate with the base's own
                    // subject, such as the base itself, is excluded. Candidates whose signature
                    // does not verify with the base key are skipped without logging.
                    if(!certificateBase.getSubjectDN().getName().equals(candidato.getSubjectDN().getName())
                        && candidato.getIssuerDN().getName().equals(certificateBase.getSubjectDN().getName())){
                        try{
                            candidato.verify(certificateBase.getPublicKey());
                            subordinados.addElement(candidato);
                   		}catch (Exception e){
                        }
                    }
                }

    		}catch(KeyStoreException e){
    			Util.getLog(Util.class).writeTrace(10, "Error en el acceso al keystore");
    			return null;
            }

            return (X509Certificate[])subordinados.toArray(new X509Certificate[0]);
        }
	}

	/**
	 * Creates an instance of a security class through its getInstance(String, String) method,
	 * trying every provider of the set.
	 * @param  engineClass class whose instance is requested
	 * @param  algName algorithm name
	 * @param providers providers to try
	 * @return the instance, or null if it could not be created
	 * @throws Throwable
	 */
	public static Object getInstance( Class engineClass, String algName, ProviderInfoSet providers ) throws Throwable
	{
		return getInstance( engineClass, new String[] { algName }, providers );
	}

	/**
	 * Creates an instance of a security class through its getInstance(String, String) method,
	 * trying every provider of the set with every algorithm name.
	 * @param  engineClass class whose instance is requested
	 * @param  algNames algorithm names to try
	 * @param providers providers to try
	 * @return the instance, or null if it could not be created
	 * @throws Throwable
	 */
	public static Object getInstance( Class engineClass, String[] algNames, ProviderInfoSet providers ) throws Throwable
	{
		Util.getLog(Util.class).writeTrace(20, "Entering getInstance new version...");
		Object instance = null;
		// Missing or empty arguments return null rather than throwing.
		if( providers == null || providers.getArrayList() == null ||
			providers.getArrayList().size() == 0 || engineClass == null ||
			algNames == null ) {
			Util.getLog(Util.class).writeTrace(30, "Wrong parameters.");
			return null;
		}
		ArrayList array = providers.getArrayList();
		Throwable lastFailure = null;
		Method getInstanceMethod = null;
		try
		{
			// engineClass must declare a public static getInstance(String, String), as the JCA
			// engine classes do.
			getInstanceMethod =
			engineClass .getMethod("getInstance",
					Class.forName( "java.lang.String" ),
					Class.forName( "java.lang.String" ) );
		}
		catch( NoSuchMethodException nsme )
		{
			Util.getLog(Util.class).writeTrace(10, "Class " + engineClass.getName()
					+
					" has no getInstance(String, String) method.");
			return null;
		}
		catch( ClassNotFoundException e )
		{
			Util.getLog(Util.class).writeTrace(10, "Could not find class java.lang.String.");
			return null;
		}
		// Every name is tried with every provider, in the order of the set.
		for ( int indice = 0; indice < array.size(); indice++ )
		{
			// The provider loop is outer, so every name is tried with the first provider before
			// the second provider is tried. The first non-null instance is returned.
			ProviderInfo providerInfo = (ProviderInfo) array.get(indice);
			for ( int j = 0; j < algNames.length; j++ )
			{
				String algName = algNames[j];
				try
				{
					instance = getInstanceMethod.invoke(null, new Object[] {algName, providerInfo.getProviderName() } );
					if (instance != null)
					{
						Util.getLog(Util.class).writeTrace(30, "Instance of " +
								engineClass.getName() + " (" + algName +
								") created with provider " + providerInfo.getProviderName() );
						return instance;
					}
				}
				catch( Throwable t )
				{
					// We go to the next name in the list.
					instance = null;
					// A failure is logged and the search continues with the next name.
					lastFailure = t;
					if ( t instanceof InvocationTargetException )
					{
						String causeMessage = ( (InvocationTargetException) lastFailure ).
								getTargetException().getMessage();
						Util.getLog(Util.class).writeTrace(20, "Could not create instance of " +
								engineClass.getName() + " (" + algName +
								") with provider (" + providerInfo.getProviderName() + ") because (" + causeMessage + ")" );
					}
					else
					{
						Util.getLog(Util.class).writeTrace(20, "Could not create instance of " +
								engineClass.getName() + " (" + algName +
								") with provider (" + providerInfo.getProviderName() + ")" );
					}
				} // try
			} // for
		} // for
		if( instance != null )
		{
			if( lastFailure instanceof InvocationTargetException )
				throw( (InvocationTargetException) lastFailure ).getTargetException();
		}
		// When nothing succeeds the method returns null rather than rethrowing the last failure.
		if( instance == null )
		{
			Util.getLog(Util.class).writeTrace(10, "Could not create instance of " +
					engineClass.getName() + " with any provider");
		}
		return instance;
	}


	/**
	* Gets the suggested cryptographic service for a determined algorithm name.
	* @param algName String with the name of the algorithm that is desired to be used.
	* @param providers ProviderInfoSet with data about the providers loaded for use.
	* @return a Cipher object for the algorithm desired
	* @exception Throwable All possible Exceptions that would be thrown during the object creation.
	*/
	public static javax.crypto.Cipher getCipherInstance( String algName, ProviderInfoSet providers ) throws Throwable
	{
		javax.crypto.Cipher c;
		try
		{
			// The AlgorithmID mapping is tried first. Any failure there, including an unknown
			// name, falls back to the provider set, or to the default JCA lookup when the set is
			// empty. Exceptions from the fallback propagate, and the provider-set path may return
			// null.
			AlgorithmID algID = AlgorithmID.getAlgOIDByName( algName );
			return algID.getCipherInstance();
		}
		catch( Throwable e )
		{
			if( providers != null && providers.getArrayList() != null && providers.getArrayList().size() != 0 )
			{
				c = (javax.crypto.Cipher) Util.getInstance(
					Class.forName( "javax.crypto.Cipher" ),
					algName,
					providers );
			}
			else
			{
				c = javax.crypto.Cipher.getInstance( algName );
			}
		}
		return c;
	}

	/**
	* Gets the suggested cryptographic service for a determined algorithm name.
	* @param algName String with the name of the algorithm that is desired to be used.
	* @param providers ProviderInfoSet with data about the providers loaded for use.
	* @return a MessageDigest object for the algorithm desired
	* @exception Throwable All possible Exceptions that would be thrown during the object creation.
	*/
	public static java.security.MessageDigest getMessageDigestInstance( String algName, ProviderInfoSet providers ) throws Throwable
	{
		MessageDigest md;
		try
		{
			// Same lookup order as getCipherInstance.
			AlgorithmID algID = AlgorithmID.getAlgOIDByName( algName );
			return algID.getMessageDigestInstance();
		}
		catch( Throwable e )
		{
			if( providers != null && providers.getArrayList() != null && providers.getArrayList().size() != 0 )
			{
				md = (MessageDigest) Util.getInstance(
					Class.forName( "java.security.MessageDigest" ),
					algName,
					providers );
			}
			else
			{
				md = MessageDigest.getInstance( algName );
			}
		}
		return md;
	}

	/**
	* Gets the suggested cryptographic service for a determined algorithm name.
	* @param algName String with the name of the algorithm that is desired to be used.
	* @param providers ProviderInfoSet with data about the providers loaded for use.
	* @return an AlgorithmParameters object for the algorithm desired
	* @exception Throwable All possible Exceptions that would be thrown during the object creation.
	*/
	public static java.security.AlgorithmParameters getAlgorithmParametersInstance( String algName, ProviderInfoSet providers ) throws NoSuchProviderException, Throwable
	{
		AlgorithmParameters ap = null;
		try
		{
			AlgorithmID algID = AlgorithmID.getAlgOIDByName( algName );
			// Same lookup order. The AlgorithmID path passes the provider set along with the
			// algorithm's OID.
			return algID.getAlgorithmParameters( algID.objectID, providers );
		}
		catch( Throwable e )
		{
			if( providers != null && providers.getArrayList() != null && providers.getArrayList().size() != 0 )
			{
				ap = (AlgorithmParameters) Util.getInstance(
					Class.forName( "java.security.AlgorithmParameters" ),
					algName,
					providers );
			}
			else
			{
				ap = AlgorithmParameters.getInstance( algName );
			}
		}
		return ap;
	}

	/**
	 * This method will return the first TBSProvider found in the current provider list.
	 * @return the first TBSProvider existing in the system, or null if none of this type exists.
	 */
	public static Provider locateTbsCrytoProviderInstance()
	{
		Util.getLog(Util.class).writeTrace(20, "Entering locateTbsCrytoProviderInstance...");
		Provider returnValue = null;
		Provider[] providers = Security.getProviders();

		//The first search looks for instances of the TBSProvider class loaded by this class loader.
		for ( int indice = 0; returnValue == null && indice < providers.length; indice++ )
		{
			if( providers[indice] instanceof TBSProvider )
			{
				returnValue = providers[indice];
				Util.getLog(Util.class).writeTrace(20, "Localizado por InstanceOf con nombre: " + returnValue.getName() );
			}
		}

		//The second search compares class names, for instances whose class has been loaded by a different
		//loader.
		for ( int indice = 0; returnValue == null && indice < providers.length; indice++ )
		{
			// Matches providers whose class has the same name but came from another class loader,
			// where instanceof is false.
			if( providers[indice].getClass().getName().equals( TBSProvider.class.getName() ) )
			{
				returnValue = providers[indice];
				Util.getLog(Util.class).writeTrace(20, "Localizado por nombre de clase con nombre: \"" +
						returnValue.getName() + "\", cargado por otro contexto" );
			}
		}
		if( returnValue == null )
		{
			Util.getLog(Util.class).writeTrace(20, "No existe ninguna instancia del provedor TbsCrypto Cargada en el sistema" );
		}
		return returnValue;
	}   // method locateTbsCrytoProviderInstance()

	/**
	 * This method will return an ArrayList with all of the TBSProviders found in the current
	 * provider list. If none exists, it will return null;
	 * @return an ArrayList with all of the TBSProviders existing in the system, or null if none of this type exists.
	 */
	public static ArrayList locateAllTbsCrytoProviderInstance()
	{
		Util.getLog(Util.class).writeTrace(20, "Entering locateTbsCrytoProviderInstance...");
		Provider returnValue = null;
		ArrayList returnList = new ArrayList();
		Provider[] providers = Security.getProviders();

		//A provider is taken when it is an instance of TBSProvider, or when its class has the
		//TBSProvider class name but was loaded by a different loader.
		for ( int indice = 0; indice < providers.length; indice++)
		{
			returnValue = providers[indice];
			boolean found = false;
			// Each provider counts once, by either test, and the list keeps the order of
			// Security.getProviders(). An empty result is returned as null, not as an empty list.
			if( providers[indice] instanceof TBSProvider )
			{
				found = true;
				returnList.add( returnValue );
				Util.getLog(Util.class).writeTrace(20, "Localizado por InstanceOf con nombre: " + returnValue.getName() );
			}
			if( !found && providers[indice].getClass().getName().equals( TBSProvider.class.getName() ) )
			{
				returnList.add( returnValue );
				Util.getLog(Util.class).writeTrace(20, "Localizado por nombre de clase con nombre: \"" +
						returnValue.getName() + "\", cargado por otro contexto" );
			}
		}
		if( returnList.size() < 1 )
		{
			Util.getLog(Util.class).writeTrace(20, "No existe ninguna instancia del provedor TbsCrypto Cargada en el sistema" );
			returnList = null;
		}
		return returnList;
	}   // method locateAllTbsCrytoProviderInstance()

	/**
	 * This method will return the name of the first TBSProvider found in the current
	 * provider list.
	 * @return the name of the first TBSProvider existing in the system.
	 * @throws NoSuchProviderException if none of this type exists.
	 */
	public static String locateTbsCryptoProviderName()
		throws NoSuchProviderException
	{
		Provider p = Util.locateTbsCrytoProviderInstance();
		// Throws NoSuchProviderException instead of returning null, so callers such as
		// CertificateFactory.getInstance fail with a checked exception.
		if( p == null )
		{
			throw new NoSuchProviderException( "Couldn't locate an TBSProvider instance" );
		}
		return p.getName();
	}



	/**
	 * Get the alias of a certificate found in a Keystore, by its SHA-1 of
	 * the public key
	 *
	 * @param sKI byte[] associated with the target certificate
	 * @return the alias, or null if no certificate was found with the provided parameter
	 * @throws Exception
	 */
	private static String findAliasByKeyId(byte[] sKI, TbscryptoKS trustKS)
		throws Exception
	{
		try
		{
			X509Certificate[] vCerts = trustKS.findAllCertificatesWihtSKI(sKI);
			if ( (vCerts != null) && (vCerts.length > 0) )
			{
				// Only the alias of the first certificate with a matching key identifier is
				// returned.
				return trustKS.getAlias( vCerts[0], 0 );
			} // if
		} // try
		catch (Exception e)
		{
			ERROR("Util", "findAliasByKeyId", "ERROR:Error Localizando el certificado por el SHA-1 de la clave publica en el keystore");
			throw new Exception("Error Localizando el certificado por el SHA-1 de la clave publica en el keystore", e);
		} // try-catch

		return null;
	}

	private static X509Certificate findResponderCertificate(
		TbscryptoKS trustKS,
		BasicOCSPResponse botOCSP,
		String dn, ProviderInfoSet vProviderInfo) throws Exception
	{
		X509Certificate caResp = null;
		// A null or empty dn, or a missing keystore or response, returns null without searching.
		if(trustKS == null || botOCSP == null || dn == null || "".equals(dn)) return caResp;

		X509Certificate[] certs = trustKS.findAllCertificatesWithSubject(dn);
		if(certs != null && certs.length > 0)
		{
			// Certificates are tried in order, and the first whose key verifies the response
			// signature is returned.
			for ( int i = 0; i < certs.length && caResp == null; i++)
			{
				X509Certificate c = certs[i];
				if(c != null)
				{
					try
					{
						botOCSP.verify(c.getPublicKey(),vProviderInfo);
						caResp = c;
					}
					catch (Exception e)
					{
						// The certificate does not verify the response; try the next one
					}
				}
			}
		}

		return caResp;
	}

	/**
	 * This method will try to find the certificate in a Keystore which can be used
	 * to verify the signature of an OCSPResponse.
	 *
	 * @param trustKS TbscryptoKS object with the keystore in which we want to search the certificate
	 * @param botOCSP BasicOCSPResponse with the response to check the certificate and its signature
	 * @return the X509Certificate used to verify the signature of the response
	 * or null if it could not find any appropiate certificate
	 * @throws Exception for any Unexpected problem during execution.
	 */
	public static X509Certificate findOCSPResponderSignerCertificateInTrustKSForOCSPResponse(
		TbscryptoKS trustKS,
		BasicOCSPResponse botOCSP,
		ProviderInfoSet vProviderInfo )
		throws Exception
	{
		X509Certificate caResp = null;
		if (trustKS == null || botOCSP == null)
			return caResp;

		ResponderID respID = botOCSP.getResponderID();
		// The responder is identified either by name or by key hash, and the search follows that
		// choice.
		if (respID.byName())
		{	// Search by subject name
			caResp = Util.findResponderCertificate( trustKS, botOCSP, respID.getName().getName(), vProviderInfo );
		}
		else
		{	// Search by key hash
			byte[] sKI = respID.getKeyHash();
			String alias = Util.findAliasByKeyId(sKI, trustKS);
			// An empty alias is treated like no match.
			if (alias != null && ! "".equals(alias))
				caResp = (X509Certificate) trustKS.getKs().getCertificate( alias );
		} // if
		return caResp;
	}



}
