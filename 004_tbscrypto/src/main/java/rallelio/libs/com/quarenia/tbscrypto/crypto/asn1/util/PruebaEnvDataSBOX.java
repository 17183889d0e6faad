/*
 * Encrypts a short text into a PKCS#7 EnvelopedData for the first certificate listed in
 * certificado, using a random DESede content key, then writes the DER encoding to a file, reads it
 * back and logs parts of the parsed copy. loadCertificates turns each listed path into a
 * certificate through the TBSProvider factory. generateDesKey creates the content key and
 * makeBytesFromKey turns it into the raw key bytes that the PKCS7EnvelopedData constructor takes.
 * Any Exception in main is printed and the process exits.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7EnvelopedData;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;

public class PruebaEnvDataSBOX {
    private static KeyStore keyStore = null;
    private static String   password = null;
    /**
     * Each path becomes one certificate at the same index in loadCertificates; main uses only
     * index 0, so the array needs at least one entry.
     */
    public static final String[] certificado = new String[]{
        "T:\\CAs\\FNMT\\cert\\pub\\usuario_bin.cer"

    };

    static {
        // All three registrations share one try, so a failure in any addProvider call skips the
        // ones after it.
        try
        {
            // TBSProvider must be present because loadCertificates requests it by name. "DESede" in
            // generateDesKey and makeBytesFromKey is resolved from whichever installed providers support it.
            Util.addProvider("TBSProvider","rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.TBSProvider", 10);
            Util.addProvider("SunJCE", "com.sun.crypto.provider.SunJCE", 100);
            Util.addProvider("BouncyCastle", "org.bouncycastle.jce.provider.BouncyCastleProvider",100);
        }
        catch (Exception e) {System.err.println("ERROR: no se pudo añadir el proveedor SunJCE. Exception: \n\t" + TBSException.getStackTrace(e));}
    };


