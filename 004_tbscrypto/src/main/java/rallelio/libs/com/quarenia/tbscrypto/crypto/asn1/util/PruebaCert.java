/*
 * Test program that parses several X.509 certificates with the library's provider and logs the
 * contents of their extensions. The provider is registered in the static initialiser so that the
 * factory lookup by name in main succeeds. Certificates come from an embedded Base64 text and from
 * files in fixed directories. From these it logs the authority key identifier, subject key
 * identifier, OCSP access description, subject alternative names and CRL distribution points,
 * using both instance getters and static helpers on the library's X509Certificate. Any exception
 * ends main with a printed message and exit status 0.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AuthorityKeyIdentifier;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.AccessDescription;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.DistributionPoint;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Decoder;

/**
 * Programa de prueba de la librería de parseo de certificados X.509
 */
public class PruebaCert {
	
  // datos de prueba
  private static KeyStore keyStore;
  private static String message;

  /**
   * Clase de logs
   */
  private static Log log = Util.getLog(PruebaCert.class);
  
  /**
   * Base64 text of one certificate, split with CRLF line breaks; it is decoded to binary in main
   * and becomes certs[0].
   */
  private static final String encodedCertificate =
  "MIIDuDCCAyGgAwIBAgIEPHLkADANBgkqhkiG9w0BAQUFADA2MQswCQYDVQQGEwJFUzENMAsGA1UE\r\n" +
  "ChMERk5NVDEYMBYGA1UECxMPRk5NVCBDbGFzZSAyIENBMB4XDTAzMDcxNDEzNDIyMloXDTA1MDcx\r\n" +
  "NDE0MTIyMlowgYIxCzAJBgNVBAYTAkVTMQ0wCwYDVQQKEwRGTk1UMRgwFgYDVQQLEw9GTk1UIENs\r\n" +
  "YXNlIDIgQ0ExEjAQBgNVBAsTCTUwMDA1MzQ4NjE2MDQGA1UEAxMtTk9NQlJFIEdBUkNFUyBHQVJH\r\n" +
  "QUxMTyBDQVJMT1MgLSBOSUYgMjkxMjI5MTdIMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDD\r\n" +
  "fMDtaXUt5WIQtONMj7nUlCQCisvAn7F2n5kxfh2Js8JeXonFj0GsjEV79G/DvK8e3zHJr951QMoQ\r\n" +
  "L/p0vT9p8b5YsoTwunKKQ5QKhG06pUTNnOzzldTqGdET6R/ZxxPJ7IZIuC5RQh8Whcn0AW39R2kR\r\n" +
  "ftdC5KfkaMeVAYYGWQIDAQABo4IBhDCCAYAwCwYDVR0PBAQDAgWgMCsGA1UdEAQkMCKADzIwMDMw\r\n" +
  "NzE0MTM0MjIyWoEPMjAwNTA3MTQxNDEyMjJaMBEGCWCGSAGG+EIBAQQEAwIFoDCBiQYDVR0RBIGB\r\n" +
  "MH+BGEdBUkNFU0NAVEItU09MVVRJT05TLkNPTaRjMGExGDAWBgkrBgEEAaxmAQQTCTI5MTIyOTE3\r\n" +
  "aDEXMBUGCSsGAQQBrGYBAxMIZ2FyZ2FsbG8xFTATBgkrBgEEAaxmAQITBmdhcmNlczEVMBMGCSsG\r\n" +
  "AQQBrGYBARMGY2FybG9zMFoGA1UdHwRTMFEwT6BNoEukSTBHMQswCQYDVQQGEwJFUzENMAsGA1UE\r\n" +
  "ChMERk5NVDEYMBYGA1UECxMPRk5NVCBDbGFzZSAyIENBMQ8wDQYDVQQDEwZDUkw5ODIwHwYDVR0j\r\n" +
  "BBgwFoAUQJp2RJd0B8SsFMsejU86RXww12EwHQYDVR0OBBYEFLQGhh7nk8bxJfHJlXnbIPlVEyu2\r\n" +
  "MAkGA1UdEwQCMAAwDQYJKoZIhvcNAQEFBQADgYEAiG4KwHxmrXrn5k4gfV0tFvaSxLl/GHCgvOzA\r\n" +
  "X9QcxvNmcL6/43IeaqVH8N5NQkud+UXizA6opkGaj9QcVQrnAAnJfO8u6bDmw9fHLX+7z+KsE4GX\r\n" +
  "RkQtdoXDirrBstfXIfWglCOxsE7RN7BazDn9N1TRV8y9tdSrtpvn/UewbzM=";

