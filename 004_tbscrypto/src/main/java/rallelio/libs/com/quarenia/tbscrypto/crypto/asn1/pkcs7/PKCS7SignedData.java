package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.attributecertificates.AttributeCertificate;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.ParseError;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Attribute;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.ObjectID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.ContentHints;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.SignaturePolicyId;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.SignaturePolicyIdentifier;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.signers.ParamsSignerInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.signers.SignerInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.signers.SignerInfos;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.smimeattributes.SigningCertificate;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Base64InputStream;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Decoder;

public class PKCS7SignedData implements PKCS7 {
    
    public byte[] afterContent;
    public long contentLength;
    public static String lineSep;
    public final static String oid = "1.2.840.113549.1.7.2";
    protected static Log log = Util.getLog(PKCS7SignedData.class);
    
    public static String pkcs_9 = "1.2.840.113549.1.9";
    public static String pkcs_9_at_contentType = pkcs_9 + ".3";
    public static String pkcs_9_at_messageDigest = pkcs_9 + ".4";
    public static String pkcs_9_at_signingTime = pkcs_9 + ".5";
    
    public BigInteger version = new BigInteger("1");
    private CertificateChoices certificateChoices;
    private SignerInfos signerInfos;
    private RevocationInfoChoices revocationInfoChoices;
    private Vector digestAlgorithmIds;
    private PKCS7 data;
    private boolean contentAttached = true;
    private boolean attached = true;
    private boolean verificadoPKCS7 = false;
    
    public boolean getVerificadoPKCS7() {
        return this.verificadoPKCS7;
    }
    
    public void setVerificadoPKCS7(boolean verificado) {
        this.verificadoPKCS7 = verificado;
    }
    
    private boolean compilacionParaFNMT = false;  
   
    public boolean isCompilacionParaFNMT() {
        return this.compilacionParaFNMT;
    }

    public void setCompilacionParaFNMT(boolean compilacionParaFNMT) {
        this.compilacionParaFNMT = compilacionParaFNMT;        
    }    
    
    public static final int NOT_VERIFIED = -1;
    public static final int SIGNATURE_OK = 0;
    public static final int SIGNATURE_NOT_VALID = 1;
    public static final int CERTIFICATE_NOT_VALID = 2;
    public static final int CERTIFICATE_UNTRUSTED = 3;
    public static final int CERTIFICATE_REVOKED = 4;
    public static final int CERTIFICATE_NOT_VERIFIED = 5;
    public static final int CERTIFICATE_OK = 6;
    public static final int CERTIFICATE_USE_NOT_VALID = 7;
    public static final int CERTIFICATE_ALGORITHM_NOT_DEFINED = 8;
    public static final int CERTIFICATE_ALGORITHM_NOT_VALID = 9;
    
    //FINALES PARA LOS TIPOS DE FORMATO
    public static final long PKCS7_FORMAT = 1; 
    public static final long CMS_FORMAT = 3;
    public static final long SMIME_FORMAT = 4;
    public static final long CADES_FORMAT = 7;

    //FINALES PARA LOS NIVELES CADES
    public static final int CADES_BAD_FORMED = 21;
    public static final int CADES_BES = 1;
    public static final int CADES_EPES = 2;
    public static final int CADES_T = 3;
    public static final int CADES_C = 4;
    public static final int CADES_XLONG = 5;
    public static final int CADES_XTYPE1 = 6;
    public static final int CADES_XTYPE2 = 7;
    public static final int CADES_XLONGTYPE1 = 8;
    public static final int CADES_XLONGTYPE2 = 9;
    public static final int CADES_A = 10;

    //FINALES PARA LOS NIVELES PKCS#7
    public static final int PKCS7_BAD_FORMED = 21;
    public static final int PKCS7_NOT_SPECIFIED = 0;
    public static final int PKCS7_T = 3;
    public static final int PKCS7_XLONG = 5;    

    public static final int INITIAL_LEVEL = 0;
    
    
    private Vector verificationStates;
    
    public int getEstado_verificacion(int iIndex) {
        
        if ((iIndex >= 0) && (iIndex < this.verificationStates.size())) {
            return ((Integer) this.verificationStates.elementAt(iIndex)).intValue();
        } else {
            log.writeTrace(20, 
                "índice de acceso incorrecto (no puede ser negativo ni superior al número de firmantes): " + iIndex);
            return -2;
        }
        
    }

    public void setEstado_verificacion(int iIndex, int estado) {
        
        if (this.verificationStates == null) {
            log.writeTrace(10, "Error: estado_verificacion es nulo.");
            return;
        }
        
        if ((iIndex >= 0) && (iIndex < this.verificationStates.size())) {
            this.verificationStates.setElementAt(new Integer(estado), iIndex);
        } else {
            log.writeTrace(20, 
                "índice de acceso incorrecto (no puede ser negativo ni superior al numero de firmantes): " + iIndex);
        }
        
    }
    
    public boolean getDetached(){
    	if (!attached){
    		return true;
    	}
    	return false;
    }
    
    public void setDetached(boolean detached) {
    	attached = !detached;
    }

    public boolean isDetached(){
    	if (!attached){
    		return true;
    	}
    	return false;
    }
    
    public boolean isDetachedContent(){
    	if (!contentAttached){
    		return true;
    	}
    	return false;
    }
    
    private void determineVersion(long lFormatType){
        boolean bAC = false;
        if (certificateChoices != null && certificateChoices.countCertificateChoices() > 0){
            for (int n = 0; n < certificateChoices.countCertificateChoices(); n++){
                AttributeCertificate attCert = null;
                if ((attCert = certificateChoices.getAttributeCert(n))!=null) {
                    if (attCert.getAttributeCertificateInfo().getVersion() == 1) {
                        this.version = new BigInteger("4");
                        log.writeTrace(30, "existen atributos de versión 2 --> v4.");
                        return;
                    }
                    bAC = true;
                    log.writeTrace(30, "no existen atributos");
                } 
            }
            if (bAC) {
                this.version = new BigInteger("3");
                log.writeTrace(30, "versión v3.");
                return;
            }
        }
        if (!data.getObjectID().equals(PKCS7Data.oid) && ((lFormatType == CMS_FORMAT) || (lFormatType == SMIME_FORMAT) || (lFormatType == CADES_FORMAT))){
            this.version = new BigInteger("3");
            return;
        }else{
            if (this.signerInfos != null && this.signerInfos.countSignerInfos() > 0){
                SignerInfo si = null;
                for (int n = 0; n < this.signerInfos.countSignerInfos(); n++){
                    si = this.signerInfos.getSignerInfo(n);
                    if (si.version.compareTo(new BigInteger("3")) == 0){
                        this.version = new BigInteger("3");
                        log.writeTrace(30, "la versión de algun si es de versión 3 --> v3.");
                        return;
                    }
                }
                this.version = new BigInteger("1");
                log.writeTrace(30, "versión v1.");
                return;
            }else{
                this.version = new BigInteger("1");
                log.writeTrace(30, "versión v1.");
                return;
            }
        }
    }
    
    public boolean hasContent(){
        if (data != null){
            return true;
        }
        return false;
    }
    
    public void setDetachedContent(){
        this.contentAttached = false;
    }
    public String getObjectID(){
        return oid;
    }
    
    public Object getData(){
        return data;
    }
    
    @Override
    public boolean equals(Object obj){
        if (this == obj){
            return true;
        } 
        if (!(obj instanceof PKCS7SignedData)){
            return false;
        }else{
            PKCS7SignedData pkcs7f = (PKCS7SignedData) obj;
            return data.equals(pkcs7f.getData());
        }
    }

    /**
     * Asigna los identificadores de los algoritmos de digest que aparecen en el PKCS#7.
     * @param digestAlgorithmIds identificadores de los algoritmos de digest
     */
    public void setDigestAlgorithmIds(Vector digestAlgorithmIds){
        this.digestAlgorithmIds = digestAlgorithmIds;
    }
    
    public Enumeration listDigestAlgorithmIds(){
        return digestAlgorithmIds.elements();
    }
        
    public int countCerts(){
        if (certificateChoices != null){
            return certificateChoices.countCertificateChoices();
        }
        return 0;
    }
    
    public X509Certificate getX509Cert(IssuerAndSerialNumber isn){
        if (certificateChoices != null){
            return certificateChoices.getX509Cert(isn);
        }
        return null;
    }

    public X509Certificate getX509Cert(byte[] keyIdentifier) {
        if (certificateChoices != null) {
            return certificateChoices.getX509Cert(keyIdentifier);
        }
        return null;
    }

    public X509Certificate getX509Cert(int pos) {
        if (certificateChoices != null) {
            return certificateChoices.getX509Cert(pos);
        }
        return null;
    }
    
    public Vector getRawCertificateChoices(){
        return certificateChoices.getCertificateChoices();
    }
    
    public CertificateChoices getCertificateChoices(){
        return certificateChoices;
    }
    
    public void setCertificateChoices(CertificateChoices certificateChoices) {
        this.certificateChoices = certificateChoices;
    }

    public void setRawCertificateChoices(Vector choices) {
        certificateChoices = new CertificateChoices();
        certificateChoices.setCertificateChoices(choices);
    }

    public void setCertificates(Vector certSet) {
        certificateChoices = new CertificateChoices();
        certificateChoices.setCertificateChoices(certSet);
    }
    
    public Vector getCertificates() {
        return certificateChoices.getCertificateChoices();
    }
    
    public Vector getRawRevocationInfoChoices(){
        return revocationInfoChoices.getRevocationInfoChoices();
    }

    public RevocationInfoChoices getRevocationInfoChoices(){
        return revocationInfoChoices;
    }
    
    public void setRevocationInfoChoices(RevocationInfoChoices revocationInfoChoices) {
        this.revocationInfoChoices = revocationInfoChoices;
    }
    
    public void setRawRevocationInfoChoices(Vector riChoice) {
        this.revocationInfoChoices = new RevocationInfoChoices();
        revocationInfoChoices.setRevocationInfoChoices(riChoice);
    }    

    /**
     * Obtiene el vector de SignerInfo.
     * @return java.util.Vector: retorna vector de signerInfo
     */    
    public Vector getRawSignerInfos() {
        if (signerInfos != null) {
            return this.signerInfos.getSignerInfos();
        } else {
            return null;
        }
    }             

    /**
     * Obtiene los signerInfos.
     * @return los signerInfos del PKCS#7
     */
    public SignerInfos getSignerInfos() {
        return this.signerInfos;
    }     
    
    public void setSignerInfos(Vector signerInfos){
        this.signerInfos = new SignerInfos();
        this.signerInfos.setSignerInfos(signerInfos);
    }      
    
    public SignerInfo getSignerInfo(int i) {
        if (signerInfos != null) {
            return signerInfos.getSignerInfo(i);
        } else {
            return null;
        }
    }
    
    public SignerInfo getSignerInfo(IssuerAndSerialNumber isn) {
        if (signerInfos != null) {
            return signerInfos.getSignerInfo(isn);
        } else {
            return null;
        }
    }    
    
    public SignerInfo getSignerInfo(byte[] keyIdentifier) {
        if (signerInfos != null) {
            return signerInfos.getSignerInfo(keyIdentifier);
        } else {
            return null;
        }
    }        
    
    public int countSignerInfos() {
        if (signerInfos != null) {
            return signerInfos.countSignerInfos();
        } else {
            return 0;
        }
    }    

    /**
     * Añade al PKCS7 Signed Data actual los firmantes del PKCS7 Signed Data que se pasa como parámetro,
     * junto con sus certificados y CRLs.
     * @param pkcs7sd PKCS7 Signed Data cuyos firmantes se añaden
     */
    public void addSigners(PKCS7SignedData pkcs7sd) {
        
        log.writeTrace(20, "Entrando en addSigners...");
        
        int algun_no_verificado = 1;//Si todos los firmantes del que están siendo añadidos han sido verificados

        int iNumero = pkcs7sd.countSignerInfos();
        for (int i = 0; i < iNumero; i++) {

            SignerInfo sgn = pkcs7sd.getSignerInfos().getSignerInfo(i);
            int iResultadoVer = pkcs7sd.getEstado_verificacion(i);
            if ((iResultadoVer < 0) && (algun_no_verificado == 1)) {//TODOS VERIFICADOS?
                algun_no_verificado = 0;
            }
            
            X509Certificate cert = null;
            
            if (this.signerInfos == null) {
                this.signerInfos = new SignerInfos();
            }
            
            if (!this.signerInfos.isPresent(sgn)) {
                
                log.writeTrace(30, "Un firmante NO  estaba => lo añadimos ");
                this.signerInfos.addSignerInfo(sgn);
                
                if (this.verificationStates == null) {
                    this.verificationStates = new Vector();
                }
                this.verificationStates.addElement(new Integer(iResultadoVer));

                IssuerAndSerialNumber isnSgn = null;
                byte[] ki;
                if ((isnSgn = sgn.getIssuerAndSerialNumber()) != null) {
                    log.writeTrace(30, "Firmante: " + isnSgn.toString());
                    cert = pkcs7sd.getCertificateChoices().getX509Cert(isnSgn);
                } else {
                    if ((ki = sgn.getKeyIdentifier()) != null) {
                        log.writeTrace(30, "Firmante: " + ki.toString());
                        cert = pkcs7sd.getCertificateChoices().getX509Cert(ki);
                    }
                }

                if (this.digestAlgorithmIds == null) {
                    this.digestAlgorithmIds = new Vector();
                }
                if (!this.digestAlgorithmIds.contains(sgn.getDigestAlgID())) {//(ALGORITMO DE DIGEST NO REPETIDO)
                    this.digestAlgorithmIds.add(sgn.getDigestAlgID());
                }

                if (cert != null) {
                    
                    log.writeTrace(30, "Certificado de nuevo SI encontrado en el nuevo P7");
                    //OBTENEMOS LA CADENA DE CERTIFICADOS PARA AÑADIRLA (NO SIEMPRE TENDREMOS LA CADENA COMPLETA)
                    Vector vectCert = null;
                    try {
                        vectCert = (Vector) pkcs7sd.getRawCertificateChoices().clone();
                        if (this.certificateChoices == null || getRawCertificateChoices() == null) {//sin certificados todavía
                            setRawCertificateChoices(new Vector());
                        }
                        getRawCertificateChoices().addAll(buildCertificateChain(vectCert, cert));
                    } catch (Throwable e) {
                        log.writeTrace(10, "Error accediendo a certificados de firma: " + TBSException.getStackTrace(e));
                        continue;
                    }
                    
                    
                    X509CRL crl = null;
                    if (pkcs7sd.getRevocationInfoChoices() != null
                            && (crl = pkcs7sd.getRevocationInfoChoices().getX509CRL(cert)) != null) {//CRLs para verificar la validez de los certificados
                        if (this.revocationInfoChoices == null) {
                            this.revocationInfoChoices = new RevocationInfoChoices();
                        }
                        Name issuer = new Name(cert.getIssuerX500Principal().getEncoded());//emisor del firmante (también con identificador de clave)
                        if (this.revocationInfoChoices.isPresent(issuer)) {
                            this.revocationInfoChoices.removeX509CRL(issuer);
                        }
                        this.revocationInfoChoices.addRevocationInfoChoice(crl);
                    }
                } else {
                    log.writeTrace(30, "Certificado nulo encontrado para firmar: " + sgn.getIssuerAndSerialNumber());
                }

            } else {
                log.writeTrace(30, "Signer: " + sgn.getIssuerAndSerialNumber() + " ya contenidos en PKCS7 (continuamos con el siguiente).");
            }//End is_present
        }//End For
        if (algun_no_verificado == 0) {
            this.verificadoPKCS7 = false;
        }
    }

