package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7Data;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;

/**
 * <br><br><br><br>
 * <b><u>Proposito</u></b><br>
 * <p>
 * Clase para probar la lógica de la clase PKCS7SignedData.
 * <p>
 * <b><u>Tipo</u></b><br>
 * <p>
 * Utilidades<br>
 */
public class PruebaP7SigDataEfactura {

  /**
   * Shared state written by initSignKeyStore and read by main; keyStore stays null until a load
   * succeeds and goes back to null if one fails.
   */
  private static KeyStore keyStore = null;
  private static String   password = null;

  // Add the providers.
  static {
    // Runs once when the class loads, before main. Both providers share one try, so a failure in
    // the first skips the second. The failure is only printed, and the later lookup of
    // "TBSProvider" then throws.
    try {
      Util.addProvider(
        "TBSProvider",
        "rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.TBSProvider",
        10);
      System.err.println("se pudo añadir el proveedor TBSProvider");

      Util.addProvider("SunJSSE", "com.sun.net.ssl.internal.ssl.Provider", 10);
      System.err.println("se pudo añadir el proveedor SunJSSE");
    }
    catch (Exception ex) {
      // Error adding the provider
      System.err.println("ERROR: no se pudo añadir el proveedor. Exception: \n" + "\t"
                         + TBSException.getStackTrace(ex));
    }
  }

  /**
   * Init the signing key store (PKCS#12).
   * 
   * @param pRes resource name or file path of the key store
   * @param pPass key store password
   */
  private static void initSignKeyStore(String pRes, String pPass) {
    String       res = pRes;
    final String M   = "initSignKeyStore";

    // Set before the try, so the password is kept even when loading fails. main reuses it to
    // recover the private key.
    password = pPass;

    try {

      // An empty path skips loading and leaves keyStore unchanged. A null path throws here and
      // ends in the catch. The resource lookup goes through this class, so relative names
      // resolve against its package; only when it returns null is the value opened as a file.
      if (res.length() > 0) {

        // Load the file
        InputStream in = null;

        // Search resource
        Util.ERROR("PruebaP7SigDataEfactura", M, "DEBUG: Searching resource '" + res + "'...");
        in = PruebaP7SigDataEfactura.class.getResourceAsStream(res);

        // If not found
        if (in == null) {

          // Search file
          Util.ERROR("PruebaP7SigDataEfactura", M, "DEBUG: Resource not found. Searching file '" + res
                             + "'...");
          in = new FileInputStream(res);
        }

        // Load the key store
        char[] passwd = null;

        // A null password reaches KeyStore.load as a null array instead of failing here.
        if (password != null) {
          passwd = password.toCharArray();
        }

        keyStore = KeyStore.getInstance("PKCS12");
        try {
          keyStore.load(in, passwd);
        } finally {
          in.close();
        }
      } // if
    }
    catch (Exception ex) {
      // Any failure is logged, not rethrown. main sees the null keyStore and throws "No hay
      // certificado para firmar".
      keyStore = null;
      Util.ERROR("PruebaP7SigDataEfactura", M,
                 "ERROR: Cannot initialize the client certificate KeyStore. Exception: \n" + "\t"
                     + TBSException.getStackTrace(ex));
    } // catch
  } // initSignKeyStore