  static {
    // Añadimos los proveedores criptográficos
    try {
    // If registration fails, only stderr reports it; getInstance with "TBSProvider" in main then
    // throws NoSuchProviderException, which the catch in main handles.
    Util.addProvider ("TBSProvider", "rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.TBSProvider", 10);
    }
    catch (Exception ex) {
    System.err.println("ERROR: no se pudo anadir el proveedor TBSProvider. " +
      "Exception en Main: \n\t" +
      TBSException.getStackTrace(ex));
    }

    
  }
  
  public static void main(String args[]) {
    try {
      ///////////////////
      // datos inicio de programa

      log.writeTrace(30,"Entrando en Main .. ");

      
      if (true)
      {
        // Slot 0 holds the embedded certificate, and slot 1 first holds certificado0.cer and is
        // later reassigned to usuario2_bin.cer.
        X509Certificate[] certs = new X509Certificate[3];
        // The casts below depend on this provider returning the library's X509Certificate
        // subclass; any other class throws ClassCastException.
        CertificateFactory factoria = CertificateFactory.getInstance("X.509", "TBSProvider"); 

        String certFile = "P:\\Productos\\ASF\\Software\\openssl-0.9.7-beta2\\out\\tbscer.pem";
        
        File certFichero = new File(certFile);

        // The size is taken from File.length cast to int; readFully throws EOFException if fewer
        // bytes arrive.
        byte[] certCodif = new byte[(int)certFichero.length()];
        DataInputStream dis = new DataInputStream(new FileInputStream
          (certFichero));
        dis.readFully(certCodif);
        dis.close();

        // Certificado de prueba codificado en base64
        byte[] certNOMBin = BASE64Decoder.decode(encodedCertificate);
        // The decoded bytes are parsed from memory, so this step needs no file.
        certs[0] = (X509Certificate)
          factoria.generateCertificate(new ByteArrayInputStream(certNOMBin));
          
        Util.ERROR("PruebaCert","Main","CERT:" + certs[0]);

          Util.ERROR("PruebaCert","Main","DEBUG: ANALISIS DE certificado0.cer");
        // Leemos la codificacion del cer
          String fa ="P:\\Productos\\ASF\\Software\\openssl-0.9.7-beta2\\out\\";
        String file = fa+"certificado0.cer";
        File f = new File(file);

        byte[] cod = new byte[(int)f.length()];
        DataInputStream di = new DataInputStream(new FileInputStream
          (f));
        di.readFully(cod);
        di.close();
          certs[1] = (X509Certificate)
            factoria.generateCertificate(new ByteArrayInputStream(cod));
          
          Util.ERROR("PruebaCert","Main","CERT:" + certs[1]);

          //ANALISIS DE LA AUTHORITYKEYIDENTIFIER EXTENSION
          AuthorityKeyIdentifier k = certs[1].getAuthorityKeyIdentifier();
          Util.ERROR("PruebaCert","Main","getAuthorityCertIssuer:" + k.getAuthorityCertIssuer());
          Util.ERROR("PruebaCert","Main","getAuthorityCertIssuer.size:" + k.getAuthorityCertIssuer().size());
          Util.ERROR("PruebaCert","Main","getAuthorityCertIssuer (vector):" + k.getAuthorityCertIssuer());
          Util.ERROR("PruebaCert","Main","getKeyIdentifier():" + k.getKeyIdentifier());
          Util.ERROR("PruebaCert","Main","getAuthorityCertSerialNumber():" + k.getAuthorityCertSerialNumber());

          Util.ERROR("PruebaCert","Main","DEBUG: FIN DE ANALISIS de cert");

        //TEST NEW X509CertUtil functions
        
          Util.ERROR("PruebaCert","Main","AuthorityKeyId:" + X509Certificate.getAuthorityKeyIdentifier(certs[1]).getAuthorityCertIssuer().toString());

        String faNEW = "P:\\Productos\\ASF\\Software\\openssl-0.9.7-beta2\\out\\";

          Util.ERROR("PruebaCert","Main","DEBUG: FIN DE ANALISIS DE certificadoDSA.pemm");
          
          // The subject key identifier comes back as raw bytes and is logged through
          // Util.toString.
          byte[] subjectPKId = X509Certificate.getSubjectKeyIdentifier(certs[0]);
          Util.ERROR("PruebaCert","Main","subjectPKId: " + Util.toString(subjectPKId));

          // accessLocation is dereferenced in the next line, so certs[1] has to provide an OCSP
          // access description.
          AccessDescription ad = certs[1].getOCSPServerAccessDesc();

          Util.ERROR("PruebaCert","Main","ad.accessLocation: " + ad.accessLocation.toString());
          Util.ERROR("PruebaCert","Main","ad.accessMethod: " + ad.accessMethod);
          
          String file1 = faNEW+"certificado1.cer";
        File f1 = new File(file1);

        byte[] codSigner = new byte[(int)f1.length()];
        DataInputStream di1 = new DataInputStream(new FileInputStream
          (f1));
        di1.readFully(codSigner);
        di1.close();
        
          // The result is discarded; this call only checks that certificado1.cer parses, and a
          // parse error throws and ends main.
          factoria.generateCertificate(new ByteArrayInputStream(codSigner));
          
          // The helper returns a Vector, and each entry is logged through its toString.
          Vector vNames = X509Certificate.getSubjectAlternativeName(certs[0]);
          int i = 0;
          while(i < vNames.size())
          {
            Util.ERROR("PruebaCert","Main","nombre alternativo de sujeto: " + vNames.elementAt(i).toString());
            i++;
          }

        // This block always runs, so usuario2_bin.cer must exist for main to finish.
        if (true)
        {
          Util.ERROR("PruebaCert","Main","DEBUG: ANALISIS DE usuario2_bin.cer");
          String fa1 = "T:\\CAs\\FNMT\\cert\\pub\\";
          String file2 = fa1+"usuario2_bin.cer";
          File f2 = new File(file2);

          byte[] cod2 = new byte[(int)f2.length()];
          DataInputStream di2 = new DataInputStream(new FileInputStream
            (f2));
          di2.readFully(cod2);
          di2.close();
        
          certs[1] = (X509Certificate)
              factoria.generateCertificate(new ByteArrayInputStream(cod2));
          
          // The loop logs four fields for each distribution point; an empty array logs nothing.
          DistributionPoint[] points= X509Certificate.getCRLDistributionPoints(certs[1]);
          for (int t = 0; t < points.length; t++)
          {
            Util.ERROR("PruebaCert","Main","points[" + t + "].cRLIssuer: " + points[t].cRLIssuer);
            Util.ERROR("PruebaCert","Main","points[" + t + "].fullName: " + points[t].fullName);
            Util.ERROR("PruebaCert","Main","points[" + t + "].isPointNameByfullName: " + points[t].isPointNameByfullName);
            Util.ERROR("PruebaCert","Main","points[" + t + "].nameRelativeToCRLIssuer: " + points[t].nameRelativeToCRLIssuer);
          }
          
          
          // Here the whole Vector of alternative names for the second certificate is logged in a
          // single line.
          Util.ERROR("PruebaCert","Main","getSubjectAlternativeName:" + X509Certificate.getSubjectAlternativeName(certs[1]).toString());

        }
        
        Util.ERROR("PruebaCert","Main","TRAZA: saliendo de Main .. ");
      }
      
      
    } catch (Exception e) {
      // The error path writes the same exit trace as a normal run and then exits with status 0.
      System.out.println("Excepcion: " + e.getMessage());
      e.printStackTrace();
      Util.ERROR("PruebaCert","Main","TRAZA: saliendo de Main .. ");
      System.exit(0);
    }
  }
}