    /**
     *
     * @param base64 base 64 encoded PKCS#7-signedData
     * @return PKCS7SignedData
     */
    public static PKCS7SignedData getInstance(String base64) {
        String BEGIN_PKCS7 = "-----BEGIN PKCS7-----";
        String END_PKCS7 = "-----END PKCS7-----";
        int i;
        if (base64.indexOf(BEGIN_PKCS7 + "\n") == 0){// caso con principio y sin final
            base64 = base64.substring(BEGIN_PKCS7.length() + 1, base64.length());
        }
        if (base64.indexOf(BEGIN_PKCS7) == 0){// caso con principio y sin final
            base64 = base64.substring(BEGIN_PKCS7.length(), base64.length());
        }
        if ((i=base64.indexOf("\n" + END_PKCS7))>0){
            base64 = base64.substring(0, i);
        }
        if ((i=base64.indexOf(END_PKCS7))>0){
            base64 = base64.substring(0, i);
        }
        return getInstance(BASE64Decoder.decode(base64));

    }

    /**
     * Este método recibe el PKCS7 en DER y devuelve un objeto PKCS7
     * @param data PKCS7 en DER
     * @return PKCS7SignedData
     */

    public static PKCS7SignedData getInstance(byte[] data) {
        Compiler parser;
        PKCS7SignedData pkcs7;
        try{
            parser = new Compiler(new ByteArrayInputStream(data));
            pkcs7 = (PKCS7SignedData) parser.PKCS7();
        }catch (Throwable e){
            log.writeTrace(10, "Error construyendo el objeto PKCS7: " + TBSException.getStackTrace(e));
            return null;
        }
        return pkcs7;
    }

    
    /**
     * Construye el PKCS#7 firmado a partir de un InputStream en BER, DER o BASE64
     * (los BER con longitud indefinida se convierten a DER).
     * @param data PKCS7 en DER, BER o BASE64
     * @return PKCS7SignedData
     */    
    public static PKCS7SignedData getInstance(InputStream data) {
        
        Compiler parser = null;
        PKCS7SignedData pkcs7 = null;
        BufferedInputStream bufferStream = null;
        try {
            log.writeTrace(20, "Entrando a getInstance");
            if (data != null) {
                bufferStream = new BufferedInputStream(data);

                if (!bufferStream.markSupported()) {
                    log.writeTrace(20, "Marcas no suportadas");
                    return null;
                } else {
                    log.writeTrace(20, "Marcas soportadas");
                    bufferStream.mark(bufferStream.available());

                    switch (bufferStream.read()) {
                        case 45:
                            //es cabecera BASE64 --------
                            log.writeTrace(20, "B64 con cabecera");

                            bufferStream.reset();

                            parser = new Compiler(new Base64InputStream(bufferStream));
                            break;
                        case 48:
                            //es DER
                            log.writeTrace(20, "formato DER");
                            bufferStream.reset();
                            parser = new Compiler(bufferStream);
                            break;
                        case 77:
                            //es BASE 64
                            log.writeTrace(20, "B64 sin cabecera");
                            bufferStream.reset();
                            parser = new Compiler(new Base64InputStream(bufferStream));
                            break;
                        default:
                            log.writeTrace(20, "Formato no reconocido");
                            return null;
                    }
                }
            }
            try {
                pkcs7 = (PKCS7SignedData) parser.PKCS7();
            } catch (ParseError e) {
                    log.writeTrace(10, "Error construyendo el PKCS7 object: " + TBSException.getStackTrace(e));
                    bufferStream.reset();
                    if (PKCS7SignedData.isASN1InputStreamIndefiniteLength(bufferStream)) {//es un BER con indefinite-length
                        log.writeTrace(30, "Se trata de un BER con length format definido a indefinite-length. Trato de construir un DER (definite-length)...");
                        bufferStream.reset();
                        InputStream inputstream_ber_convertido_a_der = PKCS7SignedData.convertIndefiniteLengthToDefiniteLengthBouncyCastle(bufferStream);
                        
                        parser = new Compiler(inputstream_ber_convertido_a_der);
                        pkcs7 = (PKCS7SignedData) parser.PKCS7();
                        log.writeTrace(30, "Se ha construido el PKCS7 object con definite-length");                        
                        return pkcs7;
                    }
                    log.writeTrace(10, "No trato de convertir el PKCS7 object a definite-length, ya que no he detectado que tuviera definido a indefinite-length el length-format");
                    throw new Exception("Error construyendo el PKCS7 object: " + e.getMessage(), e);  
            }
        } catch (Throwable e) {
            log.writeTrace(10, "Error construyendo el PKCS7 object: " + TBSException.getStackTrace(e));
            return null;
        } finally {

            log.writeTrace(20, "Saliendo de getInstance");

        }
        return pkcs7;
    }

    
 
    
    /**
     * Obtiene el PKCS#7 Signed Data sin el contenido adjunto.
     * @param data PKCS7 en DER
     * @param outputTBSDataWithoutHeader OutputStream de destino para el compilador
     * @return PKCS7SignedData
     */    
    public static PKCS7SignedData getInstanceWithoutAttachedData(InputStream data, OutputStream outputTBSDataWithoutHeader) {
        
        PKCS7SignedData pkcs7 = null;
        
        Compiler parser = new Compiler(data);
        
        try {
            log.writeTrace(20, "Entrando a getInstance");
            pkcs7 = (PKCS7SignedData) parser.PKCS7WithoutContent(outputTBSDataWithoutHeader);
        } catch (Throwable e) {
            log.writeTrace(10, "Error construyendo el PKCS7 object: " + TBSException.getStackTrace(e));
            return null;
        } finally {
            log.writeTrace(20, "Saliendo de getInstance");
        }
        return pkcs7;
    }
    
    
    
    /**
     * Constructor del PKCS#7.
     * @param version Número de la versión del PKCS#7.
     * @param data contenido del PKCS#7.
     * @param certificatesSet certificados
     * @param crlsSet CRLs
     * @param signerInfoSet firmantes
     */
    public PKCS7SignedData(BigInteger version,
    PKCS7 data, Vector certificatesSet, Vector crlsSet, Vector signerInfoSet){
        this.verificadoPKCS7 = false;
        this.data = data;
        certificateChoices = new CertificateChoices();
        certificateChoices.setCertificateChoices(certificatesSet);

        setRawRevocationInfoChoices(crlsSet);
        setSignerInfos(signerInfoSet);

        verificationStates = new Vector();
        if (signerInfoSet != null) {
            if (!signerInfoSet.isEmpty()) {
                this.digestAlgorithmIds = new Vector();
                Enumeration en = signerInfoSet.elements();
                while (en.hasMoreElements()) {
                    SignerInfo sgn = (SignerInfo) en.nextElement();
                    verificationStates.addElement(new Integer(NOT_VERIFIED));
                    if (!digestAlgorithmIds.contains(sgn.getDigestAlgID())) {//(ALGORITMO DE DIGEST NO REPETIDO)
                        digestAlgorithmIds.addElement(sgn.getDigestAlgID());
                    }
                }         
            }
        }
        this.version = version;
    }

    /**
     * Constructor del PKCS#7.
     * @param data Contenido que se debe firmar en PKCS#7.
     * @exception IllegalArgumentException el contenido es null.
     */
    public PKCS7SignedData(PKCS7 data) { 
        if (data == null){
            log.writeTrace(10, "Data must not be null.");
            throw new IllegalArgumentException("Data must not be null");
        }
        if(!data.hasContent()) {
            log.writeTrace(30, "Received detached data.");
            this.attached = false;
        }else{
            this.attached = true;
        }
        this.contentAttached = true;
        this.data = data;
        this.version = new BigInteger("1");
        this.revocationInfoChoices = null;
    }
    
    /**
     * Constructor del PKCS#7 con varios firmantes.
     * @param data Contenido que se debe firmar en PKCS#7.
     * @param cert certificados asociados a las claves privadas que firman.
     * @param pk claves privadas con las que se firmará el documento.
     * @param isSubjectKeyId Opción que indica si se ha de utilizar el
     * identificador de clave como método de identificación en lugar de
     * Emisor y número de serie del X509Certificate.
     * @param hashAlg algoritmo de hash a utilizar, si 'null' SHA1.
     * @param includeChain indica si se han de incluir los certificados de los firmantes.
     * @param providers proveedores criptográficos
     * @param includeSignDate indica si se incluye la fecha de firma
     * @param detached indica si el contenido no va adjunto
     * @exception Throwable
     */
    public PKCS7SignedData(PKCS7 data,X509Certificate[] cert, 
    PrivateKey[] pk, boolean isSubjectKeyId, String hashAlg, 
    boolean includeChain, ProviderInfoSet providers, 
    boolean includeSignDate, boolean detached) throws Throwable{
        initSigners(data, cert, pk, isSubjectKeyId, hashAlg, includeChain, providers, includeSignDate, detached, PKCS7_FORMAT, null);
    }

    public PKCS7SignedData(PKCS7 data, X509Certificate[] cert, PrivateKey[] pk, boolean isSubjectKeyId, String hashAlg, boolean includeChain, ProviderInfoSet providers, boolean includeSignDate, boolean detached, long lFormatType) throws Throwable{
        initSigners(data, cert, pk, isSubjectKeyId, hashAlg, includeChain, providers, includeSignDate, detached, lFormatType, null);    
    }

    public PKCS7SignedData(PKCS7 data, X509Certificate[] cert, PrivateKey[] pk, boolean isSubjectKeyId, String hashAlg, boolean includeChain, ProviderInfoSet providers, boolean includeSignDate, boolean detached, long lFormatType, String spolicyid) throws Throwable{
        initSigners(data, cert, pk, isSubjectKeyId, hashAlg, includeChain, providers, includeSignDate, detached, lFormatType, spolicyid);    
    }

    public PKCS7SignedData(PKCS7 data, X509Certificate[] cert, PrivateKey[] pk, boolean isSubjectKeyId, String hashAlg, boolean includeChain, String provider, boolean includeSignDate, boolean detached) throws Throwable{
        initSigners(data, cert, pk, isSubjectKeyId, hashAlg, includeChain, buildProviderInfoSet(provider), includeSignDate, detached, PKCS7_FORMAT, null);    
    }

    public PKCS7SignedData(PKCS7 data, X509Certificate[] cert, PrivateKey[] pk, boolean isSubjectKeyId, String hashAlg, boolean includeChain, String provider, boolean includeSignDate, boolean detached, long lFormatType) throws Throwable{
        initSigners(data, cert, pk, isSubjectKeyId, hashAlg, includeChain, buildProviderInfoSet(provider), includeSignDate, detached, lFormatType, null);    
    }

    public PKCS7SignedData(PKCS7 data, X509Certificate[] cert, PrivateKey[] pk, boolean isSubjectKeyId, String hashAlg, boolean includeChain, String provider, boolean includeSignDate, boolean detached, long lFormatType, String spolicyid) throws Throwable{
        initSigners(data, cert, pk, isSubjectKeyId, hashAlg, includeChain, buildProviderInfoSet(provider), includeSignDate, detached, lFormatType, spolicyid);    
    }

    /**
     * Constructor del PKCS#7 con un firmante.
     * @param data Contenido que se debe firmar en PKCS#7.
     * @param cert X509Certificate el certificado
     * asociado al objeto PrivateKey que permitirá la firma.
     * @param pk PrivateKey clave con la que se firmará el documento.
     * @param isSubjectKeyId Opción que indica si se ha de utilizar el
     * identificador de clave como método de identificación en lugar de
     * Emisor y número de serie del X509Certificate.
     * @param hashAlg algoritmo de hash a utilizar, si 'null' SHA1.
     * @param includeChain indica si se ha de incluir el certificado del firmante.
     * @param providers proveedores criptográficos
     * @param includeSignDate indica si se incluye la fecha de firma
     * @param detached indica si el contenido no va adjunto
     * @exception Throwable
     */
    public PKCS7SignedData(PKCS7 data,X509Certificate cert,
    PrivateKey pk, boolean isSubjectKeyId, String hashAlg, 
    boolean includeChain, ProviderInfoSet providers, boolean includeSignDate,
    boolean detached) throws Throwable{
        initSingleSigner(data, cert, pk, isSubjectKeyId, hashAlg, includeChain, providers, includeSignDate, detached, PKCS7_FORMAT, null);
    }

    public PKCS7SignedData(PKCS7 data, X509Certificate cert, PrivateKey pk, boolean isSubjectKeyId, String hashAlg, boolean includeChain, ProviderInfoSet providers, boolean includeSignDate, boolean detached, long lFormatType) throws Throwable{
        initSingleSigner(data, cert, pk, isSubjectKeyId, hashAlg, includeChain, providers, includeSignDate, detached, lFormatType, null);
    }

    public PKCS7SignedData(PKCS7 data, X509Certificate cert, PrivateKey pk, boolean isSubjectKeyId, String hashAlg, boolean includeChain, ProviderInfoSet providers, boolean includeSignDate, boolean detached, long lFormatType,String idpolitica) throws Throwable{
        initSingleSigner(data, cert, pk, isSubjectKeyId, hashAlg, includeChain, providers, includeSignDate, detached, lFormatType, idpolitica);
    }
    
    /**
     * Constructor del PKCS#7 con un firmante, usando el nombre del proveedor de JCA.
     * @param data Contenido que se debe firmar en PKCS#7.
     * @param cert X509Certificate el certificado
     * asociado al objeto PrivateKey que permitirá la firma.
     * @param pk PrivateKey clave con la que se firmará el documento.
     * @param isSubjectKeyId Opción que indica si se ha de utilizar el
     * identificador de clave como método de identificación en lugar de
     * Emisor y número de serie del X509Certificate.
     * @param hashAlg algoritmo de hash a utilizar, si 'null' SHA1.
     * @param includeChain indica si se ha de incluir el certificado del firmante.
     * @param provider nombre del proveedor de las clases Security
     * @param includeSignDate indica si se incluye la fecha de firma
     * @param detached indica si el contenido no va adjunto
     * @exception Throwable
     */
    public PKCS7SignedData(PKCS7 data,X509Certificate cert, 
    PrivateKey pk, boolean isSubjectKeyId, String hashAlg, 
    boolean includeChain, String provider, boolean includeSignDate, 
    boolean detached) throws Throwable{
        initSingleSigner(data, cert, pk, isSubjectKeyId, hashAlg, includeChain, buildProviderInfoSet(provider), includeSignDate, detached, PKCS7_FORMAT, null);
    }

