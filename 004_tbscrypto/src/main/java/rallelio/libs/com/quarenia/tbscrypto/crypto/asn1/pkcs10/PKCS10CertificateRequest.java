package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs10;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Encoder;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.X509V3CertificateGenerator;

/**
 * This class generates a PKCS10 Certification request. It can create different types
 * of certification request. It can receive as parameter a String containing the provider
 * that will be used for generating the PKCS10 Certificate request. The constructor also 
 * can receive an set of providers. In this case, the providers are used in the set order,
 * that is, if the task can not be done with the first provider, the next ones will be used.
 */
public class PKCS10CertificateRequest {
		
	/**
	 * Write trace object
	 */
	protected static Log log = Util.getLog(PKCS10CertificateRequest.class);
	
	/**
	 * PKCS10 request
	 */
	private PKCS10CertificationRequest request;
	
	/**
	 * Self-signed certificate, created from the request
	 */
	private X509Certificate selfSignedCert;
	
	/**
	 * Signed certificate, created from the request
	 */
	private X509Certificate signedCert;
	
	/**
	 * Begin marker for the request in Base 64
	 */
	private final static String beginMarker = "-----BEGIN NEW CERTIFICATE REQUEST-----";
	
	/**
	 * End marker for the request in Base 64
	 */
	private final static String endMarker = "-----END NEW CERTIFICATE REQUEST-----";

	
	/**
	 * Creates the request using the given set of providers, in order.
	 * 
	 * @param commonName
	 * @param publicKey
	 * @param privateKey
	 * @param signatureAlgorithm
	 * @param providers
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 */
	public PKCS10CertificateRequest( String commonName, 
    								 PublicKey publicKey, 
    								 PrivateKey privateKey, 
    								 String signatureAlgorithm, 
    								 ProviderInfoSet providers) 
		throws	NoSuchAlgorithmException, 
				NoSuchProviderException, 
				InvalidKeyException, 
				SignatureException  {
		
		log.writeTrace(20, "Entrando en constructor de PKCS10CertificateRequest(String subjectDN, PublicKey publicKey, PrivateKey privateKey, String signatureAlgorithm, ProviderInfoSet providers).");
		createCertificates(commonName, publicKey, privateKey, signatureAlgorithm, providers);
		log.writeTrace(20, "Saliendo de constructor de PKCS10CertificateRequest.");
 	}
	
	/**
	 * This constructor is just a convenience method for avoiding tho have to build
	 * a ProviderInfoSet to call the complete method. It builds a ProviderInfoSet if
	 * needed, or send a null reference to the complete method.
	 * 
	 * @param commonName
	 * @param publicKey
	 * @param privateKey
	 * @param signatureAlgorithm
	 * @param provider
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 */
	public PKCS10CertificateRequest( String commonName, 
    								 PublicKey publicKey, 
    								 PrivateKey privateKey, 
    								 String signatureAlgorithm, 
    								 String provider) 
		throws	NoSuchAlgorithmException, 
				NoSuchProviderException, 
				InvalidKeyException, 
				SignatureException  {
		
		log.writeTrace(20, "Entrando en constructor de PKCS10CertificateRequest(String subjectDN, PublicKey publicKey, PrivateKey privateKey, String signatureAlgorithm, String provider).");
		
		ProviderInfoSet providers = null;
		ProviderInfo providerInfo = null;
		Provider prov = null;
		
		// An unknown or null provider name does not raise NoSuchProviderException here. The set is
		// left null, and createCertificates then uses the default provider lookup.
		if (   provider != null 
			&& (prov = Security.getProvider(provider)) != null) {			
			providerInfo = new ProviderInfo();
			providerInfo.setProviderName(provider);
			// The class name recorded for the provider is taken from the instance registered under
			// that name in the Security provider list.
			providerInfo.setProviderClassName(prov.getClass().getName());
			ArrayList al = new ArrayList();
			al.add(providerInfo);
			providers = new ProviderInfoSet(al); 
		}
		
		createCertificates(commonName, publicKey, privateKey, signatureAlgorithm, providers);
		log.writeTrace(20, "Saliendo de constructor de PKCS10CertificateRequest.");
	}

	/**
	 * This constructor calls the complete method using a null reference instead of a Provider.
	 * 
	 * @param commonName
	 * @param publicKey
	 * @param privateKey
	 * @param signatureAlgorithm
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 */
	public PKCS10CertificateRequest( String commonName, 
									 PublicKey publicKey, 
									 PrivateKey privateKey, 
									 String signatureAlgorithm) 
		throws	NoSuchAlgorithmException, 
				NoSuchProviderException, 
				InvalidKeyException, 
				SignatureException  {
		log.writeTrace(20, "Entrando en constructor de PKCS10CertificateRequest(String subjectDN, PublicKey publicKey, PrivateKey privateKey, String signatureAlgorithm) .");
		createCertificates(commonName, publicKey, privateKey, signatureAlgorithm, null);
		log.writeTrace(20, "Saliendo de constructor de PKCS10CertificateRequest.");
	}
	
