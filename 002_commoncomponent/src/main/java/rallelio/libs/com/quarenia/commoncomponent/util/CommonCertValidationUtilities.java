package rallelio.libs.com.quarenia.commoncomponent.util;

import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

import rallelio.libs.com.quarenia.commoncomponent.CommonComponent;
import rallelio.libs.com.quarenia.commoncomponent.sa.common.ResultInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.policymanager.AlgorithmInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.ParamsX509Info;
import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.ResultVerifyCertInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.SignCertsIntermediateInformation;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.keystore.TbscryptoKS;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Encoder;

/**
 * Util to validation certs.
 */
public class CommonCertValidationUtilities {
	/**
	 * The logger is fetched once, when the class loads. A generator set later through UtilLogs
	 * does not replace this field.
	 */
	private static Log log=UtilLogs.getLog(CommonCertValidationUtilities.class);		

	public static Vector getCertificatePathAccordingToLimitSettings(X509Certificate cert)throws Exception{
		return Util.getCertificatePathByAppOp(cert);
	}	

	public static Vector getCertificatePath(X509Certificate cert,int operation)throws Exception{
		return Util.getCertificatePath(cert,operation);	
	}

	/**
	 * Busca en los certificados del KeyStore de confianza el certificado que sea firmante del CRL
	 * @param trustKS KeyStore con todos los certificados de confianza
	 * @param crl CRL de la cual se debe extraer el certificado firmante
	 * @return Certificado firmante de la CRL
	 * @throws Exception Error en caso de problemas en la recuperacion del certificado
	 */
	public static X509Certificate findCRLSignerCertificateInTrustKSBySubjectName(TbscryptoKS trustKS,
			X509CRL crl) throws Exception{
		X509Certificate result=null;
		// Returns null if either argument is null, if no trusted certificate has the CRL issuer's
		// subject name, or if none of those certificates verifies the CRL.
		if (trustKS!=null && crl!=null)
		{
			X509Certificate[] sameEmisors=trustKS.findAllCertificatesWithSubject(crl.getIssuerDN().getName());
			// Stops at the first candidate whose public key verifies the CRL, in the order the key
			// store returns them. Later certificates with the same subject are never tried.
			for (int i=0;i<sameEmisors.length&&result==null;i++)
			{
				X509Certificate issuerCert=sameEmisors[i];
				if (issuerCert!=null)//Guarda por si acaso
				{
					// An exception from verify only means this candidate did not sign the CRL. It
					// is ignored and the next candidate is tried.
					try {
						crl.verify(issuerCert.getPublicKey());
						//Falta por ver si hay que comprobar que el 
						//certificado esta en la CRL
						result=issuerCert;
					} catch (Exception exc) {
						//Si la CRL no se verifica con este certificado, no es su firmante
					}
				}
			}
		}
		return result;

	}

	/**
	 * Valida un certificado en una fecha. Devuelve el codigo de resultado de la validacion.
	 * @return int codigo de resultado
	 */
	public static int validateCertificate(X509Certificate certificate,Date date) throws Exception{
		return Util.verifyCertLightly(certificate, date);
	}

	/**
	 * Metodo para validar o no un certificado comprobando el uso de las claves y las restricciones
	 * de la aplicacion u operacion. No se comprueba la fecha ni la revocacion.
	 * @param x509ToCheck
	 * @param validationDate no utilizado
	 * @return int codigo de error o no a retornar
	 */
	public static int verifyCertLightlyAndCheckExternalRestrictions(X509Certificate x509ToCheck, Date validationDate) {
		// validationDate is not passed on. Only key usage and the application/operation
		// restriction are checked, because false means the restriction is not skipped.
		return verifyCertLightlyInternal(x509ToCheck, false);
	}


	/**
	 * Metodo para validar o no un certificado de servidor.
	 * Solo se comprueba el uso de las claves, sin restricciones de aplicacion u operacion.
	 * Si no es una operacion de servidor se rechaza el certificado.
	 * 
	 * @param x509ToCheck
	 * @param isServerOperation
	 * @return int codigo de error o no a retornar
	 */
	public static int verifyCertLightly(X509Certificate x509ToCheck, boolean isServerOperation) {
		// Non-server requests return 7 before the certificate is inspected.
		if (!isServerOperation) {
			log.writeTrace(30, "Peticion de un certificado de servidor sin ser servidor");
			return Constants.CERTIFICATE_USE_NOT_VALID;
		}
		// Passing true skips the application/operation restriction, so only key usage decides.
		return verifyCertLightlyInternal(x509ToCheck, true);
	}

