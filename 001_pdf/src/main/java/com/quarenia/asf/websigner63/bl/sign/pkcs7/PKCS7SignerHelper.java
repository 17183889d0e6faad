package com.quarenia.asf.websigner63.bl.sign.pkcs7;

import java.io.File;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Vector;

import com.quarenia.asf.websigner63.bl.util.UtilLogs;
import com.quarenia.asf.websigner63.bl.util.bean.WSPKCS7SignInfo;
import com.quarenia.asf.websigner63.bl.util.bean.WSSignInfo;
import com.quarenia.asf.websigner63.bl.util.bean.WSVerifyInfo;
import com.quarenia.asf.websigner63.bl.util.integration.StructureCertificates;
import com.quarenia.asf.websigner63.bl.util.wskeystore.WSKeyStoreManager;
import com.quarenia.asf.websigner63.bl.util.wskeystore.info.ResultVerifyLevelInfo;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CertificateChoices;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.ExtendedCertificateOrCertificate;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7Data;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.ParamP7SDInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.signers.SignerInfo;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;

/** Firma y verificacion PKCS7 detached (adbe.pkcs7.detached) con PKCS7SignedData de tbscrypto. */
public class PKCS7SignerHelper {

	private static Log log = UtilLogs.getLog(PKCS7SignerHelper.class);

	/**
	 * Genera un PKCS7 SignedData detached. Se da exactamente una entrada: los datos
	 * (info.getDataBytes()), su hash (se firman atributos) o la firma ya calculada de los datos
	 * (sin atributos firmados).
	 * 
	 * @param info datos de la firma
	 * @param previous no se usa
	 * @param digest hash de los datos, o null
	 * @param precalculatedSignature firma de los datos, o null
	 * @param sc certificado y clave del firmante
	 * @param certChain cadena, el firmante primero; se incluye entera
	 * @return DER del SignedData
	 * @throws Exception
	 */
	public byte[] sign_dataPKCS7(WSPKCS7SignInfo info, Object previous, byte[] digest, byte[] precalculatedSignature, StructureCertificates sc, ArrayList certChain) throws Exception {
		log.writeTrace(20, "Entrando en sign_dataPKCS7");
		int inputs = (info.getDataBytes() != null ? 1 : 0) + (digest != null ? 1 : 0) + (precalculatedSignature != null ? 1 : 0);
		if (inputs != 1) {
			throw new Exception("Se ha de indicar uno solo de: datos, hash o firma precalculada");
		}
		PKCS7SignedData p7;
		if (precalculatedSignature != null) {
			p7 = wrapSignature(info, precalculatedSignature, sc);
		} else {
			p7 = newSignedData(buildParams(info, digest, sc, PKCS7SignedData.PKCS7_FORMAT));
		}
		addChain(p7, certChain);
		log.writeTrace(20, "Saliendo de sign_dataPKCS7");
		return p7.getEncoded();
	}

	/**
	 * Verifica un PKCS7/CAdES detached. Codigos por firmante: 0 correcto, 1 firma no valida, 2
	 * certificado fuera de su validez, 5 sin certificado del firmante, 19 politica distinta de la
	 * esperada, -1 PKCS7 ilegible.
	 * 
	 * @param info PKCS7 (con el relleno de ceros de /Contents), contenido en modo datos y politica esperada
	 * @param detachedFile contenido firmado en modo fichero, o null
	 * @return Vector: [0] resumen (0, o -1 con el primer error), [1..n] un Vector por firmante
	 * @throws Exception
	 */
	public Vector verifyDataPKCS7_CMS_CADES(WSVerifyInfo info, File detachedFile) throws Exception {
		log.writeTrace(20, "Entrando en verifyDataPKCS7_CMS_CADES");
		byte[] content = detachedFile == null ? info.getDetachedDataBytes() : Files.readAllBytes(detachedFile.toPath());
		PKCS7SignedData p7 = PKCS7SignedData.getInstance(info.getDataBytes());
		Vector result = new Vector();
		result.add(null);
		if (p7 == null) {
			result.add(level(-1, "No se ha podido leer el PKCS7"));
		} else {
			for (int i = 0; i < p7.countSignerInfos(); i++) {
				result.add(verifySigner(p7, p7.getSignerInfo(i), content, info.getPolicyIdentifier()));
			}
		}
		result.set(0, level(0, ""));
		for (int i = 1; i < result.size(); i++) {
			ResultVerifyLevelInfo r = (ResultVerifyLevelInfo) ((Vector) result.get(i)).get(0);
			if (r.getVerifyResult().intValue() != 0) {
				result.set(0, level(-1, r.getError()));
				break;
			}
		}
		log.writeTrace(20, "Saliendo de verifyDataPKCS7_CMS_CADES");
		return result;
	}

