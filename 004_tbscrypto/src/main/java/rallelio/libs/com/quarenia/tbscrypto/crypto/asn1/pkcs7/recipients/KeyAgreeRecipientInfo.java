package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Vector;

import javax.crypto.SecretKey;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.SubjectPublicKeyInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.smimeattributes.RecipientKeyIdentifier;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;

/**
 * 
 * KeyAgreeRecipientInfo ::= SEQUENCE {
 * 
 * version CMSVersion, --always set to 3 originator [0] EXPLICIT
 * OriginatorIdentifierOrKey, ukm [1] EXPLICIT UserKeyingMaterial OPTIONAL,
 * keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier, recipientEncryptedKeys
 * RecipientEncryptedKeys }
 *
 */

public class KeyAgreeRecipientInfo extends RecipientInfo {

	public BigInteger version;
	private OriginatorIdentifierOrKey originator;
	private byte[] ukm;	
	private AlgorithmID keyEncryptionAlgorithm=null;
	private Vector recipientEncryptedKeys = new Vector();	
	private RecipientEncryptedKey recipientKey = null;
	private AlgorithmID wrapAlgorithm;
	private static final String ESDH_ALGORITHM_NAME = "ESDH";
	private PublicKey publicKey;
	private PrivateKey privateKey;
	private int keySize;
	
	protected static Log log = Util.getLog(KeyAgreeRecipientInfo.class);

	/**
	 * 
	 * @param sourceCertificate the originator certificate
	 * @param privatekey the originator private key
	 * @param useSubjectPKId whether the originator is identified by its subject key identifier
	 * @param algorithmEncryption the key encryption algorithm
	 * @param algorithmWrap the key wrap algorithm
	 * @param ukm the user keying material
	 */
	public KeyAgreeRecipientInfo(X509Certificate sourceCertificate, PrivateKey privatekey, boolean useSubjectPKId,
			AlgorithmID algorithmEncryption, AlgorithmID algorithmWrap, byte[] ukm) {
		
		// Every Throwable is caught and logged, so a failure leaves a partly filled object instead
		// of reaching the caller.
		try{
			
			log.writeTrace(20, "Entrando en KeyAgreeRecipientInfo(X509Certificate sourceCertificate, PrivateKey privatekey, boolean useSubjectPKId, AlgorithmID algorithmEncryption, AlgorithmID algorithmWrap, byte[] ukm)...");

			this.version = new BigInteger("3");
			recipientEncryptedKeys = new Vector();
	
			// validate this certificate for key agreement (bit in position 4)
			boolean [] keyusage = sourceCertificate.getKeyUsage();		
			// When any check in this chain fails, only a trace is written. The keys, originator
			// and algorithms stay null, and the object is still returned.
			if(keyusage != null && keyusage.length > 0 && keyusage[4] == false){
				log.writeTrace(30, "Certificado no válido para firma digital.");
			} else if(!sourceCertificate.getPublicKey().getAlgorithm().equals(ESDH_ALGORITHM_NAME)){
				// validate this certificate with the key algorithm
				log.writeTrace(30, "Certificate no tiene un algoritmo de cifrado DH");
			} else if(checkDomainParameters(privatekey, sourceCertificate.getPublicKey())){
				/*
				 * Check the Domain Parameters of the Private key and the public key of the certificate.
				 */
				
				this.privateKey = privatekey;
				this.publicKey = sourceCertificate.getPublicKey();
				
				// create the Originator information within the KeyAgreeRecipientInfo structure
				
				if(!useSubjectPKId){
					// Create the OriginatorIdentifierOrKey as an IssuerAndSerialNumber (normal scenario) 
					this.originator = new OriginatorIdentifierOrKey(new IssuerAndSerialNumber(sourceCertificate.getIssuerDN().getName(), 
							sourceCertificate.getSerialNumber()));
				} else if (useSubjectPKId){
					// Create the OriginatorIdentifierOrKey as an SubjectKeyIdentifier [2] (special scenario)
					this.originator = new OriginatorIdentifierOrKey(rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.getSubjectKeyIdentifier(sourceCertificate));
				} else {
					log.writeTrace(10, "No se puede crear un recipiente de tipo KeyAgreeRecipientInfo: Tipo ilegal de identificador de originator");
				}
									
				// set the KeyEncryption Algorithm and the Wrap Algorithm
				
				if(!algorithmEncryption.equals(AlgorithmID.esdhKeyAgreement)){
					log.writeTrace(10, "No se puede crear un recipiente de tipo KeyAgreeRecipientInfo: Tipo ilegal de identificador de originator");
					this.keyEncryptionAlgorithm = AlgorithmID.esdhKeyAgreement;
				}
				
				// Clones are stored rather than the caller's instances.
				this.keyEncryptionAlgorithm = (AlgorithmID)algorithmEncryption.clone(); 
				this.wrapAlgorithm = (AlgorithmID)algorithmWrap.clone();	
					
				// set the ukm				
				this.ukm = ukm;
									
			}
			

			log.writeTrace(30, "Saliendo de KeyAgreeRecipientInfo...");

		}catch(Throwable e) {
				log.writeTrace(10, "Error durante KeyAgreeRecipientInfo: "+TBSException.getStackTrace(e));
		}
	}
	
