/*
 * Static helpers for a signature and certificate validation component. They turn Base64 text into
 * X.509 certificates and CRLs, compare, join and clean byte blocks for MIME data, print key
 * identifiers as hex, and map numeric signature subtypes and error codes to text. They also work
 * out when a signature or time-stamp stops being verifiable, using its stamps and revocation data,
 * and check signing parameters and verification results against each other. The methods hold no
 * state except the provider set that getProviders loads once and caches. Several of them call the
 * CommonComponent engine accessors and the tbscrypto ASN.1 library. The expiry calculation uses
 * the private CRL and OCSP parsers as a fallback when a revocation entry has no next-update date
 * of its own.
 */
package rallelio.libs.com.quarenia.commoncomponent.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import rallelio.libs.com.quarenia.commoncomponent.CommonComponent;
import rallelio.libs.com.quarenia.commoncomponent.sa.common.ResultInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultVerifyInfoSet;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.SignatureStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ParamsVerifyTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ResultVerifyTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.VerificationCertInfo;
import rallelio.libs.com.quarenia.commoncomponent.util.comparators.SignatureStampInfoComparatorByDate;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.ParseError;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.IssuingDistributionPoint;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.keystore.TbscryptoKS;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.BasicOCSPResponse;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.SingleResponse;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.LogConstants;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Decoder;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Encoder;

/**
 * Esta clase proporciona una serie de utilidades.
 *  
 */
public class Util {
	
	// log de la clase
	private static Log log = UtilLogs.getLog(Util.class);

    /**
     * Cache for the provider set, filled by the first successful getProviders call and reused by
     * later calls. It stays null for as long as loading fails. Both decode methods take a
     * parameter with the same name, which shadows this field inside them. A null argument there
     * therefore selects the named-provider path, not this cache.
     */
    private static ProviderInfoSet providers = null;

	/**
	 * Decodifica un CRL a partir de una cadena de caracteres que contiene el CRL en Base64. Si la cadena no contiene 
	 * el encabezamiento BEGIN, se le a&ntilde;ade.
	 * @param CRLString
	 * @param providers
	 * @return
	 */
	public static X509CRL decodificaCRL(String CRLString, ProviderInfoSet providers){
		log.writeTrace(20, "Entrando en decodificaCRL(CRLString, providers)");
		X509CRL x509Crl = null;
		try {
			// Any text that does not begin exactly with "-----BEGIN " is wrapped in X509 CRL armor
			// so the factory reads it as PEM. This includes text with leading whitespace. Text
			// that already starts with any BEGIN header is passed on unchanged. Example: "MIIB..."
			// becomes "-----BEGIN X509 CRL-----\nMIIB...\n-----END X509 CRL-----\n".
			if (CRLString.indexOf("-----BEGIN ") != 0) {
				// The extra 128 characters of capacity hold both armor lines, so the buffer never
				// has to grow while it is built.
				StringBuffer sb = new StringBuffer(CRLString.length()+128);
				sb.append("-----BEGIN X509 CRL-----\n");
				sb.append(CRLString);
				sb.append("\n-----END X509 CRL-----\n"); 
				CRLString = sb.toString();
			}
			// Armor and Base64 are plain ASCII, so ISO-8859-1 gives exactly one byte per
			// character. Characters outside that charset would be replaced during encoding.
			ByteArrayInputStream bis = new ByteArrayInputStream(CRLString.getBytes("ISO-8859-1"));
			CertificateFactory cf;
			// With a provider set, the X.509 factory is looked up through the tbscrypto helper
			// among those providers. With null, it is requested by name from the provider that
			// locateTbsCryptoProviderName reports.
			if(providers != null) {
				//Obtenemos el CertificateFactory basandonos en los Providers instalados en el JCE
	            cf = (CertificateFactory)rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util.getInstance(CertificateFactory.class, "X.509", providers);
			} else {
				cf = CertificateFactory.getInstance("X.509", rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util.locateTbsCryptoProviderName());
			}
			log.writeTrace(20, "Saliendo de decodificaCRL(CRLString, providers)");
			// Any failure here or above is caught as Throwable, logged, and turned into a null
			// result. That includes a null input string, a missing factory or bad encoding.
			// Callers must test for null rather than expect an exception.
			x509Crl= (X509CRL) cf.generateCRL(bis);
		} catch(Throwable t){
			log.writeTrace(10, "Error decodificando: " + TBSException.getStackTrace(t));
			log.writeTrace(20, "Saliendo de decodificaCRL(CRLString, providers) con error");
		}
		return x509Crl;
	}
	
	/**
	 * Decodifica un certificado X509 a partir de una cadena de caracteres que contiene el certificado en Base64. Si la cadena no contiene 
	 * las cabeceras BEGIN y END CERTIFICATE, se le a&ntilde;aden. 
	 * @param certString
	 * @param providers
	 * @return
	 */
	public static X509Certificate decodificaCert(String certString, ProviderInfoSet providers){
		log.writeTrace(20, "Entrando en decodificaCert(certString, providers)");
		X509Certificate cert = null;
		try {
			// Unlike the CRL variant, only the exact "-----BEGIN CERTIFICATE-----" prefix counts
			// as armored. Text with any other first line, including another BEGIN header, gets
			// CERTIFICATE armor wrapped around it.
			if(certString.indexOf("-----BEGIN CERTIFICATE-----") !=0){
				StringBuffer sb = new StringBuffer(certString.length()+128);
				sb.append("-----BEGIN CERTIFICATE-----\n");
				sb.append(certString);
				sb.append("\n-----END CERTIFICATE-----\n");
				certString = sb.toString();
			}
			// Lower-case "iso-8859-1" names the same charset as in decodificaCRL. Charset names
			// are matched without regard to case.
			ByteArrayInputStream bais = new ByteArrayInputStream(certString.getBytes("iso-8859-1"));
			CertificateFactory cf;
			// The factory is chosen the same way as in decodificaCRL: from the given provider set
			// when it is non-null, otherwise by the tbscrypto provider name.
			if(providers != null){
				//Obtenemos el CertificateFactory basandonos en los Providers instalados en el JCE
				cf = (CertificateFactory)rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util.getInstance(CertificateFactory.class, "X.509", providers);
			}else{
				cf = CertificateFactory.getInstance("X.509", rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util.locateTbsCryptoProviderName());
			}
			log.writeTrace(20, "Saliendo de decodificaCert(certString, providers)");
			// Every exception or error is caught below and yields null. A null return means the
			// text could not be decoded or a factory could not be obtained.
			cert =  (X509Certificate) cf.generateCertificate(bais);
		} catch (Throwable t) {
			log.writeTrace(10, "Error decodificando: " + TBSException.getStackTrace(t));
			log.writeTrace(20, "Saliendo de decodificaCert(certString, providers) con error");			
		}
		return cert;
	}	
	
