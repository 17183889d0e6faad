/*
 * Builds a sample time-stamp response and writes its encoding to a file. The static initializer
 * registers the providers first. main then loads a PKCS#12 keystore through loadKeyStore, which
 * sets the shared static keyStore and password fields. It takes the private key of the first alias
 * and reads a signer certificate from a separate DER file. These are used to sign a
 * PKCS7SignedData that wraps a TSTInfo. That token is placed inside a TimeStampResp with a fixed
 * PKIStatusInfo, read back and printed, and the response is encoded and saved.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7TSTInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.tsa.MessageImprint;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.tsa.PKIStatusInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.tsa.TimeStampResp;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;

public class PruebaPKCS7TSA {

	private static KeyStore keyStore=null;
	private static String password = null;

	public PruebaPKCS7TSA() {
    }

    static{
		// Runs once when the class loads, before main, so "TBSProvider" is registered by the time
		// CertificateFactory.getInstance asks for it by name; if registration fails, only a
		// message is printed and that later lookup throws instead.
		try{
			Util.addProvider("TBSProvider","rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.TBSProvider",10);
			System.err.println("se pudo añadir el proveedor TBSProvider");
            Util.addProvider("SunJSSE","com.sun.net.ssl.internal.ssl.Provider",10);
			System.err.println("se pudo añadir el proveedor SunJSSE");
		}
		catch(Exception ex){
			System.err.println("ERROR: no se pudo añadir el proveedor. Exception: \n\t"+TBSException.getStackTrace(ex));
		}
		
    }
    
    /**
     * Sets keyStore on success and to null on any exception, so the caller tests keyStore rather
     * than a return value; password is kept in the static field even when loading fails.
     */
    private static void loadKeyStore(String pkcs12file, String pass){
        KeyStore store;
        try{
            String location = pkcs12file;
            password = pass;
            // An empty location skips everything and leaves keyStore with whatever value it had
            // before.
            if (location.length() > 0){
                Util.ERROR("PruebaPKCS7TSA", "initSignKeyStore","DEBUG: Searching resource '"+location+"'...");
                // Looks the location up on the classpath first, relative to this class's package
                // unless it starts with "/", and only falls back to the file system when no
                // resource is found.
                InputStream is = PruebaPKCS7TSA.class.getResourceAsStream(location);
                
                if (is == null){
                    Util.ERROR("PruebaPKCS7TSA", "initSignKeyStore","DEBUG: Resource not found. Searching file '"+location+"'...");
                    is = new FileInputStream(location);
                }
                
                char [] chPass = null;
                
                // A null password stays a null char array, which KeyStore.load accepts.
                if (password != null)
                    chPass = password.toCharArray();
                
                store = KeyStore.getInstance("PKCS12");
                try {
                    // The finally block closes the stream whether or not load succeeds, including
                    // when the password is wrong.
                    store.load(is, chPass);
                } finally {
                    is.close();
                }
                // the keystore is only replaced when a location was given
                keyStore = store;
            }
        }catch(Exception ex){
            keyStore = null;
            Util.ERROR("PruebaPKCS7TSA", "initSignKeyStore","ERROR: Cannot initialize the client certificate KeyStore. Exception: \n\t"+TBSException.getStackTrace(ex));
        }
    }

    public static void main(String[] args) {
		try {

			Util.ERROR("PruebaPKCS7TSA", "Main", "TRAZA: entrando en Main .. ");
			// Inicializar el keyStore
			Util.ERROR("PruebaPKCS7TSA", "Main", "DEBUG: inicializamos keystore ");
			String passwd="CHANGE_ME";
			String certlocation="C:\\Documents and Settings\\usuario\\Escritorio\\Certificados\\privados\\EasyCert\\Caducados\\Firmante Ejemplo.pfx";
  
			PruebaPKCS7TSA.loadKeyStore(certlocation, passwd);
			Util.ERROR("PruebaPKCS7TSA", "Main", "DEBUG: tras inicializar keystore ");
			
			// Guards against both a failed load (null) and a keystore that loaded but holds no
			// entries.
			if (keyStore == null || keyStore.size()<=0)
				throw new Exception("No hay certificado para firmar");

			// Obtener el certificado de la Ks
            Enumeration aliases = keyStore.aliases();
 			//obtener el primero
			String alias = (String)aliases.nextElement();
			Util.ERROR("PruebaPKCS7TSA", "Main", "DEBUG: accedemos al cert ");
		      X509Certificate[] cert = new X509Certificate[3]; 
		      CertificateFactory cf = CertificateFactory.getInstance ("X.509", "TBSProvider");
		      File fcert = new File("S:\\openssl\\out\\firmante_bin.cer");
		      // The buffer is sized from the file length cast to int, and readFully below either
		      // fills it completely or throws EOFException.
		      byte[] bcert = new byte[(int) fcert.length()];

		      DataInputStream dis = new DataInputStream(new FileInputStream(fcert));
		      dis.readFully(bcert);
		      dis.close();

		      // Only slot 0 of the three-element array is filled; the signature below receives
		      // just that certificate.
		      cert[0] = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(bcert));

            Util.ERROR("PruebaPKCS7TSA", "Main", "DEBUG: accedemos a la Ks");
			// The entry key is recovered with the same password that opened the keystore; key is
			// null if the alias holds no key entry.
			PrivateKey key = (PrivateKey)keyStore.getKey(alias, passwd.toCharArray());
			Util.ERROR("PruebaPKCS7TSA", "Main", "DEBUG: key algorithm in PruebaPKCS7TSA is:" + (key != null ? key.getAlgorithm() : null));
			
			Util.ERROR("PruebaPKCS7TSA", "Main", "DEBUG: creamos el PKCS7SignedData ");
			String data = "Hola Lucas!!!";
            Util.ERROR("PruebaPKCS7TSA", "Main", "DEBUG: Before PKCS7SignedData constructor");
            if ( key == null ) {
                Util.ERROR("PruebaPKCS7TSA", "Main", "DEBUG: key null ");
            }
            if ( cert[0] == null ) {
                Util.ERROR("PruebaPKCS7TSA", "Main", "DEBUG: certificates = null");
            }
            // Status 2 is passed as a BigInteger together with a one-element status string vector
            // and a fail-info bit string.
            PKIStatusInfo sinfo = new PKIStatusInfo(new BigInteger("2"));

            Vector v = new Vector();
            v.addElement("Er mesichimprint fil is not correctly formatez");
            sinfo.setStatusString(v);

            BitStream bs = new BitStream();
            // The fail-info bits are the byte encoding of the character "0", with zero padding
            // bits (relleno).
            bs.bit = "0".getBytes();
            bs.relleno = 0;
            
            sinfo.setFailInfo(bs);

            MessageImprint mi = new MessageImprint(data.getBytes(),"SHA1",null);

            PKCS7TSTInfo pstinfo2 = new PKCS7TSTInfo(new BigInteger("1"), "2.5.29.14", mi, new BigInteger("6830"), new Date(), false, false);
            
            TimeStampResp resp = new TimeStampResp(sinfo);

            PKCS7TSTInfo pstinfo = new PKCS7TSTInfo(new BigInteger("1"), "1.2.3.4.5.6.7.8.9", mi, new BigInteger("324234"), new Date(), false, false);

            // Turns the fail-info value into a BigInteger so it prints as a number.
            System.out.println("El estado es: " + new BigInteger(resp.getStatus().getFailInfo()));

            // Signs pstinfo, not pstinfo2, using the single certificate and key in parallel
            // arrays, so index 0 pairs cert[0] with key.
            PKCS7SignedData psignedData = new PKCS7SignedData(pstinfo, new java.security.cert.X509Certificate[] {cert[0]}, new PrivateKey[] {key}, false, "SHA1", true, (String) null, true, false, 3);

            System.out.println("psignedData es: " + psignedData);

            java.security.cert.X509Certificate signerCert = psignedData.getX509Cert(0);
            System.out.println("-- issuer certificado: " + signerCert.getIssuerDN().getName());

				// Attaches the signed token to the response; the lines below read it back to check
				// that the same content is returned.
				resp.setTimeStampToken(psignedData);

            // Comprobamos que se han incluido los datos correctamente
            PKCS7SignedData dataToken = resp.getTimeStampToken();
            if ( dataToken == null ){
                System.out.println("el TimeStampToken es nulo");
            } else {
                System.out.println("El TimeStampToken no es nulo");
            }

            signerCert = dataToken.getX509Cert(0);
            System.out.println("-- issuer certificado: " + signerCert.getIssuerDN().getName());

			// getData returns the embedded content as a generic object, cast here back to the
			// TSTInfo that was signed.
			PKCS7TSTInfo pstinfo_2 = (PKCS7TSTInfo)dataToken.getData();
            if ( pstinfo_2 != null ) {
                System.out.println("El TSTInfo obtenido sin errores");
                // The Date accessors count months from 0 and years from 1900, hence the +1 and
                // +1900; for example, month 0 and year 124 print as 1 and 2024.
                System.out.println("--Fecha: " + pstinfo_2.getGenTime().getDate() + "/" + (pstinfo_2.getGenTime().getMonth() + 1) + "/" + (pstinfo_2.getGenTime().getYear() + 1900) );

                MessageImprint mi_2 = pstinfo_2.getMessageImprint();
                if ( mi_2 != null ) {
                    System.out.println("MessageImprint distinto de null");
                    System.out.println("--Datos: " + new String (mi_2.getHashedMessage()) );
                }
            }

            // Comprobamos el PKIStatusInfo
            resp.getStatus();
            System.out.println("El PKIStatusInfo no es nulo");
            // Prints the status, status string and fail-info values stored in the PKIStatusInfo,
            // all taken from resp.getStatus().
            System.out.println("-- status: " + resp.getStatus().getStatus());
            System.out.println("-- statusString: " + resp.getStatus().getStatusString());
            System.out.println("-- failInfo: " + resp.getStatus().getFailInfo());

			System.out.println("El estado es: " + resp.getStatus().getStatus());
			Util.ERROR("PruebaPKCS7TSA", "Main", "DEBUG:  codificamos el TSTResponse..");
            // Encodes the complete response, status plus token, into the bytes that are written to
            // the file below.
            byte[] b = resp.getEncoded();

			System.out.println("El estado es: " + new BigInteger(resp.getStatus().getFailInfo()));
            
            // Escribimos el respuesta a un fichero
			FileOutputStream fos = new FileOutputStream("C:\\D\\Proyectos\\ASN1\\fuentes\\jfactory\\crypto\\asn1\\pkcs7\\" + "PruebaTSAResp.p7");
			Util.ERROR("PruebaCert", "Main", "antes de escribir el fichero, encoded.length: " + b.length);
			fos.write(b);
			fos.close();
            
			Util.ERROR("PruebaPKCS7TSA", "Main", "TRAZA: saliendo de Main .. ");
	    	} catch (Throwable t) {
	    		System.out.println("Excepcion: " + t.getMessage());
			t.printStackTrace();
			System.exit(0);
		}
    }
}