	/**
	 * Metodo interno para validar o no un certificado segun el uso de las claves y, si no se omite,
	 * segun las restricciones de operacion/aplicacion.
	 * No se realiza ningun tipo de comprobacion de fecha ni de revocacion.
	 * 
	 * @param x509ToCheck
	 * @param skipUsageChecking si se omite la comprobacion de aplicacion/operacion
	 * @return int codigo de error o no a retornar
	 */
	private static int verifyCertLightlyInternal(X509Certificate x509ToCheck, boolean skipUsageChecking) {
		log.writeTrace(20,"Entrando en verifyCertLightly");
		// getKeyUsage returns null when the extension is absent. In that case key usage never
		// rejects the certificate.
		boolean [] keyUsage=x509ToCheck.getKeyUsage();
		/*
		 * Excepto para los casos en los que el certificado sea de servidor, se comprueba si es aceptado segun
		 * el uso de la aplicacion en ejecucion o por operatoria.
		 */
		if (keyUsage!=null && keyUsage.length>0 && !keyUsage[0] && !keyUsage[1])
		{
			log.writeTrace(30,"Certificado no tenido en cuenta para la firma digital.");
			return Constants.CERTIFICATE_USE_NOT_VALID;
		}
		else if(!skipUsageChecking && !CommonComponent.getCertInfoEngineIface().verificaUsoCertSignatureOperation(x509ToCheck)){
			log.writeTrace(30, "Certificado no valido para la configuración establecida: application-operation_type");
			return Constants.CERTIFICATE_USE_NOT_VALID;
		}

		log.writeTrace(20,"Saliendo de verifyCertLightly");
		return Constants.CERTIFICATE_OK;
	}


	public static int verifyCertLightly(X509Certificate x509ToCheck, Date validationDate) {
		int retorno=Constants.CERTIFICATE_OK;
		// The date check runs first. If it fails, 27 is returned without attempting chain
		// verification against the confidence key store. Otherwise 3 or 6 follows from that
		// verification at the same date.
		boolean esValido = rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.chequeaValidez(x509ToCheck, validationDate);
		if(!esValido){
			log.writeTrace(30,"Certificado no valido por fecha.");
			retorno=Constants.CERTIFICATE_VALIDITY_PERIOD_NOT_VALID;
		}else if(!rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.chequeaValidezYverifica(x509ToCheck, CommonComponent.getCertInfoEngineIface().getConfidenceKeyStore(), validationDate)){
			log.writeTrace(30,"Certificado no verificado.");
			retorno=Constants.CERTIFICATE_UNTRUSTED;
		}
		return retorno;
	}


	public static SignCertsIntermediateInformation getSignCertsIntermediateInformation(ParamsSignInfo signInfo)throws Exception{
		return CommonComponent.getCertInfoEngineIface().getSignCertsIntermediateInformation(signInfo);
	}


	public static X509Certificate[][] findAllPathCertificates(X509Certificate[] certificates)throws Throwable{
		// Each row holds the certificate at index 0, followed by its path in returned order. For
		// example, a path of two certificates gives a row of length 3.
		X509Certificate[][] result=new X509Certificate[certificates.length][];
		for (int i=0;i<result.length;i++){
			Vector path=CommonCertValidationUtilities.getCertificatePathAccordingToLimitSettings(certificates[i]);
			result[i]=new X509Certificate[path.size()+1];
			result[i][0]=certificates[i];
			for (int j=0;j<path.size();j++){
				result[i][j+1]=(X509Certificate)path.get(j);
			}
		}
		return result;
	}