    /**
     * Method checkUrlVulnerability
     *
     * @param configProperties
     * @param url
     * @return boolean
     */
    public static boolean checkUrlVulnerability(Properties configProperties, String url) {
    	//	Obtenemos los protocolos permitidos para las URLs según la configuración del módulo commonCompontent.
        String strProtocolsAllowed = CommonUtilProperties.getPropertyAsString(
                configProperties,
                CommonUtilProperties.SECURE_PROTOCOLS_PROPERTY);
        // The configured value is a comma-separated list. Its entries are neither trimmed nor
        // case-folded, so each must be written in upper case with no spaces around it to ever
        // match.
        String[] protocolsAllowed = strProtocolsAllowed.split(",");

        // Verificamos la URL
        try {
            // The URL constructor throws MalformedURLException for malformed text and for
            // protocols it has no handler for. That exception is reported below as "not allowed".
            URL wpURL = new URL(url);
            // Comprobamos si el protocolo esta entre los permitidos
            for (int j = 0; j < protocolsAllowed.length; j++) {
                if (wpURL.getProtocol().toUpperCase().equals(protocolsAllowed[j])) {
                    return true;
                }
            }
            return false;
        }
        catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * M&eacute;todo que compara los bloques.
     * 
     * @param pcData
     * @param pcSignature
     * @return
     */
    public static boolean equalsBlock(byte pcData[], byte pcSignature[]) {
        // Arrays of different length are unequal at once. Otherwise the ranged overload compares
        // the full length from offset zero in both. Neither array may be null.
        if (pcData.length != pcSignature.length) {
            return false;
        }
        return equalsBlock(pcData, 0, pcSignature, 0, pcData.length);
    }
    
    /**
     * Compares pLength bytes, starting at pData in the first array and pSignature in the second,
     * and returns false at the first byte that differs. Both ranges must lie inside their arrays.
     * A length of zero or less compares nothing and returns true.
     */
    public static boolean equalsBlock(byte pcData[], int pData,
            byte pcSignature[], int pSignature, int pLength) {
        for (int i = 0; i < pLength; i++) {
            if (pcData[pData + i] != pcSignature[pSignature + i]) {
                return false;
            }
        }
        return true;
        
    }

    /**
     * M&eacute;todo que concatena los bloques.
     * 
     * @param pData1
     * @param pData2
     * @return byte[]
     */
    public static byte[] concatBlock(byte[] pData1, byte[] pData2) {

        // If one side is null, the other array itself is returned, not a copy, so the caller and
        // the result share it. Both null gives null.
        if (pData1 == null && pData2 == null) {
            return null;
        }
        if (pData1 == null) {
            return pData2;
        }
        if (pData2 == null) {
            return pData1;
        }

        // The result is always a new array. Example: {1,2} and {3} give {1,2,3}: the first array
        // at offset 0 and the second directly after it.
        byte[] lReturnData = new byte[pData1.length + pData2.length];

        System.arraycopy(pData1, 0, lReturnData, 0, pData1.length);
        System.arraycopy(pData2, 0, lReturnData, pData1.length, pData2.length);

        return lReturnData;
    }

    /**
     * M&eacute;todo que concatena un array de bloques.
     * 
     * @param pValuesByte
     * @return byte[]
     */
    public static byte[] concatBlock(byte[][] pValuesByte) {
        // The first pass adds up the block lengths so the result is sized exactly. Every element
        // must be non-null. An empty outer array yields a zero-length result.
        int lAcum = 0;

        // Calculamos las longitudes acumuladas
        for (int i = 0; i < pValuesByte.length; i++) {
            lAcum += pValuesByte[i].length;
        }

        byte[] lReturnData = new byte[lAcum];
        // lAcum is reset and reused as the write offset, so each block starts right after the
        // previous one. Example: {{1},{2,3}} gives {1,2,3}, with the second block written at
        // offset 1.
        lAcum = 0;
        for (int i = 0; i < pValuesByte.length; i++) {
            System
                    .arraycopy(pValuesByte[i], 0, lReturnData, lAcum,
                            pValuesByte[i].length);
            lAcum += pValuesByte[i].length;
        }

        return lReturnData;
    }

    /**
     * M&eacute;todo de a&ntilde;adir los siguientes CR (si no existen) en los LF.
     * 
     * @param data
     * @return byte[]
     * @throws Exception
     */
    public static byte[] addCRsPrecedingToLFs(String data) throws Exception {
    	
    	int i = 0, j = 0;
    	int n = 0;
    	
    	// String.getBytes() without arguments uses the JVM's default charset, so the bytes
    	// produced for non-ASCII text depend on where the code runs.
    	byte pData[] = data.getBytes();
    	
    	// Primero, debemos contar los LF que no tienen un CR delante
    	for (i = 0; i < pData.length; i++) {
    		// Counts only bare LFs: an LF at index 0 or one not preceded by CR. This lets the
    		// output be sized exactly. Example: "a\nb\r\nc" has one bare LF, so n is 1.
    		if (pData[i] == (byte)0x0A && (i==0 || pData[i-1]!=(byte)0x0D)) n++;	//LF
    	}
    	
    	// The output is one byte longer per bare LF. In the example above, 6 input bytes become 7.
    	byte bMimeDataToCheck[] = new byte[pData.length + n];
    	if (n > 0) {
    		// Copiar el contenido de (pData) a (bMimeDataToCheck) añadiendo CR a los LF que no lo tengan
    		i = j = 0;
    		while (i < pData.length) {
    			// The test looks at the source array, not the output. An LF that already follows a
    			// CR is copied unchanged and never gets a second CR.
    			if (pData[i] == (byte)0x0A && (i==0 || pData[i-1]!=(byte)0x0D)) {
    				bMimeDataToCheck[j++] = 0x0D;	// Poner un CR delante del LF
    			}
    			bMimeDataToCheck[j++] = pData[i++];
    		}
    	} else {	// Si no hay que añadir ningún CR, entonces no hacemos nada
    		// With no bare LF the two sizes are equal, and the input is copied as it is.
    		System.arraycopy(pData, 0, bMimeDataToCheck, 0, bMimeDataToCheck.length);
    	}
    	
    	return bMimeDataToCheck;
    }
    /**
     * M&eacute;todo de a&ntilde;adir los siguientes CR (si no existen) en los LF
     * y eliminar los caracteres NULL.
     * 
     * @param data
     * @return byte[]
     * @throws Exception
     */
    public static byte[] addCRsPrecedingToLFs(byte[] data) throws Exception {
    	
    	// Primero, debemos contar los LF
    	int i = 0, j = 0;
    	int n = 0;
    	// Unlike the String overload, this counts every LF, bare or not. The buffer sized from it
    	// may therefore have more slots than are filled. Unfilled slots stay zero and are dropped
    	// by the NUL-removal pass further down.
    	for (i = 0; i < data.length; i++) {
    		if (data[i] == (byte)0x0A) {
    			n++;	//LF
    		}
    	}
    	log.writeTrace(30, "(abMimeDataToCheckWithoutCRs) LFs = " + n);
    	
    	// Ahora contamos los CR existentes
    	int nCR = 0;
    	for (i = 0; i < data.length; i++) {
    		// The CR and NUL counts from these two loops are only logged. They do not affect the
    		// result.
    		if (data[i] == (byte)0x0D) nCR++;
    	}
    	log.writeTrace(30, "(abMimeDataToCheckWithoutCRs) CRs = " + nCR);
    	
    	// Ahora vamos a ver si ellos incluyen el caracter NUL
    	int nNull = 0;
    	for (i = 0; i < data.length; i++) {
    		if (data[i] == (byte)0) nNull++;
    	}
    	log.writeTrace(30, "(abMimeDataToCheckWithoutCRs) NULLs = " + nNull);
    	
    	byte[] abMimeDataToCheck = new byte[data.length + n];
    	if (n > 0)	{
    		// Copiar el contenido de (data) a (abMimeDataToCheckWithCRs) añadiendo CR a los LF que no lo tengan
    		i = j = 0;
    		while (i < data.length) {
    			// CR is inserted using the same bare-LF rule as the String overload. Example:
    			// {'a',LF,'b',CR,LF} gives n = 2 and a 7-slot buffer. The loop writes
    			// 'a',CR,LF,'b',CR,LF into six slots and leaves one trailing zero.
    			if (data[i] == (byte)0x0A && (i==0 || data[i-1]!=(byte)0x0D)) {
    				abMimeDataToCheck[j++] = 0x0D;	// Poner un CR delante del LF
    			}
    			abMimeDataToCheck[j++] = data[i++];
    		}
    	} else {	// Si el MIME no tiene ningún LF, entonces no hacemos nada
    		// With no LF at all, the buffer has exactly the input's length and is filled by a
    		// straight copy.
    		System.arraycopy(data, 0, abMimeDataToCheck, 0, abMimeDataToCheck.length);
    	}
    	// Control de las veces que hay NULL sobre el mimeDataToCheck que se va a procesar
    	i = 0;
    	// The count includes NUL bytes from the input and any trailing slots left unfilled. In the
    	// example above i is 1, so the final array holds 6 bytes.
    	for (j=0; j<abMimeDataToCheck.length; j++) {
    		if (abMimeDataToCheck[j] == 0) i++;
    	}
    	log.writeTrace(30, "(abMimeDataToCheckWithCRs) NULLs = "+i);
    	// Generamos ahora un nuevo array, eliminando los NULL's de manera que ya no contenga esos caracteres.
    	byte[] bMimeDataToCheckWithCRsCtrlNulls = new byte[abMimeDataToCheck.length - i];
    	if (i>0) {
    		log.writeTrace(30, "Elimino NULLs sobre (abMimeDataToCheckWithCRsCtrlNulls)");
    		j = 0;
    		// Keeps every non-zero byte in its original order and closes the gaps left by the
    		// removed zeros.
    		for (i=0; i<abMimeDataToCheck.length; i++) {
    			if (abMimeDataToCheck[i] != 0) {
    				// Copiar si no es NULL
    				bMimeDataToCheckWithCRsCtrlNulls[j++] = abMimeDataToCheck[i];
    			}
    		}
    		
    		// Control de las veces que hay NULL sobre el mimeDataToCheck que se va a procesar
    		i = 0;
    		// This and the next two loops only count NUL, LF and CR bytes in the final array for
    		// the log. They do not change it.
    		for (j=0; j<bMimeDataToCheckWithCRsCtrlNulls.length; j++) {
    			if (bMimeDataToCheckWithCRsCtrlNulls[j] == 0) i++;
    		}
    		log.writeTrace(30, "(abMimeDataToCheckWithCRsCtrlNulls) Numero NULLs = "+i);
    		
    		// Control de las veces que hay LF sobre el mimeDataToCheck que se va a procesar
    		i = 0;
    		for (j=0; j<bMimeDataToCheckWithCRsCtrlNulls.length; j++) {
    			if (bMimeDataToCheckWithCRsCtrlNulls[j] == 0x0A) i++;
    		}
    		log.writeTrace(30, "(abMimeDataToCheckWithCRsCtrlNulls) Numero LFs = "+i);

    		// Control de las veces que hay CR sobre el mimeDataToCheck que se va a procesar
    		i = 0;
    		for (j=0; j<bMimeDataToCheckWithCRsCtrlNulls.length; j++) {
    			if (bMimeDataToCheckWithCRsCtrlNulls[j] == 0x0D) i++;
    		}
    		log.writeTrace(30, "(abMimeDataToCheckWithCRsCtrlNulls) Numero CRs = "+i);

    	} else {
    		log.writeTrace(30, "No existe el caracter nul, genero el array de salida");
    		// No zero byte was found, so the result is an unchanged copy of the CR-adjusted
    		// buffer.
    		System.arraycopy(abMimeDataToCheck, 0, bMimeDataToCheckWithCRsCtrlNulls, 0, bMimeDataToCheckWithCRsCtrlNulls.length);
    	}
    	
    	return bMimeDataToCheckWithCRsCtrlNulls;
    }

    /**
     * M&eacute;todo de eliminar del MIME todos los LF y CR.
     * 
     * @param bMimeDataToCheck
     * @return byte[]
     */
    public static byte []removeAllCRsAndLFs(byte bMimeDataToCheck[]){
    	log.writeTrace(30, "removeAllCRsAndLFs()");
    	// Contamos los CR y LF existentes
    	int i =0, j=0;
    	int n = 0;
    	// CR and LF bytes are counted first so the output is sized exactly. Example:
    	// {'a',CR,LF,'b'} gives n = 2 and a 2-byte result {'a','b'}.
    	for (i = 0; i < bMimeDataToCheck.length; i++) {
    		if (bMimeDataToCheck[i] == (byte)0x0D || bMimeDataToCheck[i]==(byte)0x0A) n++;
    	}
    	byte []bMimeDataToCheckWithoutCRAndLF = 
    		new byte[bMimeDataToCheck.length - n];
    	if (n > 0)	{
    		j = 0;
    		for (i=0; i<bMimeDataToCheck.length; i++) {
    			// Every byte other than CR or LF is kept in order. The index of each removed CR or
    			// LF is logged.
    			if (bMimeDataToCheck[i] != 0x0D && bMimeDataToCheck[i]!=0x0A) {
    				// Copiar si no es CR ni LF
    				bMimeDataToCheckWithoutCRAndLF[j++] = bMimeDataToCheck[i];
    			} else {
    				log.writeTrace(30, "****** Encontrado CR o LF" +
    						" en [" + i+ "]");
    			}
    		}
    	} else {	// Si el MIME no tiene ningún CR ni LF, entonces no hacemos nada
    		// With no line breaks present, the output is a plain copy of the input.
    		System.arraycopy(bMimeDataToCheck, 0, bMimeDataToCheckWithoutCRAndLF, 0, bMimeDataToCheckWithoutCRAndLF.length);
    	}
    	log.writeTrace(30, "Saliendo de removeAllCRsAndLFs()");
    	return bMimeDataToCheckWithoutCRAndLF;
    }	
	
    /**
     * M&eacute;todo get random int
     * 
     * @return int
     */
    public static int getRandomInt() {
        // Creates a new SecureRandom for each call and passes its int through Math.abs.
        return Math.abs(new SecureRandom().nextInt());
    }
    
    /**
     * M&eacute;todo de generar el String de SKI.
     * 
     * @param bKeyIdentifier
     * @param from
     * @param size
     * @param separator
     * @return String
     */
    public static String toString(byte []bKeyIdentifier, int from, int size, String separator){
    	// A null array, or -1 for from or size, returns null. If from plus size runs past the end,
    	// size is cut to the bytes that remain. Example: a 4-byte array with from 2 and size 5
    	// gets size 2, covering indexes 2 and 3.
    	if (bKeyIdentifier ==null || from==-1 || size==-1) return null;
    	
    	if(bKeyIdentifier.length<(from+size))
    		size = bKeyIdentifier.length - from;
    	
    	// Two hex digits are written per byte, and the separator goes only between bytes. Example:
    	// {0x1A,0x2B} with ":" gives "1A:2B", and a single byte gives no separator.
    	StringBuffer retorno = new StringBuffer(size*2);
    	boolean bFirst = true;
    	for(int i=0; i<size; i++){
    		if(bFirst) {
    			bFirst = false;
    		} else {
    			retorno.append(separator);
    		}
    		retorno.append(toString(bKeyIdentifier[from+i]));
    	}
    	return retorno.toString();
    }
    
    /**
     * M&eacute;todo de generar el String de SKI.
     * 
     * @param bKeyIdentifier
     * @param from
     * @param size
     * @return String
     */
    public static String toString(byte []bKeyIdentifier, int from, int size){
    	// The colon is the default separator, so {0x01,0xFF} becomes "01:FF".
    	return toString(bKeyIdentifier, from, size, ":");
    }
    
    /**
     * M&eacute;todo para obtener el SKI de un subjectKeyIdentifier.
     * 
     * @param bKeyIdentifier
     * @return
     */
    public static String toString(byte []bKeyIdentifier) {
    	// Covers the whole array. A null argument throws NullPointerException on .length here,
    	// before the null test of the main overload can run.
    	return toString(bKeyIdentifier, 0, bKeyIdentifier.length);
    }
    
    /**
     * M&eacute;todo para convertir a HEX los bytes.
     * 
     * @param b
     * @return String
     */
    public static String toString(byte b){
    	StringBuffer sb = new StringBuffer(2);
    	// The byte is sign-extended when it widens to int, so masking with 0xF0 before the shift
    	// keeps only its own high nibble. Example: -1 (0xFF) gives 15 for both nibbles.
    	int highNibble = (b&0xF0)>>4;
    	int lowNibble = b&0x0F;
		// Nibbles 0-9 become '0'-'9' (48 plus the value) and 10-15 become 'A'-'F' (65 plus the
		// value minus 10), so the output is upper case. Example: 0x3C gives "3C".
		sb.append((char)(highNibble>9?65+highNibble-10:48+highNibble));
		sb.append((char)(lowNibble>9?65+lowNibble-10:48+lowNibble));
    	return sb.toString();
    }

    /**
     * M&eacute;todo que realiza la traducci&oacute;n entre el resultado
     *  de la verifiaci&oacute;n del paso anterior con los diferentes
     *  c&oacute;digos de error.
     *  
     * @param result
     * @return int
     */
    public static int translateVerifyResult(int result) {

        int newResult;

        // Net effect: the result equals the input for every value except 27, which becomes 2.
        // Example: 24 returns 24, 27 returns 2, and 6 matches no test and is returned by the final
        // else.
        if (result == -2)
            newResult = -2;
        else if (result == -1)
            newResult = -1;
        else if (result == 0)
            newResult = 0;
        else if (result == 24)
            newResult = 24;
        else if (result == 1)
            newResult = 1;
        else if (result == 2)
            newResult = 2;
        else if (result == 3)
            newResult = 3;
        else if (result == 4)
            newResult = 4;
        else if (result == 5)
            newResult = 5;
        else if (result == 7)
            newResult = 7;
        else if (result == 8)
            newResult = 8;
        else if (result == 9)
            newResult = 9;
        else if (result == 2)
            newResult = 2;
        else if (result == 27)
            newResult = 2;
        else if (result == 3)
            newResult = 3;
        else if (result == 4)
            newResult = 4;
        else if (result == 5)
            newResult = 5;
        else
            newResult = result;

        return newResult;
        
    }    

    public static Date calculaCaducidadSello(ResultVerifyTimeStampInfo sello) {
        // Returns null when the result, its time-stamp info or the TSA certificate chain is
        // missing.
        if (sello==null || sello.getTimeStampInfoObject()==null || sello.getTimeStampInfoObject().getTsaX509CertificateChainObject()==null)
            return null;

        String[] certPath =  sello.getTimeStampInfoObject().getTsaX509CertificateChainObject();

        InputStream inStream = null;

        // Walks the TSA chain in stored order. Each entry is Base64-decoded and parsed with the
        // default X.509 factory.
        for (int i=0; i<certPath.length; i++) {

            try {

                byte[] byCertificado = BASE64Decoder.decode(certPath[i]);
                inStream = new ByteArrayInputStream(byCertificado);

                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) cf.generateCertificate(inStream);

                if (inStream != null)
                    inStream.close();

                // Se devuelve la caducidad del primer certificado que no es de CA
                if (-1 == cert.getBasicConstraints()) {
                    // getBasicConstraints returns -1 for a certificate that is not a CA. The
                    // answer is therefore the notAfter of the first non-CA certificate in chain
                    // order. If every entry is a CA, the loop ends and null is returned.
                    return cert.getNotAfter();
                }
            } catch (CertificateException e) {

                // A parse or close failure on any entry stops the search and returns null, even if
                // later entries would have parsed.
                return null;
            } catch (IOException ioException) {

                return null;
            }
        } // fin del for
        return null;
    }



