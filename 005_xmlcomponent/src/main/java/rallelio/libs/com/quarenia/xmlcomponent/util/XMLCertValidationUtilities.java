/*
 * Checks the signer's certificate for the signature at index i and turns the outcome into a
 * signature status on the source object. That status is recorded only when the source is an
 * XMLDSigData or a SignedDoc. verifyCertsForVerify runs the basic certificate check and, when a
 * verification limit is configured, also requires a certificate path.
 * checkRevocationResultForVerify then reads a later revocation result grid. Both methods write
 * their status for signer i into the same source and report whether processing of that signer may
 * continue.
 */
package rallelio.libs.com.quarenia.xmlcomponent.util;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.ResultVerifyCertInfo;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonCertValidationUtilities;
import rallelio.libs.com.quarenia.commoncomponent.util.Constants;
import rallelio.libs.com.quarenia.commoncomponent.util.Util;
import rallelio.libs.com.quarenia.commoncomponent.util.UtilLogs;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.xmlcomponent.XMLComponent;
import rallelio.libs.com.quarenia.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.quarenia.xmlcomponent.xmldsig.util.XMLDSigData;

public class XMLCertValidationUtilities {

    private static Log log = UtilLogs.getLog(XMLCertValidationUtilities.class);

    /**
	 * Comprueba los datos del certificado para sacar que estado tiene el firmante
	 * @param signer
	 * @throws Exception
	 */
	public static boolean verifyCertsForVerify(Object source, X509Certificate signer, Date omittedVerificationForRevocationFromDate, ArrayList listCertInfo, int i)
                throws Exception{
		// Comprobar la validez del certificado teniendo en cuenta su limit verify
		int limitVerif = XMLComponent.getCertInfoEngineIface().getLimitVerify(signer);
		// The state is computed before the path lookup, so it is ready even when the path check
		// below returns early.
		int certState = CommonCertValidationUtilities.validateCertificate(signer, omittedVerificationForRevocationFromDate);
		// Stays empty when no limit is defined, which sizes the result grid below to a single
		// cell.
		Vector listCA = new Vector();

		//comprobar el limit verif solo si esta definido
		if(limitVerif!=0){
			//obtenemos el certpath desde el keystore
			listCA = Util.getCertificatePath(signer, limitVerif);
			// A null or empty path means the chain could not be built, so the signature is marked
			// as chain not found and a null entry keeps listCertInfo aligned with signer indices.
			if(listCA==null || listCA.size()<=0){
				log.writeTrace(10, "Certificado de firma no encontrado en el keystore(CA no encontrada en la base de datos), continuando con el siguiente firmante ...");
				if(source instanceof XMLDSigData) ((XMLDSigData)source).setInvalidSignature(new Integer(Constants.SIGNATURE_CERTIFICATE_CHAIN_NOT_FOUND),i);
                else if(source instanceof SignedDoc) ((SignedDoc)source).setInvalidSignature(new Integer(Constants.SIGNATURE_CERTIFICATE_CHAIN_NOT_FOUND),i);
				// ArrayList.add with an index inserts and shifts later entries, and it throws
				// unless i is at most the list's current size, so signers must be handled in
				// ascending order.
				listCertInfo.add(i, null);
				return false;
			}

		}

		//si la verificacion no es correcta (estado no valido)
		if(certState!=Constants.CERTIFICATE_OK){
			ResultVerifyCertInfo resultVerifyCertInfo = new ResultVerifyCertInfo();
			log.writeTrace(10, "No continua porque ha encontrado un certificado no valido en la cadena");

			// The grid has one row, with one column per path certificate plus one, and only the
			// first cell is filled. For example, a limit of 0 gives a 1x1 grid, and a path of
			// three certificates gives a 1x4 grid whose other three cells stay null.
			Integer[][] result = new Integer[1][listCA.size()+1];
			// Three known failure states are copied into the grid, and any other non-OK state is
			// stored there as CERTIFICATE_OK. The signature itself still gets the raw state below.
			if(certState==Constants.CERTIFICATE_USE_NOT_VALID)result[0][0]=new Integer(Constants.CERTIFICATE_USE_NOT_VALID);
			else if(certState==Constants.CERTIFICATE_VALIDITY_PERIOD_NOT_VALID)result[0][0]=new Integer(Constants.CERTIFICATE_VALIDITY_PERIOD_NOT_VALID);
			else if(certState==Constants.CERTIFICATE_UNTRUSTED)result[0][0]=new Integer(Constants.CERTIFICATE_UNTRUSTED);
			else result[0][0]=new Integer(Constants.CERTIFICATE_OK);

			resultVerifyCertInfo.setState(result);
			listCertInfo.add(i, resultVerifyCertInfo);
			if(source instanceof XMLDSigData) ((XMLDSigData)source).setInvalidSignature(new Integer(certState),i);
			else if(source instanceof SignedDoc) ((SignedDoc)source).setInvalidSignature(new Integer(certState),i);
			return false;
		}
		// Returned only when the state is CERTIFICATE_OK and, if a limit is set, a path was found.
		// Nothing is added to listCertInfo in this case.
		return true;
	}