/**
 * loadCertificates
 */
    private static X509Certificate[] loadCertificates()
    {
        // Returns an array parallel to certificado, or null if any file cannot be read or parsed;
        // a partly filled array is never returned.
        X509Certificate[] certificates = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509", "TBSProvider");
            certificates = new X509Certificate[certificado.length];
            for (int i=0; i<PruebaEnvDataSBOX.certificado.length; i++) {

                File certFile = new File(PruebaEnvDataSBOX.certificado[i]);
                // The buffer is sized from the file length, and readFully throws EOFException if
                // the file yields fewer bytes.
                byte[] bArray = new byte[(int)certFile.length()];
                DataInputStream in = new DataInputStream(new FileInputStream(certFile));
                in.readFully( bArray );
                in.close();
                // The cast requires the TBSProvider factory to produce this library's certificate
                // class, which is then stored in a java.security.cert.X509Certificate slot; a
                // mismatch throws ClassCastException and ends in the null return.
                certificates[i] = (rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate) cf.generateCertificate( new ByteArrayInputStream(bArray));

            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
     
        return (certificates);
    }

    /**
    * Genera una llave DESede al azar
    * @return SecretKey Devuelve la llave secreta creada
    * @throws Exception Si hay algún error, se lanza una excepción
    */
    private static SecretKey generateDesKey() throws Exception
    {
        KeyGenerator keyGen;
        try
        {
            // init is given only a random source and no key size, so the provider's default DESede
            // key size applies.
            SecureRandom random = new SecureRandom();
            keyGen = KeyGenerator.getInstance("DESede");
            keyGen.init(random);
            return keyGen.generateKey();
        }
        catch (Exception e)
        {
            Util.ERROR("PruebaEnvDataSBOX","genDESedeKey", "DEBUG: Ha ocurrido una excepcion generando la key: " + TBSException.getStackTrace(e));
            // The exception is logged and rethrown unchanged, so main's catch still receives it.
            throw e;
        }
    }

    /**
     * Obtiene un array de bytes a partir de la llave DES
     * @param skey Llave secret
     * @return Array de bytes correspondiente a la llave secret
     * @throws Exception
     */
    private static byte[] makeBytesFromKey(SecretKey skey) throws Exception
    {
        DESedeKeySpec keySpec;
        SecretKeyFactory keyFac;
        try
        {
            // translateKey converts a key that may come from another provider into one this
            // factory can describe, so getKeySpec can return a DESedeKeySpec.
            keyFac = SecretKeyFactory.getInstance("DESede");
            skey = keyFac.translateKey(skey);
            keySpec = (DESedeKeySpec) keyFac.getKeySpec(skey, DESedeKeySpec.class);
            // getKey returns the raw key material, the form the PKCS7EnvelopedData constructor
            // takes in main.
            return keySpec.getKey();
        }
        catch (Exception e)
        {
            Util.ERROR("PruebaEnvDataSBOX","makeBytesFromKey", "ERROR: Ha ocurrido una excepcion: " + TBSException.getStackTrace(e));
            throw e;
        }
    }


    ///// MAIN
    public static void main(String[] argumentos) 
    {
        try {
            Util.ERROR("PruebaEnvDataSBOX","Main", "TRAZA: entrando en Main .. ");
            Util.writeProviders();

            /************************************
            ** Cargamos los certificados
            *************************************/
                X509Certificate[] certificates = loadCertificates();

            /*****************************************
            ** Generar objeto PKCS7EnvelopedData
            *****************************************/
                Util.ERROR("PruebaEnvDataSBOX","Main", "DEBUG: creamos el PKCS7EnvelopedData ");

// ### 1- Contenido que vamos a encriptar ###
               
                String content = "HOLA!!, esta es una noche de rock and rol";    
                Util.ERROR("PruebaEnvDataSBOX","Main", "DEBUG:  Datos a cifrar: " + content);
                // The text is encoded as ISO-8859-1 before encryption, and only certificates[0] is
                // passed to the constructor; the encrypted key is then looked up again by that
                // certificate's issuer and serial number. If loadCertificates returned null,
                // reading certificates[0] throws NullPointerException and lands in the catch
                // below.
                byte[] plainText = content.getBytes("ISO-8859-1");

//### 2- Generamos una clave aleatoria tipo DESede ###
                SecretKey miClave = generateDesKey();    ////  X tipo DESede        //

// ### 3- Creamos el PKCS7EnvelopedData ###
                PKCS7EnvelopedData sd = new PKCS7EnvelopedData(plainText, makeBytesFromKey(miClave),certificates[0]);

                //verificación:
                Util.ERROR("PruebaEnvDataSBOX","Main", 
                    "DEBUG: SECRET KEY: " + Util.toString(sd.getEncryptedKey(new IssuerAndSerialNumber(
                            rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.getIssuerFromX509Name(certificates[0]), certificates[0].getSerialNumber()))));                
                // This dump can be compared with the "(2)" dump below to check the file
                // round trip.
                Util.ERROR("PruebaEnvDataSBOX","Main", 
                    "DEBUG: ENCRYPTED CONTENT: " + Util.toString(sd.getEncryptedContentInfo().getEncryptedContent()));                


            /*****************************************
            ** Codificar el objeto PKCS7EnvelopedData
            *****************************************/
                    Util.ERROR("PruebaEnvDataSBOX","Main", "DEBUG:  codificamos ..");
                // The DER bytes are written and the stream is closed before the same path is
                // reopened below.
                byte[] derBytes = sd.getEncoded();
                FileOutputStream out = new FileOutputStream("C:\\D\\temp\\p7EnvData.der");
            out.write(derBytes);
            out.close();

            /*****************************************
            ** Decodificar el objeto PKCS7EnvelopedData
            *****************************************/
            Util.ERROR("PruebaEnvDataSBOX","Main", "DEBUG:  Decodificamos ..");
            File f = new File("C:\\D\\temp\\p7EnvData.der");
            // This repeats the length-sized readFully pattern from loadCertificates.
            byte[] bArray = new byte[(int) f.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(f));
            in.readFully(bArray);
            in.close();
            
            // getInstance rebuilds the structure from the file bytes alone, so the following dump
            // shows what was decoded rather than the object sd.
            PKCS7EnvelopedData sd2 = PKCS7EnvelopedData.getInstance(bArray);
            Util.ERROR("PruebaEnvDataSBOX","Main", 
                "DEBUG: ENCRYPTED CONTENT (2): " + Util.toString(sd2.getEncryptedContentInfo().getEncryptedContent()));                                            

            // The count reports how many recipient entries the decoded copy holds; no decryption
            // takes place anywhere in this program.
            Util.ERROR("PruebaEnvDataSBOX","Main", "DEBUG: sd2.countRecipientInfos(): " + sd2.countRecipientInfos());                                            
            Util.ERROR("PruebaEnvDataSBOX","Main", "TRAZA: saliendo de Main .. ");

        }
        catch (Exception t) {
            System.out.println("Excepcion: " + t.getMessage());
            t.printStackTrace();
            // Exiting here means a failure at any step skips all the steps after it.
            System.exit(0);      
        }
    }

}