    /**
     * M&eacute;todo para convertir un stream en string.
     * 
     * @param is
     * @return String
     * @throws Exception
     */
    public static String convertStreamToString(final InputStream is) throws Exception {
		// Marking with a limit just above available() lets the reset after reading rewind a
		// mark-capable stream, so the caller can read the same data again. Streams without mark
		// support are left fully consumed.
		if (is.markSupported()) {
			is.mark(is.available()+1);
		}
		// InputStreamReader without a charset decodes with the JVM's default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder  sb = new StringBuilder();
		String        line = null;
		while ((line = reader.readLine()) != null) {
			// readLine strips CR, LF or CRLF, and one LF is added after each line. Line endings
			// therefore come out as LF, and non-empty input always ends with LF. Empty input gives
			// "".
			sb.append(line + "\n");
		}
		if (is.markSupported()) {
			is.reset();
		}
		return sb.toString();
	}
	
    /**
     * M&eacute;todo para obtener el alias partiendo del SubjectKeyIdentifier (SHA-1).
     *  
     * @param abSPKISHA1
     * @param tbsKS
     * @return String
     * @throws Exception
     */
    public static String getAliasForX509Cert(byte[] abSPKISHA1, TbscryptoKS tbsKS) throws Exception {
		try {
			// Looks up every keystore certificate whose SKI matches the given bytes. When several
			// match, only the first one's alias is returned. No match returns null.
			X509Certificate[] arrayX509Certs = tbsKS.findAllCertificatesWihtSKI(abSPKISHA1);
			if (arrayX509Certs != null && arrayX509Certs.length > 0) 
				return tbsKS.getAlias(arrayX509Certs[0], 0);
		} catch(Exception exc) {
			log.writeTrace(10, "Error Localizando el certificado por el SHA-1 de la clave publica en el keystore");
			// Any lookup failure is logged and rethrown as a new Exception that keeps the original
			// as its cause.
			throw new Exception("Error Localizando el certificado por el SHA-1 de la clave publica en el keystore", exc);
		}
		return null;
	}
	
    /**
     * Definimos en algoritmo de firma.
     * 
     * @param algoritmo
     * @return long
     */
	public static final long signAlgorithmFromString(String algoritmo) {
		
		long algoritmoFirma = 0L;
		// Names are compared case-insensitively, and each name matches at most one test, so the
		// later tests never override an earlier match. Unknown names and null return 0, because
		// equalsIgnoreCase(null) is false.
		if ("RSA".equalsIgnoreCase(algoritmo))
			algoritmoFirma = Constants.RSA_ASYMMETRIC_ALGORITHM;
		if ("DSA".equalsIgnoreCase(algoritmo))
			algoritmoFirma = Constants.DSA_ASYMMETRIC_ALGORITHM;
		if ("DH".equalsIgnoreCase(algoritmo))
			algoritmoFirma = Constants.DIFFIE_HELLMAN_ALGORITHM;
		if ("RSAOAEP".equalsIgnoreCase(algoritmo))
			algoritmoFirma = Constants.RSAOAEP_ASYMMETRIC_ALGORITHM;
		return algoritmoFirma;
	}
	
    /**
     * M&eacute;todo que valida la CRL.
     * 
     * @param x509Crl
     * @param signDate
     * @param esAdES_T
     * @return
     */
    public static boolean validateAndVerifyCrl(X509CRL x509Crl, java.util.Date signDate, boolean esAdES_T) {
        // Delegates to the tbscrypto CRL check, passing the trust keystore from the cert-info
        // engine together with the signing date and the AdES-T flag.
        return rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509CRL.chequeaValidezYverifica(x509Crl, CommonComponent.getCertInfoEngineIface().getConfidenceKeyStore(), signDate, esAdES_T);
    }
    
