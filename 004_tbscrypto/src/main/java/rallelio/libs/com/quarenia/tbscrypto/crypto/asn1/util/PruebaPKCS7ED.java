package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7Data;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7EnvelopedData;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.KeyTransRecipientInfo;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;

/**
 * <br><br><br><br>
 * <b><u>Proposito</u></b><br>
 * <p>
 * Clase para Probar la lógica de la clase PKCS7EnvelopedData.
 * <p>
 * <b><u>Modo de uso</u></b><br>
 * <p>
 * Esta clase tiene un main para probarla.
 * <p>
 * <b><u>Tipo</u></b><br>
 * <p>
 * Utilidades<br>
 */
public class PruebaPKCS7ED {

  /**
   * Shared state written by initSignKeyStore and read by main; null keyStore means no usable
   * store.
   */
  private static KeyStore keyStore = null;
  private static String   password = null;

  // Declare an Array with all certificates
  final static public String[] certificado = { "S:\\openssl\\out\\tester_bin.cer" };

  // Add the providers.
  static {

    // One try covers all four registrations, so the first failure skips the rest. The message
    // names SunJCE whichever one failed.
    try {
      Util.addProvider(
        "TBSProvider",
        "rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.TBSProvider",
        10);
      Util.addProvider("SunJCE", "com.sun.crypto.provider.SunJCE", 100);
      Util.addProvider(
        "BouncyCastle", "org.bouncycastle.jce.provider.BouncyCastleProvider", 100);
      Util.addProvider("IAIK", "iaik.security.provider.IAIK", 100);
    }
    catch (Exception ex) {
      // Error adding the provider
      System.err.println("ERROR: no se pudo añadir el proveedor SunJCE. Exception: \n" + "\t"
                         + TBSException.getStackTrace(ex));
    }

  }

  /***********************************************************************************************************
   * loadCertificates.
   * 
   * @return java.security.cert.X509Certificate[]
   ***********************************************************************************************************/
  private static X509Certificate[] loadCertificates() {

    // Returns one certificate per entry of certificado, in the same order. Any error returns null,
    // which makes chain[0] in main throw.
    X509Certificate[] chain = null;
    File              f;

    try {

      // Create the certificate factory
      CertificateFactory cf =
        CertificateFactory.getInstance("X.509", "TBSProvider");

      // Obtain the certificate chain files
      chain = new X509Certificate[certificado.length];

      // Load each file
      for (int i = 0; i < certificado.length; i++) {

        // Load the file
        f = new File(certificado[i]);

        // Obtain the file's size
        long len = f.length();

        // Read the file and create the byte array that stores its bytes
        byte[]          buffer     = new byte[(int) len];
        // readFully throws EOFException if the file is shorter than its reported length.
        DataInputStream inputFile  = new DataInputStream(new FileInputStream(f));
        inputFile.readFully(buffer);

        // Close the file
        inputFile.close();

        // Into the chain the certificate (in X509Certificate format)
        chain[i] = (rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate) cf
          .generateCertificate(new ByteArrayInputStream(buffer));
      } // for

      // Return the chain
      return chain;
    }
    catch (Exception ex) {
      // Only printed; callers get null instead of the exception.
      ex.printStackTrace();

      return null;
    }
  } // loadCertificates