	/**
	 * Constructor with full parameters.
	 * 
	 * @param subjectDN
	 * @param issuerDN
	 * @param publicKey
	 * @param certPrivateKey
	 * @param issuerPrivateKey
	 * @param signatureAlgorithm
	 * @param providers
	 * @param expiration
	 * @param serialNumber
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 */
	public PKCS10CertificateRequest( String subjectDN,
									 String issuerDN,
									 PublicKey publicKey, 
									 PrivateKey certPrivateKey,
									 PrivateKey issuerPrivateKey,
									 String signatureAlgorithm,
									 ProviderInfoSet providers,
									 long expiration,
									 BigInteger serialNumber) 
		throws	NoSuchAlgorithmException, 
		        NoSuchProviderException, 
		        InvalidKeyException, 
		        SignatureException {
		log.writeTrace(20, "Entrando en constructor de PKCS10CertificateRequest(String subjectDN, PublicKey publicKey, PrivateKey privateKey, String signatureAlgorithm) .");
		createCertificates(subjectDN, issuerDN, publicKey, certPrivateKey, issuerPrivateKey, signatureAlgorithm, providers, expiration, serialNumber);
		log.writeTrace(20, "Saliendo de constructor de PKCS10CertificateRequest.");
	}

	
	private void createCertificates(String subjectDN, 
                      			    PublicKey publicKey, 
                      			    PrivateKey privateKey, 
                      			    String signatureAlgorithm, 
                      			    ProviderInfoSet providers) 
			throws 	NoSuchAlgorithmException, 
    				NoSuchProviderException, 
    				InvalidKeyException, 
    				SignatureException {
		// The short constructors land here, so subject and issuer are the same name and both
		// certificates are signed with the same private key. The expiration of 0 days makes
		// notAfter equal to notBefore, and the serial number is 1.
		createCertificates(subjectDN, subjectDN, publicKey, privateKey, privateKey, signatureAlgorithm, providers, 0, BigInteger.ONE);
	}
	
	
	/**
	 * Method for creating the different certificates. The basic process is:
	 * 1) Try to create the certificate with the first provider.
	 *    If everything goes Ok, finish.
	 *    If not, try with the next provider (if there are more)
	 * 
	 * @param subjectDN
	 * @param issuerDN
	 * @param publicKey
	 * @param certPrivateKey
	 * @param issuerPrivateKey
	 * @param signatureAlgorithm
	 * @param providers
	 * @param expiration validity in days
	 * @param serialNumber
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 */
	private void createCertificates ( String subjectDN, 
						              String issuerDN,
                      			      PublicKey publicKey, 
                      			      PrivateKey certPrivateKey,
                      			      PrivateKey issuerPrivateKey,
                      			      String signatureAlgorithm, 
                      			      ProviderInfoSet providers,
                      			      long expiration,
                      			      BigInteger serialNumber) 
			throws 	NoSuchAlgorithmException, 
					NoSuchProviderException, 
					InvalidKeyException, 
					SignatureException {
	
		boolean generated = false;
		ArrayList arr;
		ProviderInfo pi;

		// The same subject name object goes into the generated certificates and into the PKCS10
		// request, so all of them carry the same subject.
		X509NameExt subjectDNExt = new X509NameExt(subjectDN);
		X509NameExt issuerDNExt = new X509NameExt(issuerDN);
		
    	// The generator is configured once, before any provider is tried, so every provider
    	// attempt signs the same subject, issuer, key, validity window and serial number.
    	X509V3CertificateGenerator certRequestGen = new X509V3CertificateGenerator();
    	certRequestGen.setSubjectDN(subjectDNExt);
    	certRequestGen.setIssuerDN(issuerDNExt); 
    	certRequestGen.setPublicKey(publicKey);
    	certRequestGen.setSignatureAlgorithm(signatureAlgorithm);
    	Date startDate = GregorianCalendar.getInstance().getTime();
        // The expiration is given in days and converted to milliseconds, so 365 becomes 365 *
        // 86,400,000 = 31,536,000,000 ms added to the start time. A value of 0 gives an end date
        // equal to the start date, and a negative value gives an end date before it. Values above
        // about 1.06e11 days overflow the long product.
        Date endDate = new Date(startDate.getTime() + (expiration * (1L * 24L * 60L * 60L *1000L)));
    	certRequestGen.setNotBefore(startDate);
    	certRequestGen.setNotAfter(endDate);
    	certRequestGen.setSerialNumber(serialNumber);

		// With no providers, or a null or empty list, the request and certificates are built
		// without naming a provider. Any exception propagates directly, without fallback or
		// logging.
		if (providers == null || providers.getArrayList() == null || providers.getArrayList().size() == 0) {
			// The request is built with an empty attribute set.
			DERSet oids = new DERSet(new ASN1EncodableVector());
        	request = new PKCS10CertificationRequest(signatureAlgorithm, subjectDNExt, publicKey, oids, certPrivateKey);
			// The self-signed certificate is signed with the key belonging to the certified public
			// key. The next line uses the issuer key instead, and the two only differ when the
			// full constructor passes different keys.
			selfSignedCert = certRequestGen.generateX509Certificate(certPrivateKey);
			signedCert = certRequestGen.generateX509Certificate(issuerPrivateKey);
		} else {
			// Walking the provider set
			arr = providers.getArrayList();
			// The loop stops at the first provider that completes all three steps. Each attempt
			// reassigns the request and both certificates, so a successful provider overwrites
			// anything a failed one had already set.
			for (int i = 0; !generated && i < arr.size(); i++) {
				pi = (ProviderInfo) arr.get(i);
				try {
					DERSet oids = new DERSet(new ASN1EncodableVector());
                	request = new PKCS10CertificationRequest(signatureAlgorithm, subjectDNExt, publicKey, oids, certPrivateKey, pi.getProviderName());
					selfSignedCert = certRequestGen.generateX509Certificate(certPrivateKey, pi.getProviderName());
					signedCert = certRequestGen.generateX509Certificate(issuerPrivateKey, pi.getProviderName());
					generated = true;
				} catch (NoSuchAlgorithmException nsae) {
					// Only the exception from the last provider in the set is logged in full and
					// rethrown. Failures of earlier providers are logged at level 30 and dropped.
					// Only these four checked exception types move on to the next provider; any
					// other exception leaves the loop at once.
					if (i == arr.size() - 1) {
						log.writeTrace(30, "Provider " + pi.getProviderName() + " failed.");
						log.writeTrace(10, "NoSuchAlgorithmException en el método: " + TBSException.getStackTrace(nsae));
						throw nsae;
					} else {
						log.writeTrace(30, "Provider " + pi.getProviderName() + " failed. Trying with next provider.");
					}
				} catch (NoSuchProviderException nspe) {
					if (i == arr.size() - 1) {
						log.writeTrace(30, "Provider " + pi.getProviderName() + " failed.");
						log.writeTrace(10, "NoSuchProviderException en el método: " + TBSException.getStackTrace(nspe));
						throw nspe;
					} else {
						log.writeTrace(30, "Provider " + pi.getProviderName() + " failed. Trying with next provider.");
					}
				} catch (InvalidKeyException ike) {
					if (i == arr.size() - 1) {
						log.writeTrace(30, "Provider " + pi.getProviderName() + " failed.");
						log.writeTrace(10, "InvalidKeyException en el método: " + TBSException.getStackTrace(ike));
						throw ike;
					} else {
						log.writeTrace(30, "Provider " + pi.getProviderName() + " failed. Trying with next provider.");
					}
				} catch (SignatureException se) {
					if (i == arr.size() - 1) {
						log.writeTrace(30, "Provider " + pi.getProviderName() + " failed.");
						log.writeTrace(10, "SignatureException en el método: " + TBSException.getStackTrace(se));
						throw se;
					} else {
						log.writeTrace(30, "Provider " + pi.getProviderName() + " failed. Trying with next provider.");
					}
				}
			}
		
		}
	}

