/*
 * Builds a CAdES-style PKCS#7 SignedData over a short embedded text with a content-hints
 * attribute, writes its DER encoding to a file, reads that file back, re-encodes it to a second
 * file, then verifies the first signer and logs the recovered content. The static block registers
 * providers before main runs. initSignKeyStore fills the shared keyStore field, and main then
 * takes the private key from the keystore's first alias while loading the signing certificate from
 * a separate certificate file. Any Throwable in main is printed with its stack trace and the
 * process ends through System.exit.
 */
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

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.ContentHints;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7Data;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.ParamP7SDInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate;
import rallelio.libs.com.quarenia.tbsutil.logs.ConsoleLogGeneratorImpl;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;

public class PruebaContentHints 
{
    /**
     * Shared between initSignKeyStore and main: it stays null until a load succeeds and is reset
     * to null on any load failure, which main turns into an exception.
     */
    private static KeyStore keyStore  = null;
    private static String   password = null;
    private static Log m_log;
    static {
        // Providers are registered here, before main runs, because main asks for "TBSProvider"
        // by name. A registration failure is only printed, and main then throws.
        Util.setLogGenerator(new ConsoleLogGeneratorImpl());
        Util.getLog(PruebaCAdES.class);
        try {
                Util.addProvider("TBSProvider", "rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.TBSProvider", 10);
            System.err.println("se pudo añadir el proveedor TBSProvider");
                Util.addProvider("SunJSSE", "com.sun.net.ssl.internal.ssl.Provider", 10);
            System.err.println("se pudo añadir el proveedor SunJSSE");
        }   catch (Exception e) {System.err.println("ERROR: no se pudo añadir el proveedor. Exception: \n\t" + TBSException.getStackTrace(e));}

    }

    /**
     * Loads a PKCS#12 keystore, first as a classpath resource and then, if no resource has that
     * name, as a file path; every failure is logged and swallowed, leaving keyStore null.
     */
    private static void initSignKeyStore(String keyStoreFile, String keyStorePass)
    {
      try {
        String keyStoreResource = keyStoreFile;
          password = keyStorePass;
          // An empty path skips loading and leaves keyStore unchanged; a null path throws
          // NullPointerException here, which the catch turns into keyStore = null.
          if (keyStoreResource.length() > 0) {
          InputStream clientCertIn = null;
            Util.ERROR("PruebaCAdES", "initSignKeyStore", "DEBUG: Searching resource '" + keyStoreResource + "'...");
            clientCertIn = PruebaContentHints.class.getResourceAsStream(keyStoreResource);
            if (clientCertIn == null)  {
            Util.ERROR("PruebaCAdES", "initSignKeyStore", "DEBUG: Resource not found. Searching file '" + keyStoreResource + "'...");
                // A missing file throws FileNotFoundException, which reaches the catch below.
                clientCertIn = new FileInputStream(keyStoreResource);
            }
          char[] clave = null;
            // Without a password, load receives a null char array.
            if (password != null) {
                clave = password.toCharArray();
          }
          keyStore = KeyStore.getInstance("PKCS12");
            try {
                // The finally closes the stream even when load fails, for example on a wrong
                // password, before the outer catch clears keyStore.
                keyStore.load(clientCertIn, clave);
            } finally {
                clientCertIn.close();
            }
        }
     } catch (Exception ex) {
       keyStore = null;
       Util.ERROR("PruebaCAdES", "initSignKeyStore", "ERROR: Cannot initialize the client certificate KeyStore." + " Exception: \n\t" + TBSException.getStackTrace(ex));
     }
    }