  /**
   * Init the signing key store (PKCS#12).
   * 
   * @param pRes resource name or file path of the key store
   * @param pPass key store password
   */
  private static void initSignKeyStore(String pRes, String pPass) {

    String       res = pRes;
    final String M   = "initSignKeyStore";

    password = pPass;

    try {

      // An empty path skips loading. A null path throws and is caught below, leaving keyStore
      // null.
      if (res.length() > 0) {

        // Load the file
        InputStream in = null;

        // Search resource
        Util.ERROR("PruebaPKCS7SD", M, "DEBUG: Searching resource '" + res + "'...");
        in = PruebaPKCS7ED.class.getResourceAsStream(res);

        // If not found
        if (in == null) {

          // Search file
          Util.ERROR("PruebaPKCS7SD", M, "DEBUG: Resource not found. Searching file '" + res + "'...");
          in = new FileInputStream(res);
        }

        // Load the key store
        char[] passwd = null;

        // A null password reaches KeyStore.load as a null array.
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
      // Failure is logged, not rethrown. main checks for null and throws.
      keyStore = null;
      Util.ERROR("PruebaPKCS7SD", M, "ERROR: Cannot initialize the client certificate KeyStore. Exception: \n"
                                     + "\t" + TBSException.getStackTrace(ex));
    } // catch
  } // initSignKeyStore

  /**
   * Only Exception is caught below, so Errors leave main through this throws clause.
   */
  public static void main(String[] args) throws Throwable {

    final String M = "Main";

    try {
      Util.ERROR("PruebaPKCS7ED", M, "TRAZA: entrando en Main .. ");
      Util.writeProviders();

      Util.ERROR("PruebaPKCS7ED", M, "DEBUG: inicializamos keystore ");

      String pass = "CHANGE_ME";
      String k =
        "C:\\Documents and Settings\\tester\\Escritorio\\Certificados\\privados\\TesterCER.pfx";

      initSignKeyStore(k, pass);
      Util.ERROR("PruebaPKCS7ED", M, "DEBUG: tras inicializar keystore ");

      if (keyStore != null && keyStore.size() > 0) {

        Enumeration aliasses = keyStore.aliases();
        String      alias    = (String) aliasses.nextElement();

        Util.ERROR("PruebaPKCS7ED", M, "DEBUG: accedemos al cert ");

        // This certificate is only logged. The recipient added below is chain[0] from the file
        // list.
        X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);

        Util.ERROR("PruebaPKCS7ED", M,
                   "DEBUG: cert.getClass().getName()=" + cert.getClass().getName());
        Util.ERROR("PruebaPKCS7ED", M, "DEBUG: accedemos a la Ks");

        // The result is discarded, but the call still throws if the key can't be recovered with
        // the store password, stopping before any encryption.
        keyStore.getKey(alias, password.toCharArray());

        // Get the encoded certificates
        X509Certificate[] chain = loadCertificates();

        // Genera el nuevo objeto
        Util.ERROR("PruebaPKCS7ED", M, "DEBUG: creamos el PKCS7EnvelopedData ");

        // Creamos los datos a cifrar
        String plainText = "HOLA!!, esta es una noche de rock and rol";

        Util.ERROR("PruebaPKCS7ED", M, "DEBUG:  Datos a cifrar: " + plainText);

        // ISO-8859-1 gives one byte per character.
        byte[] plainData = plainText.getBytes("ISO-8859-1");

        // The cipher comes from provider "BC". The lookup throws unless a provider registered
        // under that name is present.
        PKCS7EnvelopedData pksEnv = new PKCS7EnvelopedData(
          new PKCS7Data(plainData), "DESede/CBC", "BC");

        Util.ERROR("PruebaPKCS7ED", M, "DEBUG: After creating PKCS7EnvelopedData.");
        // Needs the content-encryption key created by the constructor above, and a non-null chain
        // from loadCertificates.
        pksEnv
          .addRecipientInfo(new KeyTransRecipientInfo(chain[0],
          pksEnv.getContentEncryptionKeyBytes(),
          false, null));
        Util.ERROR("PruebaPKCS7ED", M, "DEBUG: After adding the recipient info.");

        Util.ERROR("PruebaPKCS7ED", M, "DEBUG:  codificamos ..");

        byte[] encoded = pksEnv.getEncoded();

        Util.ERROR("PruebaPKCS7ED", M, "DEBUG:  Después de codificar ..");

        // Genera fichero: binario..
        FileOutputStream fits =
          new FileOutputStream(
                               "C:\\D\\proyectos\\ASN1\\fuentes\\jfactory\\crypto\\asn1\\pkcs7\\pruebaKEKRecipientInfo.der");

        fits.write(encoded);
        fits.close();
      } // if (keyStore != null && keyStore.size() > 0)
      else {
        throw new Exception("No hay certificado para firmar");
      }
    }
    catch (Exception e) {
      // Failures exit with status 0, the same as success.
      System.out.println("Excepcion: " + e.getMessage());
      e.printStackTrace();
      System.exit(0);
    }

  } // main
} // PruebaPKCS7ED