	/**
	 * Constructor that generates a new RecipientInfo Object without Recipient information.
	 * This constructor only receives the KeyEncryptionAlgorithm and by it generates the
	 * Originator key pair. The generated private key is later used by addRecipient
	 * together with the receiver public key.
	 * @param keyEncryptionAlgorithm - the KeyEncryption algorithm
	 * @param provider - the providers
	 */
	public KeyAgreeRecipientInfo(AlgorithmID keyEncryptionAlgorithm, ProviderInfoSet provider){
		try{
			
			log.writeTrace(20, "Entrando en KeyAgreeRecipientInfo(AlgorithmID keyEncryptionAlgorithm, ProviderInfoSet providers)...");
			this.version = new BigInteger("3");
			byte [] dhRawParameters = null;
			
			// Only esdhKeyAgreement is accepted. For any other algorithm no key pair is generated
			// and privateKey stays null, which addRecipient later passes to encryptKey.
			if(keyEncryptionAlgorithm.equals(AlgorithmID.esdhKeyAgreement)){
				
				this.keyEncryptionAlgorithm = (AlgorithmID)keyEncryptionAlgorithm.clone();
				
				// The raw parameters of the key encryption algorithm are parsed as an
				// AlgorithmIdentifier and used as the wrap algorithm.
				dhRawParameters = this.keyEncryptionAlgorithm.getRawParameters();
				
				if(dhRawParameters != null && dhRawParameters.length > 0){
					log.writeTrace(30, "definiendo el algoritmo de wrap (conteniendo dentro la keyEncryptionAlgorithm (DH))");
					
					// construct the Algorithm Identifier based on the dhRawParameters
					try{	
						
						ByteArrayInputStream bais = new ByteArrayInputStream(dhRawParameters);
						rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler compiler
							= new rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler(bais);
						this.wrapAlgorithm = compiler.AlgorithmIdentifier();
						
					}catch(Throwable e){
						log.writeTrace(10, "Error construyendo el identificador del algoritmo de wrapper: " + e.getMessage());
						// If parsing fails, the algorithm looked up by the ESDH name is used
						// instead of leaving it null.
						this.wrapAlgorithm = AlgorithmID.getAlgOIDByName(ESDH_ALGORITHM_NAME);
					}
				
				} else {
					// With no parameters, wrapAlgorithm stays null.
					log.writeTrace(30, "algoritmo de wrap no se encuentra dentro de keyEncryptionAlgorithm (DH)");				
				}
		
				// create the Originator (PublicKey)
				// generate a pair of keys
				KeyPairGenerator keyGen = KeyPairGenerator.getInstance(keyEncryptionAlgorithm.getImplementationName());
				// 2048 is used as the default key size for Diffie-Hellman
				keyGen.initialize(2048);
								
				KeyPair dhKeyPair = keyGen.generateKeyPair();
				this.privateKey = dhKeyPair.getPrivate();
				this.publicKey = dhKeyPair.getPublic();
				
				// A Java public key's getEncoded normally yields the X.509 SubjectPublicKeyInfo
				// form.
				byte[] dhSPKIEnc = this.publicKey.getEncoded();
				ByteArrayInputStream bais = new ByteArrayInputStream(dhSPKIEnc);
				
				SubjectPublicKeyInfo subPKInfo;				
				rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler compiler 
					= new rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler(bais);
				
				subPKInfo = compiler.SubjectPublicKeyInfo();
										
				/*create the Originator information within the KeyAgreeRecipientInfo structure
				 * OriginatorIdentifierOrKey ::= CHOICE { 
				 * 		issuerAndSerialNumber 	IssuerAndSerialNumber,
				 * 		subjectKeyIdentifier 	[0] EXPLICIT SubjectKeyIdentifier,
				 * 		originatorKey     		[1] EXPLICIT OriginatorPublicKey }
				 */			
				 
				// Copy the PublicKey
				
				BitStream bsSubjectPublicKey = subPKInfo.getSubjectPublicKey();
				
				// The shared constant is cloned so that changing its null-parameter flag does not
				// affect other users of AlgorithmID.esdh.
				AlgorithmID esdhAlg = (AlgorithmID)AlgorithmID.esdh.clone();
				// With this flag off, absent parameters are left out rather than written as NULL.
				esdhAlg.encodeAbsentParametersAsNull(false);
									
				// Create the OriginatorIdentifierOrKey as OriginatorPublicKey  (normal scenario) 
				this.originator = new OriginatorIdentifierOrKey(new OriginatorPublicKey(
						esdhAlg, bsSubjectPublicKey));
				
			} else {
				log.writeTrace(10, "El keyEncryptionAlgorithm no es un algoritmo válido");
			}			
			
			log.writeTrace(30, "Saliendo de KeyAgreeRecipientInfo...");

		}catch(Throwable e) {
				log.writeTrace(10, "Error durante KeyAgreeRecipientInfo: "+TBSException.getStackTrace(e));
		}
	}
	