	/**
	 * Walks the state grid row by row and stops at the first failing cell, since both loop
	 * conditions test estadoCorrecto. Each good cell sets the signature to OK, so a true result
	 * leaves SIGNATURE_OK, and a failure leaves its own mapped status. Null cells are skipped, so
	 * a grid holding only null cells returns true without touching the status. listCertInfo is not
	 * used.
	 */
	public static boolean checkRevocationResultForVerify(ResultVerifyCertInfo resultVerifyCertInfo, Object source, ArrayList listCertInfo, int i){
		boolean estadoCorrecto = true;
		for(int j = 0; j < resultVerifyCertInfo.getState().length && estadoCorrecto ; j++) {
			for(int k = 0; k < resultVerifyCertInfo.getState()[j].length && estadoCorrecto; k++) {
				if(resultVerifyCertInfo.getState()[j] != null && resultVerifyCertInfo.getState()[j][k] != null) {
					switch(resultVerifyCertInfo.getState()[j][k]) {
						case Constants.CERT_STATUS_GOOD:
						// A good state from either constant family maps to SIGNATURE_OK. The
						// status is set once per cell, so a later failing cell overwrites it.
						case Constants.CERTIFICATE_OK:
							log.writeTrace(30, "Estado del certificado despues de la comprobacion de revocacion: OK");
							if(source instanceof XMLDSigData) ((XMLDSigData)source).setInvalidSignature(new Integer(Constants.SIGNATURE_OK),i);
							else if(source instanceof SignedDoc) ((SignedDoc)source).setInvalidSignature(new Integer(Constants.SIGNATURE_OK),i);
							break;
						case Constants.CERT_STATUS_REVOKED:
						case Constants.CERTIFICATE_REVOKED:
							log.writeTrace(30, "Estado del certificado despues de la comprobacion de revocacion: REVOKED");
							estadoCorrecto=false;
							if(source instanceof XMLDSigData) ((XMLDSigData)source).setInvalidSignature(new Integer(Constants.SIGNATURE_CERTIFICATE_REVOKED),i);
							else if(source instanceof SignedDoc) ((SignedDoc)source).setInvalidSignature(new Integer(Constants.SIGNATURE_CERTIFICATE_REVOKED),i);
							break;
						case Constants.CERTIFICATE_NOT_VALID:
						case Constants.CERTIFICATE_VALIDITY_PERIOD_NOT_VALID:
							log.writeTrace(30, "Estado del certificado despues de la comprobacion de revocacion: NOT VALID");
							estadoCorrecto=false;
							if(source instanceof XMLDSigData) ((XMLDSigData)source).setInvalidSignature(new Integer(Constants.SIGNATURE_CERTIFICATE_NOT_VALID),i);
							else if(source instanceof SignedDoc) ((SignedDoc)source).setInvalidSignature(new Integer(Constants.SIGNATURE_CERTIFICATE_NOT_VALID),i);
							break;
						case Constants.CERTIFICATE_UNTRUSTED:
							log.writeTrace(30, "Estado del certificado despues de la comprobacion de revocacion: UNTRUSTED");
							estadoCorrecto=false;
							if(source instanceof XMLDSigData) ((XMLDSigData)source).setInvalidSignature(new Integer(Constants.SIGNATURE_CERTIFICATE_UNTRUSTED),i);
							else if(source instanceof SignedDoc) ((SignedDoc)source).setInvalidSignature(new Integer(Constants.SIGNATURE_CERTIFICATE_UNTRUSTED),i);
							break;
						case Constants.CERTIFICATE_NOT_VERIFIED:
							log.writeTrace(30, "Estado del certificado despues de la comprobacion de revocacion: NOT VERIFIED");
							estadoCorrecto=false;
							if(source instanceof XMLDSigData) ((XMLDSigData)source).setInvalidSignature(new Integer(Constants.SIGNATURE_CERTIFICATE_NOT_VERIFIED),i);
							else if(source instanceof SignedDoc) ((SignedDoc)source).setInvalidSignature(new Integer(Constants.SIGNATURE_CERTIFICATE_NOT_VERIFIED),i);
							break;
						case Constants.CERTIFICATE_CHAIN_NO_VALID:
							log.writeTrace(30, "Estado del certificado despues de la comprobacion de revocacion: CHAIN NOT VALID");
							estadoCorrecto=false;
							if(source instanceof XMLDSigData) ((XMLDSigData)source).setInvalidSignature(new Integer(Constants.SIGNATURE_CERTIFICATE_CHAIN_NOT_VALID),i);
							else if(source instanceof SignedDoc) ((SignedDoc)source).setInvalidSignature(new Integer(Constants.SIGNATURE_CERTIFICATE_CHAIN_NOT_VALID),i);
							break;
						// An unrecognised code is passed straight through as the signature status,
						// and it also ends the walk.
						default:
							log.writeTrace(30, "Estado del certificado despues de la comprobacion de revocacion: UNKNOWN ["+resultVerifyCertInfo.getState()[j][k]+"]");
							estadoCorrecto=false;
							if(source instanceof XMLDSigData)
								((XMLDSigData)source).setInvalidSignature(
										resultVerifyCertInfo.getState()[j][k], i);
							else if(source instanceof SignedDoc)
								((SignedDoc)source).setInvalidSignature(
										resultVerifyCertInfo.getState()[j][k], i);
							break;
					}
				}
			}
		}
		return estadoCorrecto;
	}

}