	/**
	 * Parametros comunes de PKCS7 y CAdES: firmante por emisor y serie, certificado incluido,
	 * detached, fecha de firma si se pide; datos (origen 5) o hash (origen 6).
	 */
	public static ParamP7SDInfo buildParams(WSSignInfo info, byte[] digest, StructureCertificates sc, long formatType) throws Exception {
		ParamP7SDInfo p = new ParamP7SDInfo();
		p.setCert(new X509Certificate[] { sc.getCertificate() });
		p.setKey(new PrivateKey[] { sc.getPrivateKey() });
		p.setHashAlg(info.getAlgoritmo());
		if (digest == null) {
			p.setSource(5L);
			p.setData(info.getDataBytes());
		} else {
			p.setSource(6L);
			p.setDigestValue(digest);
		}
		p.setDetached(info.isDetached());
		p.setIncludeSignDate(info.isSignDate());
		p.setLFormatType(formatType);
		p.setUseSubjectPkId(false);
		p.setIncludeCert(true);
		p.setProviders(null);
		return p;
	}

	/** Construye el SignedData; los errores que no son Exception se envuelven. */
	public static PKCS7SignedData newSignedData(ParamP7SDInfo p) throws Exception {
		try {
			return new PKCS7SignedData(p);
		} catch (Exception e) {
			throw e;
		} catch (Throwable t) {
			throw new Exception(t);
		}
	}

	/** Anade los certificados de la cadena tras el primero (el firmante ya esta incluido). */
	public static void addChain(PKCS7SignedData p7, ArrayList certChain) throws Exception {
		for (int i = 1; certChain != null && i < certChain.size(); i++) {
			p7.getCertificateChoices().addCertificateChoice(new ExtendedCertificateOrCertificate(null, null, (X509Certificate) certChain.get(i)));
		}
	}

	/** SignedData sin atributos firmados con una firma ya calculada sobre los datos. */
	private static PKCS7SignedData wrapSignature(WSSignInfo info, byte[] signature, StructureCertificates sc) throws Exception {
		X509Certificate cert = sc.getCertificate();
		PKCS7SignedData p7 = new PKCS7SignedData(new PKCS7Data(null));
		IssuerAndSerialNumber isn = new IssuerAndSerialNumber(
				rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.getIssuerFromX509Name(cert), cert.getSerialNumber());
		// Sin clave privada el SignerInfo no firma: se le pone la firma calculada
		SignerInfo sgn = new SignerInfo(p7, null, isn, WSKeyStoreManager.hashName(info.getAlgoritmo()), null);
		sgn.setEncryptAlgID(AlgorithmID.getAlgOIDByName(sc.getPrivateKey().getAlgorithm()));
		sgn.setSignature(signature);
		Vector signers = new Vector();
		signers.add(sgn);
		p7.setSignerInfos(signers);
		Vector digestAlgs = new Vector();
		digestAlgs.add(sgn.getDigestAlgID());
		p7.setDigestAlgorithmIds(digestAlgs);
		CertificateChoices certs = new CertificateChoices();
		certs.addCertificateChoice(new ExtendedCertificateOrCertificate(null, null, cert));
		p7.setCertificateChoices(certs);
		return p7;
	}

	private static Vector verifySigner(PKCS7SignedData p7, SignerInfo sgn, byte[] content, String policy) throws Exception {
		X509Certificate cert = sgn.getIssuerAndSerialNumber() != null ? p7.getX509Cert(sgn.getIssuerAndSerialNumber()) : p7.getX509Cert(sgn.getKeyIdentifier());
		if (cert == null) {
			return level(5, "No se encuentra el certificado del firmante");
		}
		if (!p7.isValidSignature(cert, sgn, content)) {
			return level(1, "La firma no es valida");
		}
		try {
			cert.checkValidity();
		} catch (CertificateException e) {
			return level(2, "El certificado del firmante no esta en su periodo de validez");
		}
		if (policy != null && !policy.equals("") && !policy.equals(sgn.getPolicyOID())) {
			return level(19, "La politica de firma no es la esperada");
		}
		return level(0, "");
	}

	private static Vector level(int code, String error) {
		Vector v = new Vector();
		v.add(new ResultVerifyLevelInfo(Integer.valueOf(code), error));
		return v;
	}
}