    public static int verifyCertLightly(X509Certificate cert, Date fechaVerificacion) {
        // Delegates to the flagged variant with true as the key-usage flag.
        return verifyCertLightlyFlagged(cert, true);
    }


    /**
     * M&eacute;todo para verificar de manera basica que el certificado
     *  es apto para la operaci&oacute;n de firma.
     * 
     * @param cert
     * @param validateDigitalSignatureKeyUsage
     * @return int
     */

    private static int verifyCertLightlyFlagged(X509Certificate cert, 
    		boolean validateDigitalSignatureKeyUsage) {

    	log.writeTrace(20, 
						"Entrando en verifyCertLightly");

    	// getKeyUsage returns null when the certificate has no key-usage extension; then only the
    	// engine check below decides. Bits 0 and 1 are digitalSignature and nonRepudiation in
    	// X.509. A certificate with neither bit set is rejected as CERTIFICATE_USE_NOT_VALID.
    	boolean arrayBoolKeyUsage[] = cert.getKeyUsage();
    	
    	// Se valida que el certificado sea para la firma digital o el no repudio.
        if (arrayBoolKeyUsage != null && arrayBoolKeyUsage.length > 0 &&
        		!arrayBoolKeyUsage[0] && !arrayBoolKeyUsage[1]) {
            log.writeTrace(30,
					   "Certificado no tenido en cuenta para la firma digital.");
            return Constants.CERTIFICATE_USE_NOT_VALID;
        }
        // Even when key usage passes, the cert-info engine has the final say on fitness for
        // signing. Both checks must pass for CERTIFICATE_OK.
        if (!CommonComponent.getCertInfoEngineIface().verificaUsoCertSignatureOperation(cert)) {
            log.writeTrace(30,
					   "Certificado no valido para la operación criptográfica de firma");
            return Constants.CERTIFICATE_USE_NOT_VALID;
        }
		log.writeTrace(20, 
					   "Saliendo de verifyCertLightly");
		return Constants.CERTIFICATE_OK;
	}
	
	public static Vector getCertificatePathByAppOp(X509Certificate certificado) throws Exception{

		// The cert-info engine supplies the path-length limit for this certificate. A limit of 0
		// returns an empty vector without any chain search.
		int pathLengthLimit = CommonComponent.getCertInfoEngineIface().getLimitVerify(certificado);

		if (pathLengthLimit == 0){
			return new Vector();
		}

		return getCertificatePath(certificado, pathLengthLimit);
	}

	public static Vector getCertificatePath(X509Certificate certificado, int lonCertificatePath)
		throws Exception {

		Vector vRespuesta = new Vector();

        // The chain search is capped at lonCertificatePath certificates. The entries are copied
        // into the vector in the order the DAO returns them.
        X509Certificate []arrayX509Cert = CommonComponent.getCertSearchEngineDAO().getCertificateChain(certificado,
                lonCertificatePath);

		// A null chain gives an empty vector, the same as a chain with no entries, so callers
		// cannot tell these two cases apart.
		if (arrayX509Cert != null) {
			for (int i = 0 ; i < arrayX509Cert.length ; i++) {
				vRespuesta.add(i, arrayX509Cert[i]);
			}
		}
		
		return vRespuesta;	

	}

	/**
	 * M&eacute;todo que devuelve el mensaje de error asociado al 
	 *  resultado de una verificaci&oacute;n.
	 * 
	 * @param error
	 * @return String
	 */
	public static String getValidationErrorMessageDescription(int error) {
		String errorString = "";
		// Each known code maps to one fixed Spanish message. The case labels must be distinct
		// compile-time constants. Any other code gets a generic message ending with the number in
		// brackets, for example "(99)" for 99.
		switch (error) {
			case Constants.SIGNATURE_NOT_VERIFIED:
				errorString += "La firma no ha podido ser verificada";
				break;
			case Constants.SIGNATURE_NOT_VALID:
				errorString += "La firma no es valida";
				break;
			case Constants.SIGNATURE_CERTIFICATE_NOT_VALID:
				errorString += "La firma ha sido realizada con un certificado caducado o que todavia no esta vigente";
				break;
			case Constants.SIGNATURE_CERTIFICATE_UNTRUSTED:
				errorString += "La firma ha sido realizada con un certificado que no es de confianza";
				break;
			case Constants.SIGNATURE_CERTIFICATE_REVOKED:
				errorString += "La firma ha sido realizada con un certificado revocado";
				break;
			case Constants.SIGNATURE_CERTIFICATE_NOT_VERIFIED:
				errorString += "La firma ha sido realizada con un certificado que no ha podido ser verificado";
				break;
			case Constants.SIGNATURE_CERTIFICATE_USE_NOT_VALID:
				errorString += "La firma ha sido realizada con un certificado cuyo uso de clave no es valido para esta operacion";
				break;
			case Constants.SIGNATURE_CERTIFICATE_ALGORITHM_NOT_DEFINED:
				errorString += "La firma ha sido realizada con un certificado cuyo algoritmo de firma no esta definido";
				break;
			case Constants.SIGNATURE_CERTIFICATE_ALGORITHM_NOT_VALID:
				errorString += "La firma ha sido realizada con un certificado cuyo algoritmo de firma no es valido";
				break;
			case Constants.SIGNATURE_CERTIFICATE_NOT_FOUND:
				errorString += "La firma ha sido realizada con un certificado que no se ha conseguido encontrar";
				break;
			case Constants.SIGNATURE_TIME_STAMP_NOT_VALID:
				errorString += "La firma incluye un Sello de tiempo no Valido";
				break;
			case Constants.SIGNATURE_TIME_STAMP_NOT_PRESENT:
				errorString += "La firma no se considera valida, porque se ha solicitado la verificación de un sello de tiempo, y no se ha localizado ningún sello para el firmante";
				break;
			case Constants.POLICY_ID_NOT_VALID:
				errorString += "La firma no se considera valida, ya que la política no es valida";
				break;
			case Constants.SIGNATURE_CERTIFICATE_CHAIN_NOT_FOUND:
				errorString += "La firma ha sido realizada con un certificado del que no se ha conseguido encontrar su cadena de certificacion";
				break;
			case Constants.SIGNATURE_VALID_BUT_NOT_UPDATED:
				errorString += "La firma no se considera valida, porque se ha solicitado la actualización de la firma en verificación, y la firma se ha verificado correctamente, pero sin embargo no se ha podido actualizar al subtipo solicitado";
				break;
			case Constants.SIGNATURE_DATE_NOT_VALID:
				errorString += "La firma no se considera valida, ya que la fecha de firma no se considera valida. No confundir con los sellos, esta validación es opcional y se puede deshabilitar por la configuración del módulo SignatureServer";
				break;
			case Constants.SIGNATURE_CERTIFICATE_CHAIN_NOT_VALID:
				errorString += "La firma ha sido realizada con un certificado cuya cadena contiene algún certificado caducado o que todavia no esta vigente";
				break;
			case Constants.SIGNATURE_CERTIFICATE_NOT_ASSOCIATED_WITH_APPOP:
				errorString += "La firma ha sido realizada con un certificado no asociado a la operación informada por el usuario";
				break;
		default:
			errorString += "La firma no se considera valida, El codigo de error obtenido al verificar la firma ha sido (" + error +")";
		}
		return errorString;
	}

    public static ProviderInfoSet getProviders() {
        // Loads the providers on the first call. If loading throws, the error is logged, the field
        // stays null and null is returned, so the next call tries again.
        if (providers == null) {
            try {
                providers = CommonComponent.getProviderEngineIface()
                        .loadProviders();
            } catch(Exception e) {
                log.writeTrace(10, "No puede cargar los proveedores de firma.");
            }
        }
        return providers;
    }

	/**
	 *Transformar los atributos de un Objeto (pRequest) a otro Objeto
	 * (pResponse) si ambos implementan los mismos metodos es decir los mismos
	 * parametros y devuelven mismo tipo de Dato
	 * 
	 * @param pRequest
	 *                Objeto del cual se tomaran los atributos o sea todos los
	 *                metodos get y is
	 * @param pResponse
	 *                Onjeto en el cual se colocaran los datos que se obtuvieron
	 *                de pRequest mediante los metodos set de este objeto
	 */

