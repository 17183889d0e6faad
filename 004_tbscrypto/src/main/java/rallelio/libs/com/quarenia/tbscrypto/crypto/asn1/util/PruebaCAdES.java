/*
 * Builds a CAdES-style PKCS#7 signature over a fixed text and writes it as Base64 to a file, run
 * as a standalone program. The static block registers the security providers, and main then takes
 * the private key from a PKCS12 store and the signer certificate from a separate file. It creates
 * the signed data and adds three signed attributes: signing-certificate hash, content type and
 * message digest. It then adds unsigned attributes for a time-stamp request, certificate and
 * revocation references, certificate and revocation values, an ESC time-stamp request and an
 * archive time-stamp request. The static fields keyStore, PASSWORD and log are shared between the
 * static block, initSignKeyStore and main.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.attributecertificates.IssuerSerial;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Attribute;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.GralExtension;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.ObjectID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.BasicOCSPResponse;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.CertificateValues;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.OCSPResponse;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.OcspIdentifier;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.OcspResponsesID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.ResponderID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp.RevocationValues;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.CompleteCertificateRefs;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.CompleteRevocationRefs;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.CrlOcspRef;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.CrlValidatedID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherCertID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherHash;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherHashAlgAndValue;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherRevRefs;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherRevVals;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherSigningCertificate;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7Data;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.signers.SignerInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.signers.SignerInfos;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.smimeattributes.PolicyInformation;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.tsa.MessageImprint;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.tsa.TimeStampReq;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Encoder;

/**
 * Holds only static state and static methods. Everything runs through main after the static
 * initializer has registered the providers.
 */
public class PruebaCAdES {	
	
	 /**
	  * Set by initSignKeyStore or by the inline copy of its logic in main. It is null when loading
	  * failed, and main checks for that before using it.
	  */
	 private static KeyStore keyStore = null;
     /**
      * The same value opens the PKCS12 store and later unlocks the private key entry in main, so
      * the store and its key must share one password.
      */
     private static String PASSWORD = null;
	 /**
	  * Assigned first in the static block. If Util.getLog throws, it stays null and the catch
	  * there only prints to stderr.
	  */
	 private static Log log = null;
		static{			
		    // The providers are added in order, and each message is printed only after its
		    // addProvider call returns. A failure in the first call skips the second registration.
		    // TBSProvider must be present before main asks CertificateFactory for it by name.
		    try {
			    log = Util.getLog(PruebaCAdES.class);
				Util.addProvider("TBSProvider", "rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.TBSProvider", 10);
				System.err.println("se pudo añadir el proveedor TBSProvider");
				Util.addProvider("SunJSSE", "com.sun.net.ssl.internal.ssl.Provider", 10);
				System.err.println("se pudo añadir el proveedor SunJSSE");
		    } catch (Exception e){
				System.err.println("ERROR: no se pudo añadir el proveedor. Exception: \n\t" + TBSException.getStackTrace(e));
		    }
		}