	/**
	 * This method decrypts the encryptedKey directly from the KeyAgreeRecipientIdentifier
	 * @param rid the recipient identifier
	 * @param additionalPublicKey the originator public key, or null to derive it from the originator
	 * @param privateKey the recipient private key
	 * @param providers the providers
	 * @return the decrypted key, or null if no matching recipient is found
	 */
	public byte[] decryptKey(KeyAgreeRecipientIdentifier rid, PublicKey additionalPublicKey,
			PrivateKey privateKey, ProviderInfoSet providers){

		log.writeTrace(20, "Entering decryptKey...");
		PublicKey sharedPublicKey = additionalPublicKey;
						
		// With no originator key given, it is derived from the originator's public key and the
		// recipient's private key. When the originator holds no key, the method returns null.
		if(sharedPublicKey == null){
			if(this.originator.getOriginatorKey() == null) {
				log.writeTrace(10, "It not possible decrypt key, the origin PublicKey is empty");				
				return null;
			}
				// generate the Public Key from the Originator Public Key and the Private Key of the Recipient
				sharedPublicKey = this.originator.getOriginatorKey().getPublicKeyImplicit(privateKey);
		}
		
		IssuerAndSerialNumber ins = rid.getIssuerAndSerialNumber();
		byte []subjectKeyId = null;
		
		if (rid.getRKeyId() != null){
			subjectKeyId = rid.getRKeyId().getSubjectKeyIdentifier();
		}

		// find the RecipientEncryptedKey that has the same recipient identifier that was received
		for(int i = 0; i < getRecipientEncryptedKeys().size(); i++){
			
			KeyAgreeRecipientIdentifier krid = ((RecipientEncryptedKey)getRecipientEncryptedKeys().elementAt(i)).getRid();
			// The issuer and serial number take precedence; the key identifier is compared only
			// when the rid carries no issuer and serial number. The first match is decrypted and
			// stored in recipientKey. The method returns null when nothing matches.
			if(ins != null){
				if(krid.getIssuerAndSerialNumber() != null){
					if(krid.getIssuerAndSerialNumber().equals(ins)){
						this.recipientKey = (RecipientEncryptedKey)getRecipientEncryptedKeys().elementAt(i);
						return this.recipientKey.decryptKey(this.keyEncryptionAlgorithm, privateKey, 
								sharedPublicKey, this.wrapAlgorithm, this.ukm, providers);
					}
				}
			} else if(subjectKeyId != null){
				if(krid.getRKeyId() != null && krid.getRKeyId().getSubjectKeyIdentifier() != null){
					if(Arrays.equals(krid.getRKeyId().getSubjectKeyIdentifier(), subjectKeyId)){
						this.recipientKey = (RecipientEncryptedKey)getRecipientEncryptedKeys().elementAt(i);
						return this.recipientKey.decryptKey(this.keyEncryptionAlgorithm, privateKey, 
								sharedPublicKey, this.wrapAlgorithm, this.ukm, providers);
					}
				}
			}
		}
		return null;
	}