	public static void transformObject(Object pRequest, Object pResponse) {

		// If either object is null, nothing is copied and no error is raised.
		if (pRequest == null || pResponse == null) {
			return;
		}

		// Names of every public method of the source, inherited ones included. The map values are
		// all null; the map is only used to ask whether a getter has a twin whose name ends in
		// "Object".
		Method[] arrayRequest = pRequest.getClass().getMethods();
		HashMap pGetMethodsRequest = new HashMap();
		for (int i = 0; i < arrayRequest.length; i++) {
			pGetMethodsRequest.put(arrayRequest[i].getName(), null);
		}

		Method[] arrayResponse = pResponse.getClass().getMethods();
		// Setters are found by name. For an overloaded name the map keeps whichever Method
		// getMethods returned last, and that order is not specified.
		HashMap pSetMethodsResponse = new HashMap();
		for (int i = 0; i < arrayResponse.length; i++) {
			pSetMethodsResponse.put(arrayResponse[i].getName(), arrayResponse[i]);
		}

		for (int i = 0; i < arrayRequest.length; i++) {
			String key = arrayRequest[i].getName();
			String transformKey;
			// Only names starting with "get" or "is" count as getters. They map to "set" plus the
			// rest of the name. Example: getDate gives setDate and isValid gives setValid.
			if (key.startsWith("get")) {
				transformKey = "set" + key.substring(3);
			} else if (key.startsWith("is")) {
				transformKey = "set" + key.substring(2);
			} else {
				continue;
			}
			// A plain getter is skipped when the source also has the same name with "Object"
			// appended. So getDate is ignored when getDateObject exists, and only the Object form
			// is copied.
			if (key.endsWith("Object") || !pGetMethodsRequest.containsKey(key
					+ "Object")) {
				// The setter name is adjusted to what the target offers. A plain name gains
				// "Object" when the target has that setter, and an Object name loses its last
				// "Object" when the target lacks it. Example: getDateObject goes to setDateObject,
				// or to setDate if the target has no setDateObject.
				if (!transformKey.endsWith("Object")
						&& pSetMethodsResponse.containsKey(transformKey
								+ "Object")) {
					transformKey = transformKey + "Object";
				} else if (transformKey.endsWith("Object")
						&& !pSetMethodsResponse.containsKey(transformKey)) {
					transformKey = transformKey.substring(0, transformKey
							.lastIndexOf("Object"));
				}

				Method pMethodSet = (Method) pSetMethodsResponse
						.get(transformKey);
				// A value is copied only when the setter's first parameter type is exactly the
				// getter's return type; widening and boxing do not count. Example: a getter
				// returning Integer and a setter taking int are not paired.
				if (pMethodSet != null
						&& pMethodSet.getParameterTypes()[0]
								.equals(arrayRequest[i].getReturnType())) {
					// A failure calling either method, such as a getter that needs arguments,
					// skips that property only and moves on to the next.
					try {
						Object valor = arrayRequest[i].invoke(pRequest);
						pMethodSet.invoke(pResponse, valor);
					} catch (IllegalArgumentException e) {
						continue;
					} catch (IllegalAccessException e) {
						continue;
					} catch (InvocationTargetException e) {
						continue;
					}
				} else {
					continue;
				}
			}

		}
	}

/**
 * M&eacute;todo que calcula la fecha de caducidad de una firma a partir
 * de su tipo y subtipo.
 *
 * @param firma
 * @param xAdESType
 * @param xAdESsubType
 * @return Date
 * @throws ParseError
 */
    public static Date calculateEndOfValidityDateForSignature(ResultVerifyInfo firma, long xAdESType, long xAdESsubType) throws ParseError {
        log.writeTrace(20, "Entrando en calculaCaducidadFirma.");
        // The type is narrowed to int only for the switch. The subtype tests inside compare the
        // original long values.
        switch ((int)xAdESType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 8:

                // For these types, the first stamp's caducity is returned when any stamp exists.
                // With no stamps, the break leads to the signature's own caducity at the end.
                if (firma.getSignatureStamps().getArray () != null && firma.getSignatureStamps().getArray().length >0) {
                            Date caducidad = firma.getSignatureStamps().getArray()[0].getCaducity();
                            log.writeTrace(20, "Caducidad de la firma: " + caducidad);
                            log.writeTrace(20, "Saliendo de calculaCaducidadFirma");
                            return caducidad;
                }
                break;


            case 5:
            case 7:
            case 9:
            case 10:

                // This group takes the caducity of the first stamp. It relies on the stamp array
                // being non-null and non-empty, because it indexes element 0 without checking.
                if ( xAdESType == 7 && (xAdESsubType == 4 || xAdESsubType == 3) ||
                        (xAdESType == 5 || xAdESType == 10) && (xAdESsubType == 4 || xAdESsubType == 3) ||
                        xAdESType == 9 && xAdESsubType == 50) {
                            // Caducidad del primer sello de la firma
                            Date caducidad = firma.getSignatureStamps().getArray()[0].getCaducity();
                            log.writeTrace(20, "Caducidad de la firma: " + caducidad);
                            log.writeTrace(20, "Saliendo de calculaCaducidadFirma");
                            return caducidad;
                } else if ( xAdESType == 7 && (xAdESsubType == 6 || xAdESsubType == 7) ||
                        (xAdESType == 5 || xAdESType == 10) && (xAdESsubType == 6 || xAdESsubType == 7) ) {

                    // Caducidad del primer sello de tipo X
                    for (int i = 0; i<firma.getSignatureStamps().getArray().length; i++) {
                            // Stamps are searched in array order for the first one whose type is
                            // an X type 1 or 2, CAdES or XAdES. If none matches, control reaches
                            // the break and the signature's own caducity is returned.
                            SignatureStampInfo signatureStamp = firma.getSignatureStamps().getArray()[i];
                            if (signatureStamp.getTipo().equals("CADES-X-TYPE-1") ||
                                    signatureStamp.getTipo().equals("XADES-X-TYPE-1") ||
                                    signatureStamp.getTipo().equals("CADES-X-TYPE-2") ||
                                    signatureStamp.getTipo().equals("XADES-X-TYPE-2") ) {
                                            Date caducidad = signatureStamp.getCaducity();
                                            log.writeTrace(20, "Caducidad de la firma: " + caducidad);
                                            log.writeTrace(20, "Saliendo de calculaCaducidadFirma");
                                            return caducidad;
                            }
                    }

                } else if ( xAdESType == 7 && (xAdESsubType == 5 || xAdESsubType == 8 || xAdESsubType == 9) ||
                        (xAdESType == 5 || xAdESType == 10) && (xAdESsubType == 8 || xAdESsubType == 9 || xAdESsubType == 10) ||
                        xAdESType == 9 && xAdESsubType == 51 ) {
                //Obtenemos la mínima próxima actualización de las respuestas de revocación
                            if (firma.getServerRevocationResponse() == null) {
                                    // In this group a missing server revocation response, or a
                                    // missing response matrix, returns null rather than the
                                    // signature's own caducity.
                                    log.writeTrace(20, "firma.getServerRevocationResponse() esta siendo null");
                                    return null;
                            } else {

                                    VerificationCertInfo [][] responsesArr = firma.getServerRevocationResponse().getResponses();
                                    Date min = null;
                                    if (responsesArr == null) {
                                            log.writeTrace(20, "firma.getServerRevocationResponse().getResponses() esta siendo null");
                                            return null;
                                    }

                                    for (int i=0; i<responsesArr.length; i++) {
                                            for (int j=0; j<responsesArr[i].length; j++) {
                                                    // Each entry's own next-update date is taken
                                                    // directly when its response has one. Otherwise its
                                                    // CRLs and OCSP responses are parsed.
                                                    VerificationCertInfo veri = responsesArr[i][j];

                                                    Date caducidad = null;
                                                    if (veri.getResponse() != null) {
                                                            caducidad = veri.getResponse().getNextUpdate();
                                                    }

                                                    if (caducidad != null) {
                                                            if (min == null) {
                                                                    min = caducidad;
                                                            } else if (caducidad.before(min)) {
                                                                    min = caducidad;
                                                            }
                                                    } else {
                                                    //SI NO SE ENCUENTRA nextUpdate ENTONCES CALCULAMOS LA PRÓXIMA ACTUALIZACIÓN DE LA CABECERA DE LA CRL O DE LA RESPUESTA OCSP
                                                             Date nextCRLUpdate = parseCrlNextUpdate(veri.getCRLArray());
                                                            // A ParseError from either parser is not caught here
                                                            // and reaches the caller through the method's throws
                                                            // clause. An entry with no parsable dates
                                                            // contributes nothing.
                                                            Date nextOCSPUpdate = parseOcspNextUpdate(veri.getOCSPArray());

                                                            // Both fallback dates are present. Example: with min
                                                            // unset, CRL at day 10 and OCSP at day 5 give min
                                                            // day 5. A later entry with CRL day 3 and OCSP day 8
                                                            // has its CRL not after its OCSP and before min, so
                                                            // min becomes day 3. The net effect is the smallest
                                                            // of min and both dates.
                                                            if (nextCRLUpdate != null && nextOCSPUpdate != null) {
                                                                    if (min == null) {
                                                                            if (nextOCSPUpdate.before(nextCRLUpdate)) {
                                                                                    min = nextOCSPUpdate;
                                                                            } else {
                                                                                    min = nextCRLUpdate;
                                                                            }
                                                                    } else {
                                                                            if (nextOCSPUpdate.before(nextCRLUpdate) && nextOCSPUpdate.before(min)) {
                                                                                    min = nextOCSPUpdate;
                                                                            } else if (!nextCRLUpdate.after(nextOCSPUpdate) && nextCRLUpdate.before(min)) {
                                                                                    min = nextCRLUpdate;
                                                                            }
                                                                    }
                                                            } else if (nextCRLUpdate != null) {
                                                                    if (min == null) {
                                                                            min = nextCRLUpdate;
                                                                    } else {
                                                                            if (nextCRLUpdate.before(min)) {
                                                                                    min = nextCRLUpdate;
                                                                            }
                                                                    }
                                                            }
                                                            else if (nextOCSPUpdate != null) {
                                                                    if (min == null) {
                                                                        min = nextOCSPUpdate;
                                                                    } else {
                                                                        if (nextOCSPUpdate.before(min)) {
                                                                            min = nextOCSPUpdate;
                                                                        }
                                                                    }
                                                            }
                                                    }
                                            }
                                    }

                                    log.writeTrace(20, "Caducidad de la firma: " + min);
                                    log.writeTrace(20, "Saliendo de calculaCaducidadFirma");
                                    // Returns the earliest date found, or null when no entry
                                    // supplied any date.
                                    return min;

                            }

                    } else if (xAdESType == 7 && xAdESsubType == 10 ||
                            (xAdESType == 5 || xAdESType == 10) && xAdESsubType == 11 ||
                            xAdESType == 9 && xAdESsubType == 52) {

                    // Caducidad del último sello de la firma
                    Date caducidad = firma.getSignatureStamps().getArray()[firma.getSignatureStamps().getArray().length - 1].getCaducity();
                    // This group returns the caducity of the last element of the stamp array. The
                    // array must hold at least one stamp.
                    log.writeTrace(20, "Caducidad de la firma: " + caducidad);
                    log.writeTrace(20, "Saliendo de calculaCaducidadFirma");
                    return caducidad;

            }
                    // Type 5, 7, 9 or 10 with a subtype matching none of the groups breaks here
                    // and falls through to the signature's own caducity.
                    break;
            default:
                break;
        }

        // Reached for unlisted types, for types 1-4 and 8 with no stamps, and for unmatched
        // subtypes.
        log.writeTrace(20, "Caducidad de la firma: " + firma.getCaducity());
        log.writeTrace(20, "Saliendo de calculaCaducidadFirma");
        return firma.getCaducity();
    }