		/**
		 * Loads a PKCS12 store from a classpath resource or a file path into keyStore. An empty
		 * name leaves keyStore as it was. Any exception, including a wrong password or a missing
		 * file, sets keyStore to null and is only logged. PASSWORD is assigned before anything can
		 * fail, so it keeps the new value even on failure.
		 */
		private static void initSignKeyStore(String client_Cert_KeyStore, String password) {
			try{				
				InputStream keyStoreInputStream;
				String cbKeyStore = client_Cert_KeyStore;
				PASSWORD = password;
				
				if (cbKeyStore.length() > 0) {
					Util.ERROR("PruebaCAdES", "initSignKeyStore", "DEBUG: Searching resource '" + cbKeyStore + "'...");
					// The name is resolved as a classpath resource relative to this class's package
					// unless it starts with '/'. When that lookup fails, the name is opened as a file path.
					keyStoreInputStream = PruebaCAdES.class.getResourceAsStream(cbKeyStore);
					if (keyStoreInputStream == null){
						Util.ERROR("PruebaCAdES", "initSignKeyStore", "DEBUG: Resource not found. Searching file '" + cbKeyStore + "'...");
						keyStoreInputStream = new FileInputStream(cbKeyStore);
					}
					// A null PASSWORD passes a null char array to KeyStore.load, which then opens
					// the store without a password.
					char[] password2 = null;
					if (PASSWORD != null){
						password2 = PASSWORD.toCharArray();
					}
						
					// The store type is fixed to PKCS12. A file in another format fails in load
					// and ends in the catch below.
					keyStore = KeyStore.getInstance("PKCS12");
					try {
						keyStore.load(keyStoreInputStream, password2);
					} finally {
						// The finally closes the stream whether load succeeds or throws. A load
						// exception still reaches the outer catch after the stream is closed.
						keyStoreInputStream.close();
					}
				}
			}catch(Exception e){
				keyStore = null;
				Util.ERROR("PruebaCAdES", "initSignKeyStore", "ERROR: Cannot initialize the client certificate KeyStore. Exception: \n\t" + TBSException.getStackTrace(e));
			}	
		}
		
			
		/**
		 * Steps run in a fixed order: load the key store, read the certificate, build the signed
		 * data, add signed attributes, add CAdES-C unsigned attributes, add the archive time-stamp
		 * attribute, then encode and write. Any Throwable at any step jumps to the single catch at
		 * the end.
		 */
		public static void main(String[] args) {				
			try {		  
				Util.ERROR("PruebaCAdES","Main","TRAZA: entrando en Main .. ");		  	  		
			  	Util.ERROR("PruebaCAdES","Main","DEBUG: inicializamos keystore ");
		  		// This value goes into PASSWORD below and is used for both the store and the key
		  		// entry.
		  		String loadPassword = "KEYSTORE_PASSWORD";
			  	String loadCert = "C:\\Documents and Settings\\usuario.EJEMPLO\\Escritorio\\Certificados\\EasyCert\\valido.pfx";
			  	try {
					
					String cbKeyStore = loadCert;
					PASSWORD = loadPassword;
					InputStream keyStoreInputStream;
					
					// Mirrors initSignKeyStore. On any exception keyStore becomes null, and the
					// check after this block then stops the run.
					if (cbKeyStore.length() > 0) {
						Util.ERROR("PruebaCAdES", "initSignKeyStore", "DEBUG: Searching resource '" + cbKeyStore + "'...");
						keyStoreInputStream = PruebaCAdES.class.getResourceAsStream(cbKeyStore);
						if (keyStoreInputStream == null){
							Util.ERROR("PruebaCAdES", "initSignKeyStore", "DEBUG: Resource not found. Searching file '" + cbKeyStore + "'...");
							keyStoreInputStream = new FileInputStream(cbKeyStore);
						}
						// Same null handling as in initSignKeyStore: no PASSWORD means a null
						// password array.
						char[] password_in = null;
						if (PASSWORD != null){
							password_in = PASSWORD.toCharArray();
						}
						
						keyStore = KeyStore.getInstance("PKCS12");
						try {
							keyStore.load(keyStoreInputStream, password_in);
						} finally {
							keyStoreInputStream.close();
						}
					}
					
				}catch(Exception e){
					keyStore = null;
					Util.ERROR("PruebaCAdES", "initSignKeyStore", "ERROR: Cannot initialize the client certificate KeyStore. Exception: \n\t" + TBSException.getStackTrace(e));
				}	
			  	Util.ERROR("PruebaCAdES","Main","DEBUG: tras inicializar keystore ");
			  	// An empty store is rejected as well as a failed load, so nextElement below
			  	// always has at least one alias.
			  	if ((keyStore == null) || (keyStore.size() <= 0)) throw(new Exception("No hay certificado para firmar"));				  	
		  		// Only the first alias returned is used. Which entry comes first depends on the
		  		// key store implementation, so a store with several entries may yield any of them.
		  		Enumeration aliases = keyStore.aliases();
		  		String alias = (String)aliases.nextElement();
			  	Util.ERROR("PruebaCAdES","Main","DEBUG: accedemos al cert ");			  	
			  							
			  	// Only index 0 is assigned below, and the array length decides how many entries
			  	// the certificate values loop adds.
			  	X509Certificate[] certificate = new X509Certificate[1];
			  	
			  	// The signer certificate is read from its own file, not from the key store entry.
			  	// Nothing here checks that this certificate matches the private key taken from the
			  	// store.
			  	CertificateFactory cf = CertificateFactory.getInstance("X.509", "TBSProvider");					
				
			  		File file = new File("C:\\Unidad S\\openssl\\out\\valido.cer");
			  		// The buffer size comes from File.length cast to int, and readFully below must
			  		// fill it exactly.
			  		byte[] encoded = new byte[(int)file.length()];					
			  		
			  		DataInputStream inputStream = new DataInputStream(new FileInputStream(file));					
			  		inputStream.readFully(encoded);
			  		inputStream.close();		
			  		log.writeTrace(20, "file "+file.getAbsolutePath());		
			  		log.writeTrace(20, "bytes "+encoded.length);						  	
			  		// The cast needs TBSProvider to return the library's X509Certificate class.
			  		// Any other class throws ClassCastException, which the final catch handles.
			  		certificate[0] = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(encoded));
			  		
			  		
			  	Util.ERROR("PruebaCAdES","Main","DEBUG: accedemos a la Ks");
			  	// getKey returns null when the alias has no key entry. That case is logged below,
			  	// but the run still goes on.
			  	PrivateKey key = (PrivateKey) keyStore.getKey(alias,PASSWORD.toCharArray());  		
			  	Util.ERROR("PruebaCAdES","Main","DEBUG: key algorithm in PruebaCAdES is:" +(key != null ? key.getAlgorithm() : null));
			  	
			  	
			  	Util.ERROR("PruebaCAdES","Main","DEBUG: creamos el PKCS7SignedData ");
			  	String contents = "Hola Mundo!!!";
			  	
			  	PKCS7SignedData signedData = null;
				Util.ERROR("PruebaCAdES","Main","DEBUG: Before PKCS7SignedData constructor");
				Util.ERROR("PruebaCAdES","Main","DEBUG: creamos el PKCS7SignedData1 ");
				if(key==null)
					Util.ERROR("PruebaCAdES","Main","DEBUG: key null ");
				if(certificate[0]==null)
					Util.ERROR("PruebaCAdES","Main","DEBUG: certificates = null");
			    // The content bytes come from contents.getBytes() with the platform default
			    // charset. The message digest attribute below hashes the same call, so both cover
			    // identical bytes.
			    signedData = new PKCS7SignedData(new PKCS7Data (contents.getBytes()), new java.security.cert.X509Certificate[] {certificate[0]},new PrivateKey[] {key},false,"SHA1",true,(String) null,false,false,3L);
			    
			    
				SignerInfos signerInfos = signedData.getSignerInfos();
				SignerInfo nf = null;
								
				// atributos autenticados
				for (int i=0;i<signerInfos.countSignerInfos();i++) {														
					// Each signer info gets its own set of three signed attributes built from the
					// single certificate.
					nf = signerInfos.getSignerInfo(i);
					
						// The initial capacity of 3 matches the three attributes added below:
						// signing certificate, content type and message digest.
						Vector<Attribute> atts = new Vector<Attribute>(3);

					// calculation of hash value of the certificate.

						MessageDigest hash = MessageDigest.getInstance("SHA-1"); 
						
						if (hash == null) {
							throw(new Exception("No existe proveedor para SHA-1 digest!!"));
						}
					  	// The SHA-1 of the certificate's DER encoding is always 20 bytes. digest()
					  	// also resets hash, which lets it be reused for the message digest further
					  	// down.
					  	byte[] hashCert = hash.digest(certificate[0].getEncoded());
					  	
					  	log.writeTrace(20, "hash "+BASE64Encoder.encode(hashCert));
					  	
						// Pairs the certificate hash with its algorithm so the reference states
						// how the hash was made.
						OtherHashAlgAndValue otherHashAlgAndValue = new OtherHashAlgAndValue(AlgorithmID.sha1, hashCert);
						OtherHash hs = new OtherHash(otherHashAlgAndValue); 
						OtherCertID otherCertIDCert = new OtherCertID(hs);

						// Generamos el vector necesario para crear el issuerSerial, que está compuesto del nombre de la CA y el serial number del certificado.

						Vector<GeneralName> vIssuer = new Vector<GeneralName>();
						// The issuer DN string is parsed back into a Name so it can be wrapped as
						// a GeneralName for IssuerSerial.
						Name certName = new Name(certificate[0].getIssuerDN().getName());
						vIssuer.addElement(new GeneralName(certName,true));

						// Together with the hash, issuer name and serial number identify the
						// signer certificate inside the OtherCertID.
						IssuerSerial issuerSerial = new IssuerSerial(vIssuer,certificate[0].getSerialNumber());
						otherCertIDCert.setIssuerSerial(issuerSerial);  							
						
						log.writeTrace(20, "otherCertID "+otherCertIDCert);
						log.writeTrace(20, "otherHash "+otherCertIDCert.getOtherHash());
								   	
						Vector<OtherCertID> vectorSigningCertificate = new Vector<OtherCertID>();
						vectorSigningCertificate.add(otherCertIDCert);
												
						log.writeTrace(20, "tamaño de othersigning "+vectorSigningCertificate.size());

						// Wraps the single-element list. The trace on the next lines checks that
						// the size stays at 1 after construction.
						OtherSigningCertificate signCert = new OtherSigningCertificate(vectorSigningCertificate);

						Vector<PolicyInformation> Vpolicy = new Vector<PolicyInformation>();
						Vpolicy.addElement(new PolicyInformation("1.2.3.4.5"));
						signCert.setPolicyInformation(Vpolicy);
						
						log.writeTrace(20, "tamaño de othersigning una vez creado otherSigCert "+signCert.getOtherCertIDs().size());
						
					 	// Each attribute is built from an OID string and then receives exactly one
					 	// value before it is added to atts.
					 	Attribute attr = new Attribute(ObjectID.id_aa_ets_otherSigCert.getID());
					 	AttributeValue attrVal = new AttributeValue(signCert,"OtherSigningCertificate"); 
					 	attr.addValue(attrVal);
					 	atts.addElement(attr);

					 	Attribute contentTypeAttr = new Attribute(ObjectID.contentType.getID());
					 	PKCS7Data dataContent = new PKCS7Data(contents.getBytes());
					 	// A second PKCS7Data over the same bytes is built only to obtain the data
					 	// content OID, which becomes the content type value.
					 	AttributeValue conTypeAtrVal = new AttributeValue(dataContent.getObjectID(),"OID");
					 	contentTypeAttr.addValue(conTypeAtrVal);
					 	atts.addElement(contentTypeAttr);

						Attribute messageDigestAttr = new Attribute(ObjectID.messageDigest.getID());
						// hash was reset by the earlier digest call, so this yields the 20-byte
						// SHA-1 of the content alone, with no certificate bytes mixed in.
						AttributeValue messAtrVal = new AttributeValue(hash.digest(contents.getBytes()),"OctectString");
						messageDigestAttr.addValue(messAtrVal);
						atts.addElement(messageDigestAttr);
																						
						// Receives the three attributes along with the private key and the digest
						// name "SHA1". These are the same key and algorithm used when the signed
						// data was constructed.
						nf.addAuthenticatedAtts(atts,key,"SHA1",(String) null);
				}

				// atributos no autenticados de CAdES-C
				for (int i=0;i<signerInfos.countSignerInfos();i++) {
									// Capacity 1 is only a starting size. Six attributes are added
									// to this vector below.
									Vector<Attribute> unsatts = new Vector<Attribute>(1);

									// creación de la petición del timeStampToken.
				
									byte[] octetString = nf.getSignature();

									// The imprint is built from the signature value returned by
									// nf.getSignature(), so this request refers to the signature
									// bytes.
									MessageImprint mi = new MessageImprint(octetString,"SHA1",null);								
					        
									TimeStampReq req = new TimeStampReq(new BigInteger("1"),mi,true);
				        
									req.setNonce();
									req.setReqPolicy("1.2.3.4.5.6.7.8.9");

									Extensions areq = new Extensions();							
						 			
									// getExtensionValue returns null when the certificate lacks
									// that extension, and the null is then passed as the extension
									// value.
									GralExtension gen = new GralExtension("2.5.29.14", false, certificate[0].getExtensionValue("2.5.29.14"), false);
									areq.addExtension(gen);
									areq.addExtension(gen);
									areq.addExtension(gen);
									areq.addExtension(gen);
									areq.addExtension(gen);								
									req.setExtensions(areq); 

									// creación del atributo no autenticado para el token de sello de tiempo.
						
									Attribute unsatt = new Attribute(ObjectID.id_aa_timeStampToken.getID());									
									// The value stored is the DER of the time-stamp request
									// itself. No request is sent anywhere in this code.
									AttributeValue attrVal2 = new AttributeValue(req.getEncoded());
									unsatt.addValue(attrVal2);				
									unsatts.addElement(unsatt);

									// creation of the complete certificate references
							         
									MessageDigest auxHash = MessageDigest.getInstance("SHA-1"); 

									if (auxHash == null) {
										throw(new Exception("No existe proveedor para SHA-1 digest!!"));
									}									
								  	// Same input and algorithm as the signed-attribute hash, so
								  	// these 20 bytes equal hashCert.
								  	byte[] hashAux = auxHash.digest(certificate[0].getEncoded());
								
								  	log.writeTrace(20, "hash "+BASE64Encoder.encode(hashAux));
								  	
									OtherHashAlgAndValue bHashAux = new OtherHashAlgAndValue(AlgorithmID.sha1, hashAux);
									OtherHash auxHashOther = new OtherHash(bHashAux); 
									OtherCertID otherCertAux = new OtherCertID(auxHashOther);

									// Generamos el vector necesario para crear el issuerSerial, que está compuesto del nombre de la CA y el serial number del certificado.

									Vector<GeneralName> generalNames = new Vector<GeneralName>();
									Name certName = new Name(certificate[0].getIssuerDN().getName());
									generalNames.addElement(new GeneralName(certName,true));

									IssuerSerial issuerSerial = new IssuerSerial(generalNames,certificate[0].getSerialNumber());
									otherCertAux.setIssuerSerial(issuerSerial);  							              

									Vector<OtherCertID> otherCert = new Vector<OtherCertID>();
									otherCert.addElement(otherCertAux);
									
									log.writeTrace(20, "otherCert tiene una longitud de vector de: "+otherCert.size());

									// The certificate refs built here are added as an attribute
									// and are also encoded again for the ESC time-stamp, so both uses see the same
									// content.
									CompleteCertificateRefs completeCertRefs = new CompleteCertificateRefs(otherCert);   

									// CREACIÓN EL ATRIBUTO completeCertRefs
									Attribute unsattCompleteCertRefs = new Attribute(ObjectID.id_aa_ets_certificateRefs.getID());
									// Wraps completeCertRefs, the same object encoded later for
									// the ESC input.
									AttributeValue attrComplete = new AttributeValue(completeCertRefs,"CompleteCertificateRefs");
									unsattCompleteCertRefs.addValue(attrComplete);	
									unsatts.addElement(unsattCompleteCertRefs);							
						
							// referencias de revocación: CRL y OCSP
          				
							String inputRevRef = "pepe";
							// The reference value is the encoding of inputRevRef as a UTF8String,
							// labelled with a fixed OID string.
							OtherRevRefs crlOcspRefs = new OtherRevRefs("1.2.3.4.5.6.7.8.9",new AttributeValue(inputRevRef,"UTF8String").getEncoded());
         			
							File crlFile = new File("C:\\Documents and Settings\\usuario.EJEMPLO\\Escritorio\\Certificados\\EasyCert\\Ejemplo Test CA.crl");

							// The buffer is sized from the file length at this moment. readFully
							// throws EOFException if the file has become shorter by then.
							byte[] encodedCRL = new byte[(int)crlFile.length()];					
							DataInputStream inputStream4Revocation1CRL = new DataInputStream(new FileInputStream(crlFile));    
							inputStream4Revocation1CRL.readFully(encodedCRL);
							inputStream4Revocation1CRL.close();    	
         
							MessageDigest hashcrl = MessageDigest.getInstance("SHA-1"); 

							if (hashcrl == null) {
								throw(new Exception("No existe proveedor para SHA-1 digestcrl!!"));
							}									
								  	byte[] hashdecrl = hashcrl.digest(encodedCRL);
							  
								  	// Unlike the certificate hash above, this OtherHash is built
								  	// from the raw digest bytes alone, with no AlgorithmID passed.
								  	OtherHash DecrlHash = new OtherHash(hashdecrl);        
        							CrlValidatedID crlID = new CrlValidatedID(DecrlHash);

									Vector<CrlValidatedID> crlIDocsp = new Vector<CrlValidatedID>();
									crlIDocsp.addElement(crlID);

									ResponderID responderId = new ResponderID(new Name("CN=Servidor de OCSP - Ejemplo Software, OU=Desarrollo, O=Ejemplo, C=ES"));									
									Calendar cal = Calendar.getInstance();
									// Calendar.set leaves the MILLISECOND field at the value taken
									// when getInstance ran, so the resulting Date differs by up to
									// 999 ms between runs.
									cal.set(2006, 4, 5, 9, 7, 34);								
									Date dhoy = cal.getTime();
									// The OCSP reference is built from a fixed responder name and
									// a fixed time. It does not come from the OCSP file read
									// below.
									OcspIdentifier ocspIdentifier = new OcspIdentifier(responderId,dhoy);
									OcspResponsesID ocspResponsesId = new OcspResponsesID(ocspIdentifier);

									Vector<OcspResponsesID> vBasicOcspRespsIDtsc = new Vector<OcspResponsesID>();
        							vBasicOcspRespsIDtsc.addElement(ocspResponsesId);
        						
									// A single CrlOcspRef carries the other-reference, CRL and
									// OCSP parts together, so the revocation refs list has one
									// element.
									CrlOcspRef crlOcspRef = new CrlOcspRef();
									crlOcspRef.setOtherRevRefs(crlOcspRefs);
									crlOcspRef.setCertificateList(crlIDocsp);
									crlOcspRef.setBasicOcspResponse(vBasicOcspRespsIDtsc);
									Vector<CrlOcspRef> CRLRefs1 = new Vector<CrlOcspRef>();
									CRLRefs1.addElement(crlOcspRef);
			        			        							
									// cr1 is used both for the revocation-refs attribute and for
									// the ESC time-stamp input below.
									CompleteRevocationRefs cr1 = new CompleteRevocationRefs(CRLRefs1);								

									Attribute unsattRevocationRefs = new Attribute(ObjectID.id_aa_ets_revocationRefs.getID());
									AttributeValue completeRevocationRefsProps_1 = new AttributeValue(cr1,"CompleteRevocationRefs");
									unsattRevocationRefs.addValue(completeRevocationRefsProps_1);			
									unsatts.addElement(unsattRevocationRefs);
				
									// valores de los certificados
							
									Vector<X509Certificate> VLCertificates = new Vector<X509Certificate>();
									// certificate has length 1, so the certificate values list
									// holds exactly the one signer certificate.
									for(int j=0;j<certificate.length;j++){
										VLCertificates.addElement(certificate[j]);	
									}
									CertificateValues completeCertValues = new CertificateValues(VLCertificates);
							
									Attribute idAaCompCertVals = new Attribute(ObjectID.id_aa_ets_certValues.getID());				
									AttributeValue compCertValAttr = new AttributeValue(completeCertValues,"CertificateValues");
									idAaCompCertVals.addValue(compCertValAttr);
									unsatts.addElement(idAaCompCertVals);
									
									// valores de revocación: CRL, respuesta OCSP y otros valores
        											
									RevocationValues rv = new RevocationValues();         
         			
		         
									// Parses the same bytes that were hashed for the CRL
									// reference, so the reference and the value describe one CRL.
									ByteArrayInputStream bais = new ByteArrayInputStream(encodedCRL);
									X509CRL crl = null;
		         
									// An empty CRL file leaves crl null, and that null is still
									// added to the CRL list below.
									if (bais.available() > 0) {
		 								// generateCRL returns java.security.cert.CRL, and the cast
		 								// needs the provider to return an X509CRL.
		 								CertificateFactory cf1 = CertificateFactory.getInstance("X.509", "TBSProvider");
						 				crl = (X509CRL) cf1.generateCRL(bais); 
									}            
		         
									Vector<X509CRL> encapCRLCertificateValues = new Vector<X509CRL>();
									encapCRLCertificateValues.addElement(crl);
									// The CRL list is set on rv before the OCSP responses and
									// other values. All three end up in the single
									// RevocationValues attribute below.
									rv.setCertificateList(encapCRLCertificateValues);

									File ficOcsp41 = new File("C:\\Documents and Settings\\usuario.EJEMPLO\\Escritorio\\Certificados\\EasyCert\\ocspresponder.der");
									// Sized the same way as the CRL buffer, from the file length
									// at this moment.
									byte[] basicocsp = new byte[(int)ficOcsp41.length()];			
									
									// Concatenating a byte array prints its type and identity
									// hash, not its contents. The same holds for the trace after
									// reading.
									log.writeTrace(20, "respuesta antes del datainputstream" + basicocsp);									
									log.writeTrace(20, "path "+ficOcsp41.getAbsolutePath());										  				  	
				
									DataInputStream inputStream3Revocation = new DataInputStream(new FileInputStream(ficOcsp41));
			        
									log.writeTrace(20, "Antes de leer la  respuesta");
									
									inputStream3Revocation.readFully(basicocsp);									
									
									inputStream3Revocation.close();
									
									log.writeTrace(20, "respuesta " + basicocsp);
   									
									// The parser reads the DER response from the in-memory stream,
									// and OCSPResponse() returns the decoded top-level structure.
									rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler compiler = new rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler(new ByteArrayInputStream(basicocsp));
									OCSPResponse OcspResponseValue = compiler.OCSPResponse();
																		
									// The cast assumes the decoded response body is a basic OCSP
									// response. Any other type throws ClassCastException into the
									// final catch.
									BasicOCSPResponse basicResponse = (BasicOCSPResponse)OcspResponseValue.getResponse();
								   
									Vector<BasicOCSPResponse> vBasicOcspResps = new Vector<BasicOCSPResponse>();
									vBasicOcspResps.addElement(basicResponse);
									rv.setBasicOcspResponse(vBasicOcspResps);									
									
						 			// Built like the OtherRevRefs above, from the same UTF8String
						 			// encoding but under a different OID string.
						 			OtherRevVals otherRevValues = new OtherRevVals("1.2.3.4.5.6.6.6.6",new AttributeValue(inputRevRef,"UTF8String").getEncoded());
									rv.setOtherRevVal(otherRevValues); 
									
									Attribute completeRevocationValues = new Attribute(ObjectID.id_aa_ets_revocationValues.getID());
									AttributeValue attrRevocationValues = new AttributeValue(rv,"RevocationValues");
									completeRevocationValues.addValue(attrRevocationValues);
									unsatts.addElement(completeRevocationValues);
							
									// sello de tiempo sobre la concatenación de la petición de sello, las referencias
									// de certificados, las referencias de revocación y la firma
									
									byte[] encodedReq = req.getEncoded();
									// These encodings are taken again from the same objects stored
									// in the attributes above.
									byte[] encodedCertRefs = completeCertRefs.getEncoded();
									byte[] encodedRevRefs = cr1.getEncoded();
									
									// For example, encodings of 60, 100 and 200 bytes plus a
									// 128-byte signature give a 488-byte array, with the signature
									// starting at offset 360.
									byte[] cut_inner_signed_data = new byte[encodedReq.length + encodedCertRefs.length + encodedRevRefs.length + octetString.length];									
									
									// The lengths follow a string, so they are appended as decimal
									// text one after another. Lengths 60, 100 and 200 appear as
									// 60100200.
									log.writeTrace(20, "longitud de todo= " + encodedReq.length + encodedCertRefs.length + encodedRevRefs.length);
									
									// The request bytes occupy offsets 0 to encodedReq.length - 1.
									for(int j=0;j<encodedReq.length;j++){
										cut_inner_signed_data[j] = encodedReq[j];
									}
									// The certificate references start right after the request
									// bytes.
									for(int j=0;j<encodedCertRefs.length;j++){
										cut_inner_signed_data[encodedReq.length + j] = encodedCertRefs[j];
									}
									// The revocation references start after the request and
									// certificate references.
									for(int j=0;j<encodedRevRefs.length;j++){
										cut_inner_signed_data[encodedReq.length + encodedCertRefs.length + j] = encodedRevRefs[j];
									}
									// The signature fills the last octetString.length bytes, so
									// the array ends exactly at its allocated length.
									for(int j=0;j<octetString.length;j++){
										cut_inner_signed_data[encodedReq.length + encodedCertRefs.length + encodedRevRefs.length + j] = octetString[j];
									}
									
									// auxHash can be reused because its earlier digest() reset it. It
									// now yields the 20-byte SHA-1 of the whole concatenation.
									byte[] FirstArchivoTsOkSha1 = auxHash.digest(cut_inner_signed_data);							 						
							
									// Here the imprint is built from a digest computed locally,
									// not from the signature bytes as in the first request.
									MessageImprint miArchive = new MessageImprint(FirstArchivoTsOkSha1,"SHA1",null);														
									
									// Built the same way as the first request, differing only in
									// its message imprint.
									TimeStampReq Archivetsq = new TimeStampReq(new BigInteger("1"),miArchive,true);
									
									Archivetsq.setNonce();
									Archivetsq.setReqPolicy("1.2.3.4.5.6.7.8.9");
									Extensions ReqExt = new Extensions();
									
									// Same extension source as the first request, so a missing
									// extension again passes a null value.
									GralExtension genExt = new GralExtension("2.5.29.14", false, certificate[0].getExtensionValue("2.5.29.14"), false);
									ReqExt.addExtension(genExt);
									ReqExt.addExtension(genExt);
									ReqExt.addExtension(genExt);
									ReqExt.addExtension(genExt);
									ReqExt.addExtension(genExt);
									Archivetsq.setExtensions(ReqExt); 
									
									// creación del atributo no autenticado para el ESC timestampToken.
									
									Attribute unsattEscTimeStamp = new Attribute(ObjectID.id_aa_ets_escTimeStamp.getID());
									// As with the first time-stamp attribute, the stored value is
									// the encoded request.
									AttributeValue attrValEscTimeStamp = new AttributeValue(Archivetsq.getEncoded());
									unsattEscTimeStamp.addValue(attrValEscTimeStamp);	
   									unsatts.addElement(unsattEscTimeStamp);
   			
   									nf.setUnAuthenticatedAtt(unsatts);			
				}				

				// sello de tiempo de archivo
				
				String toSign = signedData.getData().toString();
				
				// Starts empty so the toString below always has a vector to print. It is replaced
				// only when the signed data holds at least one certificate.
				Vector certificate1 = new Vector();
				
				if ((signedData.getCertificates() != null) && (signedData.getCertificates().size() > 0)){
					certificate1 = signedData.getCertificates();
				}

				Vector vectorRevoc = new Vector();
				
				// Each part of the condition guards a level that may be null or empty before
				// getRevocationInfoChoices is read.
				if ((signedData.getRevocationInfoChoices() != null) && (signedData.getRevocationInfoChoices().getRevocationInfoChoices().size() > 0)){
					vectorRevoc = signedData.getRevocationInfoChoices().getRevocationInfoChoices();
				}			
				
				// The archive input is built from toString text, not DER, so it depends on how
				// these objects print.
				toSign = toSign + certificate1.toString() + vectorRevoc.toString();
							
				// toSign keeps growing across iterations. With two signer infos, the second digest
				// covers the attributes appended for both.
				for (int i=0;i<signerInfos.countSignerInfos();i++) {									
							
									Vector<Attribute> authenticated = new Vector<Attribute>();
										
									Vector<Attribute> unauthenticated = new Vector<Attribute>();
									
									// An empty attribute vector is replaced by a fresh empty
									// Vector, so toString prints the same either way.
									if (nf.getAuthenticatedAtts().size() > 0){
										authenticated = nf.getAuthenticatedAtts();
									}
							 		
									if (nf.getUnAuthenticatedAtts().size() > 0){
										unauthenticated = nf.getUnAuthenticatedAtts();
									}
									
									// The unsigned attributes appended here include the ESC
									// time-stamp attribute added in the previous loop.
									toSign = toSign + authenticated.toString() + unauthenticated.toString();				              
		   										
									MessageDigest archiveHash=null;
									// getBytes uses the platform default charset, so the digest
									// can differ between platforms for non-ASCII text.
									byte[] archiveInput = toSign.getBytes();
									byte[] archiveDigest = null;
									archiveHash = MessageDigest.getInstance("SHA-1"); 
									if (archiveHash == null) {
										throw(new Exception("No existe proveedor para SHA-1 digest!!"));
									}
										// Yields the 20-byte SHA-1 of the accumulated text.
										archiveDigest =  archiveHash.digest(archiveInput);							 						
									
									MessageImprint miBye = new MessageImprint(archiveDigest,"SHA1",null);								
									
									TimeStampReq tsqBye = new TimeStampReq(new BigInteger("1"),miBye,true);
									
									tsqBye.setNonce();
									// This request uses a different policy string from the two
									// earlier requests.
									tsqBye.setReqPolicy("1.2.1.1.1.1.2.2.2.2");
									Extensions ex = new Extensions();
									
									GralExtension genBye = new GralExtension("2.5.29.14", false, certificate[0].getExtensionValue("2.5.29.14"), false);
									ex.addExtension(genBye);        							        							
									ex.addExtension(genBye);
									ex.addExtension(genBye);						
									ex.addExtension(genBye);
									ex.addExtension(genBye);  			
									tsqBye.setExtensions(ex);						
   			
									// creación del atributo no autenticado para el archive timestampToken.     						
         							unauthenticated = new Vector<Attribute>(unauthenticated);
									// The copy made on the previous line means the archive
									// attribute is added to a new vector, not to the one returned
									// by getUnAuthenticatedAtts. The set call below then installs
									// it.
									Attribute unsattBye = new Attribute(ObjectID.id_aa_ets_archiveTimestamp.getID());
									AttributeValue attrValBye = new AttributeValue(tsqBye.getEncoded());
									unsattBye.addValue(attrValBye);
									unauthenticated.addElement(unsattBye);							
           							
									// Replaces the whole unsigned attribute set with the copy,
									// which includes the archive attribute.
									nf.setUnAuthenticatedAtt(unauthenticated);
        			
								}
										
						Util.ERROR("PruebaCAdES","Main","DEBUG:  codificamos el sd..");
						// The encoding is taken after all three attribute passes, so it contains
						// every attribute set above.
						byte[] encodedSignedData = signedData.getEncoded();
						
						FileOutputStream fos = new FileOutputStream("C:\\Unidad S\\openssl\\out\\pruebaCAdES.der");    	    		    	    		
						Util.ERROR("PruebaCAdES","Main","antes de escribir el fichero, encoded.length: "+encodedSignedData.length);
						// The file receives the Base64 text of the DER bytes, not the raw DER.
						fos.write(BASE64Encoder.encode(encodedSignedData).getBytes());						
			    		fos.close();
						  			  	
						Util.ERROR("PruebaCAdES","Main","TRAZA: saliendo de Main .. ");
			  	}catch (Throwable t) {
		    	// Any Throwable from any step lands here, including errors as well as exceptions.
		    	System.out.println("Excepcion: " + t.getMessage());
				t.printStackTrace();
				// The process ends with exit status 0 on this path as well.
				System.exit(0);
			  }
		}
}
