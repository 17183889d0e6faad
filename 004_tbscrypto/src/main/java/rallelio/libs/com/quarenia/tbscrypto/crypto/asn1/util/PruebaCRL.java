/*
 * Test program that parses a CRL with the library's own provider and checks its signature and
 * re-encoding. The provider is registered in the static initialiser, so it is available before
 * main asks for it by name. Main reads a CRL file and an issuer certificate from fixed paths and
 * verifies the CRL against the certificate's public key twice. The first check goes through a cast
 * to the library's X509CRL and the second through the standard java.security.cert.X509CRL, and the
 * outcome of each is logged. The CRL is then re-encoded, compared byte by byte with the file
 * contents, logged and written out to another file.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;

/**
 * Programa de prueba de la librería de parseo de CRLs
 */
public class PruebaCRL {
	
  // datos de prueba
  private static KeyStore keyStore;
  private static String message;

  /**
   * Clase de logs
   */
  private static Log log = Util.getLog(PruebaCRL.class);
  
  private static rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler compiler;
  
  static {
    // Instanciamos el compilador ASN.1 (la instancia no se guarda)
    new rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler(new ByteArrayInputStream(new byte[1]));
    // Añadimos los proveedores criptográficos
    try {
		// If registration fails, only a trace is written and main goes on; getInstance with
		// "TBSProvider" below then throws NoSuchProviderException, which ends up in the outer
		// catch.
		Util.addProvider ("TBSProvider", "rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.TBSProvider", 1);
	}
	catch (Exception ex) {
		log.writeTrace(
			10, 
			"ERROR: no se pudo a\u00f1adir el proveedor SunJCE. " +
			"Exception: \n\t" +
			TBSException.getStackTrace(ex));
	}
  }
	
  public static void main(String args[]) {
    try {  	
      
      ///////////////////
      // datos inicio de programa

      log.writeTrace(20,"Entrando en Main .. ");

      //Tomamos la crlPEM de pruebas
      if (true)
      {
        String crlFile = "C:\\TRABAJO\\proyecto\\openssl-0.9.7-beta2\\out\\CRLUsuario1.pem";
        log.writeTrace(30,crlFile);

        File crlFichero = new File(crlFile);


        // The buffer is sized from File.length cast to int, and readFully throws EOFException if
        // the stream delivers fewer bytes than that.
        byte[] crlCodif = new byte[(int)crlFichero.length()];
        DataInputStream dis = new DataInputStream(new FileInputStream(crlFichero));
        dis.readFully(crlCodif);
        dis.close();

        ByteArrayInputStream entry = new ByteArrayInputStream(crlCodif);

		// An empty CRL file skips every parsing step and goes straight to the exit trace.
		if (entry.available() > 0)       
			{              
				
	  
				// The CRL is parsed by the named provider, while the certificate further down uses
				// the default provider search order.
				CertificateFactory factoria = CertificateFactory.getInstance("X.509", "TBSProvider"); 
	  
				X509CRL standartcrl = (X509CRL)factoria.generateCRL(entry);
				log.writeTrace(30,"standartcrl.getIssuerDN().getName()" + standartcrl.getIssuerDN().getName());
	  
				//// Test de prueba: Tomamos el cert básico
				String certFile = "C:\\TRABAJO\\proyecto\\openssl-0.9.7-beta2\\out\\ZAZ-USUARIO1_EasyCert CA(7).crt";
				File certFichero = new File(certFile);
				byte[] certCodif = new byte[(int)certFichero.length()];
				DataInputStream dis2 = new DataInputStream(new FileInputStream
					(certFichero));
				dis2.readFully(certCodif);
				dis2.close();

				// Parseamos el certificado
				ByteArrayInputStream entry2 = new ByteArrayInputStream(certCodif);
	  
				// An empty certificate file skips both verifications, but the re-encoding steps
				// below still run.
				if (entry2.available() > 0)       
				{         
					CertificateFactory factoriaCert = CertificateFactory.getInstance("X.509");
					X509Certificate cert = 
						(X509Certificate)factoriaCert
							.generateCertificate(entry2);

					// Lo verificamos por métodos propios
					log.writeTrace(30,"verificamos por m\u00e9todos  propios");
					try
					{
						// The cast only works when the factory returned the library's own X509CRL
						// class; a ClassCastException is caught and logged like a verification
						// error.
						rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509CRL crl = (rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509CRL)standartcrl;
	    
						crl.verify(cert.getPublicKey());
						log.writeTrace(
							30, "Checking requestor authority: CERTIFICATE VERIFIED : OK" );
					}
					catch( Exception ex ) 
					{
						log.writeTrace(
							30, "Checking requestor authority: verification error, " +
								TBSException.getStackTrace(ex) );
					}
	  
					// Lo verificamos por metodos STANDAR
					log.writeTrace(30,"verificamos por m\u00e9todos estandar (clases SUN)");
					// Each verification has its own try, so a failure in the first does not
					// prevent the second.
					try
					{
						standartcrl.verify(cert.getPublicKey());
	    
						log.writeTrace(
							30, "Checking requestor authority: CERTIFICATE VERIFIED : OK" );
					}
					catch( Exception ex ) 
					{
						log.writeTrace(
							30, "Checking requestor authority: verification error, " +
								TBSException.getStackTrace(ex) );
					}

					
				}

				
				
				
			//CODIFICAMOS EN ENCODED
			String ficheroCodificado = "N:\\TRABAJO\\Notificaciones\\certificados\\certificado1.cer";
				
			// The path in ficheroCodificado is only logged; the bytes are written to the fixed
			// path at the FileOutputStream below.
			log.writeTrace(30,"CODIFICAMOS EN FICH (para verificacion por el sistem): " + ficheroCodificado);

			rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509CRL tbscert = (rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509CRL)standartcrl;
			byte[] codifcert = tbscert.getEncoded();
			// The result is true only if re-encoding the parsed CRL reproduces the bytes read from
			// the file exactly.
			boolean b_IGUAL = Util.equalsBlock(crlCodif,codifcert);
			
			log.writeTrace(30,"Comparamos bytes de la crel orig con la codificada tras an\u00e1lisis: "+ b_IGUAL);
			log.writeTrace(30,"bytes orig: "+Util.toString(crlCodif));
			log.writeTrace(30,"**************************************************");
			log.writeTrace(30,"bytes codif: "+Util.toString(codifcert));

			FileOutputStream out3 = new FileOutputStream("N:\\TRABAJO\\ASN1\\fuentes\\jfactory\\crypto\\asn1\\pkcs7\\cert2.crt");
			out3.write(codifcert);
			out3.close();
				
		}
		
		Util.ERROR("PruebaCRL","Main","TRAZA: saliendo de Main .. ");
		
		///////////////////
      }


    } catch (Exception exception) {
      // Errors also exit with status 0, after the message and stack trace are printed.
      System.out.println("Excepcion: " + exception.getMessage());
      exception.printStackTrace();
      System.exit(0);
    }
  }
}