    public PKCS7SignedData(PKCS7 data, X509Certificate cert, PrivateKey pk, boolean isSubjectKeyId, String hashAlg,
            boolean includeChain, String provider, boolean includeSignDate, boolean detached, long lFormatType) throws Throwable{
        initSingleSigner(data, cert, pk, isSubjectKeyId, hashAlg, includeChain, buildProviderInfoSet(provider), includeSignDate, detached, lFormatType, null);
    }
    
    public PKCS7SignedData(PKCS7 data, X509Certificate cert,
    PrivateKey pk, boolean isSubjectKeyId, String hashAlg,
    boolean includeChain, String provider, boolean includeSignDate,
    boolean detached, long lFormatType, String spolicyid) throws Throwable {
        initSingleSigner(data, cert, pk, isSubjectKeyId, hashAlg, includeChain, buildProviderInfoSet(provider), includeSignDate, detached, lFormatType, spolicyid);
    }    

    public PKCS7SignedData(byte[] db,X509Certificate cert, 
    PrivateKey pk, boolean isSubjectKeyId, String hashAlg, 
    boolean includeChain, ProviderInfoSet providers) throws Throwable {
        this(new PKCS7Data(db), cert, pk, isSubjectKeyId, hashAlg, includeChain, providers, true, false, PKCS7_FORMAT, null);
    }
    
    /**
     * Constructor del PKCS#7.
     * @param db datos a firmar
     * @param cert X509Certificate el certificado
     * asociado al objeto PrivateKey que permitirá la firma.
     * @param pk PrivateKey clave con la que se firmará el documento.
     * @param isSubjectKeyId Opción que indica si se ha de utilizar el
     * identificador de clave como método de identificación en lugar de
     * Emisor y número de serie del X509Certificate.
     * @param hashAlg algoritmo de hash a utilizar, si 'null' SHA1.
     * @param includeChain indica si se ha de incluir el certificado del firmante.
     * @param provider nombre del proveedor de las clases Security
     * @exception Throwable
     */
    public PKCS7SignedData(byte[] db, X509Certificate cert,
    PrivateKey pk, boolean isSubjectKeyId, String hashAlg, 
    boolean includeChain, String provider) throws Throwable{
        this(new PKCS7Data(db), cert, pk, isSubjectKeyId, hashAlg, includeChain, provider, true, false, PKCS7_FORMAT, null);
    }

    /**
     * Constructor del PKCS#7.
     * @param db datos a firmar
     * @param cert X509Certificate el certificado
     * asociado al objeto PrivateKey que permitirá la firma.
     * @param pk PrivateKey clave con la que se firmará el documento.
     * @param hashAlg algoritmo de hash a utilizar, si 'null' SHA1.
     * @param providers proveedores criptográficos
     * @exception Throwable
     */
    public PKCS7SignedData(byte[] db,X509Certificate cert, PrivateKey pk, String hashAlg,
    ProviderInfoSet providers) throws Throwable
    {this(db, cert, pk, false, hashAlg, true, providers);}

    /**
     * Constructor del PKCS#7.
     * @param db datos a firmar
     * @param cert X509Certificate el certificado
     * asociado al objeto PrivateKey que permitirá la firma.
     * @param pk PrivateKey clave con la que se firmará el documento.
     * @param hashAlg algoritmo de hash a utilizar, si 'null' SHA1.
     * @param provider nombre del proveedor de las clases Security
     * @exception Throwable
     */
    public PKCS7SignedData(byte[] db,X509Certificate cert,
    PrivateKey pk, String hashAlg, String provider)
    throws Throwable
    {this(db, cert, pk, false, hashAlg, true, provider);}

    /**
     * Constructor del PKCS#7 con SHA1 y el contenido no adjunto.
     * @param db datos a firmar
     * @param cert X509Certificate el certificado
     * asociado al objeto PrivateKey que permitirá la firma.
     * @param pk PrivateKey clave con la que se firmará el documento.
     * @param providers proveedores criptográficos
     * @exception Throwable
     */
    public PKCS7SignedData(byte[] db,X509Certificate cert, PrivateKey pk, ProviderInfoSet providers)
    throws Throwable
    {this(db, cert, pk, "SHA1", providers, false);}

    /**
     * Constructor del PKCS#7 con SHA1 y el contenido no adjunto.
     * @param db datos a firmar
     * @param cert X509Certificate el certificado
     * asociado al objeto PrivateKey que permitirá la firma.
     * @param pk PrivateKey clave con la que se firmará el documento.
     * @param provider nombre del proveedor de las clases Security
     * @exception Throwable
     */
    public PKCS7SignedData(byte[] db,X509Certificate cert, PrivateKey pk, String provider)
    throws Throwable
    {this(db, cert, pk, "SHA1", provider, false);}

    /**
     * Constructor del PKCS#7.
     * @param db datos a firmar
     * @param cert X509Certificate el certificado
     * asociado al objeto PrivateKey que permitirá la firma.
     * @param pk PrivateKey clave con la que se firmará el documento.
     * @param providers proveedores criptográficos
     * @param attached indica si el contenido va adjunto
     * @exception Throwable
     */
    public PKCS7SignedData(byte[] db,X509Certificate cert,
    PrivateKey pk, ProviderInfoSet providers, boolean attached) 
    throws Throwable {
        this(db, cert, pk, providers);
        this.attached = attached;
    }

    /**
     * Constructor del PKCS#7.
     * @param db datos a firmar
     * @param cert X509Certificate el certificado
     * asociado al objeto PrivateKey que permitirá la firma.
     * @param pk PrivateKey clave con la que se firmará el documento.
     * @param provider nombre del proveedor de las clases Security
     * @param attached indica si el contenido va adjunto
     * @exception Throwable
     */
    public PKCS7SignedData(byte[] db,X509Certificate cert,
    PrivateKey pk, String provider, boolean attached)
    throws Throwable {
        this(db, cert, pk, provider);
        this.attached = attached;
    }

    /**
     * Constructor del PKCS#7.
     * @param db datos a firmar
     * @param cert X509Certificate.
     * @param pk PrivateKey.
     * @param hashAlg algoritmo de hash a utilizar, si 'null' SHA1.
     * @param providers proveedores criptográficos
     * @param attached indica si el contenido va adjunto
     * @exception Throwable
     */
    public PKCS7SignedData(byte[] db,X509Certificate cert, 
    PrivateKey pk, String hashAlg, ProviderInfoSet providers,
    boolean attached) throws Throwable {
        this(db, cert, pk, hashAlg, providers);
        this.attached = attached;
    }

    /**
     * Constructor del PKCS#7.
     * @param db datos a firmar
     * @param cert X509Certificate.
     * @param pk PrivateKey.
     * @param hashAlg algoritmo de hash a utilizar, si 'null' SHA1.
     * @param provider nombre del proveedor de las clases Security
     * @param attached indica si el contenido va adjunto
     * @exception Throwable
     */
    public PKCS7SignedData(byte[] db,X509Certificate cert,
    PrivateKey pk, String hashAlg, String provider,
    boolean attached) throws Throwable {
        this(db, cert, pk, hashAlg, provider);
        this.attached = attached;
    }
 
    /**
     * Constructor del PKCS#7.
     * @param db datos a firmar
     * @param cert X509Certificate.
     * @param pk PrivateKey.
     * @param isSubjectKeyId Opción que indica si se ha de utilizar el
     * identificador de clave como método de identificación en lugar de
     * Emisor y número de serie del X509Certificate.
     * @param hashAlg algoritmo de hash a utilizar, si 'null' SHA1.
     * @param providers proveedores criptográficos
     * @param attached indica si el contenido va adjunto
     * @exception Throwable
     */
    public PKCS7SignedData(byte[] db,X509Certificate cert,
    PrivateKey pk, boolean isSubjectKeyId, String hashAlg,
    ProviderInfoSet providers, boolean attached) throws Throwable {
        this(db, cert, pk, isSubjectKeyId, hashAlg, true, providers);
        this.attached = attached;
    }

    /**
     * Constructor del PKCS#7.
     * @param db datos a firmar
     * @param cert X509Certificate.
     * @param pk PrivateKey.
     * @param isSubjectKeyId Opción que indica si se ha de utilizar el
     * identificador de clave como método de identificación en lugar de
     * Emisor y número de serie del X509Certificate.
     * @param hashAlg algoritmo de hash a utilizar, si 'null' SHA1.
     * @param provider nombre del proveedor de las clases Security
     * @param attached indica si el contenido va adjunto
     * @exception Throwable
     */
    public PKCS7SignedData(byte[] db,X509Certificate cert, 
    PrivateKey pk, boolean isSubjectKeyId, String hashAlg, String provider,
    boolean attached) throws Throwable {
        this(db, cert, pk, isSubjectKeyId, hashAlg, true, provider);
        this.attached = attached;
    }

    
    /**
    * Constructor del PKCS#7 a partir de los parámetros de firma.
    * @param db parámetros de firma
    * @exception Throwable
    */
    public PKCS7SignedData(ParamP7SDInfo db) throws Throwable {
        initFromParams(db);
    }
   
    
    /**
     * Añadir un nuevo firmante usando el nombre del proveedor de JCA. La nueva firma será añadida al PKCS7SignedData actual.
     * @param cert certificado del firmante
     * @param pk clave privada del firmante
     * @param isSubjectKeyId si se identifica al firmante por el identificador de clave
     * @param hashAlg algoritmo de hash
     * @param provider nombre del proveedor
     * @param includeSignDate si se incluye la fecha de firma
     * @param includeSigCert si se incluye el certificado de firma en CAdES-EPES
     * @exception Throwable
     */
    public void addSigner(X509Certificate cert, PrivateKey pk, 
            boolean isSubjectKeyId, String hashAlg, 
            String provider, boolean includeSignDate, boolean includeSigCert) 
    throws Throwable{
        addSigner(cert, pk, isSubjectKeyId, hashAlg, buildProviderInfoSet(provider), includeSignDate, PKCS7_FORMAT, null, includeSigCert);
    }
    
    
    public void addSigner(X509Certificate cert, PrivateKey pk,
            boolean isSubjectKeyId, String hashAlg,
            String provider, boolean includeSignDate, long lFormatType, boolean includeSigCert) 
    throws Throwable{
        addSigner(cert, pk, isSubjectKeyId, hashAlg, buildProviderInfoSet(provider), includeSignDate, lFormatType, null, includeSigCert);
    }
    
    
    public void addSigner(X509Certificate cert, PrivateKey pk,
            boolean isSubjectKeyId, String hashAlg,
            String provider, boolean includeSignDate, long lFormatType, String spolicyid, boolean includeSigCert) 
    throws Throwable{
        addSigner(cert, pk, isSubjectKeyId, hashAlg, buildProviderInfoSet(provider), includeSignDate, lFormatType, spolicyid, includeSigCert);
    }    

    /**
     * Añadir un nuevo firmante. La nueva firma será añadida al PKCS7SignedData actual.
     * @param cert certificado del firmante
     * @param pk clave privada del firmante
     * @param isSubjectKeyId si se identifica al firmante por el identificador de clave
     * @param hashAlg algoritmo de hash
     * @param providers proveedores criptográficos
     * @param includeSignDate si se incluye la fecha de firma
     * @param includeSigCert si se incluye el certificado de firma en CAdES-EPES
     * @exception Throwable
     */
    public void addSigner(X509Certificate cert, PrivateKey pk, 
            boolean isSubjectKeyId, String hashAlg, ProviderInfoSet providers, 
            boolean includeSignDate, boolean includeSigCert) 
    throws Throwable{
        addSigner(cert, pk, isSubjectKeyId, hashAlg, providers, includeSignDate, PKCS7_FORMAT, null, includeSigCert);
    }

    public void addSigner(X509Certificate cert, PrivateKey pk,
    	            boolean isSubjectKeyId, String hashAlg, ProviderInfoSet providers, 
    	            boolean includeSignDate, long lFormatType, boolean includeSigCert) 
    	    throws Throwable{
    	        addSigner(cert, pk, isSubjectKeyId, hashAlg, providers, includeSignDate, lFormatType, null, includeSigCert);
    }

