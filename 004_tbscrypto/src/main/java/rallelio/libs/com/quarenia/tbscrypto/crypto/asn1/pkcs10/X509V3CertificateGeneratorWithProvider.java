package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs10;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Wraps the generator so a certificate can be signed by trying each provider of a ProviderInfoSet
 * in turn until one succeeds.
 */
public class X509V3CertificateGeneratorWithProvider{
	private X509V3CertificateGenerator generator;

	protected static Log log=Util.getLog(PKCS10CertificateRequest.class);

	public X509V3CertificateGeneratorWithProvider(){
		generator = new X509V3CertificateGenerator();
	}
	
	/**
	 * Agrega el destinatario del certificado, en formato String
	 * @param subjectDN El DN del destinatario, en formato String
	 */
	public void setSubjectDN(String subjectDN){
		generator.setSubjectDN(new X509NameExt(subjectDN));
	}

	/**
	 * Agrega el remitente del certificado, en formato String
	 * @param issuerDN El DN del remitente
	 */
	public void setIssuerDN(String issuerDN){
		generator.setIssuerDN(new X509NameExt(issuerDN));
	}

	/** 
	 * Agrega la clave pública
	 * @param publicKey Al clave pública
	 */	
	public void setPublicKey(PublicKey publicKey){
		generator.setPublicKey(publicKey);
	}
	
	/**
	 * Algoritmo de firma del certificado
	 * @param oid El OID del algoritmo, en formato String 
	 */
	public void setSignatureAlgorithm(String oid){
		generator.setSignatureAlgorithm(oid);
	}

	/**
	 * Establece la validez del certificado
	 * @param duration La duración del certificado, en día
	 */
	public void setValidity(long duration){
		setValidity(duration,null);
	}

	/**
	 * Establece la validez del certificado
	 * @param duration La duración del certificado, en día
	 * @param initialDate La fecha de inicio. Si es nulo, se utilizará la actual
	 */
	public void setValidity(long duration, Date initialDate){
		Date notBefore, notAfter;
		if (initialDate==null) 
			initialDate=GregorianCalendar.getInstance().getTime();
		// Days to milliseconds in long arithmetic, e.g. 365 days gives 365 * 86400000 =
		// 31536000000 ms, which is past the int range.
		long durationInMillis = duration*86400000l;//24*60*60*1000;

		notAfter=new java.util.Date(initialDate.getTime() + durationInMillis);
		// notBefore is the given start, or the current time when none is given.
		notBefore=initialDate;
		generator.setNotBefore(notBefore);
		generator.setNotAfter(notAfter);
	}

	/**
	 * Establece el número de serie del certificado
	 * @param serialNumber BigInteger, numero de serie del certificado
	 */
	public void setSerialNumber(BigInteger serialNumber){
		generator.setSerialNumber(serialNumber);
	}

	/** Agrega una extensión, dado el OID, y una indicación
	 * de si es critica o no
	 * @param oid El OID de la extensión, como DERObjectIdentifier
	 * @param critical Indica si la extensión es critica o no
	 * @param value El valor de la extensión
	 */
	public void addExtension(DERObjectIdentifier oid, boolean critical, DEREncodable value){
		generator.addExtension(oid,critical,value);
	}

	/** Agrega una extensión, dado el OID, y una indicación
	 * de si es critica o no
	 * @param oid El OID de la extensión, como String
	 * @param critical Indica si la extensión es critica o no
	 * @param value El valor de la extensión
	 */
	public void addExtension(String oid, boolean critical, byte[] value){
		generator.addExtension(oid,critical,value);
	}

	//Genera el certificado, segun el parametro que se le indique
	public X509Certificate generateCertificate(PrivateKey pk, ProviderInfoSet providerSet,
																						 String level){
		ArrayList arrayList=providerSet.getArrayList();
		X509Certificate cert=null;
		boolean signed=false;
		int i=0;
		ProviderInfo pInfo;
		String providerName=null;
		ArrayList providerErrors=new ArrayList();

		// Providers are tried in list order, and the loop stops at the first that signs. An empty
		// list skips the loop and returns null.
		while (!signed && i<arrayList.size()){
			//Obtiene la información del proveedor
			pInfo=(ProviderInfo )arrayList.get(i);
			// Reset before the try so that a failure in getProviderName logs null, not the
			// previous provider's name.
			providerName=null;
			try{
				providerName=pInfo.getProviderName();

				//Genera el certificado, y pone la marca de generado
				cert=generator.generate(pk,providerName);
				signed=true;
				log.writeTrace(30,"Generado con "+providerName);
			} catch(Exception e){
				// level is read only after a failure, so a null level then throws
				// NullPointerException. With "10", errors are held back and logged at level 10
				// only if every provider fails. Any other level logs each failure at once at level
				// 30.
				if (level.equals("10")){
					providerErrors.add("Error no se ha podido generar con "+providerName+"."+
														 TBSException.getStackTrace(e));
					log.writeTrace(30,"Error no se puede generar con "+providerName+
												 ". Se pasa al siguiente.");
				} else {
					log.writeTrace(30,"Error no se puede generar con "+providerName+
												 ". Se pasa al siguiente.");
					log.writeTrace(30,TBSException.getStackTrace(e));
				}
			}
			i++;
		}

		if (!signed && level.equals("10")){
			for (int errorIndex=0; errorIndex<providerErrors.size();errorIndex++){
				log.writeTrace(10,providerErrors.get(errorIndex).toString());
			}
		}
		// Null when no provider could sign; callers must check.
		return cert;		
	}

	//Genera el certificado con el parametro por defecto
	public X509Certificate generateCertificate(PrivateKey pk, 
																						 ProviderInfoSet providerSet){
		// "10" means errors are reported only when all providers fail.
		return generateCertificate(pk,providerSet,"10");
	}		
	
	//Genera el certificado final, con los parametros por defecto
	public X509Certificate generateCertificate(PrivateKey pk, 
																						 String providerName){
		ArrayList arrayList;
		Provider provider=null;
		ProviderInfo pInfo;
		ProviderInfoSet providerSet=null;

		if (providerName==null){
			return null;
		} else {
			if ((provider=Security.getProvider(providerName))==null){
				return null;
			} else {
				// Builds a one-entry set so that only the named provider is tried.
				pInfo=new ProviderInfo();
				pInfo.setProviderName(providerName);
				// The class name comes from the provider instance registered in Security under
				// that name.
				pInfo.setProviderClassName(provider.getClass().getName());
				arrayList=new ArrayList();
				arrayList.add(pInfo);
				providerSet=new ProviderInfoSet(arrayList);
			}
		}
		
		return generateCertificate(pk,providerSet);
	}
		
}