	/** 
	 * Decrypts the encrypted key of the recipient identified by the issuer and
	 * serial number of the given certificate.
	 */
	public byte[] decryptKey(X509Certificate sourceCertificate, PublicKey additionalPublicKey,
			PrivateKey privateKey, byte[] additionalKey, ProviderInfoSet providers){
		try{	
			log.writeTrace(20, "Entering decryptKey...");
			PublicKey sharedPublicKey = additionalPublicKey;
								
			if(sharedPublicKey == null){
					
					sharedPublicKey = this.originator.getOriginatorKey().getPublicKeyImplicit(privateKey);
			}
			
			IssuerAndSerialNumber ins = new IssuerAndSerialNumber(sourceCertificate.getIssuerDN().getName(), sourceCertificate.getSerialNumber());
			rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.getSubjectKeyIdentifier(sourceCertificate);
					
			// find the RecipientEncryptedKey that has the same recipient identifier
			for(int i = 0; i < getRecipientEncryptedKeys().size(); i++){
				
				KeyAgreeRecipientIdentifier krid = ((RecipientEncryptedKey)getRecipientEncryptedKeys().elementAt(i)).getRid();
				
				if(krid.getIssuerAndSerialNumber() != null){
					if(krid.getIssuerAndSerialNumber().equals(ins)){
						this.recipientKey = (RecipientEncryptedKey)getRecipientEncryptedKeys().elementAt(i);
						// As in the other overload, the KEK is derived with the ukm this recipient info
						// carries; additionalKey is not used.
						return this.recipientKey.decryptKey(this.keyEncryptionAlgorithm, privateKey, 
								sharedPublicKey, this.wrapAlgorithm, this.ukm, providers);
					}
				}
			}
			return null;

		}catch(Throwable e){
			log.writeTrace(10, "Error decrypt key: " + e.getMessage());
			return null;
		}
	}
	
