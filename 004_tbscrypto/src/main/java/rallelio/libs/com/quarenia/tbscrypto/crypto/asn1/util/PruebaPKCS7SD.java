/*
 * Builds a detached PKCS#7 signed-data structure from a precomputed SHA-1 digest and writes it to
 * a file as Base64 text. A static initializer registers the providers first. main then calls
 * initSignKeyStore, which sets the shared static keyStore and password fields that main reads
 * afterwards, so it must run before any key lookup. main takes the private key under the first
 * alias, reads the signer certificate from a separate file through the TBSProvider certificate
 * factory, fills a ParamP7SDInfo with digest, certificate and key, and encodes the result. Any
 * exception inside main is printed and the process exits with status 0.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.ParamP7SDInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Encoder;

public class PruebaPKCS7SD {

    /**
     * Stays null until a load succeeds, and is reset to null when a load fails.
     */
    private static KeyStore keyStore = null;
    private static String password = null;

    // Añadir los proveedores.
    static {
        try {
            Util.addProvider(
                    "TBSProvider",
                    "rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.TBSProvider",
                    10);
            System.err.println("se pudo añadir el proveedor TBSProvider");

            Util.addProvider("SunJSSE", "com.sun.net.ssl.internal.ssl.Provider", 10);
            System.err.println("se pudo añadir el proveedor SunJSSE");
        } catch (Exception ex) {
            // Error adding the provider
            System.err.println("ERROR: no se pudo añadir el proveedor. Exception: \n" + "\t"
                    + TBSException.getStackTrace(ex));
        }
    }

    /**
     * Tries the value as a classpath resource first, relative to this class's package, and opens
     * it as a file path only when that returns null. An empty path leaves keyStore unchanged. A
     * null path throws and ends in the catch.
     */
    private static void initSignKeyStore(String pRes, String pPass) {
        String res = pRes;
        final String M = "initSignKeyStore";

        // Set before the try, so main still sees the password even when loading fails.
        password = pPass;

        try {

            if (res.length() > 0) {

                // Load the file
                InputStream in = null;

                // Search resource
                Util.ERROR("PruebaPKCS7SD", M, "DEBUG: Searching resource '" + res + "'...");
                in = PruebaPKCS7SD.class.getResourceAsStream(res);

                // If not found
                if (in == null) {

                    // Search file
                    Util.ERROR("PruebaPKCS7SD", M, "DEBUG: Resource not found. Searching file '" + res
                            + "'...");
                    in = new FileInputStream(res);
                }

                // Load the key store
                char[] passwd = null;

                // With a null password, null is passed to KeyStore.load.
                if (password != null) {
                    passwd = password.toCharArray();
                }

                keyStore = KeyStore.getInstance("PKCS12");
                try {
                    keyStore.load(in, passwd);
                } finally {
                    // Closes the stream whether or not the load succeeds.
                    in.close();
                }
            } // if
        } catch (Exception ex) {
            // main's null check then treats the store as absent.
            keyStore = null;
            Util.ERROR("PruebaPKCS7SD", M,
                    "ERROR: Cannot initialize the client certificate KeyStore. Exception: \n" + "\t"
                    + TBSException.getStackTrace(ex));
        } // catch
    } // initSignKeyStore

    public static void main(String[] args) {

        final String M = "Main";
        try {
            Util.ERROR("PruebaPKCS7SD", M, "TRAZA: entrando en Main .. ");

            // Inicializar Ks.. para que tengan sentido los pwds.del fichero
            Util.ERROR("PruebaPKCS7SD", M, "DEBUG: inicializamos keystore ");

            String pass = "CHANGE_ME";
            String k =
                    "T:\\test\\CAs\\FNMT\\cert\\priv\\fnmt_pf.pfx";

            initSignKeyStore(k, pass);
            Util.ERROR("PruebaPKCS7SD", M, "DEBUG: tras inicializar keystore ");

            // Requiring at least one entry keeps nextElement from being called on an empty
            // enumeration.
            if (keyStore != null && keyStore.size() > 0) {

                Enumeration aliasses = keyStore.aliases();
                // Only the first alias is used; it must hold a private key, or the signing below throws on
                // a null key.
                String alias = (String) aliasses.nextElement();

                // Cargamos el certificado del firmante
                Util.ERROR("PruebaPKCS7SD", M, "DEBUG: accedemos al cert ");
                // Only element 0 is ever filled.
                rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate[] icert = new rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate[3];
                CertificateFactory cf = CertificateFactory.getInstance("X.509", "TBSProvider");
                File f = new File("T:\\test\\CAs\\FNMT\\cert\\pub\\firmante.cer");
                //obtenemos la longitud del fichero
                long largo = f.length();
                //leemos el fichero y creamos el array de bytes que lo contiene
                byte[] buffer = new byte[(int) largo];
                // The buffer is sized from the file length cast to int, and readFully must fill it
                // exactly or it throws EOFException.
                DataInputStream rfichero = new DataInputStream(new FileInputStream(f));
                rfichero.readFully(buffer);
                //Cerramos el fichero
                rfichero.close();

                //Metemos en el array icert el cert en formato X509Certificate
                icert[0] = (rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate) cf.generateCertificate(new ByteArrayInputStream(buffer));


                Util.ERROR("PruebaPKCS7SD", M, "DEBUG: accedemos a la Ks");
                // The same password that opened the store must also unlock the key entry.
                PrivateKey pk = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
                Util.ERROR("PruebaPKCS7SD", M, "DEBUG: key value in PruebaPKCS7SD is:" + (pk != null ? pk.getAlgorithm() : null));

                // Creamos el PKCS7SignedData
                Util.ERROR("PruebaPKCS7SD", M, "DEBUG: creamos el PKCS7SignedData ");
                String msgString = "Texto a firmar";
                Util.ERROR("PruebaPKCS7SD", M, "DEBUG: Before PKCS7SignedData constructor");
                Util.ERROR("PruebaPKCS7SD", M, "DEBUG: creamos el PKCS7SignedData1 ");                
                // These checks only log a message, and execution goes on to build the structure
                // anyway.
                if (pk == null)
                    Util.ERROR("PruebaPKCS7SD",M,"DEBUG: key null ");
                if (icert[0] == null)
                    Util.ERROR("PruebaPKCS7SD",M,"DEBUG: certificates = null");
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
                if (messageDigest ==null)
                    throw (new Exception("No existe proveedor para SHA-1, que raro !!"));
                // For "Texto a firmar" all 14 characters are ASCII, so ISO-8859-1 gives 14 bytes
                // and SHA-1 turns them into a 20-byte digest. Only that digest, not the message
                // itself, is handed to the parameters.
                byte[] digest = messageDigest.digest(msgString.getBytes("ISO-8859-1"));
                Util.ERROR("PruebaPKCS7SD", M, "Hash que vamos a firmar: " + BASE64Encoder.encode(digest));
                ParamP7SDInfo pP7SDInfo = new ParamP7SDInfo();
                pP7SDInfo.setDigestValue(digest);
                pP7SDInfo.setUseSubjectPkId(false);
                // The certificate and the key go in as one-element arrays built from icert[0] and
                // pk.
                pP7SDInfo.setCert(new X509Certificate[]{icert[0]});
                pP7SDInfo.setKey(new PrivateKey[]{pk});
                pP7SDInfo.setHashAlg("SHA1");                
                pP7SDInfo.setIncludeCert(true);
                pP7SDInfo.setIncludeSignDate(true);
                pP7SDInfo.setDetached(true);
                pP7SDInfo.setLFormatType(3L);
                pP7SDInfo.setSPolicyId(null);
                pP7SDInfo.setSource(6L);
                PKCS7SignedData sdata = new PKCS7SignedData(pP7SDInfo);

                // Codificamos el sd..
                Util.ERROR("PruebaPKCS7SD", M, "DEBUG:  codificamos el sd..");
                byte[] encoded = sdata.getEncoded();

                // The file receives the Base64 text of the encoded bytes, not the raw binary
                // encoding.
                FileOutputStream fits = new FileOutputStream("C:\\PruebaHash.pem");
                Util.ERROR("PruebaCert", M, "antes de escribir el fichero, encoded.length: "+ encoded.length);
                fits.write(BASE64Encoder.encode(encoded).getBytes());
                fits.close();

                Util.ERROR("PruebaPKCS7SD", M, "TRAZA: saliendo de Main .. ");
            } else {
                // Reached both when the key store failed to load and when it loaded with no
                // entries.
                throw new Exception("No hay certificado para firmar");
            }
        } catch (Throwable t) {
            System.out.println("Excepcion: " + t.getMessage());
            t.printStackTrace();
            // The exit status is 0 even though an error occurred.
            System.exit(0);
        } // Catch
    }
} // PruebaPKCS7SD