    public void addSigner(X509Certificate cert, PrivateKey pk,
    	            boolean isSubjectKeyId, String hashAlg, ProviderInfoSet providers, 
    	            boolean includeSignDate, long lFormatType, String spolicyid, boolean includeSigCert) 
    	    throws Throwable{
    	
    	try{
    	log.writeTrace(20, "Entrando en addSigner...");
    	Vector attrs = null;
    	IssuerAndSerialNumber isnSgn = null;
    	
    	if(pk == null || cert == null || data == null){
    		throw new Exception("Parametros incorrectos," +
    				" no se definieron algunos parámetros obligatorios");
    	}
    	
    	if(hashAlg == null || hashAlg.equals("")){
    		log.writeTrace(30, 
    		"Algoritmo de Hash no proporcionado. Por defecto SHA1");
    		hashAlg = "SHA1";
    	}
    	
    	//ACTUALIZAR LA VERSION AL AÑADIR NUEVO SIGNERINFO
        determineVersion(lFormatType);
    	
    	SignerInfo sgn;
    	//comprueba que el algoritmo de firma existe
    	AlgorithmID encryptAlgID = AlgorithmID.getAlgOIDByName(hashAlg 
    			+ "With" + pk.getAlgorithm());
    	
    	byte[] ski = null;
    	
    	if(isSubjectKeyId){
    		ski = rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.getSubjectKeyIdentifier(cert);
    	}
    	
    	if(!isSubjectKeyId || ski == null){
    		isnSgn = new IssuerAndSerialNumber(
    				rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.getIssuerFromX509Name(cert),
    					cert.getSerialNumber());
    	}
    	
    	if(ski != null && ski.length > 0){
            if(version.compareTo(new BigInteger("3")) <= 0){
                log.writeTrace(30, 
                "Antes de actualizar la version para la realizacion de la firma");
                version = new BigInteger("3");
            }
    		sgn =  new SignerInfo(this, 
    				(includeSignDate || !data.getObjectID().equals(PKCS7Data.oid))?null:pk,
    				 ski, hashAlg, providers);
    	}else{
    		sgn =  new SignerInfo(this, 
    				(includeSignDate || !data.getObjectID().equals(PKCS7Data.oid))?null:pk,
    				 isnSgn, hashAlg, providers);
    	}
        
        if (this.signerInfos == null){
            this.signerInfos = new SignerInfos();
        }
    	this.signerInfos.addSignerInfo(sgn);
        log.writeTrace(30, 
        "Nuevo signer info añadido, actualizando la versión..");
        determineVersion(lFormatType);
    	
    	log.writeTrace(30, "Datos encapsulados son de tipo: " 
    			+ data.getObjectID());
    	
    	if(includeSignDate){//FECHA DE FIRMA
    		
    		log.writeTrace(30, "Inclusión de fecha de firma requerida, procedemos a añadir el atributo.");
    		
    		attrs = new Vector(1);
    		GregorianCalendar today = new GregorianCalendar();
    		
    		Date signingTime = today.getTime();
    		
    		Attribute signingTimeAtt = new Attribute(
    				ObjectID.signingTime.getID());
    		
    		signingTimeAtt.addValue(new AttributeValue(
    				signingTime,
    				"Time"));
    		attrs.addElement(signingTimeAtt);
    		sgn.setEncryptAlgID(AlgorithmID.getAlgOIDByName(pk.getAlgorithm()));
    		sgn.addAuthenticatedAtts(attrs, pk, hashAlg, providers);
    		
    	}else if(!data.getObjectID().equals(PKCS7Data.oid)){//ATRIBUTOS FIRMADOS
    		//NECESARIOS POR CONTENIDO DISTINTO A DATA
    		
    		log.writeTrace(30, "Inclusión de atributos " +
    				"firmados requerida, debido a que el pkcs7 contenido " +
    				"no es de tipo data.");
    		
    		attrs = new Vector(1);
    		
    		Attribute contentTypeAtt = new Attribute(
    				ObjectID.contentType.getID());
    		
    		contentTypeAtt.addValue(new AttributeValue(
    				data.getObjectID(), "OID"));
    		attrs.addElement(contentTypeAtt);
    		sgn.setEncryptAlgID(AlgorithmID.getAlgOIDByName(pk.getAlgorithm()));
    		sgn.addAuthenticatedAtts(attrs, pk, hashAlg, providers);
    		
    	}//else SOLO DIGEST

    	if (lFormatType == CADES_FORMAT){//CAdES-EPES si hay política de firma, si no CAdES-BES
    	    
    	    Vector cadesAttrs = new Vector();
    	    if (spolicyid != null && !"".equals(spolicyid)){//Firma con esquema de políticas
    	        
    	        log.writeTrace(30, "Se va a generar un CAdES-EPES, identificador de politica: " + spolicyid);
    	        SignaturePolicyId spId = new SignaturePolicyId(spolicyid);
    	        
    	        SignaturePolicyIdentifier spi = new SignaturePolicyIdentifier(spId);
        		Attribute signaturePolicyIdAtt = new Attribute(
    				ObjectID.id_aa_ets_sigPolicyId.getID());
        		signaturePolicyIdAtt.addValue(new AttributeValue(
    				spi,"SignaturePolicyIdentifier"));
        		
        		cadesAttrs.addElement(signaturePolicyIdAtt);
        		
        		if (includeSigCert){//inclusión de certificado de firma
        		    SigningCertificate sc = new SigningCertificate(
        		            new X509Certificate[]{cert},
        		                providers);
        		    Attribute scert =  new Attribute("1.2.840.113549.1.9.16.2.12");
        		    scert.addValue(new AttributeValue(
    				sc, "SigningCertificate"));
        		    cadesAttrs.addElement(scert);                   
        		}
    	    }else{//Firma sin esquema de políticas (CAdES-BES)
                log.writeTrace(30, "Se va a generar un CAdES-BES");
                
                SigningCertificate sc = new SigningCertificate(
                        new X509Certificate[]{cert},providers);
                
        	    Attribute scert =  new Attribute("1.2.840.113549.1.9.16.2.12");
        	    scert.addValue(new AttributeValue(
    				sc, "SigningCertificate"));
                cadesAttrs.addElement(scert);
    	    }
            sgn.setEncryptAlgID(AlgorithmID.getAlgOIDByName(
                    pk.getAlgorithm()));
            sgn.addAuthenticatedAtts(cadesAttrs, pk, hashAlg, (String) null);
    	}
    	
    	if(this.digestAlgorithmIds == null){
    		this.digestAlgorithmIds = new Vector();
    	}

        this.digestAlgorithmIds.addElement(sgn.getDigestAlgID());
        
        //ACTUALIZAR LA VERSION AL AÑADIR NUEVO SIGNERINFO
        determineVersion(lFormatType);
        
        
        if(this.verificationStates == null){
            this.verificationStates = new Vector();
        }
        this.verificationStates.addElement(new Integer(NOT_VERIFIED));      
    
     }catch (Exception e){
             log.writeTrace(10,
     "Error durante la generación o firma del PKCS7SignedData: " 
     + e.getMessage() + lineSep 
     +TBSException.getStackTrace(e));
     throw e;
     }
    	
     }
		
    	
/**
 * Con este método también puede firmarse en DIGEST.
 * @param params parámetros del firmante
 * @param cert certificado del firmante
 * @param asAtributo si se incluye la fecha de firma como atributo
 * @param lFormatType tipo de formato
 * @param hashAlgLeyFirma algoritmo de hash para los atributos CAdES, si 'null' SHA1
 * @exception Throwable
 */
        
    public void addSigner(ParamsSignerInfo params, X509Certificate cert, 
    		boolean asAtributo, long lFormatType, String hashAlgLeyFirma)
    throws Throwable{
    	
    	try{
    	
    	log.writeTrace(20, "Entrando en addSigner...");
    	Vector attrs = null;
    	
    	if(hashAlgLeyFirma == null || hashAlgLeyFirma.equals("")){
    		log.writeTrace(30, 
    		"Algoritmo de Hash no proporcionado. Por defecto SHA1");
    		hashAlgLeyFirma = "SHA1";
    	}
    	
         
    	SignerInfo sgn;
    	
    	PrivateKey pk = params.getPrivateKey();
    	if(asAtributo || !data.getObjectID().equals(PKCS7Data.oid) || lFormatType == CADES_FORMAT){
    		//SE AÑADEN LOS ATRIBUTOS (FIRMA INDIFERENTE)
    		params.setPrivateKey(null);
    	}
    	
    	sgn =  new SignerInfo(params);
    	
    	//VOLVER A ESTABLECER LA PK POR SI HAY QUE USARLA Más ADELANTE
		params.setPrivateKey(pk);
        
        if (this.signerInfos == null){
            this.signerInfos = new SignerInfos();
        }
    	this.signerInfos.addSignerInfo(sgn);
        log.writeTrace(30, 
                "Nuevo signer info añadido, actualizando la versión..");
        determineVersion(lFormatType);
    	
    	log.writeTrace(30, "Datos encapsulados son de tipo: " 
    			+ data.getObjectID());

    	attrs = new Vector();
    	
    	if(params.getSource() == 6L){//firma de un digest
    		//ATRIBUTOS FIRMADOS NECESARIOS AL FIRMAR UN DIGEST
    		
            log.writeTrace(30, "Añadiendo atributos firmados.");

            Attribute messageDigestAtt = new Attribute(
                    ObjectID.messageDigest.getID());

            log.writeTrace(30, "Añadiendo ID del messageDigest: " + ObjectID.messageDigest.getID());

            messageDigestAtt.addValue(new AttributeValue(
                    params.getDigestValue(),
                    "OctectString"));

            log.writeTrace(30, "Añadiendo DigestValue: " + params.getDigestValue());

            attrs.addElement(messageDigestAtt);

            log.writeTrace(30, "Añadiendo atributos firmados.");

            Attribute contentTypeAtt = new Attribute(
                    ObjectID.contentType.getID());

            log.writeTrace(30, "Añadiendo ID del contentType: " + ObjectID.contentType.getID());

            contentTypeAtt.addValue(new AttributeValue(
                    ((PKCS7) this.getData()).getObjectID(),
                    "OID"));

            log.writeTrace(30, "Añadiendo valor contentType: " + ((PKCS7) this.getData()).getObjectID());

            attrs.addElement(contentTypeAtt);
            sgn.setEncryptAlgID(AlgorithmID.getAlgOIDByName(params.getPrivateKey().getAlgorithm()));
            sgn.addAuthenticatedAtts(attrs, params.getPrivateKey(), params.getHashAlg(), params.getProviders());
        }
       

        if (asAtributo) {//FECHA DE FIRMA
            log.writeTrace(30, "Inclusión de fecha de firma requerida, procedemos a añadir el atributo.");

            GregorianCalendar today = new GregorianCalendar();

            Date signingTime = today.getTime();

            Attribute signingTimeAtt = new Attribute(
                    ObjectID.signingTime.getID());

            signingTimeAtt.addValue(new AttributeValue(
                    signingTime,
                    "Time"));
            attrs.addElement(signingTimeAtt);
            sgn.setEncryptAlgID(AlgorithmID.getAlgOIDByName(params.getPrivateKey().getAlgorithm()));
            sgn.addAuthenticatedAtts(attrs, params.getPrivateKey(), params.getHashAlg(), params.getProviders());

        }
        else if (!data.getObjectID().equals(PKCS7Data.oid)) {//ATRIBUTOS FIRMADOS
            //NECESARIOS POR CONTENIDO DISTINTO A DATA

            log.writeTrace(30, "Inclusión de atributos "
                    + "firmados requerida, debido a que el pkcs7 contenido "
                    + "no es de tipo data.");
            Attribute contentTypeAtt = new Attribute(
                    ObjectID.contentType.getID());

            contentTypeAtt.addValue(new AttributeValue(
                    data.getObjectID(), "OID"));

            attrs.addElement(contentTypeAtt);
            sgn.setEncryptAlgID(AlgorithmID.getAlgOIDByName(params.getPrivateKey().getAlgorithm()));
            sgn.addAuthenticatedAtts(attrs, params.getPrivateKey(), params.getHashAlg(), params.getProviders());

        }

        if (lFormatType == CADES_FORMAT) {//atributos firmados de CAdES

            Vector cadesAttrs = new Vector();
            if (params.getCAdESPolicyOID() != null && !"".equals(params.getCAdESPolicyOID().trim())) {//Firma con esquema de políticas (EPES)
                log.writeTrace(30, "Se va a generar un CAdES-EPES, identificador de politica: " + params.getCAdESPolicyOID());

                SignaturePolicyIdentifier spi =
                        new SignaturePolicyIdentifier(new SignaturePolicyId(params.getCAdESPolicyOID(), params.getCAdESPolicyURI(),params.getCAdESPolicyPrecalculatedHashInBASE64(),params.getCAdESPolicyDigestAlgorithmName()));
                Attribute signaturePolicyIdAtt = new Attribute(
                        ObjectID.id_aa_ets_sigPolicyId.getID());
                signaturePolicyIdAtt.addValue(new AttributeValue(
                        spi, "SignaturePolicyIdentifier"));

                cadesAttrs.addElement(signaturePolicyIdAtt);

                if (params.isIncludeSigningCertificateInEPES()) {//inclusión de certificado de firma

                    SigningCertificate sc = new SigningCertificate(
                            new X509Certificate[]{cert}, params.getProviders());

                    Attribute scert = new Attribute("1.2.840.113549.1.9.16.2.12");

                    scert.addValue(new AttributeValue(
                            sc, "SigningCertificate"));
                    cadesAttrs.addElement(scert);
                }


            } else {//Firma sin esquema de políticas (CAdES-BES)
                log.writeTrace(30, "Se va a generar un CAdES-BES");

                SigningCertificate sc = new SigningCertificate(
                        new X509Certificate[]{cert}, params.getProviders());

                Attribute scert = new Attribute("1.2.840.113549.1.9.16.2.12");

                scert.addValue(new AttributeValue(
                        sc, "SigningCertificate"));
                cadesAttrs.addElement(scert);

            }

            if (params.getContentHints() != null && params.getContentHints().getContentTypeOID() != null) {//se impone contentHints
                ContentHints contentReference = new ContentHints(params.getContentHints().getContentTypeOID());
                contentReference.setContentDescription(params.getContentHints().getContentDescription());
                Attribute attContentHints = new Attribute(ObjectID.id_aa_contentHint.getID());
                attContentHints.addValue(new AttributeValue(contentReference, "contentHints"));
                cadesAttrs.addElement(attContentHints);
            }
            sgn.setEncryptAlgID(AlgorithmID.getAlgOIDByName(params.getPrivateKey().getAlgorithm()));
            sgn.addAuthenticatedAtts(cadesAttrs, params.getPrivateKey(), hashAlgLeyFirma,params.getProviders());
        }
    	
    	if(this.digestAlgorithmIds == null){
    		this.digestAlgorithmIds = new Vector();
    	}
    	
    	this.digestAlgorithmIds.addElement(sgn.getDigestAlgID());
        determineVersion(lFormatType);
        
    	if(this.verificationStates == null){
    		this.verificationStates = new Vector();
    	}
	
    	this.verificationStates.addElement(new Integer(NOT_VERIFIED));      
       
     }catch (Exception e){
             log.writeTrace(10,
     "Error durante la generación o firma del PKCS7SignedData: " 
     + e.getMessage() + lineSep 
     +TBSException.getStackTrace(e));
             throw e;
     }
    }

    /**
     * Construye el conjunto de proveedores a partir del nombre de un proveedor de JCA registrado.
     * @param provider nombre del proveedor
     * @return conjunto de proveedores, o null si no hay nombre o el proveedor no está registrado
     */
    private static ProviderInfoSet buildProviderInfoSet(String provider) {
        ProviderInfoSet providers = null;
        Provider jcaProvider;
        if (provider != null && (jcaProvider = Security.getProvider(provider)) != null) {
            ProviderInfo providerInfo = new ProviderInfo();
            providerInfo.setProviderName(provider);
            providerInfo.setProviderClassName(jcaProvider.getClass().getName());
            ArrayList list = new ArrayList();
            list.add(providerInfo);
            providers = new ProviderInfoSet(list);
        }
        return providers;
    }

    public byte[] getDigestInputProcess() throws IOException{
        byte[] digestInput = null;
        if (hasContent() && data.hasContent()){
            if (data.getObjectID().equals(PKCS7Data.oid)){
                log.writeTrace(30, "datos no detached");
                digestInput = (byte[]) data.getData();
            }else{
                if (version.compareTo(new BigInteger("1")) == 0){
                    digestInput = data.getEncodedContentImplicitly();                   
                    log.writeTrace(30, "Versión = 1");                    
                }else{
                    if (version.compareTo(new BigInteger("1")) > 0){
                        digestInput = data.getEncodedContentExplicitly();   
                        log.writeTrace(30, "Versión > 1");
                    }
                }
            }
            return digestInput;
        }
        log.writeTrace(10, "Detached, imposible obtener signed data original.");
        return null;
    }
    
    /**
     * Obtiene el pkcs7 codificado sin el tipo ni la longitud del documento.
     * @return byte[] contenido codificado implícitamente.
     * @exception IOException error de codificación
     */
    public byte[] getEncodedContentImplicitly() throws IOException{
        BAOSInvertido temp = new BAOSInvertido();
        encodeContentImplicitly(temp);
        return temp.toByteArray();
    }