	/**
	 * M&eacute;todo que parsea la caducidad de las CRL.
	 * 
	 * @param crls
	 * @return Date
	 * @throws ParseError
	 */
	private static Date parseCrlNextUpdate(String []crls) throws ParseError {
		Date nextUpdate = null;
		// A null array gives null. Otherwise each entry is Base64-decoded and parsed as a CRL by
		// the tbscrypto ASN.1 compiler.
		if (crls != null) {
			for (int i = 0; i < crls.length; i++) {
			rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler  	comp = new rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler(new ByteArrayInputStream(BASE64Decoder.decode(crls[i])));
	 			try {
					X509CRL crl = comp.CRL();
					// Keeps the earliest nextUpdate, and CRLs without one are ignored. Example:
					// CRLs dated day 7, none and day 4 give day 4.
					if (nextUpdate == null && crl.getNextUpdate() != null) {
						nextUpdate = crl.getNextUpdate(); 
					} else if (crl.getNextUpdate() != null && nextUpdate.after(crl.getNextUpdate())) {
						nextUpdate = crl.getNextUpdate(); 
					}
				} catch (ParseError e) {
					log.writeTrace(10, "Error parseando crl: "+ TBSException.getStackTrace(e));
					// The error is logged and rethrown, which stops the loop, so the remaining
					// CRLs are not examined.
					throw e;
				} 					
			}
		}
		return nextUpdate;
	}

	
	/**
	 * M&eacute;todo que parsea la caducidad de los OCSP.
	 * 
	 * @param ocspResponse
	 * @return Date
	 * @throws ParseError
	 */
	private static Date parseOcspNextUpdate(String []ocspResponse) throws ParseError {
		Date nextUpdate = null;
		if (ocspResponse != null) {
			// nextUpdate is shared by every response in the loop, so the result is the earliest
			// date found across all of them.
			for (int i = 0; i < ocspResponse.length; i++) {
			rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler comp = new rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler(new ByteArrayInputStream(BASE64Decoder.decode(ocspResponse[i])));
				try {
					BasicOCSPResponse response = comp.BasicOCSPResponse();
					SingleResponse []singleResponses = response.getSingleResponses();
					
					if (singleResponses != null && singleResponses.length > 0) {
						for (int j = 0; j< singleResponses.length; j++) {
							SingleResponse sinResp = singleResponses[j];
							// Within one response, the earliest nextUpdate among its single
							// responses is kept, and entries without one are skipped.
							if (nextUpdate == null && sinResp.getNextUpdate() != null) {
								nextUpdate = sinResp.getNextUpdate();
							} else if (sinResp.getNextUpdate() != null && nextUpdate.after(sinResp.getNextUpdate())) {
								nextUpdate = sinResp.getNextUpdate();
							}
						}
					}
					// Sin nextUpdate, se toma la menor caducidad de los certificados de la respuesta
					if (nextUpdate == null) {
						// Because nextUpdate carries over between responses, this certificate
						// fallback only runs while no earlier response has set a date. Once a date
						// is set, later responses' certificates are not consulted.
						X509Certificate[] certs = response.getCertificates();
						for (int j = 0; j < certs.length; j++) {
							X509Certificate cert = certs[j];
							// The first certificate's notAfter seeds the value. Later certificates
							// replace it only when their notAfter is earlier.
							if (nextUpdate == null) {
								nextUpdate = cert.getNotAfter();
							} else if (nextUpdate != null && cert.getNotAfter() != null && cert.getNotAfter().before(nextUpdate)) {
								nextUpdate = cert.getNotAfter(); 
							}
						}
					}
					
				} catch (ParseError e) {
					log.writeTrace(10, 
					"Error parseando ocspResponse: "+ TBSException.getStackTrace(e));
					throw e;
				} 
			}
		}
		return nextUpdate;		
	}
	
    /**
     * M&eacute;todo para obtener el nivel de firma XAdES a partir del nivel de firma expresado como int constant.
     *
     * @param nTipoXAdES
     * @return
     */
    public static String getXAdESSubtypeDescriptionFromXAdESSubtypeIntConstant (int nTipoXAdES) {

            // An if-chain where the first equal constant wins. Any value matching none of them
            // returns "UNKNOWN_TYPE".
            String psTipoXAdES = "UNKNOWN_TYPE";
            if (nTipoXAdES == Constants.XADES_BES) {
                    psTipoXAdES = "XADES-BES";
            } else if (nTipoXAdES == Constants.XADES_EPES) {
                    psTipoXAdES = "XADES-EPES";
            } else if (nTipoXAdES == Constants.XADES_T) {
                    psTipoXAdES = "XADES-T";
            } else if (nTipoXAdES == Constants.XADES_C) {
                    psTipoXAdES = "XADES-C";
            } else if (nTipoXAdES == Constants.XADES_XTYPE1) {
                    psTipoXAdES = "XADES-X-TYPE-1";
            } else if (nTipoXAdES == Constants.XADES_XTYPE2) {
                    psTipoXAdES = "XADES-X-TYPE-2";
            } else if (nTipoXAdES == Constants.XADES_XLONG) {
                    psTipoXAdES = "XADES-X-LONG";
            } else if (nTipoXAdES == Constants.XADES_XLONGTYPE1) {
                    psTipoXAdES = "XADES-X-LONG-TYPE-1";
            } else if (nTipoXAdES == Constants.XADES_XLONGTYPE2) {
                    psTipoXAdES = "XADES-X-LONG-TYPE-2";
            } else if (nTipoXAdES == Constants.XADES_A) {
                    psTipoXAdES = "XADES-A";
            }

            return psTipoXAdES;
    }

    /**
     * M&eacute;todo para obtener el nivel de firma PAdES a partir del nivel de firma expresado como int constant.
     *
     * @param nTipoPAdES
     * @return
     */
    public static String getPAdESSubtypeDescriptionFromPAdESSubtypeIntConstant (int nTipoPAdES) {

            String psTipoPAdES = "UNKNOWN_TYPE";

            // The switch needs distinct compile-time constants as labels. A value matching no case
            // keeps "UNKNOWN_TYPE".
            switch (nTipoPAdES) {
                    //General profiles
                    case Constants.PADES_BASIC_INT_VALUE: psTipoPAdES = "PADES-BASIC"; break;
                    case Constants.PADES_BASIC_T_INT_VALUE: psTipoPAdES = "PADES-BASIC-T"; break;
                    case Constants.PADES_BASIC_LTV_XLONG_INT_VALUE: psTipoPAdES = "PADES-BASIC-LTV-XLONG"; break;
                    case Constants.PADES_BASIC_LTV_A_INT_VALUE: psTipoPAdES = "PADES-BASIC-LTV-A"; break;
                    case Constants.PADES_ENHANCED_BES_INT_VALUE: psTipoPAdES = "PADES-ENHANCED-BES"; break;
                    case Constants.PADES_ENHANCED_EPES_INT_VALUE: psTipoPAdES = "PADES-ENHANCED-EPES"; break;
                    case Constants.PADES_ENHANCED_T_INT_VALUE: psTipoPAdES = "PADES-ENHANCED-T"; break;
                    case Constants.PADES_ENHANCED_LTV_XLONG_INT_VALUE: psTipoPAdES = "PADES-ENHANCED-LTV-XLONG"; break;
                    case Constants.PADES_ENHANCED_LTV_A_INT_VALUE: psTipoPAdES = "PADES-ENHANCED-LTV-A"; break;
                    // XML Documents embedded in PDF profiles
                    case Constants.PADES_BASIC_XADES_XML_DOC_EMBEDDED_IN_PDF_INT_VALUE: psTipoPAdES = "PADES-BASIC-XADES-XML-DOC-EMBEDDED-IN-PDF"; break;
                    case Constants.PADES_BASIC_XADES_SIGNATURES_ON_XFA_FORMS_INT_VALUE: psTipoPAdES = "PADES-BASIC-XADES-SIGNATURES-ON-XFA-FORMS"; break;
                    case Constants.PADES_T_XADES_XML_DOC_EMBEDDED_IN_PDF_INT_VALUE: psTipoPAdES = "PADES-T-XADES-XML-DOC-EMBEDDED-IN-PDF"; break;
                    case Constants.PADES_T_XADES_SIGNATURES_ON_XFA_FORMS_INT_VALUE: psTipoPAdES = "PADES-T-XADES-SIGNATURES-ON-XFA-FORMS"; break;
                    case Constants.PADES_LTV_XLONG_XADES_OF_SIGNED_DOC_EMBEDDED_INT_VALUE: psTipoPAdES = "PADES-LTV-XLONG-XADES-OF-SIGNED-DOC-EMBEDDED"; break;
                    case Constants.PADES_LTV_A_XADES_OF_SIGNED_DOC_EMBEDDED_INT_VALUE: psTipoPAdES = "PADES-LTV-A-XADES-OF-SIGNED-DOC-EMBEDDED"; break;
                    case Constants.PADES_LTV_XLONG_XADES_SIGNATURES_ON_XFA_FORMS_INT_VALUE: psTipoPAdES = "PADES-LTV-XLONG-XADES-SIGNATURES-ON-XFA-FORMS"; break;
                    case Constants.PADES_LTV_A_XADES_SIGNATURES_ON_XFA_FORMS_INT_VALUE: psTipoPAdES = "PADES-LTV-A-XADES-SIGNATURES-ON-XFA-FORMS"; break;
                    case Constants.PADES_T_INT_VALUE: psTipoPAdES = "PADES-T"; break;
                    case Constants.PADES_LTV_XLONG_INT_VALUE: psTipoPAdES = "PADES-LTV-XLONG"; break;
                    case Constants.PADES_LTV_A_INT_VALUE: psTipoPAdES = "PADES-LTV-A"; break;
                    default: break;

            }

            return psTipoPAdES;

    }