    public static void main(String[] argumentos) 
    {
        try {
            String password = "<keystore-password>";
            String pkcs12 ="C:\\usuario.pfx";

            //          inicializamos el keyStore
            initSignKeyStore(pkcs12, password);
            // A keystore with no entries is rejected here; otherwise the first alias returned by
            // aliases() is used, so with several entries the choice depends on the enumeration
            // order.
            if (keyStore == null || keyStore.size()<= 0)
                throw new Exception("No hay certificado para firmar");

            //      cogemos el certificado de prueba, que es con el que se va a firmar
            String alias = keyStore.aliases().nextElement();

            X509Certificate[] certificates = new X509Certificate[3];
            // Asking for "TBSProvider" by name throws NoSuchProviderException if the static block
            // failed to register it.
            CertificateFactory cf = CertificateFactory.getInstance("X.509", "TBSProvider");

                // The certificate is read from its own file rather than from the keystore entry,
                // so it has to match the private key taken from the first alias.
                File certFile = new File("C:\\usuario.cer" );
                // The buffer is sized from the file length, and readFully throws EOFException if
                // fewer bytes arrive.
                byte[] bArray = new byte[(int)certFile.length()];
                DataInputStream in = new DataInputStream(new FileInputStream(certFile));
                in.readFully( bArray );
                in.close();
                // The cast needs the TBSProvider factory to return this library's X509Certificate
                // type; only slot 0 of the array is filled.
                certificates[0] = (X509Certificate) cf.generateCertificate( new ByteArrayInputStream(bArray));

            //    cogemos la parte privada del certificado de firma
                PrivateKey[] keys = new PrivateKey[1];
                // The same password opens the keystore and the key entry; getKey returns null when
                // the alias holds no key, and the cast throws ClassCastException if the entry is
                // not a private key.
                keys[0] = (PrivateKey)keyStore.getKey(alias, password.toCharArray());

                String contenido = "Hola Pablo!!!";

            // A null key or certificate is only logged here, and signing still goes ahead with it.
            if (keys[0] == null)
                Util.ERROR("PruebaCAdES","Main", "DEBUG: key null ");
                
            if (certificates[0] == null) 
                Util.ERROR("PruebaCAdES","Main", "DEBUG: certificates = null");

                // The content-hints attribute is built from an object identifier string plus a
                // free-text description, then handed to the signer parameters below.
                ContentHints ch = new ContentHints("1.1.2.3.5.8.13.21.34");
                ch.setContentDescription("soy la descripcion de contentHints");

                // The parameter object collects everything PKCS7SignedData needs; one certificate
                // and one private key are supplied, and the verification below reads signer index
                // 0.
                ParamP7SDInfo p7sgnDataInfo = new ParamP7SDInfo();
                p7sgnDataInfo.setDataPKCS7(new PKCS7Data(contenido.getBytes()));
                p7sgnDataInfo.setSource((long)7);                //source
                p7sgnDataInfo.setCert(new java.security.cert.X509Certificate[]{certificates[0]});       //cert
                p7sgnDataInfo.setKey(new java.security.PrivateKey[]{keys[0]});     //key
                p7sgnDataInfo.setUseSubjectPkId(false);      //usepk
                p7sgnDataInfo.setHashAlg("SHA1");            //hashalg
                p7sgnDataInfo.setIncludeCert(true);             //includeCert
                p7sgnDataInfo.setProviders(null);                //providers
                p7sgnDataInfo.setIncludeSignDate(false);     //includesigningdate
                // Because the content is not detached, it is embedded, so sd2.getData() below
                // can return it after the reread.
                p7sgnDataInfo.setDetached(false);              //detached
                p7sgnDataInfo.setLFormatType((long)7);         //LFormatType
                p7sgnDataInfo.setContentHints(ch);

                //instanciamos la clase PKCS7SignedData
                PKCS7SignedData sd = new PKCS7SignedData(p7sgnDataInfo);

                //   Generamos la codificación DER
                byte[] derBytes = sd.getEncoded();

            //  Guardamos la codificación en un fichero
            FileOutputStream out = new FileOutputStream("C:\\Unidad S\\pruebaCAdES");
            // The file is written and closed before the same path is reopened for reading below.
            out.write(derBytes);
            out.close();

            System.out.println("=============================================================");

                // Leemos otra vez la codificación (ahora desde el fichero)

            File f = new File("C:\\Unidad S\\pruebaCAdES");
            // The reread repeats the length-sized readFully pattern used for the certificate file.
            bArray = new byte[(int)f.length()];
            in = new DataInputStream(new FileInputStream(f));
            in.readFully( bArray );
            in.close();
            // The structure is parsed from the file bytes, and re-encoding it below lets the
            // two output files be compared.
            PKCS7SignedData sd2 = PKCS7SignedData.getInstance(bArray);

                // Escribimos en un fichero la codificación
                derBytes = sd2.getEncoded();
            // The second output holds the re-encoding of the parsed structure, written next to the
            // first file.
            out = new FileOutputStream("C:\\Unidad S\\pruebaCAdES2");
            out.write(derBytes);
            out.close();


            System.out.println("=============================================================");
                int signerNum = 0;
                // Verification runs on the parsed copy sd2, not on sd, so it works on the
                // structure as decoded from the file.
                boolean bVerifySign = sd2.isValidSignature(sd2.getSignerInfo( signerNum));
                String logErrorDesc = "Main";
                Util.ERROR("PruebaP7SigDataEfactura",logErrorDesc, "DEBUG: Es válida la firma: " + bVerifySign);
                // The cast relies on the embedded content being decoded as PKCS7Data, the type it
                // was created with above.
                PKCS7Data pData = (PKCS7Data) sd2.getData();
                byte[] input2 = (byte[]) pData.getData();

                // The content is ASCII, so decoding it as ISO-8859-1 gives back the text encoded
                // above.
                Util.ERROR("PruebaP7SigDataEfactura",logErrorDesc, "DEBUG: Contenido: " +  new String(input2, "ISO-8859-1"));

            System.out.println("=============================================================");

            Util.ERROR("PruebaCAdES",logErrorDesc, "TRAZA: saliendo de Main .. ");
        }
        catch (Throwable t) {
            System.out.println("Excepcion: " + t.getMessage());
            t.printStackTrace();
            // Ending the process here means a failure at any step skips all the steps after it.
            System.exit(0);      
        }
    }

}