	/**
	 * Certificates are processed in order, and the first failure writes toReturn and returns. keys
	 * and signParams.getSignatureCertificates() are indexed by i, so each needs at least certs.length
	 * entries. toReturn is only written on failure.
	 */
	public static ResultVerifyCertInfo[] verifiCertsForSign(ParamsSignInfo signParams,X509Certificate[] certs,PrivateKey[] keys,AlgorithmInfo alg,ResultSignInfo  toReturn)throws Exception{
		ResultVerifyCertInfo[] result=new ResultVerifyCertInfo[certs.length];
		for (int i=0; i < certs.length;i++){
			log.writeTrace(30, "Se va a proceder a verificar el certificado: "+signParams.getSignatureCertificates()[i]+" validado (revocacion no chequeada).");
			ResultVerifyCertInfo verification=checkCertStatus(signParams,certs[i]);
			// Stored before inspection, so earlier entries reach the caller even on an early
			// return.
			result[i]=verification;
			log.writeTrace(30, "Despues de verificar.");
			if (verification!=null && !verification.getResultInfo().getError()){
				for (int j=0;j<verification.getState().length;j++){
					for (int m=0;m<verification.getState()[j].length;m++){
						// State values 0 and 6 are accepted and null entries are skipped. A 1 is
						// reported as revoked; any other value is reported as unknown revocation.
						if (verification.getState()[j]!=null && verification.getState()[j][m]!=null
								&& verification.getState()[j][m].intValue()!=Constants.CERT_STATUS_GOOD 
								&& verification.getState()[j][m].intValue()!=Constants.CERTIFICATE_OK){
							if (verification.getState()[j][m].intValue()==Constants.CERT_STATUS_REVOKED){
								//El certificado esta revocado, se genera un error de operacion
								log.writeTrace(10,"Certificado "+j+" de path de certificado "+signParams.getSignatureCertificates()[i]+" revocado.");
								toReturn.setResultInfo(new ResultInfo(true,"COMMONCOMPONENT_SIG_REV","Certificado <CERT> de path de certificado <PATH> revocado.".replaceAll("<CERT>",
										Integer.toString(j)).replaceAll("<PATH>", signParams.getSignatureCertificates()[i])));
							}else{
								//Cualquier otro estado se trata como revocacion desconocida y se genera un error de verificacion
								log.writeTrace(10,"Certificado "+j+" de path de certificado "+signParams.getSignatureCertificates()[i]+" tiene revocacion desconocida.");																
								toReturn.setResultInfo(new ResultInfo(true,"COMMONCOMPONENT_SIG_RRD","Certificado <CERT> de path de certificado <PATH> tiene revocacion desconocida.".replaceAll("<CERT>",
										Integer.toString(j)).replaceAll("<PATH>", signParams.getSignatureCertificates()[i])));
							}	
							//Marco el resto de certificados con estado de error y salgo del metodo
							for (int n=i;n<certs.length;n++){
								ResultVerifyCertInfo resultNotFetched=new ResultVerifyCertInfo();						
								resultNotFetched.setState(new Integer[1][CommonCertValidationUtilities.getCertificatePathAccordingToLimitSettings(certs[n]).size()+1]);
								for (int y=0;y<resultNotFetched.getState()[0].length;y++){
									resultNotFetched.getState()[0][y]=new Integer(Constants.CERTIFICATE_NOT_VERIFIED);
								}							
								result[n]=resultNotFetched;
							}
							return result;
						}
					}
				}
				// Key checks run only after every state of this certificate was accepted. A null
				// key, or a key algorithm name that differs from alg.getAlgDescription(), stops
				// the loop.
				if (keys[i]==null){
					log.writeTrace(10,"No hay clave privada asociada a "+signParams.getSignatureCertificates()[i]);
					toReturn.setResultInfo(new ResultInfo(true,"COMMONCOMPONENT_SIG_NCP","No hay clave privada asociada a "+signParams.getSignatureCertificates()[i]));
					return result;
				}else if (alg!=null && !keys[i].getAlgorithm().equals(alg.getAlgDescription())){
					log.writeTrace(10,"Algoritmo de firma no soportado por el certificado"+signParams.getSignatureCertificates()[i]);
					//La clave privada no se corresponde con la solicitada por la aplicacion 
					toReturn.setResultInfo(new ResultInfo(true,"COMMONCOMPONENT_SIG_ANS","Algoritmo de firma no soportado por el certificado "+signParams.getSignatureCertificates()[i]));
					return result;		
				}else if (alg==null){
					//Si no se ha especificado un algoritmo cojo el algoritmo de la clave privada
					long signAlgo=Util.signAlgorithmFromString(keys[i].getAlgorithm());
				}
			}else if (verification!=null){
				//Metodo no ejectuado correctamente
				log.writeTrace(10,"Error verificando los certificados.");
				// The engine's own ResultInfo is passed on unchanged.
				toReturn.setResultInfo(verification.getResultInfo());
				return result;
			}else{
				//Metodo no ejectuado correctamente
				log.writeTrace(10,"Error desconocido verificando la revocacion de los certificados.");
				toReturn.setResultInfo(new ResultInfo(true,"COMMONCOMPONENT_SIG_EDV","Error desconocido verificando la revocacion de los certificados."));
				return result;
			}
		}
		return result;
	}