  public static void main(String[] args) {

    final String M = "Main";
    boolean      firmaValida = false;

    try {
      Util.ERROR("PruebaP7SigDataEfactura", M, "TRAZA: entrando en Main .. ");

      // Inicializar Ks.. para que tengan sentido los pwds.del fichero
      Util.ERROR("PruebaP7SigDataEfactura", M, "DEBUG: inicializamos keystore ");

      // The same value opens the store and recovers the key entry below, so both must
      // share one password.
      String pass = "CHANGE_ME";
      String k    =
        "T:\\CAs\\FNMT\\cert\\priv\\usuario.pfx";

      initSignKeyStore(k, pass);
      Util.ERROR("PruebaP7SigDataEfactura", M, "DEBUG: tras inicializar keystore ");

      if (keyStore != null && keyStore.size() > 0) {

        Enumeration aliasses = keyStore.aliases();      
        // Only the first alias is used, and it must name a private-key entry. Enumeration order is
        // up to the key store implementation.
        String      alias    = (String) aliasses.nextElement();

        //Cargamos el cert contra el que verificar
        Util.ERROR("PruebaP7SigDataEfactura", M, "DEBUG: accedemos al cert ");
        // Three slots, but only index 0 is ever filled and read.
        rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate[] icert = new rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate[3];
        // Needs the provider registered by the static block. The cast below needs that provider to
        // return this package's X509Certificate class, or a ClassCastException follows.
        CertificateFactory cf = CertificateFactory.getInstance("X.509", "TBSProvider");
        File f = new File ("T:\\CAs\\FNMT\\cert\\pub\\usuario_bin.cer");
        //obtenemos la longitud del fichero
        long largo = f.length();
        //leemos el fichero y creamos el array de bytes que lo contiene
        byte[]buffer = new byte[(int)largo];
        // readFully throws EOFException if the file is shorter than the length read above.
        DataInputStream rfichero=new DataInputStream(new FileInputStream(f));
        rfichero.readFully(buffer);
        //Cerramos el fichero
        rfichero.close();
                        
        //Metemos en el array icert el cert en formato X509Certificate
        icert[0] = (rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate) cf.generateCertificate(new ByteArrayInputStream(buffer));
        
        Util.ERROR("PruebaP7SigDataEfactura", M, "DEBUG: accedemos a la Ks");
        // getKey returns null for an alias without a key, and the next line then throws
        // NullPointerException into the catch below.
        PrivateKey pk = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
        Util.ERROR("PruebaP7SigDataEfactura", M, "DEBUG: key value in PruebaP7SigDataEfactura is:" + pk.getAlgorithm());
            
        // Creamos el PKCS7SignedData
        Util.ERROR("PruebaP7SigDataEfactura", M, "DEBUG: creamos el PKCS7SignedData ");
        // getBytes() here and in the verification below both use the platform charset, so signing and
        // verification see the same bytes.
        String msgString = "PRUEBA SD OPENSSL TOCOTO!";
        Util.ERROR("PruebaP7SigDataEfactura", M, "DEBUG: Before PKCS7SignedData constructor");
        PKCS7SignedData sdata = new PKCS7SignedData(msgString.getBytes(),
          icert[0], pk, (String) null, true);

        // Codificamos el sd..
        Util.ERROR("PruebaP7SigDataEfactura", M, "DEBUG:  codificamos el sd..");
        // The encoding is written to disk and parsed back, so the checks below run on the parsed
        // object, not on sdata.
        byte[] encoded = sdata.getEncoded();
               
        FileOutputStream fits = new FileOutputStream ("C:\\D\\temp\\pruebaEfactura.crt");
        Util.ERROR("PruebaCert",M,"antes de escribir el fichero.. ");
        fits.write(encoded);
        fits.close();

        // Try to generate the object from its encoded stream
        // Load the Pkcs7 file 
        File file1 = new File("C:\\D\\temp\\pruebaEfactura.crt");

        Util.ERROR("PruebaP7SigDataEfactura", M, "DEBUG: tam de fich: " + (int) file1.length());
        // Obtenemos la longitud del fichero
        int len1 = (int) file1.length();

        // leemos el fichero y creamos el array de bytes que lo contiene
        byte[] orig1 = new byte[len1];
        DataInputStream rfile1 = new DataInputStream(new FileInputStream(file1));

        rfile1.readFully(orig1);
        rfile1.close();

        // Load it from the encoded stream
        PKCS7SignedData p7sfnmt = PKCS7SignedData.getInstance(orig1);

        // Print info for each signer of the signed data object
        for (int i = 0; i < p7sfnmt.countSignerInfos(); i++) {

          // check signer info 
          if (p7sfnmt.getCertificates() == null
                    || p7sfnmt.getCertificates().size() <= 0) {
            // With no certificates embedded, verification uses the file certificate and the signer
            // info of the original sdata. The index i must therefore exist in both objects.
            firmaValida = p7sfnmt.isValidSignature(
              icert[0], sdata.getSignerInfo(i), msgString.getBytes());
          } // if
          else {
            firmaValida = p7sfnmt.isValidSignature(p7sfnmt.getSignerInfo(i));
          } // if

          // firmaValida is overwritten on each pass and ends up holding only the last signer's
          // result.
          Util.ERROR("PruebaP7SigDataEfactura", M, "DEBUG: Es válida la firma del firmante " + i + ": " + firmaValida);
        } // for


        // Print data included in the PKCS#7 object
        PKCS7Data extracted = (PKCS7Data) p7sfnmt.getData();
        // The cast assumes the parsed content is the raw byte array.
        byte[]    data      = (byte[]) extracted.getData();
        // ISO-8859-1 maps each byte to one character, so decoding never fails. Bytes produced by a
        // different platform charset may print differently.
        String    editablePlainText = new String(data, "ISO-8859-1");

        Util.ERROR("PruebaP7SigDataEfactura", M, "DEBUG: Contenido: "+ editablePlainText);

        Util.ERROR("PruebaP7SigDataEfactura", M, "TRAZA: saliendo de Main .. ");
      }
      else {
        throw new Exception("No hay certificado para firmar");
      }
    }
    catch (Throwable t) {
      // Every failure, Errors included, ends here with exit status 0, so the exit code doesn't
      // signal failure.
      System.out.println("Excepcion: " + t.getMessage());
      t.printStackTrace();
      System.exit(0);
    } // Catch
  }

} // PruebaP7SigDataEfactura