	/**
	 * 
	 * @param version the version
	 * @param originator the originator
	 * @param keyEncryptionAlgorithm the key encryption algorithm, whose parameters may hold the wrap algorithm
	 * @param recipientEncryptedKeys the recipient encrypted keys
	 */
	public KeyAgreeRecipientInfo(BigInteger version, OriginatorIdentifierOrKey originator, AlgorithmID keyEncryptionAlgorithm,
					Vector recipientEncryptedKeys){
		
		log.writeTrace(20, "Entering KeyAgreeRecipientInfo...");
		this.version = version;
		this.originator = originator;
		this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
		this.recipientEncryptedKeys = recipientEncryptedKeys;
		
		// get the wrap algorithm from the parameters of the keyEncryptionAlgorithm
		byte [] wrapAlg = keyEncryptionAlgorithm.getRawParameters();
		
		// As in the generating constructor, non-empty parameters are parsed as the wrap algorithm.
		// A parse failure falls back to the ESDH algorithm, and empty parameters leave it null.
		if(wrapAlg != null && wrapAlg.length > 0){
			log.writeTrace(20, "Wrap algorithm found as parameter of the KeyEncryptionAlgorith (ESDH for generating the secret shared key)");
			
			// construct the Algorithm Identifier based on the WrapAlgorithm
			try{		
				ByteArrayInputStream bais = new ByteArrayInputStream(wrapAlg); 
				rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler wrapCompiler
					= new rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler(bais);
				this.wrapAlgorithm = wrapCompiler.AlgorithmIdentifier();
				log.writeTrace(20, "Wrap algorithm: " + this.wrapAlgorithm.toString());	
			}catch(Throwable e){
				log.writeTrace(10, "Error constructing the wrapper algorithm identifier: " + e.getMessage());
				this.wrapAlgorithm = AlgorithmID.getAlgOIDByName(ESDH_ALGORITHM_NAME);
			}
		
		} else {
			log.writeTrace(20, "Wrap algorithm NOT found as parameter.");
		}

		return;
	}
	
	/**
	 * Method to compare the domain parameters between two keys.
	 * @param privatekey the private key
	 * @param publickey the public key
	 * @return true if both keys have the same domain parameters
	 */
	public boolean checkDomainParameters(PrivateKey privatekey, PublicKey publickey){
		
		try{
		
			byte[] pKeyEnc = publickey.getEncoded();
			ByteArrayInputStream bais = new ByteArrayInputStream(pKeyEnc);
			rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler compiler 
				= new rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler(bais);
			
			SubjectPublicKeyInfo subPKInfo = compiler.SubjectPublicKeyInfo();
			
			byte [] raPKParam = subPKInfo.getAlgorithm().getRawParameters();
								
			byte[] pkEnc = privatekey.getEncoded();
			bais = new ByteArrayInputStream(pkEnc);
			
			rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler pcompiler = 
				new rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler(bais);
			
			// A private key's getEncoded normally yields PKCS#8 PrivateKeyInfo, a SEQUENCE holding
			// an INTEGER version and then the AlgorithmIdentifier. The first two reads step over
			// these to reach the algorithm's parameters.
			pcompiler.sequence();
			pcompiler.entero();
			AlgorithmID algParam = pcompiler.AlgorithmIdentifier();
			byte [] raSKParam = algParam.getRawParameters();
			
			// parameter pair must be identical
			if(raPKParam != null && Arrays.equals(raPKParam, raSKParam)){
				return true;
			}
			
		}catch(Exception e){
			log.writeTrace(10, "Exception checking domain parameters: " + e.getMessage());
		}
		return false;
	}
	
	/**
	 * This method needs privateKey, keyEncryptionAlgorithm and wrapAlgorithm already set by a
	 * constructor. A key that cannot be encrypted adds no recipient and throws a RuntimeException.
	 */
	public void addRecipient(KeyAgreeRecipientIdentifier rid, SecretKey encodingKey, PublicKey receiverPub, ProviderInfoSet providers){
		
		try{
			log.writeTrace(20, "Entering addRecipient...");
			
			// create recipient Info for key encryption for the Receiver
			this.recipientKey = new RecipientEncryptedKey(rid);	
			
			// encrypt the key for this public key
			this.recipientKey.encryptKey(encodingKey, this.keyEncryptionAlgorithm, this.privateKey, receiverPub, this.wrapAlgorithm, this.ukm, providers);
			// The entry is appended only when encryptKey has produced the encrypted key. Otherwise
			// nothing is added, the recipientKey field has already been replaced, and the failure
			// reaches the caller as a RuntimeException.
			if(this.recipientKey.getEncryptedKey() == null){
				throw new Exception("No se ha podido cifrar la clave para el recipiente");
			}
			this.recipientEncryptedKeys.addElement(this.recipientKey);
			
			log.writeTrace(20, "Ending addRecipient...");
			
		}catch(Exception e){
			log.writeTrace(10, "Exception checking domain parameters: " + e.getMessage());
			throw new RuntimeException(e);
		}
				
	}
	
