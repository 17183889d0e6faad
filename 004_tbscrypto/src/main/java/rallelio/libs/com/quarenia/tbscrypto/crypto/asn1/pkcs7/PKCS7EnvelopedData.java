package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.attributecertificates.AttributeCertificate;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Attribute;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.KEKIdentifier;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.KEKRecipientInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.KeyAgreeRecipientInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.KeyTransRecipientInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.ParamsDecryptInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.PasswordRecipientInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.RecipientInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.RecipientInfos;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Decoder;

/**
 * PKCS 7 EnvelopedData clase.</b>
 * Esta clase permite realizar operaciones sobre PKCS 7 EnvelopedData, 
 * como el cifrado de datos para uno o varios destinatarios, el descifrado de los datos 
 * y codificación de los datos en una estructura DER.
 * 
 */
public class PKCS7EnvelopedData implements PKCS7 {
    public static String oid = "1.2.840.113549.1.7.3";
    
    static public String DEFAULT_SIMETRIC_CIPHER_ALG = "IDEA/CBC";
    static public String DEFAULT_ASIMETRIC_CIPHER_ALG = "RSA/PKCS1";
    
    protected static Log log = Util.getLog(PKCS7EnvelopedData.class);
    private BigInteger version = new BigInteger("0");
    private Vector extraVector;
    private CertificateChoices certificateChoices;
    private RevocationInfoChoices revocationInfoChoices;
    private RecipientInfos recipientInfos;
    private EncryptedContentInfo encryptedContentInfo;
    private SecretKey secretKey;
    private SecretKeySpec secretKeySpec;
    private byte[] keyBytes;
    private byte[] initializationVector = null;
    private AlgorithmParameters algorithmParameters = null;
    private Vector unprotectedAttrs;
    private boolean contentAttached = true;

	private long explicitContentSize;

    /* (non-Javadoc)
     * @see rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7#isWellDefined()
     */
    public boolean isWellDefined(){
        if (this.encryptedContentInfo == null || this.recipientInfos == null || !this.recipientInfos.hasRecipientInfos())
        	return false;

    	return true;
    }

    /* (non-Javadoc)
     * @see rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7#hasContent()
     */
    public boolean hasContent(){
    	if (this.encryptedContentInfo != null)
      		return true;
    	else
    		return false;
    }

    /* (non-Javadoc)
     * @see rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7#setDetachedContent()
     */
    public void setDetachedContent(){
    	this.contentAttached = false;
    }

    /* (non-Javadoc)
     * @see rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7#isDetachedContent()
     */
    public boolean isDetachedContent() {
    	if (this.contentAttached == false) return true;
    	else return false;
    }

    /* (non-Javadoc)
     * @see rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7#getObjectID()
     */
    public String getObjectID(){
    	return PKCS7EnvelopedData.oid;
    }

    /* (non-Javadoc)
     * @see rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7#getData()
     */
    public Object getData(){
     	if (encryptedContentInfo != null && encryptedContentInfo.hasEncryptedContent())
           return this.encryptedContentInfo.getEncryptedContent();
     	else return null;
    }

	public SecretKey getSecretKey() {
		return secretKey;
	}

    /**
     * Comparador: iguales si tienen el mismo contenido cifrado.
     */
    public boolean equals(Object obj){
        if (this == obj) return true;
        if (!(obj instanceof PKCS7EnvelopedData)) return false;
        PKCS7EnvelopedData pkcs7ed = (PKCS7EnvelopedData)obj;
        if (java.util.Arrays.equals((byte[])this.getData(), (byte[])pkcs7ed.getData())){
        	return true;
        }else{
        	return false;
        }
    }

    public int hashCode(){
        return java.util.Arrays.hashCode((byte[])this.getData());
    }

    /**
     * true si el pkcs7envelopedData contiene atributos no protegidos.
     */