    /**
     * Obtiene el contenido del pkcs7 codificado como SEQUENCE.
     * @return byte[] contenido codificado explícitamente.
     * @exception IOException error de codificación
     */
    public byte[] getEncodedContentExplicitly() throws IOException{
        log.writeTrace(20, "Entrando en getEncodedContentExplicitly");
        BAOSInvertido temp = new BAOSInvertido();
        encodeContentExplicitly(temp);
        
        log.writeTrace(20, "Saliendo de getEncodedContentExplicitly");
        return temp.toByteArray();
    }
    
    /**
     * Obtiene la codificación DER del PKCS7.
     *
     * @return byte[] que contiene la codificación del PKCS7.
     * @exception IOException error de codificación
     */
    public byte[] getEncoded() throws IOException{
        log.writeTrace(20, "Entering getEncoded");
        BAOSInvertido temp = new BAOSInvertido();
        encode(temp);
        return temp.toByteArray();
    }

    /**
     * Escribe el pkcs7 codificado sin el tipo ni la longitud del documento.
     * @param out El OutputStream de destino (BAOSInvertido, se escribe de atrás hacia delante).
     * @exception IOException error de codificación
     */
    public void encodeContentImplicitly(OutputStream out) throws IOException {
        log.writeTrace(20, "Entrando en encodeContentImplicitly");
        int longitud = ((BAOSInvertido) out).size();

        log.writeTrace(20, "longitud de outputStream: " + longitud);

        if (this.hasContent()) {
            int lengthAux;

            log.writeTrace(20, "Comenzamos la codificación implícita del signeddata.");

            if (signerInfos != null) {
                if (signerInfos.hasSignerInfos()) {
                    log.writeTrace(20, "existe uno o más signerInfos.");
                    Enumeration signerInfos = this.signerInfos.listSignerInfos();
                    while (signerInfos.hasMoreElements()) {
                        SignerInfo sgn = (SignerInfo) signerInfos.nextElement();
                        sgn.encode(out);
                        log.writeTrace(20, "un signerInfo codificado con éxito.");
                    }
                }
            }
            lengthAux = ((BAOSInvertido) out).size();
            DerCoder.encodeSET(lengthAux - longitud, out);

            //REVOCATIONS INFO COLLECTED(X.509)
            encodeCrls(out);

            encodeCertificates(out);
            //generación de las encapsulatedcontentinfomation
            if (!attached == true) {//Needed before propagate detach
               
                    this.data.setDetachedContent();
                
            }
            encodeEncapsulatedContentInfo(out);

            lengthAux = ((BAOSInvertido) out).size();
            longitud = lengthAux;
            //algoritmos de digest de los firmantes
            if (this.digestAlgorithmIds != null
                    && !this.digestAlgorithmIds.isEmpty()) {
                Enumeration digestAlgorithmIds = this.digestAlgorithmIds.
                        elements();
                while (digestAlgorithmIds.hasMoreElements()) {
                    AlgorithmID ai = (AlgorithmID) digestAlgorithmIds.nextElement();
                    ai.encode(out);
                }
            }
            lengthAux = ((BAOSInvertido) out).size();
            DerCoder.encodeSET(lengthAux - longitud, out);

            log.writeTrace(30, "versión antes de codificar: " + this.version);
            DerCoder.encodeInt(this.version, out);
        }
    }

    /**
     * Obtiene las CRL del objeto PKCS.
     *
     * @return byte[] codificación DER de las CRL.
     * @exception IOException error de codificación
     */
    public byte[] getEncodedCrls() throws IOException {
        log.writeTrace(20, "Entrando en getEncodedCrls");
        BAOSInvertido temp = new BAOSInvertido();
        encodeCrls(temp);
        log.writeTrace(20, "Saliendo de getEncodedCrls");
        return temp.toByteArray();
    }

    /**
     * Escribe las CRL del objeto PKCS.
     *
     * @param out El OutputStream de destino.
     * @exception IOException error de codificación
     */
    public void encodeCrls(OutputStream out) throws IOException {
        log.writeTrace(20, "Entrando en encodeCrls");
        if (this.revocationInfoChoices != null && this.revocationInfoChoices.hasRevocationInfoChoices()) {
            int longitud_obj_pre = ((BAOSInvertido) out).size();
            try {
                Enumeration crls = this.revocationInfoChoices.listRevocationInfoChoices();
                while (crls.hasMoreElements()) {
                    out.write(((X509CRL) crls.nextElement()).getEncoded());
                }
            } catch (CRLException e) {
                log.writeTrace(10, TBSException.getStackTrace(e));
            }
            DerCoder.longitud(((BAOSInvertido) out).size() - longitud_obj_pre, out);
            out.write(161);//CONTEXT SPECIFIC CONSTRUCTED 1 ([A1])
        }
        log.writeTrace(20, "Saliendo de encodeCrls");
    }

    /**
     * Obtiene los certificados del objeto PKCS.
     *
     * @return byte[] codificación DER de los certificados.
     * @exception IOException error de codificación
     */
    public byte[] getEncodedCertificates() throws IOException {
        log.writeTrace(20, "Entrando en getEncodedCertificates");
        BAOSInvertido temp = new BAOSInvertido();
        encodeCertificates(temp);
        log.writeTrace(20, "Saliendo de getEncodedCertificates");
        return temp.toByteArray();
    }
    
     /**
     * Escribe los certificados del objeto PKCS.
     *
     * @param out El OutputStream de destino.
     * @exception IOException error de codificación
     */
 
    public void encodeCertificates(OutputStream out) throws IOException {
        log.writeTrace(20, "Entrando en encodeCertificates");
        
        if (certificateChoices != null) {
            if (certificateChoices.hasCertificateChoices()) {
                log.writeTrace(20, "existe uno o más certificate choices.");
                int longitud_obj_pre = ((BAOSInvertido) out).size();
                
                try {
                    Vector certs = this.certificateChoices.getCertificateChoices();
                    int i = certs.size();
                    while (i > 0) {
                        ExtendedCertificateOrCertificate c = (ExtendedCertificateOrCertificate)
                                certs.get(i - 1);
                        out.write(c.getEncoded());
                        i--;
                    }
                } catch (Exception e) {
                    log.writeTrace(10, TBSException.getStackTrace(e));
                }
                int longitud = ((BAOSInvertido) out).size();
                DerCoder.longitud(longitud - longitud_obj_pre, out);
                out.write(160);//CONTEXT SPECIFIC CONSTRUCTED 0 ([A0])
            }
        }        
        log.writeTrace(20, "Saliendo de encodeCertificates");
    } 
    
    /**
     * Obtiene la información encapsulada en el objeto PKCS.
     *
     * @return byte[] codificación DER de la información encapsulada.
     * @exception IOException Error de codificación.
     */
    public byte[] getEncodedEncapsulatedContentInfo() throws IOException {
        log.writeTrace(20, "Entrando en getEncodedEncapsulatedContentInfo");
        BAOSInvertido temp = new BAOSInvertido();
        encodeEncapsulatedContentInfo(temp);
        log.writeTrace(20, "Saliendo de getEncodedEncapsulatedContentInfo");
        return temp.toByteArray();
    }

    public void encodeEncapsulatedContentInfo(OutputStream out) throws
            IOException {
        log.writeTrace(20, "Entrando en encodeEncapsulatedContentInfo");

        if (version.compareTo(new BigInteger("1")) != 0 && !data.getObjectID().equals(
                PKCS7Data.oid)) {
            afterContent = ((BAOSInvertido) out).toByteArray();
            int iLengthMarker = ((BAOSInvertido) out).size();
            
            if (data.hasContent()) {
                if (!data.isDetachedContent()) {
                data.encodeContentExplicitly(out);
                    
                contentLength = ((BAOSInvertido) out).toByteArray().length -
                        afterContent.length;                   

                if (explicitContentSize > -1) {
                    DerCoder.encodeOCT(((BAOSInvertido) out).size() - iLengthMarker + (int) explicitContentSize,
                                   out);
                } else {
                    DerCoder.encodeOCT(((BAOSInvertido) out).size() - iLengthMarker, out);
                }
                
                    if (explicitContentSize > -1) {
                        DerCoder.longitud(((BAOSInvertido) out).size() - iLengthMarker + (int) explicitContentSize,
                                      out);
                    } else {
                        DerCoder.longitud(((BAOSInvertido) out).size() - iLengthMarker, out);
                    }

                    out.write(160);//CONTEXT SPECIFIC CONSTRUCTED 0 ([A0]).
                }
            }
            
            DerCoder.encodeOID(data.getObjectID(), out);
            if (explicitContentSize > -1) {
            DerCoder.encodeSEQ(((BAOSInvertido) out).size() - iLengthMarker + (int) explicitContentSize, out);
            }else{
                DerCoder.encodeSEQ(((BAOSInvertido) out).size() - iLengthMarker, out);
            }
        } else {

            log.writeTrace(20, "PKCS7 v1.5 y CMS v1");
            afterContent = ((BAOSInvertido) out).toByteArray();
            if (data.getObjectID().equals(PKCS7Data.oid)) {
                data.setExplicitContentSize(explicitContentSize);
            }
            data.encode(out);
            contentLength = ((BAOSInvertido) out).toByteArray().length -
                    afterContent.length;
        }
        log.writeTrace(20, "Saliendo de encodeEncapsulatedContentInfo");
    }

    /**
     * Escribe el contenido del signeddata como SEQUENCE.
     *
     * @param out El OutputStream de destino.
     * @exception IOException error de codificación
     */
    
