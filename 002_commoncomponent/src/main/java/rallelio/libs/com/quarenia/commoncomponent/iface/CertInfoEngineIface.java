package rallelio.libs.com.quarenia.commoncomponent.iface;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;

import rallelio.libs.com.quarenia.commoncomponent.sa.policymanager.CertInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.policymanager.CertTypeInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultSubtypeInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.ParamsX509Info;
import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.ResultVerifyCertInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.SignCertsIntermediateInformation;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.keystore.TbscryptoKS;

/**
 * CommonComponent creates one implementation from the user properties and shares it through
 * getCertInfoEngineIface.
 */
public interface CertInfoEngineIface {
	
	public SignCertsIntermediateInformation getSignCertsIntermediateInformation(ParamsSignInfo paramsSignInfo) throws Exception;
	/**
	 * Unlike the lookups below, this declares no checked exception, so failures have to be
	 * reported inside the returned result.
	 */
	public ResultVerifyCertInfo verificaCertsStatus(ParamsX509Info paramsX509Inf, Date signDate, boolean isTimeStampRelatedAction);
	
	public boolean verificaUsoCertSignatureOperation(X509Certificate signerCertificate);
	public CertInfo getCertInfo(X509Certificate certSigner) throws Exception;	
	public CertTypeInfo getCertTypeInfo(X509Certificate certSigner) throws Exception;	
	
	/**
	 * Permite obtener el executeLimit configurado en la politica del certificado, en el caso de tener el formato correspondiente
	 * @throws Exception si hubo algún error recuperando la info de certificados de la politica
	 */
	public int getLimitVerify(X509Certificate certSigner) throws Exception;
	
	/**
	 * idctoendList is a raw ArrayList, so its element type is set only by the implementations.
	 */
	public ResultVerifyCertInfo validateFromDataS(ParamsX509Info param,
			ArrayList idctoendList, Date fechaValOCSPAlgValPad, Date fecha);
	
	public TbscryptoKS getConfidenceKeyStore();
	
	
	/**
	 * Permite obtener info de subtipo a actualizar luego de un chequeo de parametros de firma
	 * 
	 * @param typeId id de tipo de certSigner de subtipo
	 * @param subtypeName nombre de tipo de certSigner de subtipo
	 */
	ResultSubtypeInfo getSubtypeToUpdateAfterCheckSettings(int typeId, String subtypeName);
	
	

}