    public boolean hastUnprotectedAttrs(){
        if (this.unprotectedAttrs != null && this.unprotectedAttrs.size() > 0){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Permite añadir la estructura Attributes al pkcs7.
     * Además hará que la versión resultante sea la versión 2, ya que existen 
     * atributos no protegidos.
     */

    public void setUnprotectedAttrs(Vector unprotectedAtts){
        if (unprotectedAtts != null){
            this.unprotectedAttrs = unprotectedAtts;
            this.version = new BigInteger("2");
        }
    }

    /** 
     * Devuelve la clave de cifrado del documento cifrada y guardada dentro del 
     * PKCS7EnvelopedData.
     * 
     * @return Clave de cifrado del documento cifrada.
     */
    public byte[] getEncryptedKey(IssuerAndSerialNumber issuerAndSerialNumber){
        log.writeTrace(20, "Entrando en getEncryptedKey");
        RecipientInfo recipientInfo;

        if ((recipientInfo = this.getRecipientInfo(issuerAndSerialNumber)) instanceof KeyTransRecipientInfo){
            return ((KeyTransRecipientInfo)recipientInfo).getEncryptedKey();
        }
        else{
            log.writeTrace(10, "No se trabaja con otras instancias q no sean KeyTransRecipientInfo, resto de opciones no implementadas");

            return null;
        }
    }

    /** 
     * Devuelve la clave de cifrado del documento cifrada y guardada dentro del 
     * PKCS7.
     * 
     * @return Clave de cifrado del documento cifrada.
     */
    public byte[] getEncryptedKey(byte[] subjectKeyIdentifier){
        log.writeTrace(20, "Entrando en getEncryptedKey");
        RecipientInfo recipientInfo;

        if ((recipientInfo = this.getRecipientInfo(subjectKeyIdentifier)) instanceof KeyTransRecipientInfo){
            return ((KeyTransRecipientInfo)recipientInfo).getEncryptedKey();
        }
        else{
            log.writeTrace(10, "No se trabaja con otras instancias q no sean KeyTransRecipientInfo, resto de opciones no implementadas");

            return null;
        }
    }

    /**
     * Asigna un EncryptedContentInfo exiistente al documento PKCS7EnvelopedData.
     */
    public void setEncryptedContentInfo(EncryptedContentInfo encryptedContentInfo){
        if (encryptedContentInfo != null){
            this.encryptedContentInfo = encryptedContentInfo;
        }
    }

    /**
     * Longitud explícita del EncryptedContentInfo; el valor indicado no se utiliza.
     */
    public void setExplicitContentSize(long encryptedContentInfoLength){
    }
    /**
     * Consulta del EncryptedContentInfo.
     */
    public EncryptedContentInfo getEncryptedContentInfo(){
        return (this.encryptedContentInfo);
    }
    
    private RecipientInfo getRecipientInfoAt(Integer recipientPosition){
    	return (this.recipientInfos.getRecipientInfo(recipientPosition.intValue()));
    }
    
    /**
     * Devuelve el contenido (no cifrado) del PKCS7EnvelopedData.
     * 
     * @param paramsDecryptInfo structure ParamsDecryptInfo that contains the data needed
     *  to recover the content encryption key, and the type of the RecipientInfo to use:
     *          * 0 --> KeyTransRecipientInfo (IssuerAndSerialNumber or subjectKeyIdentifier).
     *          * 1 --> KeyAgreeRecipientInfo.
     *          * 2 --> KEKRecipientInfo (KEKIdentifier or position).
     *          * 3 --> PasswordRecipientInfo (position).
     * @return The data
     */
    
    public byte[] getDecryptedContentInfo(ParamsDecryptInfo paramsDecryptInfo) {
        log.writeTrace(20, "Entrando en getDecryptedContentInfo");
        RecipientInfo recipientInfo = null;
        try {
            if (this.encryptedContentInfo.hasEncryptedContent()){
            	//Obteniendo la clave para el NTarget - Estudiando su tipo
            	if (paramsDecryptInfo.getRecipientType() == 0){
            		if (paramsDecryptInfo.getIssuerAndSerialNumber() != null)
            			recipientInfo = this.getRecipientInfo(paramsDecryptInfo.getIssuerAndSerialNumber());
            		else recipientInfo = this.getRecipientInfo(paramsDecryptInfo.getSubjectPKId());
            		if (recipientInfo == null){
						log.writeTrace(10, "The recipient info is null");
	            		return null;
	            	}
            		if (!(recipientInfo instanceof KeyTransRecipientInfo)){
						log.writeTrace(10, "The recipient's type and the recipient info instance not equals");
	            		return null;
            		}
            		this.keyBytes = ((KeyTransRecipientInfo)recipientInfo).decryptedKey (paramsDecryptInfo.getRecipientPrivateKey(), paramsDecryptInfo.getProviders ());
            		this.secretKey = this.makeKeyFromBytes (this.keyBytes, this.encryptedContentInfo.getContentEncryptionAlgorithm (), paramsDecryptInfo.getProviders ());
            	}else if (paramsDecryptInfo.getRecipientType() == 1){
            		if (paramsDecryptInfo.getKeyAgreeRecipientIdentifier ().getIssuerAndSerialNumber () != null)
            			recipientInfo = this.getRecipientInfo(paramsDecryptInfo.getKeyAgreeRecipientIdentifier ().getIssuerAndSerialNumber ());
            		else recipientInfo = this.getRecipientInfo(paramsDecryptInfo.getKeyAgreeRecipientIdentifier ().getRKeyId ().getSubjectKeyIdentifier ());
            		if (recipientInfo == null){
						log.writeTrace(10, "The recipient info is null");
	            		return null;
	            	}
            		if (!(recipientInfo instanceof KeyAgreeRecipientInfo)){
						log.writeTrace(10, "The recipient's type and the recipient info instance not equals");
	            		return null;
            		}
            		this.keyBytes = ((KeyAgreeRecipientInfo)recipientInfo).decryptKey (paramsDecryptInfo.getKeyAgreeRecipientIdentifier (), paramsDecryptInfo.getOriginPublicKey (), paramsDecryptInfo.getRecipientPrivateKey (), paramsDecryptInfo.getProviders ());
            		this.secretKey = this.makeKeyFromBytes (this.keyBytes, this.encryptedContentInfo.getContentEncryptionAlgorithm (), paramsDecryptInfo.getProviders ());
            	}else if (paramsDecryptInfo.getRecipientType() == 3){
            		recipientInfo = this.getRecipientInfoAt(paramsDecryptInfo.getRecipientPositionObject());
                	if (recipientInfo == null){
						log.writeTrace(10, "The recipient info is null");
	            		return null;
	            	}
                	if (!(recipientInfo instanceof PasswordRecipientInfo)){
						log.writeTrace(10, "The recipient's type and the recipient info instance not equals");
	            		return null;
                	}
                	PasswordRecipientInfo passwordRecipientInfo = (PasswordRecipientInfo)recipientInfo;
                	log.writeTrace(30, "Before decrypting key ...");
                	this.keyBytes = passwordRecipientInfo.decryptKey (paramsDecryptInfo.getPassword (), paramsDecryptInfo.getProviders ());
                	this.secretKey = this.makeKeyFromBytes (this.keyBytes, this.encryptedContentInfo.getContentEncryptionAlgorithm (), paramsDecryptInfo.getProviders ());
            	}else if (paramsDecryptInfo.getRecipientType() == 2){
            		if (paramsDecryptInfo.getKEKIdentifier () != null)
            			recipientInfo = this.getRecipientInfo(paramsDecryptInfo.getKEKIdentifier ());
            		else if (paramsDecryptInfo.getRecipientPositionObject () != null) recipientInfo = this.getRecipientInfoAt (paramsDecryptInfo.getRecipientPositionObject ());
            		if (recipientInfo == null){
						log.writeTrace(10, "The recipient info is null");
	            		return null;
	            	}
            		if (!(recipientInfo instanceof KEKRecipientInfo)){
						log.writeTrace(10, "The recipient's type and the recipient info instance not equals");
	            		return null;
            		}
            		
            		this.keyBytes = ((KEKRecipientInfo)recipientInfo).decryptKey (paramsDecryptInfo.getKeyEncryptionKey (), paramsDecryptInfo.getProviders ());
            		this.secretKey = this.makeKeyFromBytes (this.keyBytes, this.encryptedContentInfo.getContentEncryptionAlgorithm (), paramsDecryptInfo.getProviders ());
            	}            	
            	
            	//Descifrando el contenido con la clave
            	if (this.encryptedContentInfo.hasEncryptedContent())
            		return (this.decryptSymmetric(this.secretKey, this.encryptedContentInfo.getEncryptedContent(), paramsDecryptInfo.getProviders ()));
            	else{
					log.writeTrace(30, "No existe contenido cifrado");
            		return null;
            	}
            }
            else{
				log.writeTrace(30, "No existe contenido cifrado");
        		return null;
            }
        }
        catch(Throwable t){
            log.writeTrace(10, "Error descifrando la clave de cifrado del contenido: " + TBSException.getStackTrace(t));
            return (null);
        }
    }
    
    /**
     * Devuelve la colección de CertificateChoices del PKCS7EnvelopedData 
     * en forma de vector.
     * Un CertificateChoices es una estructura que puede contener los siguientes 3 elementos:
     * 		* Un certificado X.509 V3.
     * 		* Un certificado de atributo
     * 		* Una estructura propia definida por el usuario
     * 
     * @return Vector con los CertificateChoices del PKCS7EnvelopedData.
     */
    public Vector getRawCertificateChoices(){
   		return (this.certificateChoices.getCertificateChoices());
    }
    
    /**
     * Devuelve la colección de CertificateChoices del PKCS7EnvelopedData
     * 
     * @return CertificateChoices - Contenedor de los CertificateChoices.
     */
    public CertificateChoices getCertificateChoices(){
   		return (this.certificateChoices);
    }

    /**
     * Asigna el vector de CertificateChoices al PKCS7EnvelopedData..
     */
    public void setRawCertificateChoices(Vector certificateChoices){
        this.certificateChoices = new CertificateChoices();
   		this.certificateChoices.setCertificateChoices(certificateChoices);
    }

    /**
     * Asigna un contendeor de CertificateChoices al PKCS7EnvelopedData..
     */
    public void setCertificateChoices(CertificateChoices certificateChoices){
   		this.certificateChoices = certificateChoices;
    }

   /**
     * Devuelve la colección de CRLs del PKCS7EnvelopedData en forma de 
     * vector.
     * 
     * @return Vector con las CRLs del PKCS7EnvelopedData.
     */
    public Vector getRawRevocationInfoChoices(){
    	return(this.revocationInfoChoices.getRevocationInfoChoices());
    }
    
    /**
     * Devuelve un contenedor con la colección de RevocationInfoChoices del PKCS7EnvelopedData.
     * 
     * @return Contenedor RevocationInfoChoices del PKCS7EnvelopedData.
     */
    public RevocationInfoChoices getRevocationInfoChoices(){
    	return(this.revocationInfoChoices);
    }
    
    /**
     * Se vuelca en el PKCS7EnvelopedData el vector de RevocationInfoChoices especificado.
     */
    public void setRevocationInfoChoices(Vector revocationInfoChoices){
    	this.revocationInfoChoices = new RevocationInfoChoices();
    	this.revocationInfoChoices.setRevocationInfoChoices(revocationInfoChoices);
    }
    
    
    
    
    /**
     * Devuelve la colección de RecipentInfos del PKCS7EnvelopedData
     * 
     * @return Enumeration con las RecipentInfos del PKCS7EnvelopedData.
     */
    public Enumeration listRecipientInfos(){
    	return(this.recipientInfos.listRecipientInfos());
    }
    
    /**
     * Devuelve el número de RecipientInfos del PKCS7EnvelopedData.
     * 
     * @return Número de RecipientInfos del PKCS7EnvelopedData.
     */
    public int countRecipientInfos(){
    	return(this.recipientInfos.countRecipientInfos());
    }
    
    /**
     * Devuelve el RecipientInfo correspondiente al IssuerAndSerialNumber indicado.
     * 
     * @return The corresponding RecipientInfo.
     */
    public RecipientInfo getRecipientInfo(IssuerAndSerialNumber issuerAndSerialNumber){
    	log.writeTrace(20, "Searching recipient info for IssuerAndSerialNumber");
		return(this.recipientInfos.getRecipientInfo(issuerAndSerialNumber));
    }
    
    /**
     * Devuelve un RecipentInfo correspondiente al NTarget que se quiere identificar con el subjectKeyIdentifier del NTarget.
     * 
     * @return The corresponding RecipientInfo.
     */
    public RecipientInfo getRecipientInfo(byte[] subjectKeyIdentifier){
    	log.writeTrace(20, "Searching recipient info for subject key identifier");
		return(this.recipientInfos.getRecipientInfo(subjectKeyIdentifier));
    }
    
    /**
     * Recovers the RecipientInfo for the specified KEKIdentifier
     * @param kekIdentifier - pointer to be searched
     * @return the specified RecipientInfo
     */
    
    public RecipientInfo getRecipientInfo(KEKIdentifier kekIdentifier){
    	log.writeTrace(20, "Searching recipient info for kekIdentifier");
		return(this.recipientInfos.getRecipientInfo(kekIdentifier));
    }
    
    /**
     * Añade un RecipentInfo al enveloping.
     */
    public void addRecipientInfo(RecipientInfo recipientInfo){
		log.writeTrace(20, "Entrando en addRecipientInfo");
    	if (this.recipientInfos == null){
    		this.recipientInfos = new RecipientInfos();
    		log.writeTrace(30, "recipientInfos is null.");
    	}
    	this.recipientInfos.addRecipientInfo(recipientInfo);
        this.updateVersion();
		log.writeTrace(20, "Saliendo de addRecipientInfo");
    }
    
    /**
     * Consulta de la clave de cifrado del contenido. Este método solo deberá ser usado
     * cuando ya se haya creado el PKCS7EnvelopedData. 
     * 
     * @return The content encryption key.
     */
    public byte[] getContentEncryptionKeyBytes(){
    	try{
    		if (this.keyBytes == null && this.secretKey == null){
        		log.writeTrace(30, "La clave es nula y la key bytes también");
        		return null;
        	}
    		else if (this.secretKey != null)
    			return (this.makeBytesFromKey(this.secretKey, this.encryptedContentInfo.getContentEncryptionAlgorithm()));
    		else
    			return(this.keyBytes);
    	}catch (Exception e){
    		log.writeTrace(10, "Error obteniendo el Content Encryption Key Bytes");
    		return null;
    	}
    }
    
    
    /**
     * Consulta de los atributos no protegidos del PKCS7EnvelopedData por el tipo del atributo.
     * Como valor de retorno el atributo encontrado.
     * 
     * @param attType Tipo del atributo.
     *
     * @return Atributo encontrado con el tipo solicitado.
     */
    public AttributeValue getUnProtectedAtts(String attType){
        Attribute att;
        String type;

        if (this.unprotectedAttrs != null){
            for (int i = 0; i < this.unprotectedAttrs.size(); i++){
                att = (Attribute)this.unprotectedAttrs.elementAt(i);
                type = att.getType();
                if (type.equals(attType)){
                    log.writeTrace(30, "Attribute encontrado.");

                    return((AttributeValue)att.getValues().elementAt(0));
                }
            }
        }
        log.writeTrace(30, "Attribute no encontrado.");

        return(null);
    }

    /**
     * Devuelve los attributos no protegidos.
     * 
     * @return - Structure Attribute Vector.
     */
    public Vector getUnProtectedAtts(){
    	return(this.unprotectedAttrs);
    }


    private void fillEncryptedContent(PKCS7 p7impl, AlgorithmID symmCipherAlg, ProviderInfoSet providers) {
        try{
        	log.writeTrace(30, "Entrando en FillEncryptedContent...");
        	byte[] encryptedBytes;
        	
        	this.updateVersion();
    		this.encryptedContentInfo= new EncryptedContentInfo(p7impl.getObjectID(), symmCipherAlg, null);
    		
    		encryptedBytes = encryptSymmetric(p7impl.getEncodedContentImplicitly(), providers);
    		this.encryptedContentInfo.setEncryptedContent(encryptedBytes);
			log.writeTrace(30, "Almacenado el cifrado en el P7envelopedData.");
			boolean bLuna = false;
			boolean bnCipher = false;
			if (algorithmParameters != null){
				log.writeTrace(30, "Parámetros de cifrado != null");
				String alg = algorithmParameters.getProvider().getName();
				if ("LunaJCAProvider".equals(alg) || "LunaJCEProvider".equals(alg)){
					bLuna = true;
				}
				if ("nCipherKM".equals(alg)){
					bnCipher = true;
				}
			}
			if (this.initializationVector != null){
				log.writeTrace(30, "initialitationVector != null");
				log.writeTrace(30, "initialitationVector.lengh[] = " + this.initializationVector.length);
			}
			// add iv support
			if (algorithmParameters != null && (bLuna == false || this.initializationVector == null) 
					&& !(bnCipher && this.initializationVector != null))
			{
				log.writeTrace(30, "Usando Parametros de Cifrado");
				//Formatear los parámetros de cifrado si es luna
				if (bLuna)
				{
					symmCipherAlg.setAlgorithmParameters(algorithmParameters.getEncoded("Luna"));
				}
				else
				{
					symmCipherAlg.setAlgorithmParameters(algorithmParameters);
				}
				this.encryptedContentInfo.setContentEncryptionAlgorithm(symmCipherAlg);
			}
			else if (this.initializationVector != null){
				log.writeTrace(30, "Usando initialitationVector != null");
				if (this.initializationVector.length == 10 || this.initializationVector.length == 18){
					symmCipherAlg.setAlgorithmParameters(this.initializationVector);
					log.writeTrace(30, "Vector de inicializacion de los AlgorithmParameters ya en ASN.1");
				}
				else if (this.initializationVector.length == 8 || this.initializationVector.length == 16){
					// create an ASN.1 OCTET STRING wrapper: byte 0 is 0x04 and byte 1 the length.
					byte lengthByte = (byte) this.initializationVector.length;
					byte[] fixedInitializationVector = new byte[this.initializationVector.length + 2];
					fixedInitializationVector[0] = 4;
					fixedInitializationVector[1] = lengthByte;
					System.arraycopy(this.initializationVector, 0, fixedInitializationVector, 2, this.initializationVector.length);
					symmCipherAlg.setAlgorithmParameters(fixedInitializationVector);
					log.writeTrace(30, "Vector de inicializacion de los AlgorithmParameters transformado a ASN.1");
				}
				else{
					symmCipherAlg.setAlgorithmParameters(this.initializationVector);
					log.writeTrace(30, "Vector de inicializacion de los AlgorithmParameters de longitud fuera de las conocidas, no se transforma");
				}
				this.encryptedContentInfo.setContentEncryptionAlgorithm(symmCipherAlg);
			}
			else{
				log.writeTrace(30, "AVISO Sin parametros de cifrado");
			}
    	}catch(Throwable t){
    		log.writeTrace(10, "Error durante FillEncryptedContent: " + t.getMessage());

    		throw new RuntimeException(t);
    	}
    }
    
    /**
     * Recupera la instancia asociada a una codificación en base64 de la estructura.
     * 
     * @param base64 The DER encoding of the forementioned structre in base64.
     * @return A new PKCS7EnvelopedData filled with the encoded data values you provide.
     */
   public static PKCS7EnvelopedData getInstance(String base64){
       String begin = "-----BEGIN PKCS7-----";
       String end = "-----END PKCS7-----";
       int posFin;
       
       if (base64.indexOf(begin+"\n") == 0) base64 = base64.substring(begin.length()+1, base64.length());
	   if (base64.indexOf(begin) == 0) base64 = base64.substring(begin.length(), base64.length());	   
	   if ((posFin = base64.indexOf("\n" + end)) > 0) base64 = base64.substring(0, posFin);	   
	   if ((posFin = base64.indexOf(end)) > 0) base64 = base64.substring(0, posFin);	   
       return (getInstance(BASE64Decoder.decode(base64)));
   }

    /**
     * Recupera la instancia asociada a una codificación DER de la estructura.
     * 
     * @param DEREncodedPKCS7 The DER encoding of the forementioned structure.
     * @return A new PKCS7EnvelopedData filled with the encoded data values you provide.
     */
    public static PKCS7EnvelopedData getInstance(byte[] DEREncodedPKCS7){
		log.writeTrace(20, "Entrando en getInstance(byte[] DEREncodedPKCS7)");
    	try{
            Compiler compiler = new Compiler(new ByteArrayInputStream(DEREncodedPKCS7));

            return (PKCS7EnvelopedData)compiler.PKCS7();
    	}catch (Throwable tbse){
    		log.writeTrace(10, "Excepcion durante el getInstance: " + TBSException.getStackTrace(tbse));
        return null;
    	}
    }

    /**
     * Recupera la instancia asociada a una codificación DER de la estructura.
     * 
     * @param DerClearInputStream Contains the DER encoding of the forementioned structure.
     * @return A new PKCS7EnvelopedData filled with the encoded data values you provide.
     */
    public static PKCS7EnvelopedData getInstance(InputStream DerClearInputStream){
    	log.writeTrace(20, "Entrando en getInstance(InputStream)");
    	try{
            Compiler compiler = new Compiler(DerClearInputStream);

            return (PKCS7EnvelopedData)compiler.PKCS7();
        }
        catch(Throwable t){
    		log.writeTrace(10, "Error construyendo el PKCS7 object: " + TBSException.getStackTrace(t));

    		return null;
        }
    }

	/**
	 * Recupera la instancia asociada a una codificación DER de la estructura.
	 * 
	 * @param DerClearInputStream Contains the DER encoding of the forementioned
	 *        structure.
	 * @return A new PKCS7EnvelopedData filled with the encoded data values you
	 *         provide.
	 */
	public static PKCS7EnvelopedData getInstanceWithoutEncryptionContent(InputStream DerClearInputStream, OutputStream dos) {
		log.writeTrace(20, "Entrando en getInstance(InputStream)");
		try {
			Compiler compiler = new Compiler(DerClearInputStream);

			return (PKCS7EnvelopedData) compiler.PKCS7WithoutContent(dos);
		} catch (Throwable t) {
			log.writeTrace(10,"Error construyendo el PKCS7 object: " + TBSException.getStackTrace(t));

			return null;
		}
	}
    
    /**
     * Creación de un PKCS7EnvelopedData vacío de versión 1; el PKCS7 indicado no se utiliza.
     * 
     * @param plainImpl PKCS7 no utilizado.
     */
    public PKCS7EnvelopedData(PKCS7 plainImpl){
        this.version = new BigInteger("1");
   	}
    
    
    
    /**
     * Este constructor permite la creación de un PKCS7EnvelopedData a partir 
     * partir de un EncryptedContentInfo ya creado. Se debe proporcionar 
     * un vector con los RecipientInfos que protejen el EncryptionContent.
     * 
     * @param encryptedContentInfo  EncryptedContentInfo que se desea proteger, no debe ser nulo.
     * @param recipientInfos  Colección de RecientInfos, no debe ser nuloa.
     * 
     */
    public PKCS7EnvelopedData(EncryptedContentInfo encryptedContentInfo, Vector recipientInfos){
    	log.writeTrace(20, "Entrando en constructor(EncryptedContentInfo encryptedContentInfo, Vector recipientInfos).");
    	
    	if (encryptedContentInfo != null) this.encryptedContentInfo = encryptedContentInfo;
    	else log.writeTrace(10, "EncryptedContentInfo es nulo !!, y es un componente obligatorio");
    	
    	if (recipientInfos != null && !recipientInfos.isEmpty()){
    		this.recipientInfos = new RecipientInfos();
        	this.recipientInfos.setRecipientInfos(recipientInfos);
    	}else{
    		log.writeTrace(10, "Se debe proporcionar un vector de RecipientInfos con al menos un elemento");
    	}
        this.updateVersion();
    }
    
    
    /**
     * Creación de un PKCS7EnvelopedData con el documento cifrado y la clave simétrica del documento
     * cifrada.
     * 
     * @param cipheredData The previously ciphered data.
     * @param cipheredKey The symmetric key ciphered.
     * @param recipientCert The recipent's certificate for which issuerAndSerialNumber and certificate are to be added in a KeyTransRecipientInfo.
     * 
     */
    public PKCS7EnvelopedData(byte[] cipheredData, byte[] cipheredKey, X509Certificate recipientCert){
		this (cipheredData, cipheredKey, recipientCert, DEFAULT_SIMETRIC_CIPHER_ALG, recipientCert.getPublicKey().getAlgorithm () + "/" + "PKCS1");
    }
    
    /**
     * Creación de un PKCS7EnvelopedData con el documento cifrado y la clave simétrica del documento
     * cifrada.
     * 
     * @param cipheredData The previously ciphered data.
     * @param cipheredKey The symmetric key ciphered.
     * @param recipientCert The recipent's certificate for which issuerAndSerialNumber and certificate are to be added in a KeyTransRecipientInfo.
     * @param dataCipherAlgorithmName
     * @param keyCipherAlgorithmName
     * 
     */
    public PKCS7EnvelopedData(byte[] cipheredData, byte[] cipheredKey, X509Certificate recipientCert, String dataCipherAlgorithmName, String keyCipherAlgorithmName){
    	try{
			log.writeTrace(20, "Entrando en constructor(byte[] cifradoDoc, byte[] cifradoKey, X509Certificate cert, String dataCipherAlgorithmName, String keyCipherAlgorithmName).");
    		this.version = new BigInteger("0");
    		AlgorithmID keyEncryptionAlgorithm;
			log.writeTrace(30, "Algoritmo de cifrado de la Kp: " + keyCipherAlgorithmName);
    		keyEncryptionAlgorithm = AlgorithmID.getAlgOIDByName(keyCipherAlgorithmName);
    		
    		//Creando el KeyTransRecipientInfo
    		KeyTransRecipientInfo keyTransRecipientInfo = new KeyTransRecipientInfo(keyEncryptionAlgorithm, cipheredKey);
    		
    		//Adding IssuerAndSerialNumber
    		IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber (rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.getIssuerFromX509Name(recipientCert), recipientCert.getSerialNumber());
    		issuerAndSerialNumber.setExplicit (true);
    		keyTransRecipientInfo.setIssuerAndSerialNumber(issuerAndSerialNumber);
    		
    		//Añadir los RecipientInfos al EnvedolpedData
            this.recipientInfos = new RecipientInfos();
    		this.recipientInfos.addRecipientInfo(keyTransRecipientInfo);
    		
    		//Formando el EncryptedContentInfo
    		AlgorithmID dataCipherAlgorithm = null;
    		if (dataCipherAlgorithmName != null && !dataCipherAlgorithmName.equals("")){
    			dataCipherAlgorithm = AlgorithmID.getAlgOIDByName(dataCipherAlgorithmName);
        	}else{
        		dataCipherAlgorithm = AlgorithmID.getAlgOIDByName(DEFAULT_SIMETRIC_CIPHER_ALG);
        	}
			if (this.algorithmParameters != null)
				dataCipherAlgorithm.setAlgorithmParameters(this.algorithmParameters);
            this.encryptedContentInfo = new EncryptedContentInfo (PKCS7Data.oid, dataCipherAlgorithm, cipheredData);
    		
    		this.updateVersion();
			log.writeTrace(30, "Saliendo de PKCS7EnvelopedData");
    	}catch(Throwable t){
    		log.writeTrace(10, "Error durante la generación del PKCS7EnvelopedData: " + TBSException.getStackTrace(t));
    		throw new RuntimeException(t);
    	}
    }
    
    
    /** 
     * Con este constructor sólo se puede asignar un certificado como destinatario.
     * 
     * @param backedData The data to be encrypted.
     * @param cert The recipent's certificate for which issuerAndSerialNumber and certificate are to be added in a KeyTransRecipientInfo.
     * @param providers The providers to use in the execution.
     */
    public PKCS7EnvelopedData(byte[] backedData, X509Certificate cert, ProviderInfoSet providers){
		this.initEnvelope(new PKCS7Data(backedData), new X509Certificate[]{cert}, DEFAULT_SIMETRIC_CIPHER_ALG, providers);
    }

	/**
	 * Con este constructor sólo se puede asignar un certificado como destinatario.
	 * 
	 * @param backedData The data to be encrypted.
	 * @param cert The recipent's certificate for which issuerAndSerialNumber and certificate are to be added in a KeyTransRecipientInfo.
	 * @param providerName The name of the provider in operation.
	 */
	public PKCS7EnvelopedData(byte[] backedData, X509Certificate cert, String providerName){
		ProviderInfoSet providerInfoSet = null;
		
		//--- Preparing the Provider Information Vector ---//
		if (providerName != null) {
			Provider provider = Security.getProvider(providerName);
			if (provider != null) {
				ProviderInfo providerInfo = new ProviderInfo();
				providerInfo.setProviderName(providerName);
				providerInfo.setProviderClassName(provider.getClass()
						.getName());
				ArrayList list = new ArrayList();
				list.add(providerInfo);
				providerInfoSet = new ProviderInfoSet(list);
			}
		}
		//--------------------------------------------//
		
		this.initEnvelope(new PKCS7Data(backedData), new X509Certificate[]{cert}, DEFAULT_SIMETRIC_CIPHER_ALG, providerInfoSet);
    }
    
    
    
	/**
	 * Añade todos los destinatarios de los que se proporciona su certificado.
	 */
	private void addKeyTransRecipients (X509Certificate[] recipientCerts, ProviderInfoSet providers) {
		log.writeTrace(20, "Entering instanceConstructorForNTargets...");
		try{
			KeyTransRecipientInfo keyTransRecipientInfo = null;
	    	this.version = new BigInteger("0");
	        this.recipientInfos = new RecipientInfos();
	    	for (int i = 0; i < recipientCerts.length; i++){
				log.writeTrace(30, "Before KeyTransRecipientInfo(): " + recipientCerts[i] + ", " + this.keyBytes + ", " + providers);
	    		keyTransRecipientInfo = new KeyTransRecipientInfo(recipientCerts[i], this.keyBytes, false, providers);
	    		this.recipientInfos.addRecipientInfo(keyTransRecipientInfo);
	    	}
	        this.updateVersion();
		}catch(Throwable t){
			log.writeTrace(10, "Raised exception generating PKCS7EnvelopedData: " + TBSException.getStackTrace(t));
			throw new RuntimeException(t);
		}
	}
    
    /**
     * Creation of an enveloping using symmetric ciphering.
     * @param plain A PKCS7 that may be the PKCS7Data to be encrypted.
     * @param recipientCerts Array with the certificates that have to be added.
     * @param symmetricCipherAlgorithmName The name of the symmetric cipher algorithm.
     * @param providers See Provider pojo.
     */
    public PKCS7EnvelopedData(PKCS7 plain, X509Certificate[] recipientCerts, String symmetricCipherAlgorithmName, ProviderInfoSet providers){
    	initEnvelope (plain, recipientCerts, symmetricCipherAlgorithmName, providers);
    }
    
    /**
     * Creation of an enveloping using symmetric ciphering.
     * @param plain A PKCS7 that may be the PKCS7Data to be encrypted.
     * @param symmetricCipherAlgorithmName The name of the symmetric cipher algorithm.
	 * @param providers See Provider pojo.
     */
    public PKCS7EnvelopedData(PKCS7 plain, String symmetricCipherAlgorithmName, ProviderInfoSet providers){
    	initEnvelope (plain, null, symmetricCipherAlgorithmName, providers);
    }
    
    
    /**
     * Creation of an enveloping using symmetric ciphering.
     * @param backedData The data to be encrypted.
     * @param recipientCerts Array with the certificates that have to be added.
     * @param symmetricCipherAlgorithmName The name of the symmetric cipher algorithm.
     * @param providers See Provider pojo.
     */
    public PKCS7EnvelopedData(byte[] backedData, X509Certificate[] recipientCerts, String symmetricCipherAlgorithmName, ProviderInfoSet providers){
    	this (new PKCS7Data(backedData), recipientCerts, symmetricCipherAlgorithmName, providers);
    }
    
    
    /**
     * Creation of an enveloping using symmetric ciphering.
     * @param backedData The data to be encrypted.
     * @param recipientCerts Array with the certificates that have to be added.
     * @param symmetricCipherAlgorithmName The name of the symmetric cipher algorithm.
     * @param providerName The name of the provider to be used in its creation operations.
     */
    public PKCS7EnvelopedData(byte[] backedData, X509Certificate[] recipientCerts, String symmetricCipherAlgorithmName, String providerName){
    	this (new PKCS7Data(backedData), recipientCerts, symmetricCipherAlgorithmName, providerName);
    }
    
    /**
     * Creación de un EnvelopedData cifrado con la clave y el algoritmo especificados.
     * 
     * @param backedData The plain data that will be encrypted.
     * @param recipientCerts The certificates belonging to each of the neccessary Target.
     * @param symmetricKeyData The raw data of the symmetric key to be used in the encrytion process.
     * @param symmetricCipherAlgorithmName The name of the symmetric cipher algorithm.
     * @param providers See Provider pojo.
     * 
     */
    public PKCS7EnvelopedData(byte[] backedData, X509Certificate[] recipientCerts, byte[] symmetricKeyData, String symmetricCipherAlgorithmName, ProviderInfoSet providers){
		initEnvelopeWithKey (new PKCS7Data(backedData), recipientCerts, symmetricKeyData, symmetricCipherAlgorithmName, providers);
    }
    
    /**
     * Creation of an enveloping using symmetric ciphering.
     * @param plain A PKCS7 that may be the PKCS7Data to be encrypted.
     * @param recipientCerts Array with the certificates that have to be added.
     * @param symmetricCipherAlgorithmName The name of the symmetric cipher algorithm.
	 * @param providerName The name of the provider to be used in its creation operations.
     */
    public PKCS7EnvelopedData(PKCS7 plain, X509Certificate[] recipientCerts, String symmetricCipherAlgorithmName, String providerName){
    	//--- Preparing the Provider Information Vector ---//
        ProviderInfoSet providerInfoSet = null;
		if (providerName != null) {
			Provider provider = Security.getProvider(providerName);
			if (provider != null) {
				ProviderInfo providerInfo = new ProviderInfo();
				providerInfo.setProviderName(providerName);
				providerInfo.setProviderClassName(provider.getClass().getName());
				ArrayList list = new ArrayList();
				list.add(providerInfo);
				providerInfoSet = new ProviderInfoSet(list);
			}
		}
    	//-------------------------------------------------//
    	
    	initEnvelope (plain, recipientCerts, symmetricCipherAlgorithmName, providerInfoSet);
    }
    
    /**
     * Creation of an enveloping using symmetric ciphering.
     * @param plain A PKCS7 that may be the PKCS7Data to be encrypted.
	 * @param providerName The name of the provider to be used in its creation operations.
     */
    public PKCS7EnvelopedData(PKCS7 plain, String symmetricCipherAlgorithmName, String providerName){
    	//--- Preparing the Provider Information Vector ---//
      ProviderInfoSet providerInfoSet = null;
		if (providerName != null) {
			Provider provider = Security.getProvider(providerName);
			if (provider != null) {
				ProviderInfo providerInfo = new ProviderInfo();
				providerInfo.setProviderName(providerName);
				providerInfo.setProviderClassName(provider.getClass().getName());
				ArrayList list = new ArrayList();
				list.add(providerInfo);
				providerInfoSet = new ProviderInfoSet(list);
			}
		}
    	//-------------------------------------------------//
    	
    	initEnvelope (plain, null, symmetricCipherAlgorithmName, providerInfoSet);
    }
    
    /**
     * Creación de un EnvelopedData cifrado con la clave y el algoritmo especificados.
     * 
     * @param backedData The plain data that will be encrypted.
     * @param recipientCerts The certificates belonging to each of the neccessary Target.
     * @param symmetricKeyData The raw data of the symmetric key to be used in the encrytion process.
     * @param symmetricCipherAlgorithmName The name of the symmetric cipher algorithm.
     * @param providerName The name of the provider to be used in its creation operations.
     * 
     */
    public PKCS7EnvelopedData(byte[] backedData, X509Certificate[] recipientCerts, byte[] symmetricKeyData, String symmetricCipherAlgorithmName, String providerName){
    	//--- Preparing the Provider Information Vector ---//
        ProviderInfoSet providerInfoSet = null;
		if (providerName != null) {
			Provider provider = Security.getProvider(providerName);
			if (provider != null) {
				ProviderInfo providerInfo = new ProviderInfo();
				providerInfo.setProviderName(providerName);
				providerInfo.setProviderClassName(provider.getClass()
						.getName());
				ArrayList list = new ArrayList();
				list.add(providerInfo);
				providerInfoSet = new ProviderInfoSet(list);
			}
		}
    	//-------------------------------------------------//
    	
    	this.initEnvelopeWithKey (new PKCS7Data(backedData), recipientCerts, symmetricKeyData, symmetricCipherAlgorithmName, providerInfoSet);
    }
    
    
    private static SecretKey generateSymmetricKey (AlgorithmID symmetricAlgId, ProviderInfoSet providers) throws Throwable{
    	ArrayList arrayList;
    	SecretKey secretKey = null;
    	
		log.writeTrace(20, "Entrando en genSimetricKey...");
    	try{
    		//--- Depurando el vector de providerInfos de los hardware ---//
    		ProviderInfoSet providerInfoSet = null;
        	ArrayList list = new ArrayList();
        	if (providers != null && providers.getArrayList() != null){
        		arrayList = providers.getArrayList();
        		for (int i = 0; i < arrayList.size(); i++){
        			ProviderInfo providerInfo = (ProviderInfo)arrayList.get(i);
        			if (providerInfo.getProviderType() != 2) list.add(providerInfo);
        			else log.writeTrace(30, providerInfo.getProviderName() + "proveedor hardware no será usado para generar la clave");
        		}
        		providerInfoSet = new ProviderInfoSet(list);
        	}
        	//-----------------------------------------------------------//
        	
        	SecureRandom secureRandom = new SecureRandom();
        	KeyGenerator keyGenerator = null;
        	
        	//Generando clave para DESEDE
            if (symmetricAlgId.getImplementationName ().toLowerCase ().indexOf ("desede") >= 0 && symmetricAlgId.getImplementationName ().toLowerCase ().indexOf ("ecb") >= 0){
            	log.writeTrace(20, "Generando la clave de 168 bit para DESEDE/ECB.");
            	keyGenerator = symmetricAlgId.getKeyGeneratorInstance (providerInfoSet);
            	keyGenerator.init(168, secureRandom);    	
            }else{
            	
            //Generando clave para cualquier otro tipo de algoritmo
            	log.writeTrace(20, "Generando una bit key.");
            	keyGenerator = symmetricAlgId.getKeyGeneratorInstance (providerInfoSet);
            	keyGenerator.init(secureRandom);
            }

            secretKey = keyGenerator.generateKey();
            
    		log.writeTrace(20, "Saliendo de genSimetricKey...");
            
	        return secretKey;
    	}catch(Throwable t){
    		log.writeTrace(10, "Ha ocurrido una excepcion generando la clave: " + TBSException.getStackTrace(t));

    		throw t;
    	}        
    }
    
    
    private SecretKey generateSymmetricKeyWithProvider (AlgorithmID symmetricAlgId, String providerName) throws Throwable{
    	//--- Preparing the Provider Information Vector ---//
    	ProviderInfoSet providerInfoSet = null;
		if (providerName != null) {
			Provider provider = Security.getProvider(providerName);
			if (provider != null) {
				ProviderInfo providerInfo = new ProviderInfo();
				providerInfo.setProviderName(providerName);
				providerInfo.setProviderClassName(provider.getClass()
						.getName());
				ArrayList list = new ArrayList();
				list.add(providerInfo);
				providerInfoSet = new ProviderInfoSet(list);
			}
		}
    	//-------------------------------------------------//
    	
    	return generateSymmetricKey (symmetricAlgId, providerInfoSet);
    }
    
    
    private static SecretKey generateKeyByAlgorithmAndProviders (String symmetricCipherAlgorithmName, ProviderInfoSet providers) throws Throwable{
    	SecretKey secretKey = null;
    	
		log.writeTrace(30, "Entrando en genSimetricKey(String algorithm, ProviderInfoSet providers).");
    	try{
    		KeyGenerator keyGenerator;
    		SecureRandom secureRandom = new SecureRandom();
			
			if (providers != null && providers.getArrayList() != null && providers.getArrayList().size() != 0){
				ArrayList arrayList = null;
				ProviderInfoSet newProviderInfoSet = null;
	    		arrayList = providers.getArrayList();
	    		
	    		//--- Depurando el vector de providerInfos de los hardware ---//
	        	ArrayList list = new ArrayList();
	    		for (int i = 0; i < arrayList.size(); i++){
        			ProviderInfo providerInfo = (ProviderInfo)arrayList.get(i);
        			if (providerInfo.getProviderType() != 2) list.add(providerInfo);
        			else log.writeTrace(30, providerInfo.getProviderName() + " proveedor hardware no será usado para generar la clave");
        		}
	    		newProviderInfoSet = new ProviderInfoSet(list);
	    		//-----------------------------------------------------------//
	    		
				keyGenerator = (KeyGenerator)Util.getInstance(Class.forName("javax.crypto.KeyGenerator"), symmetricCipherAlgorithmName, newProviderInfoSet);
			}else{
				keyGenerator = KeyGenerator.getInstance(symmetricCipherAlgorithmName);
			}    		
    		keyGenerator.init(secureRandom);
        	secretKey = keyGenerator.generateKey();
        	
    		return secretKey;
    	}catch(Throwable t){
    		log.writeTrace(10, "Ha ocurrido una excepcion generando la key: " + TBSException.getStackTrace(t));

    		throw t;
    	}
    	
    }
    
   
    
    private static SecretKey generateKeyByAlgorithm (String symmetricCipherAlgorithmName) throws Throwable{
    	SecretKey secretKey = null;
    	
		log.writeTrace(30, "Entrando en genSimetricKey(String algorithm).");
    	try{
    		KeyGenerator keyGenerator;
    		SecureRandom secureRandom = new SecureRandom();
    		
    		keyGenerator = KeyGenerator.getInstance(symmetricCipherAlgorithmName);
        	       		
    		keyGenerator.init(secureRandom);
        	secretKey = keyGenerator.generateKey();
        	       	
    		return secretKey;
    	}catch(Throwable t){
    		log.writeTrace(10, "Ha ocurrido una excepcion generando la clave: " + TBSException.getStackTrace(t));

    		throw t;
    	}        
    }
    
    
    //Sin tener en cuenta el vector de inicializaciµn.
     private byte[] encryptSymmetric(byte[] plain, ProviderInfoSet providers) throws Throwable{
 		log.writeTrace(20, "Entrando en encryptSimetric.");
         byte[] encrypted = null;
         AlgorithmID cipherAlgorithmID;
         cipherAlgorithmID = this.encryptedContentInfo.getContentEncryptionAlgorithm ();

 		log.writeTrace(30, "Algoritmo de cifrado: " + cipherAlgorithmID.toString());
 		
 	    
         Cipher cipher;
 		if ((cipher = cipherAlgorithmID.getCipherInstance(providers)) == null){
 			log.writeTrace(10, "No se encontró instancia para el algoritmo: " + cipherAlgorithmID.toString());

 			return null;
 		}
 		this.secretKeySpec = new SecretKeySpec(this.keyBytes, cipherAlgorithmID.getRawImplementationName());
 		cipher.init(Cipher.ENCRYPT_MODE, this.secretKeySpec);
 		encrypted = cipher.doFinal(plain);	
 		this.initializationVector = cipher.getIV();
 		this.algorithmParameters = cipher.getParameters();
 		
 		log.writeTrace(30, "Saliendo de encryptSimetric.");

 		return encrypted;
     }
    
     //Sin tener en cuenta el vector de inicializaciµn.
    private byte[] decryptSymmetricByProvider(Key key, byte[] plain, String providerName) throws Throwable{    	
    	//--- Preparing the Provider Information Vector ---//
    	ProviderInfoSet providerInfoSet = null;
		if (providerName != null) {
			Provider provider = Security.getProvider(providerName);
			if (provider != null) {
				ProviderInfo providerInfo = new ProviderInfo();
				providerInfo.setProviderName(providerName);
				providerInfo.setProviderClassName(provider.getClass()
						.getName());
				ArrayList list = new ArrayList();
				list.add(providerInfo);
				providerInfoSet = new ProviderInfoSet(list);
			}
		}
    	//-------------------------------------------------//
    	
    	return PKCS7EnvelopedData.this.encryptSymmetric(plain, providerInfoSet);
    }
    
     private byte[] decryptSymmetric(Key key, byte[] encrypted, ProviderInfoSet providers) throws Throwable{
    	log.writeTrace(20, "Entrando en decryptSimetric.");

        byte[] decrypted = null;
        AlgorithmID cipherAlgorithmID;

        cipherAlgorithmID = this.encryptedContentInfo.getContentEncryptionAlgorithm ();

		log.writeTrace(30, "Algoritmo de cifrado: " + cipherAlgorithmID.toString());
        Cipher cipher;
		if ((cipher = cipherAlgorithmID.getCipherInstance(providers)) == null){
			log.writeTrace(10, "No se encontró instancia para el algoritmo: " + cipherAlgorithmID.toString());

			return null;
		}
        
        try{
        	if (providers != null) this.algorithmParameters = encryptedContentInfo.getContentEncryptionAlgorithm().getAlgorithmParameters (null, providers);
        	else this.algorithmParameters = encryptedContentInfo.getContentEncryptionAlgorithm().getAlgorithmParameters ();
        }catch(NoSuchAlgorithmException nsae){
        	this.algorithmParameters = null;
        }


        if (this.algorithmParameters != null && encryptedContentInfo.getContentEncryptionAlgorithm().getRawParameters() != null && encryptedContentInfo.getContentEncryptionAlgorithm().getRawParameters().length > 0){
			log.writeTrace(30, "CipherParameters y AlgorithmParameterSpec no nulos(generación correcta)!.");

            this.initializationVector = encryptedContentInfo.getContentEncryptionAlgorithm().getRawParameters();
            log.writeTrace(30, "Algoritmo: " + encryptedContentInfo.getContentEncryptionAlgorithm().getImplementationName().toUpperCase());
            
            //Depending on the algorithm, we will have a specific implementation of the AlgorithmParametersSpec interface
            AlgorithmParameterSpec aSpec = null;
            if (encryptedContentInfo.getContentEncryptionAlgorithm().getImplementationName ().toUpperCase ().indexOf ("RC2") >= 0){
            	ByteArrayInputStream bais = new ByteArrayInputStream (this.initializationVector);
            	Compiler compiler = new Compiler (bais);
            	
            	compiler.sequence(); //Init Sequence
            	BigInteger effectiveKeyBits = compiler.entero();
            	BitStream iv = compiler.bit_string_content (compiler.oct_string());
            	int keyBits;
            	if (effectiveKeyBits.equals (BigInteger.valueOf (0x0000003A))) keyBits = 128;
            	else if (effectiveKeyBits.equals (BigInteger.valueOf (0x00000078))) keyBits = 64;
            	else if (effectiveKeyBits.equals (BigInteger.valueOf (0x000000A0))) keyBits = 40;
            	else keyBits = this.algorithmParameters.getParameterSpec (RC2ParameterSpec.class).getEffectiveKeyBits (); // tabla de versiones de RC2
            	aSpec = new RC2ParameterSpec (keyBits, iv.bit);
            }
            else aSpec = new IvParameterSpec (this.initializationVector, 2, this.initializationVector.length-2);

			log.writeTrace(30, "AlgorithmParameterSpec no nulo (generación correcta)!!.");

            if (key != null){
				log.writeTrace(30, "Clave no nula!!.");

				cipher.init(Cipher.DECRYPT_MODE, key, aSpec); 
			}
            else{
            	log.writeTrace(30, "Inicializando cipher sin clave.");
            	if (this.secretKeySpec == null) log.writeTrace(30, "skeySpec == null");
                cipher.init(Cipher.DECRYPT_MODE, this.secretKeySpec, aSpec);
            }
        }
        else{
			log.writeTrace(30, "CipherParameters nulos.");

            if (key != null){
				log.writeTrace(30, "Clave no nula!!.");

				cipher.init(Cipher.DECRYPT_MODE, key); 
			}
            else{
            	log.writeTrace(30, "Inicializando cipher sin clave.");
                cipher.init(Cipher.DECRYPT_MODE, this.secretKeySpec); 
            }
        }    
        decrypted = cipher.doFinal(encrypted);

        return decrypted;
     }
     
     
     
     private byte[] decryptSymmetricWithProvider(Key key, byte[] encrypted, String providerName) throws Throwable{    	  
    	//--- Preparing the Provider Information Vector ---//
      ProviderInfoSet providerInfoSet = null;
		if (providerName != null) {
			Provider provider = Security.getProvider(providerName);
			if (provider != null) {
				ProviderInfo providerInfo = new ProviderInfo();
				providerInfo.setProviderName(providerName);
				providerInfo.setProviderClassName(provider.getClass().getName());
				ArrayList list = new ArrayList();
				list.add(providerInfo);
				providerInfoSet = new ProviderInfoSet(list);
			}
		}
    	//-------------------------------------------------//
      
      return decryptSymmetric (key, encrypted, providerInfoSet);
     }
    
    /**
     * Obtiene los bytes de la clave simétrica para el algoritmo indicado.
     */
    private static byte[] makeBytesFromKey(SecretKey sKey, AlgorithmID keyAlgObj) throws Exception{
        byte key[] = null;

		log.writeTrace(30, "Entrando en makeBytesFromKey(SecretKey sKey, AlgorithmID keyAlg), keyAlg: " + keyAlgObj);
        try{
            String keyAlg = keyAlgObj.getRawImplementationName ();
            byte[] tmpKey = sKey.getEncoded();
            SecretKey skeySpec = new SecretKeySpec(tmpKey, keyAlg);
            key = skeySpec.getEncoded();
            
			log.writeTrace(30, "Saliendo de makeBytesFromKey, devolviendo bytes de la clave con longitud: " + key.length);

        }catch(Exception ex){

			log.writeTrace(10, "Exception raised: " + TBSException.getStackTrace(ex));

            throw ex;
        }

        return key;
    }
    
    
    private static byte[] makeBytesFromKeyAndAlgorithm (SecretKey sKey, String keyAlg, ProviderInfoSet providers) throws Throwable{
        byte[] key = null;
		log.writeTrace(20, "Entrando en makeBytesFromKey(SecretKey sKey, String keyAlg, ProviderInfoSet providers), keyAlg: " + keyAlg);

        try{
            if (keyAlg.indexOf("/") >= 0){
            	keyAlg = keyAlg.substring(0, keyAlg.indexOf("/"));

				log.writeTrace(30, "Modificando el alg: " + keyAlg);
            }
            SecretKeyFactory secretKeyFactory = null;
            
			if (providers != null && providers.getArrayList() != null && providers.getArrayList().size() != 0){
				secretKeyFactory = (SecretKeyFactory)Util.getInstance(Class.forName("javax.crypto.SecretKeyFactory"), keyAlg, providers);
			}else{
				secretKeyFactory = SecretKeyFactory.getInstance(keyAlg);
			}    		
            
            SecretKey sKey1 = null;
            sKey1 = secretKeyFactory.translateKey(sKey);
            
            if (keyAlg.toUpperCase().indexOf("DESEDE") >= 0){
				log.writeTrace(30, "Algoritmo DESEDE encontrado.");

                DESedeKeySpec dks = (DESedeKeySpec)secretKeyFactory.getKeySpec(sKey1, DESedeKeySpec.class);
                key = dks.getKey();
            }
            else if (keyAlg.toUpperCase().indexOf("DES") >= 0){
				log.writeTrace(30, "Algoritmo DES encontrado.");

                DESKeySpec dks = (DESKeySpec)secretKeyFactory.getKeySpec(sKey1, DESKeySpec.class);
                key = dks.getKey();
            }
        }catch(Throwable ex){
			log.writeTrace(10, "Excepción durante makeBytesFromKey: " + TBSException.getStackTrace(ex));

			throw ex;
        }
        return key;
    }
    
    
    
    /**
     * Construye la clave simétrica a partir de sus bytes para el algoritmo indicado.
     * Si no se puede usar la factoría, se deja la clave en secretKeySpec y se devuelve null.
     */
     
    private SecretKey makeKeyFromBytes(byte[] keyData, AlgorithmID keyAlgObj, ProviderInfoSet providers) throws Exception{
        SecretKey skey = null;
		String keyAlg = keyAlgObj.getRawImplementationName ();
		log.writeTrace(20, "Entrando en makeKeyFromBytes(byte[] bytes, AlgorithmID keyAlgObj, ProviderInfoSet providers), keyAlg: " + keyAlg);
		               
        try{
        	SecretKeyFactory secretKeyFactory = null;
        	if (providers != null){
        		secretKeyFactory = keyAlgObj.getSecretKeyFactoryInstance(providers);
            }
        	else secretKeyFactory = keyAlgObj.getSecretKeyFactoryInstance();
        	
			if (keyAlg.toUpperCase().indexOf("DESEDE") >= 0){
				DESedeKeySpec dESedeKeySpec = new DESedeKeySpec (keyData, 0);
				skey = secretKeyFactory.generateSecret(dESedeKeySpec);
			}
			else if (keyAlg.toUpperCase().indexOf("DES") >= 0){
				DESKeySpec dESKeySpec = new DESKeySpec (keyData, 0);
				skey = secretKeyFactory.generateSecret(dESKeySpec);
			}
			else{
				this.secretKeySpec = new SecretKeySpec(keyData, keyAlg);
				if (secretKeyFactory != null) skey = secretKeyFactory.translateKey(this.secretKeySpec);
			}
        }catch(Exception e){
        	//se critica la excepción pero no importa que salte.
			log.writeTrace(10, "Excepción lanzada (Esperada en algunos algoritmos): " + TBSException.getStackTrace(e));

			this.secretKeySpec = new SecretKeySpec(keyData, keyAlg);
			skey = null;
        }

		log.writeTrace(20, "Saliendo de makeKeyFromBytes...");
			
        return skey;
    }
    
    
    /**
     * Devuelte el PKCS#7 PKCS#7, content implicit definition
     */
    public byte[] getEncodedContentImplicitly() throws IOException{
        BAOSInvertido baos = new BAOSInvertido();
        this.encodeContentImplicitly(baos);

        return (baos.toByteArray());
    }
    
    
    /**
     * Devuelve la codificación DER completa del PKCS#7.
     */
    public byte[] getEncoded() throws IOException{
        BAOSInvertido baos = new BAOSInvertido();
        this.encode(baos);

        return (baos.toByteArray());
    }
    
    
    /**
     * Devuelte el PKCS#7 PKCS#7, content explicit definition
     */
    public byte[] getEncodedContentExplicitly() throws IOException{
        BAOSInvertido baos = new BAOSInvertido();
        this.encodeContentExplicitly(baos);

        return (baos.toByteArray());
    }
    
    
    public void encodeContentImplicitly(OutputStream baos) throws IOException {
        int codedSize;
        int init;

		log.writeTrace(20, "Entrando en encodeContentImplicitly");
        
        init = ((BAOSInvertido)baos).size();
        
        if (this.isWellDefined()){

			log.writeTrace(30, "El PKCS7 está bien definido");
			if (this.unprotectedAttrs != null){
                for (int i = this.unprotectedAttrs.size() - 1; i >= 0; i--)
                    ((Attribute)this.unprotectedAttrs.elementAt(i)).encode(baos);
                
                if (this.encryptedContentInfo.getExplicitEncryptedContentLength() > -1){
                	codedSize = ((BAOSInvertido)baos).size() - init + this.encryptedContentInfo.getExplicitEncryptedContentLength ();
                }
                else{
			        codedSize = ((BAOSInvertido)baos).size() - init;
                }
				DerCoder.longitud(codedSize, baos);
	        	baos.write(0xa1);
	        }
	        
	        //Encoding Explicitly the Content of the EncryptedContentInfo
        	this.encryptedContentInfo.encode (baos);
        	
        	//Encoding the Recipient Infos.
	        int origSize = ((BAOSInvertido)baos).size();
            if (this.recipientInfos != null && this.recipientInfos.hasRecipientInfos()){
            	Enumeration recipientInfos = this.recipientInfos.listRecipientInfos();
            	while (recipientInfos.hasMoreElements()){
            		RecipientInfo recipientInfo = (RecipientInfo)recipientInfos.nextElement();
            		recipientInfo.encode(baos);
            	}
            }
			DerCoder.encodeSET(((BAOSInvertido)baos).size() - origSize, baos);
	        
			if (this.certificateChoices != null || this.revocationInfoChoices != null){
				log.writeTrace(30, "codificamos OriginatorInfo");
	        	origSize = ((BAOSInvertido)baos).size();
	        	int blockStart = ((BAOSInvertido)baos).size();
	        	//contenedor de X509crl
	        	if (this.revocationInfoChoices != null){
	        		blockStart = ((BAOSInvertido)baos).size();
	        		try{
	        			//CRLs
	        			Enumeration crlsE = this.revocationInfoChoices.listRevocationInfoChoices();
	        			while (crlsE.hasMoreElements()){
	        				baos.write((((X509CRL)crlsE.nextElement()).getEncoded()));
	        			}
	        		}catch (java.security.cert.CRLException e1){
	        			log.writeTrace(10, "Error codificando: " + TBSException.getStackTrace(e1));
	        		}
	        		/*EXPLICIT*/
	        		DerCoder.longitud(((BAOSInvertido)baos).size() - blockStart, baos);
	        		baos.write(0xa1);
	        	}
	        	//************************************************************
	        	
	        	
	        	//La encodificación de los certificados es contextual(a0 más varios bytes de longitud).
	           	if (this.certificateChoices != null && this.certificateChoices.countCertificateChoices() > 0){
		        	blockStart = ((BAOSInvertido)baos).size();
		        	try{
						//X.509 Certs
			        	Enumeration certsE = this.certificateChoices.listCertificateChoices();
			        	while (certsE.hasMoreElements()){
			        		baos.write((((ExtendedCertificateOrCertificate)certsE.nextElement()).getEncoded()));
			        	}
		        	}catch( Exception e1){
		        		log.writeTrace(10, "Error codificando: " + TBSException.getStackTrace(e1));
		        	}
		        	
		        	/*EXPLICIT*/
		        	DerCoder.longitud(((BAOSInvertido)baos).size() - blockStart, baos);
		        	baos.write(0xa0);
	        	}
	        	//***********************************************************
	        	DerCoder.longitud(((BAOSInvertido)baos).size() - origSize, baos);
				baos.write(0xa0);
				
	        }
	        
	        DerCoder.encodeInt(this.version, baos);
			log.writeTrace(20, "Saliendo de encodeContentImplicitly");

        }else{
			log.writeTrace(30, "EnvelopedData no está bien definido!!");
        }
    }
    
    
    public void encodeContentExplicitly(OutputStream baos) throws IOException {
        int start = ((BAOSInvertido)baos).size();
        
        this.encodeContentImplicitly (baos);
        
        if (this.encryptedContentInfo.getExplicitEncryptedContentLength() > -1){
        	DerCoder.encodeSEQ(((BAOSInvertido)baos).size() - start + this.encryptedContentInfo.getExplicitEncryptedContentLength (), baos);
        }else{
        	DerCoder.encodeSEQ(((BAOSInvertido)baos).size() - start, baos);
        }
    }
    
	public void encode(OutputStream baos) throws IOException {
		int codedSize;
		int start;
		log.writeTrace(20, "Entrando en encode de PKCS7EnvelopedData");
		start = ((BAOSInvertido) baos).size();
		try {
			if (this.isWellDefined()) {
				log.writeTrace(30, "El PKCS7 está bien definido");
				if (hasContent() && this.contentAttached) {
					this.encodeContentExplicitly(baos);
					if (this.encryptedContentInfo.getExplicitEncryptedContentLength() > -1) {
						codedSize = ((BAOSInvertido) baos).size() - start + this.encryptedContentInfo.getExplicitEncryptedContentLength();
					} else {
						codedSize = ((BAOSInvertido) baos).size() - start;
					}
					DerCoder.longitud(codedSize, baos);
					baos.write(0xa0);
				}

				DerCoder.encodeOID(PKCS7EnvelopedData.oid, baos);
				if (this.encryptedContentInfo.getExplicitEncryptedContentLength() > -1) {
					codedSize = ((BAOSInvertido) baos).size() - start + this.encryptedContentInfo.getExplicitEncryptedContentLength();
				} else {
					codedSize = ((BAOSInvertido) baos).size() - start;
				}
				DerCoder.encodeSEQ(codedSize, baos);
			} else {
				if (this.encryptedContentInfo == null) log.writeTrace(30, "encryptedContentInfo == null");
				else if (!this.encryptedContentInfo.hasEncryptedContent()) log.writeTrace(30, "encryptedContentInfo no tiene EncryptedContent");

				if (this.recipientInfos == null) {
					log.writeTrace(30, "recipientInfos == null !!");

					return;
				}
				if (this.recipientInfos.countRecipientInfos() < 1) log.writeTrace(30, "El número de recipientInfos es < 1 !!");
			}
		} catch (Exception ex) {
			log.writeTrace(10, "Error durante el encode: " + TBSException.getStackTrace(ex));
			throw new IOException(ex);
		}
	}
    
    
    private void initEnvelope (PKCS7 plain, X509Certificate[] recipientCerts, String symmetricCipherAlgorithmName, ProviderInfoSet providers){
        try{
    		log.writeTrace(20, "Entrando en constructor(init).");
    		if (plain == null){
    			log.writeTrace(10, "Comprobación de parámetros: No hay datos o no hay destinatarios (certificados).");
				return;
    		}
    		if (symmetricCipherAlgorithmName == null || symmetricCipherAlgorithmName.equals("")){
    			log.writeTrace(10, "Comprobación de parámetros: No se ha proporcionado algoritmo de cifrado, usamos el algoritmo por defecto: " + PKCS7EnvelopedData.DEFAULT_SIMETRIC_CIPHER_ALG);
    			symmetricCipherAlgorithmName = PKCS7EnvelopedData.DEFAULT_SIMETRIC_CIPHER_ALG;
    		}
    		AlgorithmID symmAlg = AlgorithmID.getAlgOIDByName (symmetricCipherAlgorithmName);

        	this.secretKey = PKCS7EnvelopedData.generateSymmetricKey(symmAlg, providers);
        	this.keyBytes = makeBytesFromKey(this.secretKey, symmAlg);
			log.writeTrace(30, "Se ha generado una clave.");
        	this.fillEncryptedContent(plain, symmAlg, providers);
        	if (recipientCerts != null && recipientCerts.length != 0){
        		this.addKeyTransRecipients (recipientCerts, providers);
        	}
        }
        catch(Throwable t){
			log.writeTrace(10, "Error durante la generación del PKCS7EnvelopedData: " + TBSException.getStackTrace(t));
			throw new RuntimeException(t);
        }
    }
    
    
    private void initEnvelopeWithKey (PKCS7 plain, X509Certificate[] recipientCerts, byte[] symmetricKeyData, String symmetricCipherAlgorithmName, ProviderInfoSet providers) {
        try{
			log.writeTrace(20, "Entrando en constructor.");
        	if (symmetricCipherAlgorithmName == null || symmetricCipherAlgorithmName.equals("")){
        		log.writeTrace(10, "Comprobación de parámetros: No se ha proporcionado algoritmo de cifrado, usamos el algoritmo por defecto: " + PKCS7EnvelopedData.DEFAULT_SIMETRIC_CIPHER_ALG);
    			symmetricCipherAlgorithmName = PKCS7EnvelopedData.DEFAULT_SIMETRIC_CIPHER_ALG;
	    	}
        	AlgorithmID symmAlg = AlgorithmID.getAlgOIDByName(symmetricCipherAlgorithmName);
        	
        	//Proporcionamos el texto plano (la clave) y así hay que hacerlo
        	this.keyBytes = symmetricKeyData;
        	this.secretKey = makeKeyFromBytes(this.keyBytes, symmAlg, providers);
        	
			log.writeTrace(30, "Se ha generado una clave.");
        	this.fillEncryptedContent(plain, symmAlg, providers);
        	if (recipientCerts != null && recipientCerts.length != 0){
        		this.addKeyTransRecipients (recipientCerts, providers);
        	}
        }catch(Throwable t){
			log.writeTrace(10, "Error durante la generación del PKCS7EnvelopedData: " + TBSException.getStackTrace(t));
			throw new RuntimeException(t);
        }
    }
    
    
    
    private void updateVersion(){
    	log.writeTrace(20, "Entrando en ActualizeVersion ...");
    	if (this.certificateChoices != null && this.certificateChoices.countCertificateChoices() > 0){
    		AttributeCertificate attCert;
    		//Construyendo la versión de la los Atributos...
            //attCerts son V2.
            for (int i = 0; i < this.certificateChoices.countCertificateChoices(); i++){
                attCert = this.certificateChoices.getAttributeCert(i);
            	if (attCert != null && attCert.getAttributeCertificateInfo().getVersion() == 2){
                    this.version = new BigInteger("3");

					log.writeTrace(30, "OriginatorInfo contenido y la versión de los certificados de atributo existentes son 2 --> v3.");
                    return;
                }
            }
    		this.version = new BigInteger("2");

			log.writeTrace(30, "OriginatorInfo contenido  --> v2.");

    		return;
    	}   
        boolean isV2 = false;

        if(this.recipientInfos != null){
            for(int i = 0; i < this.recipientInfos.countRecipientInfos();i++){
            	RecipientInfo recipientInfo = this.recipientInfos.getRecipientInfo(i);
            	if(recipientInfo.getVersion() == null) log.writeTrace(30, "Versión de RecipientInfo es nula");

                if(recipientInfo.getVersion().intValue () != 0) isV2 = true;
            }
        }
        if(isV2){
            this.version = new BigInteger("2");

			log.writeTrace(30, "RecipientInfo structures son de una versión distinta de 0 --> v2.");

            return;
        }
        
        if(this.unprotectedAttrs != null && this.unprotectedAttrs.size() > 0){
            this.version = new BigInteger("2");

			log.writeTrace(30, "unprotectedAttrs están presentes --> v2.");

            return;
        }
		log.writeTrace(30, "Enveloped Data es v0.");

        this.version = new BigInteger("0");
    }

}