    public void encodeContentExplicitly(OutputStream out) throws IOException {
        int longitud = ((BAOSInvertido) out).size();
        encodeContentImplicitly(out);
        if (explicitContentSize > -1) {
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - longitud + (int) explicitContentSize, out);
        }else{
            DerCoder.encodeSEQ(((BAOSInvertido) out).size() - longitud, out);
        }
    }
    //tamaño del contenido que se suma a las longitudes codificadas; -1 si no se usa
    private long explicitContentSize = -1;

    static {
        try {
            lineSep = System.getProperty("line.separator", "\n");
        } catch (Throwable e) {
            lineSep = "\n";
        }
    }

    public void setExplicitContentSize(long explicitContentSize){
        this.explicitContentSize = explicitContentSize;
    }

    /**
     * Obtiene la codificación DER del documento.
     *
     * @param out El OutputStream de destino.
     * @exception IOException Error de codificación.
     */
    public void encode(OutputStream out) throws IOException {
        log.writeTrace(30, "Entrando en encode de PKCS7SignedData");
        int longitud = ((BAOSInvertido) out).size();
        if (this.hasContent()) {
            if (contentAttached == true) {
                encodeContentExplicitly(out);
                if (explicitContentSize > -1) {
                    DerCoder.longitud(((BAOSInvertido) out).size() - longitud + (int) explicitContentSize, out);
                } else {
                    DerCoder.longitud(((BAOSInvertido) out).size() - longitud, out);
                }
                out.write(160);//CONTEXT SPECIFIC CONSTRUCTED 0 ([A0])
            }
        }
        DerCoder.encodeOID(this.getObjectID(), out);
        if (explicitContentSize > -1) {
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - longitud + (int) explicitContentSize, out);
        } else {
            DerCoder.encodeSEQ(((BAOSInvertido) out).size() - longitud, out);

        }
        log.writeTrace(30, "Saliendo del encode de PKCS7SignedData");
    }
           
    /**
     * Verifica el PKCS#7 con los certificados del almacén indicados.
     * @param file datos firmados, si no van adjuntos al PKCS#7.
     * @param keyStore Almacén de claves que ya se ha cargado en memoria.
     * @param alias Alias de los certificados deseados en el almacén
     * de claves.
     */
    public void verifySing(byte[] file, KeyStore keyStore, String[] alias){
        try {
        	verifyWithStore(file, keyStore, alias);
        } catch(Exception e) {
            log.writeTrace(10, "Error al verificar el fichero."
                + lineSep +TBSException.getStackTrace(e));
        }
    }

    /**
     * Verifica el PKCS#7 con los certificados que se
     * le pasan como parametro.
     * @param file datos firmados, si no van adjuntos al PKCS#7.
     * @param certs certificados de las entidades emisoras.
     */
    public void verifySing(byte[] file, X509Certificate[] certs){
        try {
        	verifyWithCertificates(file, certs);
        } catch(Exception e) {
            log.writeTrace(10, "Error al verificar el fichero."
                + lineSep +TBSException.getStackTrace(e));
        }
    }
    
    /**
     * Verifica el PKCS#7 con los certificados del almacén indicados.
     * @param keyStore Almacén de claves que ya se ha cargado en memoria.
     * @param alias Alias de los certificados deseados en el almacén
     * de claves.
     */
    public void verifySing(KeyStore keyStore, String[] alias){
        try {
        	verifyWithStore(null, keyStore, alias);
        } catch(Exception e) {
            log.writeTrace(10, "Error al verificar el fichero."
                + lineSep +TBSException.getStackTrace(e));
        }
    }

    /**
     * Verifica el PKCS#7 con los certificados que se
     * le pasan como parametro.
     * @param certs certificados de las entidades emisoras.
     */
    public void verifySing(X509Certificate[] certs) {
        try {
        	verifyWithCertificates(null, certs);
        } catch(Exception e) {
            log.writeTrace(10, "Error al verificar el fichero."
                + lineSep +TBSException.getStackTrace(e));
        }
    }    

    private void verifyWithStore(byte[] file, KeyStore keyStore, String[] alias) throws Exception{
    	if(keyStore != null && alias != null && alias.length > 0){
    		X509Certificate[] certs = new X509Certificate[alias.length];
        // extraemos el certificado del almacén de claves.
	    	try {
		    	for(int i = 0; i < alias.length; i++){
                            certs[i] = (X509Certificate) keyStore.getCertificate(alias[i]);
		    	}
                        verifyWithCertificates(file, certs);
	    	} catch(Exception e) {
                    log.writeTrace(10, 
                    "Certificado de la CA que firma el certificado no encontrado."
                    + lineSep +TBSException.getStackTrace(e));
                throw e;
	    	}
    	}else{
    		log.writeTrace(10, 
    		"Parametros nulos o incorrectos, no se verifica el PKCS7.");
    		}
    }
    
    private void verifyWithData(byte[] file) throws Exception{
        verifyWithCertificates(file, null);
    }
    
  
    private void verifyWithCertificates(byte[] file, X509Certificate[] certs) throws Exception{
        log.writeTrace(20, "");
           if(certs != null && certs.length >= 0){                

                   if (this.getVerificadoPKCS7()) {//ya hecha la verificación del PKCS7
                       return;
                   }    
               
                   Vector vCertsAfirmantes = new Vector();
                   Vector vSignerIndexes = new Vector();
                   int iNumberFirmantes = countSignerInfos();

                   for (int i=0; i < iNumberFirmantes; i++){
                       
                       if (getEstado_verificacion(i) >= 0) {//Si ya hay resultado de verificacion se pasa al siguiente
                           log.writeTrace(30, lineSep + " Firmante: " + i + " ya verificado, pasamos al siguiente");
                           continue;
                       }

                       IssuerAndSerialNumber isn = this.signerInfos.getSignerInfo(i).getIssuerAndSerialNumber();
                       log.writeTrace(30, lineSep + "Firmante: " + isn);
                       X509Certificate certificado;
                       if((certificado = findCertificate(i)) == null){//localiza el certificado asociado (emisor y número de serie o identificador de clave)
                           log.writeTrace(30, "Cert no encontrado!, pasamos al siguiente firmante");
                           continue;
                       }
                       if(!rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.chequeaValidez(certificado)){//valida caducidad
                           log.writeTrace(30, "Estado del certificado: caducado o todavía no válido");
                           setEstado_verificacion(i, CERTIFICATE_NOT_VALID);
                       }else{                           
                           if(certs != null){
                               //comprueba quién emite el certificado del firmante
                               Vector vCS = new Vector();
                               for(int zi = 0; zi < certs.length; zi++){
                                   vCS.add(new ExtendedCertificateOrCertificate(null, null, certs[zi]));
                               }
                               
                               Vector vCertsAux  = null;
                               if((vCertsAux = buildCertificateChain(vCS, certificado)) == null || vCertsAux.size() <= 1){
                                   log.writeTrace(30, 
                                           "No se ha incluido el Certificado de la entidad Emisora para el certificado: "
                                           + certificado.getSubjectDN().getName() + lineSep
                                           + "Imposible verificar el certificado.");
                                   
                               }else if(vCertsAux != null && vCertsAux.size() > 1 && !rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.chequeaValidezYverifica(certificado, ((ExtendedCertificateOrCertificate) vCertsAux.elementAt(vCertsAux.size() - 2)).getRealCertificate())){
                                   log.writeTrace(30, "Estado del certificado: certificado no verificado (origen y/o integridad)");
                                   setEstado_verificacion(i, CERTIFICATE_UNTRUSTED);
                               }else{
                                   log.writeTrace(30, "Estado del certificado: válido temporalmente");
                                   vCertsAfirmantes.addElement(certificado);
                                   vSignerIndexes.addElement(new Integer(i));
                               }
                           }else{
                               log.writeTrace(30,
                               "No se ha incluido el Certificado de la entidad Emisora para el certificado: "
                                       + certificado.getSubjectDN().getName() + lineSep
                                       + "Imposible verificar el certificado.");
                           }
                       }
                   }//end for

                   if(this.revocationInfoChoices != null && this.revocationInfoChoices.hasRevocationInfoChoices()){
                       for (int a = 0; a < vCertsAfirmantes.size(); a++){
                           
                           X509Certificate signerCert = (X509Certificate) vCertsAfirmantes.elementAt(a);
                           int iSignerIndex = ((Integer) vSignerIndexes.elementAt(a)).intValue();
                           
                           Name nameEntidadEmisora = new Name(signerCert.getIssuerDN().getName());
                           
                           X509CRL crl;
                           if((crl = this.revocationInfoChoices.getX509CRL(nameEntidadEmisora)) == null){//localiza la CRL del emisor
                               log.writeTrace(30, 
                               "No se ha incluido la CRL en la entidad Emisora para el certificado: " + signerCert.getSubjectDN().getName()
                               + lineSep + "Imposible verificar la CRL."); 
                           }else{
                               if (certs != null) {
                                   Vector vCS = new Vector();
                                   for (int zi = 0; zi < certs.length; zi++) {
                                       vCS.add(new ExtendedCertificateOrCertificate(null, null, certs[zi]));
                                   }
                                   Vector vCertsAux  = null;                                   
                                   if((vCertsAux = buildCertificateChain(vCS, signerCert)) != null && vCertsAux.size() > 1){//localiza el Emisor del certificado
                                       log.writeTrace(30, "Estado del certificado: certificado no verificado (origen y/o integridad)");
                                       if(rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509CRL.chequeaValidezYverifica(crl, ((ExtendedCertificateOrCertificate) vCertsAux.elementAt(vCertsAux.size() - 2)).getRealCertificate())){//verifica FIRMA de la lista por la entidad emisora
                                         if(crl.getRevokedCertificate(signerCert.getSerialNumber()) != null){//Chequea si el Certificado está en la CRL
                                             setEstado_verificacion(iSignerIndex, CERTIFICATE_REVOKED);
                                             vCertsAfirmantes.removeElementAt(a);
                                             vSignerIndexes.removeElementAt(a);
                                             a--;
                                         }
                                       }else{
                                           log.writeTrace(30, 
                                                   "el PKCS7 no contenía CRLs para la verificación."
                                                   + lineSep + "El estado de revocación de los certificados se ha de ralizar por métodos ajenos a esta clase.");
                                       }
                                   }else{
                                       log.writeTrace(30, 
                                               "No se ha incluido el Certificado de la entidad Emisora para el certificado: "
                                               + signerCert.getSubjectDN().getName() + lineSep
                                               + "Imposible verificar la CRL.");
                                   }
                               } else {
                                   log.writeTrace(30, 
                                          "No se ha incluido la CRL en la entidad Emisora para el certificado: " + signerCert.getSubjectDN().getName() + lineSep + "Imposible verificar la CRL."); 
                               }
                           
                           }//fin else de X509CRL crl = ....
                       }                       
                   }else{
                   log.writeTrace(30, 
                   "el PKCS7 no contenía CRLs para la verificación." + lineSep 
                   +"El estado de revocación de los certificados se ha de ralizar por métodos ajenos a esta clase.");                           
                   }
                    
                   
                   if (!vCertsAfirmantes.isEmpty()) {
                       
                       for (int i = 0; i < vCertsAfirmantes.size(); i++) {//sin los certificados revocados
                       int iSignerIndex = ((Integer) vSignerIndexes.elementAt(i)).intValue();

                           if (this.isValidSignature(getSignerInfo(iSignerIndex), file)) {
                               setEstado_verificacion(iSignerIndex, SIGNATURE_OK);
                           } else {
                               setEstado_verificacion(iSignerIndex, SIGNATURE_NOT_VALID);
                           }
                       }//fin de for
                   }//fin del if
                   this.setVerificadoPKCS7(true);//ya hecha la verificación del PKCS7
           }else{
               log.writeTrace(10, 
               "Parámetros nulos o incorrectos, no se verifica el Certificado.");
       }       
    }

    /**
     * Verifica la integridad de la firma de un SignerInfo.
     * @param sgn firmante
     * @param providers proveedores criptográficos
     * @return boolean devuelve el resultado de la validez.
     */
    
    public boolean isValidSignature(SignerInfo sgn, ProviderInfoSet providers){
    	return this.isValidSignature(sgn, null, providers);
    }
    
    /**
     * Verifica la integridad de la firma de un SignerInfo.
     * @param sgn firmante
     * @return boolean devuelve el resultado de la validez.
     */
    public boolean isValidSignature(SignerInfo sgn){
    	return this.isValidSignature(sgn, (ProviderInfoSet) null);
    }
    
    /**
     * Verifica la integridad de la firma de un SignerInfo
     * con los datos pasados como parametro.
     * @param sgn firmante
     * @param data datos firmados, si no van adjuntos
     * @param providers proveedores criptográficos
     * @return boolean devuelve el resultado de la validez.
     */
    public boolean isValidSignature(SignerInfo sgn, byte[] data, ProviderInfoSet providers){
        
        if(sgn == null){
            log.writeTrace(30, "Parámetro SignerInfo nulo");
            return false;
        }
        
        X509Certificate cert=null;
        IssuerAndSerialNumber isnSgn = null;
        byte[] ki;
        //Si localiza el issuer y numero de serie del pkcs7 en el firmante se obtiene el certificado
        if((isnSgn = sgn.getIssuerAndSerialNumber()) != null){
            log.writeTrace(30, "Firmante: " + isnSgn.toString());
            cert = this.certificateChoices.getX509Cert(isnSgn);
        }else if((ki = sgn.getKeyIdentifier()) != null){//Si localiza el id de clave del pkcs7 en el firmante se obtiene el certificado
            log.writeTrace(30, "Firmante: " + ki.toString());
            cert = this.certificateChoices.getX509Cert(ki);
        }
        if(providers != null)
            return isValidSignature(cert, sgn, data, providers, null);
        else
            return isValidSignature(cert, sgn, data);
    }



    /**
     * Verifica la integridad de la firma de un SignerInfo
     * con los datos pasados como parametro.
     * @param sgn firmante
     * @param data datos firmados, si no van adjuntos
     * @return boolean devuelve el resultado de la validez.
     */
    public boolean isValidSignature(SignerInfo sgn, byte[] data){
        return isValidSignature(sgn, data, null);
    }

    /**
     * Verifica la integridad de la firma de un SignerInfo
     * con el certificado pasado como parametro.
     * @param cert certificado del firmante
     * @param sgn firmante
     * @param dataAlt datos firmados, si no van adjuntos
     * @param providers proveedores criptográficos
     * @param digest digest de los datos, usado si no se dan ni van adjuntos los datos
     * @return boolean devuelve el resultado de la validez.
     */
  
    public boolean isValidSignature(X509Certificate cert, SignerInfo sgn,byte[] dataAlt, ProviderInfoSet providers, byte[] digest){

        log.writeTrace(30, "Versión:" + version);
        if (cert == null || sgn == null){
            log.writeTrace(30, "Parámetros incorrectos, Certificado y Firmante deben ser distintos de null.");
            return false;
        }else{
            
            AlgorithmID digestAlgId = sgn.getDigestAlgID();
            AlgorithmID encryptAlgId = sgn.getEncryptAlgID();
            
            log.writeTrace(30, "digestAlgID: "
            + digestAlgId.toString());
            
            log.writeTrace(30, "encryptAlgID: "
            + encryptAlgId.toString()); 
            AlgorithmID signatureAlgID;
            try{
                String signatureAlgorithm = encryptAlgId.getRawImplementationName();
                //si no es un algoritmo de firma completo se compone con el de digest
                if(signatureAlgorithm.toLowerCase().indexOf("with") == -1){
                    signatureAlgorithm = digestAlgId.getImplementationName()
                            + "with" + encryptAlgId.getRawImplementationName();
                }
                log.writeTrace(30, 
                        "Algoritmo de firma (Requerido): " + signatureAlgorithm);         
                signatureAlgID = AlgorithmID.getAlgOIDByName(signatureAlgorithm);
            }catch(NoSuchAlgorithmException e){
                log.writeTrace(10, 
                        "Algoritmo de firma no reconocido:" + TBSException.getStackTrace(e));
                return false;
            }
            
            Signature sig;           
            try{
                if(providers != null)
                    sig = signatureAlgID.getSignatureInstance(providers);
                else
                    sig = signatureAlgID.getSignatureInstance();  
            }catch(Throwable e){                
                try{
                    Util.addProvider("SunJCE", "com.sun.crypto.provider.SunJCE", 10);
                    sig = signatureAlgID.getSignatureInstance("SunJCE");
                }catch(Throwable eg){
                    try{
                        Util.addProvider("CryptixCrypto", "cryptix.jce.provider.CryptixCrypto", 10);
                        sig = signatureAlgID.getSignatureInstance("CryptixCrypto");
                    }catch(Throwable egg){
                        log.writeTrace(10, 
                                TBSException.getStackTrace(egg));
                        return false;
                    }
                }
            }
            log.writeTrace(30, 
            "Asunto del firmante: " + cert.getSubjectDN().getName());
            log.writeTrace(30, 
            "Tipo de clave pública contenida: " + cert.getPublicKey()
            .getAlgorithm());
            
            try{
            
                sig.initVerify(cert.getPublicKey());
                if (sgn.hastAuthenticatedAtt()){
                    log.writeTrace(30, 
                            "Verificamos al firmante a partir de sus atributos autenticados!");
                    byte[] enc = sgn.getRealDigestSigned();
                    if(enc != null){
                        sig.update(enc);                            
                    }else{
                        log.writeTrace(10, 
                        "Firmante con atributos autenticados" + lineSep 
                        + "Atributos no pudieron ser codificados!");
                        return false;
                    }
                    //el atributo messageDigest ha de ser el digest de los datos (separados, adjuntos o el digest dado)
                    byte[] content = (dataAlt != null) ? dataAlt : getDigestInputProcess();
                    byte[] contentDigest = (content != null) ? digestAlgId.getMessageDigestInstance().digest(content) : digest;
                    byte[] messageDigest = null;
                    for(int n = 0; n < sgn.getAuthenticatedAtts().size(); n++){
                        Attribute att = (Attribute) sgn.getAuthenticatedAtts().elementAt(n);
                        if(att.getType().equals(ObjectID.messageDigest.getID())){
                            messageDigest = ((AttributeValue) att.getValues().elementAt(0)).getEncoded();
                        }
                    }
                    if(contentDigest == null || messageDigest == null
                            || !Util.equalsBlock(messageDigest, new AttributeValue(contentDigest, "OctectString").getEncoded())){
                        log.writeTrace(10, "El atributo messageDigest no corresponde al digest de los datos firmados");
                        return false;
                    }
                }
                else if(dataAlt != null){
                    log.writeTrace(30, 
                            "Verificamos al firmante a partir de los datos separados!");
                    sig.update(dataAlt);
                }
                else{
                    log.writeTrace(30, 
                            "Verificamos al firmante a partir de los datos adjuntos al mensaje!");
                    log.writeTrace(30, "Usamos getDigestInputProcess()");
                    byte[] digestInput = getDigestInputProcess();
                    if(digestInput != null){
                        log.writeTrace(30, "digestInput distinto de null");
                        sig.update(digestInput);
                    }
                    else if(digest != null && digest.length > 0){
                        
                        log.writeTrace(30, "digestValue distinto de null");
                        
                        //se descifra la firma con la clave pública y se compara con el digest codificado
                       try {
               	          Cipher cipher = AlgorithmID.rsaEncryption.getCipherInstance(providers);
                          if ( cipher == null ) {
                        	log.writeTrace(10, "Instancia no encontrada para algoritmo de cifrado RSA ");   
                        	return false;
                          }
                          log.writeTrace(30, "Instancia encontrada para algoritmo de cifrado RSA");   
                          cipher.init( Cipher.DECRYPT_MODE, cert);//Certificado del firmante
                          byte[] result = cipher.doFinal( sgn.getSignature() );
                          log.writeTrace(30, "Result: " + result);
                          log.writeTrace(30, "digestValue: " + digest);
                          boolean bIsVerif;
                          bIsVerif = (Util.equalsBlock(result,sgn.encodeDataSignOID(digest, sgn.getDigestAlgID().getAlgorithm())));
                          if(!bIsVerif){
                        	log.writeTrace(10, "Firma no Valida");
                           	return false;
                          }
                          log.writeTrace(30, "Firma Valida");
                          log.writeTrace(30, "Firma Re-Creada, uso de cifrado RSA, fin de método.");
                          return bIsVerif;
                       }catch ( NoSuchAlgorithmException ex ) {
                           log.writeTrace(10, "Excepción durante la firma(NoSuchAlgorithmException): " + TBSException.getStackTrace(ex));
                           return false;
                       }catch ( InvalidKeyException ex  ) {
                           log.writeTrace(10, "Excepción durante la firma(InvalidKeyException): " + TBSException.getStackTrace(ex));
                           return false;
                       }catch ( IllegalBlockSizeException ex  ) {
                           log.writeTrace(10, "Excepción durante la firma(IllegalBlockSizeException): " + TBSException.getStackTrace(ex));
                           return false;
                       }catch ( BadPaddingException ex  ) {
                           log.writeTrace(10, "Excepción durante la firma(BadPaddingException): " + TBSException.getStackTrace(ex));
                           return false;                                   
                       }
                    }
                }
            }catch(Throwable e){
                    log.writeTrace(30, 
                    "Excepción preparando la verificación de una firma"  + lineSep + TBSException.getStackTrace(e));
                    return false;
            }
            
            try{
                
                if(!sig.verify(sgn.getSignature())){
                    log.writeTrace(30, "Firma INCORRECTA");
                    return false;
                }else{
                    log.writeTrace(30, "Firma CORRECTA!");
                    return true;
                }
                
            }catch(SignatureException e){
                log.writeTrace(10, "Signature verification error: " + TBSException.getStackTrace(e));
                return false;
            }
        }
    }

    /**
     * Verifica la integridad de la firma de un SignerInfo
     * con el certificado pasado como parametro.
     * @param cert certificado del firmante
     * @param sgn firmante
     * @param data datos firmados, si no van adjuntos
     * @return boolean devuelve true si la firma es valida.
     */
    public boolean isValidSignature(X509Certificate cert, SignerInfo sgn, byte[] data){
        return isValidSignature(cert, sgn, data, null, null);
    }

    
    /**
     * Dado un certificado (t) y un vector de certificados (warrants), se devuelve un
     * vector con una cadena de certificados en el siguiente orden:
     * - certificado de la entidad más alta encontrada
     * - ...
     * - entidad emisora del certificado t, contenida en el vector warrants
     * - certificado t.
     * Los certificados encontrados se quitan del vector warrants.
     * @param warrants certificados candidatos a emisores
     * @param t certificado de partida
     * @return vector de certificados con la cadena de certificados.
     * @exception ParseError error de análisis
     * @exception CertificateEncodingException error de codificación del certificado
     * @exception IOException error de lectura
     */
    private static Vector buildCertificateChain(Vector warrants, X509Certificate t) throws ParseError, CertificateEncodingException, IOException {
        if (warrants == null || warrants.size() <= 0 || warrants.elementAt(0) == null || t == null){
            log.writeTrace(10, "Parámetros de invocación incorrectos.");
            return null;
        }
        Vector path = new Vector();
        path.addElement(new ExtendedCertificateOrCertificate(null, null, t)); // create the seed for the path
        boolean hasmore = true;
        while (warrants.size() > 0 && hasmore){
            boolean found = false;
            for (int i=0; i < warrants.size() && found==false && hasmore == true; i++){
                X509Certificate thisW = null;
                if((thisW = ((ExtendedCertificateOrCertificate) warrants.elementAt(i)).getRealCertificate()) != null){
                    X509Certificate t1 = ((ExtendedCertificateOrCertificate) path.elementAt(0)).getRealCertificate();
                    Name certPrincipal = new Name(thisW.getSubjectDN().getName());
                    if (new Name(t1.getIssuerDN().getName()).equals(certPrincipal)){ // test for equality to the issuer
                        try{
                            // test the signature of the warrant
                            t1.verify(thisW.getPublicKey());
                            found = true;
                            // add the warrant to the path
                            warrants.removeElementAt(i);
                            path.insertElementAt(new ExtendedCertificateOrCertificate(null, null, thisW), 0);
                        }catch (Exception e){
                            log.writeTrace(10, TBSException.getStackTrace(e));
                        }
                    }
                }
            }
            if (!found){
                hasmore = false;
            }
        }
        return path;
    }
    
    
    /**
     * Inicialización de los datos para el PKCS7 con un firmante.
     * @param data contenido que se firmará con PKCS7
     * @param cert certificado asociado a la clave privada que firma el PKCS7.
     * @param pk clave privada del firmante
     * @param isSubjectKeyId Opción que indica si se ha de utilizar el
     * identificador de clave como método de identificación en lugar de
     * Emisor y número de serie.
     * @param hashAlg algoritmo de hash
     * @param includeChain si se incluye el certificado del firmante
     * @param providers proveedores criptográficos
     * @param include si se incluye la fecha de firma
     * @param detached si el contenido no va adjunto
     * @param lFormatType tipo de formato
     * @param spolicyid identificador de la política de firma
     * @exception Throwable
     */
    private void initSingleSigner(PKCS7 data, X509Certificate cert, PrivateKey pk, boolean isSubjectKeyId, 
        String hashAlg, boolean includeChain, ProviderInfoSet providers, boolean include, boolean detached, long lFormatType, String spolicyid) throws Throwable{
        log.writeTrace(20, "Entrando en init (un firmante)");
        X509Certificate certs[] = new X509Certificate[1];
        certs[0] = cert;
        PrivateKey pks[] = new PrivateKey[1];
        pks[0] = pk;
        initSigners(data, certs, pks, isSubjectKeyId, hashAlg, includeChain, providers, include, detached, lFormatType, spolicyid);
        log.writeTrace(20, "Saliendo de init (un firmante)");
    }

    /**
     * Inicialización de los datos para realizar la firma
     * múltiple de los mismos datos.
     * @param data contenido que se firmará con PKCS7
     * @param certs certificados de los firmantes
     * @param pks claves privadas de los firmantes
     * @param isSubjectKeyId Opción que indica si se ha de utilizar el
     * identificador de clave como método de identificación en lugar de
     * Emisor y número de serie.
     * @param hashAlg algoritmo de hash
     * @param includeChain si se incluyen los certificados de los firmantes
     * @param providers proveedores criptográficos
     * @param includeSignDate si se incluye la fecha de firma
     * @param detached si el contenido no va adjunto
     * @param lFormatType tipo de formato
     * @param spolicyid identificador de la política de firma
     * @exception Throwable
     */
    
    private void initSigners(PKCS7 data, X509Certificate[] certs, PrivateKey[] pks
        , boolean isSubjectKeyId, String hashAlg, boolean includeChain, ProviderInfoSet providers, 
        boolean includeSignDate, boolean detached, long lFormatType, String spolicyid)
    throws Throwable{
        
        log.writeTrace(20, "Entrando en init (varios firmantes)");
        
        if(pks == null || pks.length <= 0 || certs == null || certs.length <= 0
            || data == null){
            throw new Exception("Parámetros incorrectos," +
            " no se definieron algunos parametros obligatorios");
        }
        
        this.data = data;
        
        this.attached = !detached;
        
        
        int iterador;
        if (certs.length < pks.length) {
            log.writeTrace(15, "Certificado y vectores de claves tienen diferente longitud.");
            iterador = certs.length;                
        }else{
            iterador = pks.length;
        }

        for(int i = 0; i < iterador; i++){
            addSigner(certs[i], pks[i], isSubjectKeyId, hashAlg, 
            providers, includeSignDate, lFormatType, spolicyid, false);
            
            if(includeChain){
                if(this.certificateChoices == null){
                    this.certificateChoices = new CertificateChoices();
                }
               this.certificateChoices.addCertificateChoice(
               new ExtendedCertificateOrCertificate(null, null, certs[i]));
            }
        }
        
        this.revocationInfoChoices = null;

        this.setVerificadoPKCS7(false);
        log.writeTrace(20, "Saliendo de init (varios firmantes)");
    }

    private void initFromParams(ParamP7SDInfo p) throws Throwable{
        
        log.writeTrace(20, "Entrando en init (varios firmantes)");
        
        if(p.getKey() == null || p.getKey().length <= 0 || p.getCert() == null || p.getCert().length <= 0){
            throw new Exception("Parámetros incorrectos," +
            " no se definieron algunos parametros obligatorios");
        }
        if (p.getSource() == 5L){//datos
            this.data = new PKCS7Data(p.getData());
        }else if (p.getSource() == 7L){//PKCS#7 firmado
            this.data = p.getDataPKCS7();
        }else if (p.getSource() == 6L){//digest
            log.writeTrace(20, "from digest");
            //con digest se genera un Data vacío
            this.data = new PKCS7Data(null);
        }
        
        this.attached = !p.getDetached();

        int iterador;
        if (p.getCert().length < p.getKey().length) {
            log.writeTrace(15, "Certificado y vectores de claves tienen diferente longitud.");
            iterador = p.getCert().length;
        }else{
            iterador = p.getKey().length;
        }
        
    
        ParamsSignerInfo paramsSigINfo = new ParamsSignerInfo();
        
        paramsSigINfo.setContainerRef(this);
        paramsSigINfo.setHashAlg(p.getHashAlg());
        paramsSigINfo.setProviders(p.getProviders());
        paramsSigINfo.setDigestValue(p.getDigestValue());
        paramsSigINfo.setSource(p.getSource());
        paramsSigINfo.setContentHints(p.getContentHints());
        
        paramsSigINfo.setCAdESPolicyOID(p.getSPolicyId());
        paramsSigINfo.setCAdESPolicyURI(p.getSPolicyUri());  
        paramsSigINfo.setCAdESPolicyDigestAlgorithmName(p.getCAdESPolicyDigestAlgorithmName());
        paramsSigINfo.setCAdESPolicyPrecalculatedHashInBASE64(p.getCAdESPolicyPrecalculatedHashInBASE64());
        paramsSigINfo.setIncludeSigningCertificateInEPES(p.getIncludeSigningCertificateInEPES());
        
        for(int i = 0; i < iterador; i++){
            
            if(p.getKey()[i] == null || p.getCert()[i] == null || data == null){
                throw new Exception("Parametros incorrectos," +
                " no se definieron algunos parámetros obligatorios");
            }
            
            if(p.getHashAlg() == null || p.getHashAlg().equals("")){
                log.writeTrace(30, "Algoritmo de Hash no proporcionado. Por defecto SHA1");
                p.setHashAlg("SHA1");
            }
            
            //ACTUALIZAR LA VERSION AL AÑADIR NUEVO SIGNERINFO
            determineVersion(p.getLFormatType());
            
            paramsSigINfo.setPrivateKey(p.getKey()[i]);
            paramsSigINfo.setDigestAlgorithm(p.getHashAlg());
            
            byte[] ski = null;
            IssuerAndSerialNumber isnSgn = null;
            
            if(p.getUseSubjectPkId()){
                ski = rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.getSubjectKeyIdentifier(p.getCert()[i]);
            }
            if(ski == null){//sin identificador de clave, emisor y número de serie (como addSigner)
                isnSgn = new IssuerAndSerialNumber(rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.getIssuerFromX509Name(p.getCert()[i]), p.getCert()[i].getSerialNumber());
            }
        
            paramsSigINfo.setISNCert(isnSgn);           
        
            paramsSigINfo.setKeyIdentifier(ski);
            
            addSigner(paramsSigINfo, p.getCert()[i],p.getIncludeSignDate(), p.getLFormatType(), p.getHashAlg());           
         
            if(p.getIncludeCert()){
                if(this.certificateChoices == null){
                    this.certificateChoices = new CertificateChoices();
                }
                this.certificateChoices.addCertificateChoice( new ExtendedCertificateOrCertificate(null, null, p.getCert()[i]));
            }
        }
        
        this.revocationInfoChoices = null;
        
        this.setVerificadoPKCS7(false);
        log.writeTrace(20, "Saliendo de init (varios firmantes)");
    }

    
    public int getCAdESType(){
        log.writeTrace(20, "Entrando a getCAdESType");
        
        int[] iarrLevels = this.getCAdESLevels(true);   
        
        return getCAdESType(iarrLevels[0], null);
    }
    
    public int getCAdESTypeCurrentLevel (boolean bCheckEqualsLevel){
        log.writeTrace(20, "Entrando a getCAdESTypeCurrentLevel");
        
        int[] iarrLevels = this.getCAdESLevels(bCheckEqualsLevel);
        
        return iarrLevels[0];
    }
    
    public int getPKCS7TypeCurrentLevel (){
        log.writeTrace(20, "Entrando a getPKCS7TypeCurrentLevel");
        
        return getPKCS7Level();
    }
    
    public int getCAdESType(int iCurrentCAdESType, Integer iDesiredLevel){
        
        log.writeTrace(20, "Entrando a getCAdESType(actualType,desiredLevel)");
        
        int iCAdESType = iCurrentCAdESType;
        
        if (iCurrentCAdESType != PKCS7SignedData.CADES_BAD_FORMED) {

            if (iDesiredLevel != null) {//nos piden update
                iCAdESType = iDesiredLevel.intValue();
            }

            PKCS7SignedData pkcs7 = this;

            if (!hasContent() || !((PKCS7) pkcs7.getData()).getObjectID().equals(PKCS7Data.oid)) {
                log.writeTrace(30, "Realizando las comprobaciones necesarias para determinar si es posible elevar la firma secuencial");
                int iEnterType = 0;
                while (pkcs7.hasContent()
                        && ((PKCS7) pkcs7.getData()).getObjectID().equals(oid)) {
                    
                    log.writeTrace(30, "PKCS7SignedData. It (" + iEnterType + ")");                

                    int iPreviousType = iCAdESType;

                    pkcs7 = (PKCS7SignedData) pkcs7.getData();                               

                    int[] iarrLevels = pkcs7.getCAdESLevels(true);
                    
                    int iCAdESMinimalType = iarrLevels[0], iCAdESMaxType = iarrLevels[1];      
                    
                    if (iCAdESMinimalType != PKCS7SignedData.CADES_BAD_FORMED 
                            && iCAdESMinimalType != iCAdESMaxType){
                        log.writeTrace(10, "El nivel de CADES de todos los firmantes incluidos en el PKCS7SignedData del nivel " + iEnterType + " no coinciden. MinLevel = " + iCAdESMinimalType + ", MaxLevel = " + iCAdESMaxType);
                        iCAdESType = PKCS7SignedData.CADES_BAD_FORMED;//no es posible la elevación al nivel estimado
                        break;
                    }                

                    iCAdESType = iCAdESMinimalType;    
                    
                    if (iCAdESType == PKCS7SignedData.CADES_BAD_FORMED) {                                       
                        break;
                    }
                    
                    if (iCAdESType != iPreviousType){
                        log.writeTrace(10, "El nivel de firmas " + iEnterType + " es un tipo de CAdES diferente al del nivel de firmas " + (iEnterType - 1));
                        iCAdESType = PKCS7SignedData.CADES_BAD_FORMED;//no es posible la elevación al nivel estimado
                        break;
                    }                           

                    iEnterType++;
                }   
            } else {
                log.writeTrace(30, "Realizando las comprobaciones necesarias para determinar si es posible elevar la firma paralela");
                int[] iarrLevels = pkcs7.getCAdESLevels(false);//se permite cualquier nivel
                int iCAdESMinimalType = iarrLevels[0], iCAdESMaxType = iarrLevels[1];                
                
                if (iCAdESMinimalType == PKCS7SignedData.CADES_BAD_FORMED
                        || iCAdESMaxType == PKCS7SignedData.CADES_BAD_FORMED) {//mal formado
                    log.writeTrace(10, "CAdES mal formado");
                    iCAdESType = PKCS7SignedData.CADES_BAD_FORMED;
                } else if ((iDesiredLevel != null && (iCAdESMaxType > iDesiredLevel))) {
                    log.writeTrace(10, "El nivel de CADES de alguno de los firmantes incluidos en el PKCS7SignedData es superior al nivel al que se desea actualizar la firma: nivel max CAdES PKCS7SignedData = " + iCAdESMaxType + ", nivel desado = " + iDesiredLevel);
                    iCAdESType = PKCS7SignedData.CADES_BAD_FORMED;
                } else if ((iDesiredLevel != null) && (iCAdESMaxType == iDesiredLevel) && (iCAdESMaxType == iCAdESMinimalType)) {//los dos son iguales!!
                    log.writeTrace(10, "El nivel de CADES de todos los firmantes incluidos en el PKCS7SignedData ya es el mismo que el nivel al que se desea actualizar. Nivel desado = " + iDesiredLevel);
                    iCAdESType = PKCS7SignedData.CADES_BAD_FORMED;
                }
            }
        }
        
        log.writeTrace(20, "Saliendo de getCAdESType(actualType,desiredLevel)");

        return iCAdESType;
        
    }
    
    private int[] getCAdESLevels(boolean bCheckEqualLevel){        
       
        log.writeTrace(20, "Entrando a getCAdESTypeInternal");
        
        int iCAdESType = CADES_BAD_FORMED, iCAdESMinimalType = CADES_BAD_FORMED,
            iCAdESMaxType = CADES_BAD_FORMED;
        
        int iNumberSigners = this.signerInfos.getSignerInfos().size();
        
        int iCADESLevelsOfSigners[] = new int[iNumberSigners];
        String[] sCADESPoliciesOfSigners = new String[iNumberSigners];
        
        for (int z = 0; z < iNumberSigners; z++){
            
            SignerInfo sig = this.signerInfos.getSignerInfo(z);
            
            iCADESLevelsOfSigners[z] = sig.getCADESType();
            
            if ((z == 0 || iCAdESMinimalType > iCADESLevelsOfSigners[z])) {
                iCAdESMinimalType = iCADESLevelsOfSigners[z];
            }
            
            if ((z == 0 || iCAdESMaxType < iCADESLevelsOfSigners[z])) {
                iCAdESMaxType = iCADESLevelsOfSigners[z];
            }
            
            if (iCADESLevelsOfSigners[z] != PKCS7SignedData.CADES_BAD_FORMED && (iCADESLevelsOfSigners[z] != PKCS7SignedData.CADES_BES)){

                sCADESPoliciesOfSigners[z] = sig.getPolicyOID();
            }else{
                sCADESPoliciesOfSigners[z] = "";
            }
        }
        
        iCAdESType = iCAdESMinimalType;

        log.writeTrace(30, "Comprobando el nivel CAdES de los firmantes con bCheckEqualsLevel = " + bCheckEqualLevel);
        
        for (int i = 0; i < iNumberSigners - 1; i++) {//todos son iguales o no es un nivel CAdES estimable
            if ((iCAdESType = iCADESLevelsOfSigners[i]) == PKCS7SignedData.CADES_BAD_FORMED) {
                break;
            }
            if (bCheckEqualLevel && iCAdESType != iCADESLevelsOfSigners[i + 1]) {
                iCAdESType = PKCS7SignedData.CADES_BAD_FORMED;
                log.writeTrace(10, "El firmante numero " + i + " es un tipo de CAdES diferente al del firmante " + (i + 1));
                break;
            }
            if (!sCADESPoliciesOfSigners[i].equals(sCADESPoliciesOfSigners[i + 1])) {
                iCAdESType = PKCS7SignedData.CADES_BAD_FORMED;
                log.writeTrace(10, "El firmante numero " + i + " tiene una politica de firma diferente a la del firmante " + (i + 1));
                break;
            }
        }

        if (iCAdESType
                == PKCS7SignedData.CADES_BAD_FORMED) {
            iCAdESMaxType = iCAdESMinimalType = PKCS7SignedData.CADES_BAD_FORMED;
        }

        log.writeTrace(30, "iCAdESMinimalType = " + iCAdESMinimalType);
        log.writeTrace(30, "iCAdESMaxType = " + iCAdESMaxType);
        
        int iReturnedLevels[] = new int[2];

        iReturnedLevels[0] = iCAdESMinimalType;
        iReturnedLevels[1] = iCAdESMaxType;

            log.writeTrace(20, "Saliendo de getCAdESTypeInternal");

            return iReturnedLevels;
        
    }
   
    public int getPKCS7Type(int iActualPKCS7Type, Integer iDesiredLevel) {
        
        int iPKCS7Type = iActualPKCS7Type;
                
        if (iActualPKCS7Type == PKCS7SignedData.PKCS7_BAD_FORMED
                || iActualPKCS7Type == PKCS7SignedData.PKCS7_NOT_SPECIFIED) {
            return iPKCS7Type;
        }

        PKCS7SignedData pkcs7 = this;
        
        if (iDesiredLevel != null) {//nos piden update
            iPKCS7Type = iDesiredLevel.intValue();
        }
        
        int iEnterType = 0;
        while (pkcs7.hasContent()
                && ((PKCS7) pkcs7.getData()).getObjectID().equals(oid)) {                

                int iPreviousType = iPKCS7Type;

                pkcs7 = (PKCS7SignedData) pkcs7.getData();                               

                iPKCS7Type = pkcs7.getPKCS7Level();
                
                if (iPKCS7Type == PKCS7SignedData.PKCS7_BAD_FORMED
                        || iPKCS7Type == PKCS7SignedData.PKCS7_NOT_SPECIFIED) {
                    break;
                }                                
                
                if (iPKCS7Type != iPreviousType){
                    log.writeTrace(30, "El nivel de firmas " + iEnterType + " es un tipo diferente al del nivel de firmas " + (iEnterType - 1));
                    iPKCS7Type = PKCS7SignedData.PKCS7_BAD_FORMED;//no es posible la elevación al nivel estimado
                    break;
                }                           

                iEnterType++;
        }   

        log.writeTrace(20, "Saliendo de getPKCS7Type. iPKCS7Type = " + iPKCS7Type);

        return iPKCS7Type;
    }
    
    private int getPKCS7Level() {

        log.writeTrace(20, "Entrando a getPKCS7Internal");

        int iPKCS7Type = PKCS7SignedData.PKCS7_BAD_FORMED,
                iPKCS7Level = 0;
        
        int iNumberSigners = this.signerInfos.getSignerInfos().size();

        int iPKCS7LevelsOfSigners[] = new int[iNumberSigners];

        for (int z = 0; z < iNumberSigners; z++) {

            SignerInfo sig = this.signerInfos.getSignerInfo(z);
            
            iPKCS7Level = 0;
            
            if (sig.getUnAuthenticatedAttList(ObjectID.id_aa_timeStampToken.getID())!= null){
                iPKCS7Level = PKCS7SignedData.PKCS7_T;

                log.writeTrace(30, "El firmante numero " + z + " es hasta ahora un PKCS7_T bien formado");
               
                if(sig.getUnAuthenticatedAttList(ObjectID.id_aa_ets_revocationValues.getID()) != null){
                    iPKCS7Level = PKCS7SignedData.PKCS7_XLONG;
                    log.writeTrace(30, "El firmante numero " + z + " es hasta ahora un PKCS7_XLONG bien formado");
                }
            }
               
            iPKCS7LevelsOfSigners[z] = iPKCS7Level;
        }

        iPKCS7Type = iPKCS7Level;
        
        for (int i = 0; i < iNumberSigners - 1; i++) {
            if ((iPKCS7Type = iPKCS7LevelsOfSigners[i]) == PKCS7SignedData.PKCS7_BAD_FORMED || iPKCS7Type == PKCS7SignedData.PKCS7_NOT_SPECIFIED){
                break;
            }
            if (iPKCS7Type != iPKCS7LevelsOfSigners[i + 1]) {
                iPKCS7Type = PKCS7SignedData.PKCS7_BAD_FORMED;
                log.writeTrace(10, "El firmante numero " + i + " es un tipo de PKCS#7 diferente al del firmante " + (i + 1));
                break;
            }
        }

        log.writeTrace(20, "Saliendo de getPKCS7Internal");

        return iPKCS7Type;
    }
    
    public X509Certificate findCertificate(int ipos){
        
        log.writeTrace(20, "Entrando en findCertificate");
        
        X509Certificate certificado = null;
        
        SignerInfo sgn;
        if ((sgn = this.getSignerInfo(ipos)) != null) {
            
            IssuerAndSerialNumber isn = sgn.getIssuerAndSerialNumber();
            byte[] ki = sgn.getKeyIdentifier();
            
                if (isn != null) {//Si localiza el issuer y numero de serie del pk7 en el firmante se obtiene el certificado
                    log.writeTrace(30, "Identificador de firma encontrado por IssuerAndSerialNumber: " + isn.toString());
                    certificado = this.getX509Cert(isn);
                } else if (ki != null) {
                    log.writeTrace(30, "Identificador de firma encontrado por KeyIdentifier: " + new String(ki));
                    certificado = this.getX509Cert(ki);                    
            }
        }
        
        if (certificado == null){
            log.writeTrace(30, "Certificado no encontrado");
        }else {
            log.writeTrace(30, "Certificado encontrado, asunto: " + certificado.getSubjectDN().getName());
        }        
        
        log.writeTrace(20, "Saliendo de findCertificate");

        return certificado;
    }

    /**
     * Converts a stream in BER format with indefinite-length (which cannot be compiled by the compiler)
     * to DER format with definite-length, using BouncyCastle by reflection.
     * Returns null in case of errors.
     */
    public static InputStream convertIndefiniteLengthToDefiniteLengthBouncyCastle(InputStream pkcs7StreamIn){
        
        log.writeTrace(20, "Entrando de convertIndefiniteLengthToDefiniteLengthBC");
        
        InputStream result = null;
        
        try {
            Class clazz = Class.forName("org.bouncycastle.asn1.ASN1InputStream");
            
            Class[] parameterCtorTypes = {InputStream.class};
            
            Constructor ctor = clazz.getConstructor(parameterCtorTypes);
            
            Object[] parameterCtorObjects = {pkcs7StreamIn};
            
            Object target = ctor.newInstance(parameterCtorObjects);
            Class clazzOutput = Class.forName("org.bouncycastle.asn1.DEROutputStream");
            Class[] parameterCtorTypesOutputStream = {OutputStream.class};
            Constructor ctorDEROutputStream = clazzOutput.getConstructor(parameterCtorTypesOutputStream);
            
            Object[] parameterCtorObjectsOutput = {new ByteArrayOutputStream()};
            Object targetOutput = ctorDEROutputStream.newInstance(parameterCtorObjectsOutput);
            

            
            Method readObject = clazz.getMethod("readObject", null);
            Class[] parametersDef = new Class[]{Object.class};
            Method writeObject = clazzOutput.getMethod("writeObject", parametersDef);          
                   
            Object[] obj = {readObject.invoke(target, null)};
            writeObject.invoke(targetOutput, obj);//se escribe en el ByteArrayOutputStream
            byte[] b = ((ByteArrayOutputStream) parameterCtorObjectsOutput[0]).toByteArray();
            
            result = new ByteArrayInputStream(b);
            
        } catch(Throwable e) {
            log.writeTrace(10, "Error convirtiendo el objeto PKCS7 (BER con 'indefinite length') en (DER 'definite length') : " + TBSException.getStackTrace(e));            
        }
        
        log.writeTrace(20, "Saliendo de convertIndefiniteLengthToDefiniteLengthBC");
        
        return result;   
    }
    
    /**
     * Checks whether the stream starts with an ASN.1 object encoded with indefinite-length.
     * @param bis stream to check (its first bytes are consumed)
     * @return true if the length of the first object is indefinite
     */
    public static boolean isASN1InputStreamIndefiniteLength(BufferedInputStream bis) throws IOException {
        
        log.writeTrace(20, "Entrando en isASN1InputStreamIndefiniteLength");
        
        boolean isIndefiniteLength = false;
        
        int firstByte = bis.read();
        if (firstByte == -1) {
            log.writeTrace(30, "Se ha producido un error al leer el primer byte");
            return false;
        }
        
        readTagNumber(bis, firstByte);        
        
        if (readLength(bis,Integer.MAX_VALUE) == -1) {
            isIndefiniteLength = true;
        }
        log.writeTrace(20, "Saliendo de isASN1InputStreamIndefiniteLength con " + isIndefiniteLength);
        return isIndefiniteLength;
    }
    
    private static int readTagNumber(InputStream s, int tag)
    throws IOException
{
    int tagNo = tag & 0x1f;

    //
    // with tagged object tag number is bottom 5 bits, or stored at the start of the content
    //
    if (tagNo == 0x1f)
    {
        int b = s.read();
        tagNo = 0;

        if ((b & 0x7f) == 0) // Note: -1 will pass
        {
            throw new IOException("corrupted stream - invalid high tag number found");
        }

        while ((b >= 0) && ((b & 0x80) != 0))
        {
            tagNo |= (b & 0x7f);
            tagNo <<= 7;
            b = s.read();
        }

        if (b < 0)
        {
            throw new EOFException("EOF found inside tag value.");
        }

        tagNo |= (b & 0x7f);
    }
    return tagNo;
}
    
    private static int readLength(InputStream s, int limit)
    throws IOException
{
    int length = s.read();
    if (length < 0)
    {
        throw new EOFException("EOF found when length expected");
    }

    if (length == 0x80)
        return -1;      // indefinite-length encoding

    if (length > 127)
    {
        int size = length & 0x7f;

        if (size > 4)
        {
            throw new IOException("DER length more than 4 bytes: " + size);
        }

        length = 0;
        for (int i = 0; i < size; i++)
        {
            int next = s.read();

            if (next < 0)
            {
                throw new EOFException("EOF found reading length");
            }

            length = (length << 8) + next;
        }

        if (length < 0)
        {
            throw new IOException("corrupted stream - negative length found");
        }

        if (length >= limit)
        {
            throw new IOException("corrupted stream - out of bounds length found");
        }
    }

    return length;
}

    public BigInteger getVersion(){
        return this.version;
    }
    
}