	public void addRecipient(X509Certificate receiverCert, boolean useSubjectPKId, SecretKey encodingKey, ProviderInfoSet providers){
		
		try{
			log.writeTrace(20, "Entering addRecipient...");
			
			// validate this certificate for key agreement
			boolean [] keyusage = receiverCert.getKeyUsage();		
			// The key usage check only writes a trace; it never stops the recipient from being
			// added.
			if(keyusage != null && keyusage.length > 0){
				// validate bit in position 4 (Key Agreement)
				if(keyusage[4] == false){
					log.writeTrace(30, "Certificado not allowed for digital signature.");
				}
			} 
			
			// validate this certificate with the key algorithm
			String keyAlgName = receiverCert.getPublicKey().getAlgorithm();
			// A certificate whose key algorithm is not ESDH adds no recipient, and the caller only
			// sees a trace.
			if(!keyAlgName.equals(ESDH_ALGORITHM_NAME)){
				log.writeTrace(30, "Certificate has not a DH encryption algorithm");
			} else {
				
				KeyAgreeRecipientIdentifier rid = null;
	
				/**
				 * Create the RID (Recipient Identifier) for the recipientCert
				 */
				
				if(useSubjectPKId){
					// Create the RID based on the subject key identifier of the certificate
					RecipientKeyIdentifier rKeyId = new RecipientKeyIdentifier(rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.getSubjectKeyIdentifier(receiverCert));
					
					rid = new KeyAgreeRecipientIdentifier(rKeyId);
				} else {
					// Create the RID as an IssuerAndSerialNumber
					IssuerAndSerialNumber ins = new IssuerAndSerialNumber(receiverCert.getIssuerDN().getName(), receiverCert.getSerialNumber());
								
					rid = new KeyAgreeRecipientIdentifier(ins);
				}
								
				// create recipient Info for key encryption for the Receiver
				this.recipientKey = new RecipientEncryptedKey(rid);
				
				// encrypt the key for the receiver public key
				this.recipientKey.encryptKey(encodingKey, this.keyEncryptionAlgorithm, this.privateKey, receiverCert.getPublicKey(), this.wrapAlgorithm, this.ukm, providers);			
				// As in the other overload, the entry is appended only once encryption has
				// succeeded; a failure reaches the caller as a RuntimeException.
				if(this.recipientKey.getEncryptedKey() == null){
					throw new Exception("No se ha podido cifrar la clave para el recipiente");
				}
				this.recipientEncryptedKeys.addElement(this.recipientKey);
			}
			
			log.writeTrace(20, "Ending addRecipient...");
			
		}catch(Exception e){
			log.writeTrace(10, "Exception checking domain parameters: " + e.getMessage());
			throw new RuntimeException(e);
		}
		
		
	}

	@Override
	public BigInteger getVersion() {
		return version;
	}
	
	/**
	 * @return Returns the originator.
	 */
	public OriginatorIdentifierOrKey getOriginator() {
		return this.originator;
	}
	
	/**
	 * @return Returns the ukm.
	 */
	public byte[] getUkm() {
		return this.ukm;
	}
	
	public PublicKey getPublicKey(){
		return this.publicKey;
	}
	
	/**
	 * @return Returns the keyEncryptionAlgorithm.
	 */
	public AlgorithmID getKeyEncryptionAlgorithm() {
		return this.keyEncryptionAlgorithm;
	}
	public AlgorithmID getWrapAlgorithm(){
		return this.wrapAlgorithm;
	}
	