	private static ResultVerifyCertInfo checkCertStatus(
			ParamsSignInfo signParams, X509Certificate x509cert) throws CertificateEncodingException {
		ParamsX509Info paramsx509 = new ParamsX509Info();
		paramsx509.setCertArray(new String[] {
				BASE64Encoder.encode(x509cert.getEncoded()) });
		paramsx509.setSourceInputType(Constants.USE_CERT_ARRAY);
		paramsx509.setIncludeRevocationInfo(true);
		paramsx509.setNotUseRepudation( !signParams.getRegisterRevocationInf() );
		paramsx509.setNotUseCaches(signParams.getIgnoreVerificationCaches());
		// Values 0, 1 and 2 set all three limits to 0, 1 and -1 respectively. Any other value
		// leaves the ParamsX509Info defaults.
		if (signParams.getVerifySigningCerts().intValue() == Constants.SIGNING_CERT_NO_VERIFY) {
			paramsx509.setCaducityLimit(0);
			paramsx509.setValidityLimit(0);
			paramsx509.setRevocationLimit(0);
		} else if (signParams.getVerifySigningCerts().intValue() == Constants.SIGNING_CERT_VALIDITY) {
			paramsx509.setCaducityLimit(1);
			paramsx509.setValidityLimit(1);
			paramsx509.setRevocationLimit(1);
		} else if (signParams.getVerifySigningCerts().intValue() == Constants.SIGNING_CERT_FULL) {
			paramsx509.setCaducityLimit(-1);
			paramsx509.setValidityLimit(-1);
			paramsx509.setRevocationLimit(-1);
		}
		// Verification always uses the current time, unlike verifyCertStatusForVerify, which takes
		// the caller's date.
		return CommonComponent.getCertInfoEngineIface().verificaCertsStatus(paramsx509,new Date(),paramsx509.getIncludeRevocationInfo());
	}

	/**
	 * Verifica el estado de un certificado (caducidad, validez y, si se pide, revocacion propia y del path)
	 * en la fecha de validacion indicada.
	 * 
	 * @param pToVerif Los parametros de la verificacion
	 * @param registerRevocImplication Si es true no se ignora el no repudio; si es false se ignora
	 * cuando no se ha pedido registrar la operacion en no repudio
	 * @param cert El certificado a comprobar
	 * @param validationDate La fecha de validacion
	 * @return El resultado de la verificacion
	 * @throws CertificateEncodingException Si no se puede codificar el certificado
	 */
	public static ResultVerifyCertInfo verifyCertStatusForVerify(ParamsVerifyInfo pToVerif,boolean registerRevocImplication,X509Certificate cert,Date validationDate) throws CertificateEncodingException{
		boolean registerOperationInNonRepudiation=pToVerif.getRegisterOperationInNonRepudiation();
		ParamsX509Info paramsX509=new ParamsX509Info();
		paramsX509.setCertArray(new String[]{
				BASE64Encoder.encode(cert.getEncoded())
		});
		paramsX509.setSourceInputType(Constants.USE_CERT_ARRAY);//Entrada en X.509 en base 64
		paramsX509.setIncludeRevocationInfo(true);
		// When registerRevocImplication is true, non-repudiation is always used; otherwise it
		// follows the request flag.
		if (!registerRevocImplication)
			paramsX509.setNotUseRepudation( !registerOperationInNonRepudiation );
		else
			paramsX509.setNotUseRepudation( false );
		//Indico si se ignoran las caches de verificacion
		paramsX509.setNotUseCaches(pToVerif.getIgnoreVerificationCaches());
		//LimitesValidacion
		paramsX509.setCaducityLimit(1);
		paramsX509.setValidityLimit(1);
		// The baseline is caducity 1, validity 1 and revocation 0. VerifyCertPathRevocation has
		// effect only when CheckRevocation is also true, and then all three limits become -1.
		paramsX509.setRevocationLimit(0);
		if (pToVerif.getCheckRevocation())
		{
			//Si se comprueba la revocacion se establece el limite de revocacion para el certificado
			paramsX509.setRevocationLimit(1);
			if (pToVerif.getVerifyCertPathRevocation())
			{
				//Ver el estado del resto de la cadena
				paramsX509.setCaducityLimit(-1);
				paramsX509.setValidityLimit(-1);
				paramsX509.setRevocationLimit(-1);
			}
		}
		ResultVerifyCertInfo resultCertVerif=CommonComponent.getCertInfoEngineIface().verificaCertsStatus(paramsX509,validationDate,paramsX509.getIncludeRevocationInfo());
		log.writeTrace(30,"Tras verificar estados de revocacion.");
		return resultCertVerif;
	}
}