    /**
     * M&eacute;todo para obtener el nivel de firma CAdES a partir del nivel de firma expresado como int constant.
     *
     * @param nTipoCAdES
     * @return
     */
    public static String getCAdESSubtypeDescriptionFromCAdESSubtypeIntConstant (int nTipoCAdES) {

            // Same pattern as the XAdES mapping: the first equal constant wins, and anything else
            // returns "UNKNOWN_TYPE".
            String psTipoCAdES = "UNKNOWN_TYPE";

            if (nTipoCAdES == Constants.CADES_BES) {
                    psTipoCAdES = "CADES-BES";
            } else if (nTipoCAdES == Constants.CADES_EPES) {
                    psTipoCAdES = "CADES-EPES";
            } else if (nTipoCAdES == Constants.CADES_T) {
                    psTipoCAdES = "CADES-T";
            } else if (nTipoCAdES == Constants.CADES_C) {
                    psTipoCAdES = "CADES-C";
            } else if (nTipoCAdES == Constants.CADES_XTYPE1) {
                    psTipoCAdES = "CADES-X-TYPE-1";
            } else if (nTipoCAdES == Constants.CADES_XTYPE2) {
                    psTipoCAdES = "CADES-X-TYPE-2";
            } else if (nTipoCAdES == Constants.CADES_XLONG) {
                    psTipoCAdES = "CADES-X-LONG";
            } else if (nTipoCAdES == Constants.CADES_XLONGTYPE1) {
                    psTipoCAdES = "CADES-X-LONG-TYPE-1";
            } else if (nTipoCAdES == Constants.CADES_XLONGTYPE2) {
                    psTipoCAdES = "CADES-X-LONG-TYPE-2";
            } else if (nTipoCAdES == Constants.CADES_A) {
                    psTipoCAdES = "CADES-A";
            }

            return psTipoCAdES;
    }


    public static String getPKCS7OrCMSSubtypeDescriptionFromPKCS7OrCMSSubtypeIntConstant (int nTipoPKCS7OrCMS) {
            String psTipoPKCS7OrCMS = "UNKNOWN_TYPE";
            // Only the T and XLONG subtypes are recognised. Every other value returns
            // "UNKNOWN_TYPE".
            if (nTipoPKCS7OrCMS == Constants.PKCS7_OR_CMS_T) {
                    psTipoPKCS7OrCMS = "PKCS7-OR-CMS-T";
            } else if (nTipoPKCS7OrCMS == Constants.PKCS7_OR_CMS_XLONG) {
                    psTipoPKCS7OrCMS = "PKCS7-OR-CMS-XLONG";
            }
            return psTipoPKCS7OrCMS;
    }

    public static String getAdobePDFSubtypeDescriptionFromAdobePDFSubtypeIntConstant (int nTipoPDF) {
            String psTipoPDF = "UNKNOWN_TYPE";
            // Only the T and XLONG PDF subtypes are recognised. Everything else returns
            // "UNKNOWN_TYPE".
            if (nTipoPDF == Constants.ADOBEPDF_T) {
                    psTipoPDF = "ADOBEPDF-T";
            } else if (nTipoPDF == Constants.ADOBEPDF_XLONG) {
                    psTipoPDF = "ADOBEPDF-XLONG";
            }
            return psTipoPDF;
    }

    /**
     * M&eacute;todo que establece el orden dentro de una lista de SignatureStampInfo.
     *
     * @param signatureStampInfoList
     */
	public static void setOrderInSignatureStampInfoList (ArrayList signatureStampInfoList) {
		// Sorts the list in place with the date comparator, then stores each element's zero-based
		// position as its order. A null element is skipped but still takes up its index, so the
		// numbers after it are not shifted down.
		Collections.sort(signatureStampInfoList, new SignatureStampInfoComparatorByDate());
		for (int i=0; i<signatureStampInfoList.size(); i++) {
			if (signatureStampInfoList.get(i) != null) {
				((SignatureStampInfo)signatureStampInfoList.get(i)).setOrder(new Integer(i));
			}
				
		}
	}
	
	
	public static String CadesErrorToString(int idResultInfoCadesError) {

		// Each recognised code gives its constant name, a space and the number. Any other code
		// gives just the number as text.
		if (idResultInfoCadesError == Constants.SIGNATURE_TIME_STAMP_NOT_VALID) {
			return "SIGNATURE_TIME_STAMP_NOT_VALID" + " " + idResultInfoCadesError;
		} else if (idResultInfoCadesError == Constants.CERTIFICATE_VALIDITY_PERIOD_NOT_VALID) {
			return "CERTIFICATE_VALIDITY_PERIOD_NOT_VALID" + " " + idResultInfoCadesError;
		} else if (idResultInfoCadesError == Constants.SIGNING_CERTIFICATE_ATTRIBUTE_NOT_VALID) {
			return "SIGNING_CERTIFICATE_ATTRIBUTE_NOT_VALID" + " " + idResultInfoCadesError;
		} else if (idResultInfoCadesError == Constants.POLICY_ID_NOT_VALID) {
			return "POLICY_ID_NOT_VALID" + " " + idResultInfoCadesError;
		}

		return "" + idResultInfoCadesError;
	}

    public static ResultInfo checkAdesSignatureParams(ParamsSignInfo params, int subType, boolean existePolitica, boolean isCAdES, boolean isXAdES) {
        // The ResultInfo from the no-argument constructor is returned unchanged when no rule below
        // is broken.
        ResultInfo ret = new ResultInfo();
        String cExtraDescSubType = "";
        // The description is used only in messages. With neither flag set it stays "".
        if (isCAdES) {
                cExtraDescSubType = Util.getCAdESSubtypeDescriptionFromCAdESSubtypeIntConstant(subType);
        } else if (isXAdES)  {
                cExtraDescSubType = Util.getXAdESSubtypeDescriptionFromXAdESSubtypeIntConstant(subType);
        }

        // BES allows neither a policy nor a time-stamp. When both are requested, only the policy
        // conflict is reported.
        if ( (isCAdES && subType == Constants.CADES_BES) || (isXAdES && subType == Constants.XADES_BES) ) {
                if (existePolitica) {
                        log.writeTrace(10, "Se ha especificado generar el subtipo " + cExtraDescSubType + ", incompatible con haber especificado politica de firma");
                        ret = new ResultInfo(true, "COMMONCOMPONENT_CSPC_BESCP",
                                                        "Se ha especificado generar el subtipo <REQ_SUB_TYPE>, incompatible con haber especificado politica de firma".replaceAll("<REQ_SUB_TYPE>", cExtraDescSubType));
                } else if (params.getTimeStamp()) {
                        log.writeTrace(10, "Se ha especificado generar el subtipo " + cExtraDescSubType + ", incompatible con haber especificado que se quiere incluir TimeStamp");
                        ret = new ResultInfo(true, "COMMONCOMPONENT_CSPC_BESCT",
                                        "Se ha especificado generar el subtipo <REQ_SUB_TYPE>, incompatible con haber especificado que se quiere incluir TimeStamp".replaceAll("<REQ_SUB_TYPE>", cExtraDescSubType));
                }
        } else if ( (isCAdES && subType == Constants.CADES_EPES) || (isXAdES && subType == Constants.XADES_EPES) ) {
                // EPES needs a policy and no time-stamp. A missing policy is reported before a
                // requested time-stamp.
                if (!existePolitica) {
                        log.writeTrace(10, "Se ha especificado generar el subtipo " + cExtraDescSubType + ", incompatible con no haber especificado politica de firma");
                        ret = new ResultInfo(true, "COMMONCOMPONENT_CSPC_EPESSP",
                                    "Se ha especificado generar el subtipo <REQ_SUB_TYPE>, incompatible con no haber especificado politica de firma".replaceAll("<REQ_SUB_TYPE>", cExtraDescSubType));
                } else if (params.getTimeStamp()) {
                        log.writeTrace(10, "Se ha especificado generar el subtipo " + cExtraDescSubType + ", incompatible con haber especificado que se quiere incluir TimeStamp");
                        ret = new ResultInfo(true, "COMMONCOMPONENT_CSPC_EPESCT",
                                    "Se ha especificado generar el subtipo <REQ_SUB_TYPE>, incompatible con haber especificado que se quiere incluir TimeStamp".replaceAll("<REQ_SUB_TYPE>", cExtraDescSubType));
                }
        } else if ( (isCAdES && subType == Constants.CADES_T) || (isXAdES && subType == Constants.XADES_T) ) {
                // T needs a time-stamp request, and nothing else is checked for it.
                if (!params.getTimeStamp()) {
                        log.writeTrace(10, "Se ha especificado generar el subtipo " + cExtraDescSubType + ", incompatible con no haber especificado que se quiere incluir TimeStamp");
                        ret = new ResultInfo(true, "COMMONCOMPONENT_CSPC_TST",
                                    "Se ha especificado generar el subtipo <REQ_SUB_TYPE>, incompatible con no haber especificado que se quiere incluir TimeStamp".replaceAll("<REQ_SUB_TYPE>", cExtraDescSubType));
                }
        } else if ( (isCAdES && (subType == Constants.CADES_A || subType == Constants.CADES_XLONGTYPE2 || subType == Constants.CADES_XLONGTYPE1 || subType == Constants.CADES_XLONG || subType == Constants.CADES_XTYPE2 || subType == Constants.CADES_XTYPE1 ||subType == Constants.CADES_C))  ||
                        (isXAdES && (subType == Constants.XADES_A || subType == Constants.XADES_XLONGTYPE2 || subType == Constants.XADES_XLONGTYPE1 || subType == Constants.XADES_XLONG || subType == Constants.XADES_XTYPE2 || subType == Constants.XADES_XTYPE1 ||subType == Constants.XADES_C))    ) {
                // Long-term subtypes are checked in this order: time-stamp requested, full
                // signing-chain verification, full certificate path included. Only the first
                // failure is reported. The two Integer getters are unboxed, so they must be
                // non-null once a time-stamp is requested.
                if (!params.getTimeStamp()) {
                        log.writeTrace(10, "Se ha especificado generar el subtipo " + cExtraDescSubType + ", incompatible con no haber especificado que se quiere incluir TimeStamp");
                        ret = new ResultInfo(true, "COMMONCOMPONENT_CSPC_L2ST",
                                    "Se ha especificado generar el subtipo <REQ_SUB_TYPE>, incompatible con no haber especificado que se quiere incluir TimeStamp".replaceAll("<REQ_SUB_TYPE>", cExtraDescSubType));
                } else if (params.getVerifySigningCerts().intValue() != Constants.SIGNING_CERT_FULL) {
                        log.writeTrace(10, "Se ha especificado generar el subtipo " + cExtraDescSubType + ", incompatible con no haber especificado que se quiere verificar la cadena completa de certificados");
                        ret = new ResultInfo(true, "COMMONCOMPONENT_CSPC_L2SF",
                                        "Se ha especificado generar el subtipo <REQ_SUB_TYPE>, incompatible con no haber especificado que se quiere verificar la cadena completa de certificados".replaceAll("<REQ_SUB_TYPE>", cExtraDescSubType));
                } else if (params.getAttachedCertPathLength().intValue() != Constants.INCLUDE_FULL_PATH) {
                        log.writeTrace(10, "Se ha especificado generar el subtipo " + cExtraDescSubType + ", incompatible con no haber especificado que se quieren incluir todos los certificados en la firma");
                        ret = new ResultInfo(true, "COMMONCOMPONENT_CSPC_L2IF",
                                        "Se ha especificado generar el subtipo <REQ_SUB_TYPE>, incompatible con no haber especificado que se quieren incluir todos los certificados en la firma".replaceAll("<REQ_SUB_TYPE>", cExtraDescSubType));
                }
        } else {
                // A subtype outside every group, or a call with neither format flag set, yields
                // the SS_CSPC_OTHERS error.
                log.writeTrace(10, "Se ha especificado generar un subtipo no reconocido como subtipo de AdES");
                ret = new ResultInfo(true, "SS_CSPC_OTHERS",
                                                "Se ha especificado generar un subtipo no reconocido como subtipo de AdES");
        }
        return ret;
    }