	/**
	 * @return Returns the recipientEncryptedKeys.
	 */
	public Vector getRecipientEncryptedKeys() {
		return this.recipientEncryptedKeys;
	}
	
	/**
	 * @param wrapAlgorithm The wrapAlgorithm to set.
	 */
	public void setWrapAlgorithm(AlgorithmID wrapAlgorithm) {
		this.wrapAlgorithm = wrapAlgorithm;
	}
	
	/**
	 * @param version The version to set.
	 */
	public void setVersion(BigInteger version) {
		this.version = version;
	}

	/**
	 * @param originator The originator to set.
	 */
	public void setOriginator(OriginatorIdentifierOrKey originator) {
		this.originator = originator;
	}
	
	/**
	 * @param ukm The ukm to set.
	 */
	public void setUkm(byte[] ukm) {
		this.ukm = ukm;
	}

	/**
	 * @param keyEncryptionAlgorithm The keyEncryptionAlgorithm to set.
	 */
	public void setKeyEncryptionAlgorithm(AlgorithmID keyEncryptionAlgorithm) {
		this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
	}
	
	/**
	 * @param recipientEncryptedKeys The recipientEncryptedKeys to set.
	 */
	public void setRecipientEncryptedKeys(Vector recipientEncryptedKeys) {
		this.recipientEncryptedKeys = recipientEncryptedKeys;
	}
	
	/* (non-Javadoc)
	 * @see rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.RecipientInfo#getEncoded()
	 */
	@Override
	public byte[] getEncoded() throws IOException {
		// encode casts its stream to BAOSInvertido, so the bytes are built in one here and then
		// copied out.
		BAOSInvertido b = new BAOSInvertido();
		encode(b);
		return b.toByteArray();
	}
	
	@Override
	public void encode(OutputStream derOut) throws IOException {
		
		// The stream must be a BAOSInvertido, since its size is read here and below. Any other
		// OutputStream fails with a ClassCastException. v marks the size before this structure, so
		// later differences give the bytes this method added.
		int v = ((BAOSInvertido)derOut).size();
		
		// encode the Recipient Sequence (seq of RecipientEncryptedKey)
		for(int i = recipientEncryptedKeys.size()-1; i >= 0 ; i--){
			
			// This loop overwrites the recipientKey field with each element in turn. Null entries
			// in the vector are skipped, not encoded.
			this.recipientKey = (RecipientEncryptedKey) recipientEncryptedKeys.elementAt(i);
			if(recipientKey!=null){
				recipientKey.encode(derOut);
			}
		}
		
		// The sequence length is everything written since v, which so far is only the recipient
		// keys. For example, with v = 10 and a size of 90 after the loop, the length is 80.
		DerCoder.encodeSEQ(((BAOSInvertido)derOut).size()-v, derOut);
		
		// Encode the keyEncryptionAlgorithm
		keyEncryptionAlgorithm.encode(derOut);

		
		// The ukm is written only when present; a null ukm omits the element entirely. Its length
		// prefix is computed from ukmStart, so it covers the octet string plus its header.
		if (this.ukm != null) {
			int ukmStart = ((BAOSInvertido)derOut).size();
			derOut.write(ukm);
			DerCoder.encodeOCT(ukm.length, derOut);
			DerCoder.longitud(((BAOSInvertido)derOut).size() - ukmStart, derOut);
			derOut.write(0xa1);
		}
		// originatorStart is taken after the optional ukm, so the originator wrapper's length counts only
		// the originator's own bytes.
		int originatorStart = ((BAOSInvertido)derOut).size();
		originator.encode(derOut);
		DerCoder.longitud(((BAOSInvertido)derOut).size() - originatorStart, derOut);
		derOut.write(0xa0);
		DerCoder.encodeInt(version, derOut);
		// This length is measured from v again, so it spans every byte this method wrote,
		// including the version.
		DerCoder.longitud(((BAOSInvertido)derOut).size()-v, derOut);
		derOut.write(0xa1);
		
	}
	
}