    /**
     * Returns the PKCS10 request from the Certification Request Info, with
     * or without headers.
     * 
     * @param withHeaders
     * @return
     */
    public String getB64Encoded(boolean withHeaders) {
    	// Null is returned only when no request has been built. The getEncoded method follows the
    	// same rule.
    	if (request == null) {
    		return null;
    	}
    	
        String result = BASE64Encoder.encode(request.getEncoded());
        
        // The markers are joined to the Base64 body with a single newline each, with no newline
        // after the end marker.
        if (withHeaders) {
        	result = PKCS10CertificateRequest.beginMarker + "\n" +
            		 result + "\n" +
            		 PKCS10CertificateRequest.endMarker;
        }

        return result;
    }
    
    /**
     * Returns the binary representation of the Certification Request Info 
     * 
     * @return
     */
    public byte[] getEncoded() {
    	if (request == null) {
    		return null;
    	}
    	
        return request.getEncoded();
    }
    
    /**
     * Returns the self-signed certificate generated by the request.
     * 
     * @return
     */
    public X509Certificate getSelfSignedCert() {
    	return selfSignedCert;
    }
    
    /**
     * Returns the certificate signed with the issuer private key.
     *
     * @return
     */
    public X509Certificate getSignedCert() {
        return signedCert;
    }

}