    /**
     * Este metodo comprueba si una CRL es valida para obtener un proveedro de rrevocación para un certificado.
     * 
     * Si no es una CRL indirecta comprobamos que se pueda verificar la CRL con la clave pública del certificado
     * emisor del certificado sobre el que estamos consultando el estado de revocación.
     * Si la CRL es indirecta, comprobamos que seamos capaces de encontrar el issuer de la CRl como entidad emisora
     * de una CRL dentro de nuestro almacén de confianza.
     *
     *
     * @param x509CRL CRL obtenida que pretendemos comprobar si es válida para un certificado determinado.
     * @param x509Cert Certificado sobre el que queremos comprobar el estado de revocación
     * @param x509CertIssuer Certificado emisor del certificado sobre el que estamos consultando el estado de
     * revocación.
     * @return Indica si la relación entre la CRL y los dos certificados indicados es válida.
     */
    public static boolean isValidCRLAsCertificateResponse (X509CRL x509CRL, X509Certificate x509Cert, X509Certificate x509CertIssuer) {

        boolean bEsPosibleCRL = false;

        log.writeTrace(30, "Comprobando sl la CRL con Issuer: '" + x509CRL.getIssuerDN() + "', es valida para el certificado: " + x509Cert.getSubjectX500Principal().getName());

        // The issuing distribution point extension decides the path. Only a CRL whose extension is
        // present with indirectCRL set is treated as indirect.
        IssuingDistributionPoint issuingDistributionPoint = rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509CRL.getIssuingDistributionPoints(x509CRL);
        if (issuingDistributionPoint != null && issuingDistributionPoint.indirectCRL) {
                log.writeTrace(30, "CRL indirecta");
                //Obtenemos el issuer de la CRL, y comprobamos si este issuer esta en nuestro almacén de confianza.
                try {
                        // An indirect CRL is accepted when its signer is found in the trust
                        // keystore by subject name. The issuer certificate argument is not used on
                        // this path, and a lookup exception gives false.
                        X509Certificate x509IssuerCRLTrusted = CommonCertValidationUtilities.findCRLSignerCertificateInTrustKSBySubjectName(CommonComponent.getCertInfoEngineIface().getConfidenceKeyStore(), x509CRL);
                        if (x509IssuerCRLTrusted != null) {
                                log.writeTrace(30, "El Issuer de la CRL indirecta esta en el almacen de confianza");
                                bEsPosibleCRL = true;
                        }
                }
                catch (Exception e) {
                        bEsPosibleCRL = false;
                    log.writeTrace(10, "Se ha producido un error al intentar localizar el issuer en el almacen de confianza. " + TBSException.getStackTrace(e));
                }
        } else {
                //Verificamos que esta CRL ha sido firmada por el emisor del certificado y por lo tanto es válida.
                log.writeTrace(30, "La CRL no es indirecta, tratamos de verificar la CRL");
                try {
                        // A direct CRL is accepted only if its signature verifies with the issuer
                        // certificate's public key. Any Throwable, including one from a null
                        // issuer, gives false.
                        x509CRL.verify(x509CertIssuer.getPublicKey());
                        //Hemos encontrado una CRL válida para el certificado.
                        bEsPosibleCRL = true;
                }
                catch (Throwable e) {
                    bEsPosibleCRL = false;
                    log.writeTrace(10, "Se ha producido un error al verificar la CRL: " + TBSException.getStackTrace(e));
                }
        }

        if (bEsPosibleCRL) {
                log.writeTrace(30, "Hemos encontrado una posible CRL");
        }

        return bEsPosibleCRL;
    }


    /**
     * Este método comprueba que el resultado de la validación para un conjunto de firmas es
     * correcto y por lo tanto todas las firmas incluidas son válidas.
     *
     * @param oResultVerifyInfoSet estructura con el resultado de la validación de las firmas que queremos
     * comprobar.
     * @return
     */
    public static ResultInfo isAllSignaturesOKInResultVerifyInfoSet (ResultVerifyInfoSet oResultVerifyInfoSet) {
            boolean bErrorValidacion = false;

            // A null set, a null list or an empty list is treated as an error
            // (COMMONCOMPONENT_RAA_VNC2), not as success.
            if (oResultVerifyInfoSet != null && oResultVerifyInfoSet.getArrayList() != null && oResultVerifyInfoSet.getArrayList().size() > 0) {
                    ArrayList arrayResultVerify = oResultVerifyInfoSet.getArrayList();
                    // The loop stops at the first signer whose result is not SIGNATURE_OK, so only
                    // that signer is logged.
                    for (int i=0; i<arrayResultVerify.size() && !bErrorValidacion; i++) {
                            //Por cada firmante
                            ResultVerifyInfo oResultVerifyInfo = (ResultVerifyInfo) arrayResultVerify.get(i);
                            if (oResultVerifyInfo.getVerifyResult().intValue() != Constants.SIGNATURE_OK) {
                                    bErrorValidacion = true;
                                    log.writeTrace(10, "El firmante " + oResultVerifyInfo.getSubject() + " no es valido, resultado de la verificacion (" + oResultVerifyInfo.getVerifyResult() + ") , " + Util.getValidationErrorMessageDescription(oResultVerifyInfo.getVerifyResult().intValue()));
                            }
                    }

                    if (bErrorValidacion) {
                            log.writeTrace(10, "Se han encontrado firmantes no validos");
                            return new ResultInfo(true, "COMMONCOMPONENT_RAA_VNC",
                                                                            "Se han encontrado firmantes no validos.");
                    } else {
                    	// Every signer passed: the result has its error flag false and an empty
                    	// code and message.
                    	return new ResultInfo(false, 
												"",
												"");
                    }
            } else {
                    log.writeTrace(10, "No se han encontrado firmas en el resultado de la verificación, se considera un error");
                    return new ResultInfo(true, "COMMONCOMPONENT_RAA_VNC2",
                                                    "No se han encontrado firmas en el resultado de la verificación, se considera un error.");
            }
    }
    
    public static Date getDatePresentInTimeStampForSuccessfulVerification (byte[] abToVerify, Date datePresent) {
        
            // datePresent is the answer unless verification succeeds and yields time-stamp info.
            Date fechaGeneracion = datePresent;
            ParamsVerifyTimeStampInfo paramsVerifyTimeStampInfo = new ParamsVerifyTimeStampInfo();
            // The bytes are Base64-encoded as the time-stamp token. Integrity checking and the TSA
            // client policy check are turned off, and datePresent is the base time for the
            // verification.
            paramsVerifyTimeStampInfo.setTimeStamp(BASE64Encoder.encode(abToVerify));
            paramsVerifyTimeStampInfo.setCheckIntegrity(false);
            paramsVerifyTimeStampInfo.setDateBaseTimeLine(datePresent);
            paramsVerifyTimeStampInfo.setVerifyAgainstTsaClientPolicy(false);
            try {
    			ResultVerifyTimeStampInfo pResultVerifyTimeStampInfo = CommonComponent.getTimeStampEngineIface().verifyTimeStampS (paramsVerifyTimeStampInfo);
                // An error flag, missing time-stamp info, or any Throwable all leave the returned
                // date at datePresent; only the first and last are logged.
                if (pResultVerifyTimeStampInfo.getResultInfo().getError()) {
                    log.writeTrace(10, "Error comprobando el Sello de tiempo: " + pResultVerifyTimeStampInfo.getResultInfo());
                } else if (pResultVerifyTimeStampInfo.getTimeStampInfo() == null) {
                    log.writeTrace(10, "Sin informacion de sello de tiempo");
                } else {
                    fechaGeneracion = pResultVerifyTimeStampInfo.getTimeStampInfo().getTimeStampGenerationDate();
                }
    		}
    		catch (Throwable th) {
    			log.writeTrace(10, "Error: " + th.getMessage() + LogConstants.LS + TBSException.getStackTrace(th));
    		}
    		return fechaGeneracion;
	}

    public static String getPDFSubtypeDescriptionFromPDFSubtypeIntConstant (Integer nTipoPDF) {
            String psTipoPDF = "UNKNOWN_TYPE";
            // The Integer is unboxed, so null throws NullPointerException. Otherwise the mapping
            // matches the Adobe PDF variant: T and XLONG are named, and everything else is
            // "UNKNOWN_TYPE".
            if (nTipoPDF.intValue() == Constants.ADOBEPDF_T) {
                    psTipoPDF = "ADOBEPDF-T";
            } else if (nTipoPDF.intValue() == Constants.ADOBEPDF_XLONG) {
                    psTipoPDF = "ADOBEPDF-XLONG";
            }
            return psTipoPDF;
    }
}
