package com.quarenia.asf.websigner63.bl.sign.cades;

import java.util.ArrayList;
import java.util.Vector;

import com.quarenia.asf.websigner63.bl.sign.pkcs7.PKCS7SignerHelper;
import com.quarenia.asf.websigner63.bl.util.UtilLogs;
import com.quarenia.asf.websigner63.bl.util.bean.WSBinaryLocationInfo;
import com.quarenia.asf.websigner63.bl.util.bean.WSBinaryPolicyInfo;
import com.quarenia.asf.websigner63.bl.util.bean.WSCADESSignInfo;
import com.quarenia.asf.websigner63.bl.util.bean.WSContentHintsInfo;
import com.quarenia.asf.websigner63.bl.util.integration.StructureCertificates;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Attribute;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.ContentHints;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.ParamP7SDInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;

/** Firma CAdES detached (BES, o EPES con politica) con PKCS7SignedData de tbscrypto. */
public class CAdESSignerHelper {

	private static Log log = UtilLogs.getLog(CAdESSignerHelper.class);

	private static final String ID_AA_SIGNER_ATTRIBUTES = "1.2.840.113549.1.9.16.2.18";
	private static final String ID_AA_SIGNER_LOCATION = "1.2.840.113549.1.9.16.2.17";
	private static final String ID_AA_COMMITMENT_TYPE = "1.2.840.113549.1.9.16.2.16";
	private static final String ID_AT_ROLE = "2.5.4.72";

	/**
	 * Genera un CAdES detached sobre info.getDataBytes() o, en modo hash, sobre digest.
	 * 
	 * @param info datos de la firma: politica, content hints, rol, lugar y compromiso
	 * @param previous no se usa
	 * @param digest hash de los datos, o null
	 * @param sc certificado y clave del firmante
	 * @param certChain cadena, el firmante primero; se incluye entera
	 * @return DER del SignedData
	 * @throws Exception
	 */
	public byte[] sign_dataCADES(WSCADESSignInfo info, Object previous, byte[] digest, StructureCertificates sc, ArrayList certChain) throws Exception {
		log.writeTrace(20, "Entrando en sign_dataCADES");
		ParamP7SDInfo p = PKCS7SignerHelper.buildParams(info, digest, sc, PKCS7SignedData.CADES_FORMAT);
		WSBinaryPolicyInfo policy = info.getPolicy();
		if (policy != null) {
			p.setSPolicyId(policy.getPolicyIdentifier());
			p.setSPolicyUri(policy.getPolicyURI());
			p.setCAdESPolicyPrecalculatedHashInBASE64(policy.getPrecalculatedPolicyHash());
			p.setCAdESPolicyDigestAlgorithmName(policy.getPrecalculatedPolicyHashAlgorithm());
			p.setIncludeSigningCertificateInEPES(info.isIncludeSigningCertificate());
		}
		WSContentHintsInfo hints = info.getContentHints();
		if (hints != null) {
			ContentHints ch = new ContentHints(hints.getContentHintsContentTypeOID());
			ch.setContentDescription(hints.getContentHintsContentDescription());
			p.setContentHints(ch);
		}
		PKCS7SignedData p7 = PKCS7SignerHelper.newSignedData(p);

		Vector atts = new Vector();
		if (isSet(info.getRole())) {
			atts.add(signerAttributes(info.getRole()));
		}
		if (info.getLocation() != null) {
			Attribute location = signerLocation(info.getLocation());
			if (location != null) {
				atts.add(location);
			}
		}
		if (info.getSelectedCommitmentType() != null && isSet(info.getSelectedCommitmentType().getSelectedCommitmentTypeOID())) {
			BAOSInvertido b = new BAOSInvertido();
			DerCoder.encodeOID(info.getSelectedCommitmentType().getSelectedCommitmentTypeOID(), b);
			atts.add(attribute(ID_AA_COMMITMENT_TYPE, b));
		}
		if (!atts.isEmpty()) {
			// Se anaden a los atributos firmados y se vuelve a firmar el conjunto
			p7.getSignerInfo(0).addAuthenticatedAtts(atts, sc.getPrivateKey(), p.getHashAlg(), p.getProviders());
		}
		PKCS7SignerHelper.addChain(p7, certChain);
		log.writeTrace(20, "Saliendo de sign_dataCADES");
		return p7.getEncoded();
	}

	/** SignerAttribute ::= SEQUENCE OF { claimedAttributes [0] SEQUENCE OF Attribute } con el rol. */
	private static Attribute signerAttributes(String role) throws Exception {
		Attribute roleAtt = new Attribute(ID_AT_ROLE);
		roleAtt.addValue(new AttributeValue(role, "UTF8String"));
		BAOSInvertido b = new BAOSInvertido();
		roleAtt.encode(b);
		DerCoder.encodeSEQ(b.size(), b);
		explicitTag(b, 0, 0);
		return attribute(ID_AA_SIGNER_ATTRIBUTES, b);
	}

	/** SignerLocation ::= SEQUENCE { countryName [0], localityName [1], postalAddress [2] SEQUENCE OF }; null si esta vacio. */
	private static Attribute signerLocation(WSBinaryLocationInfo loc) throws Exception {
		String[] postal = { loc.getPostalAddress1(), loc.getPostalAddress2(), loc.getPostalAddress3(),
				loc.getPostalAddress4(), loc.getPostalAddress5(), loc.getPostalAddress6() };
		// BAOSInvertido: se escribe del ultimo campo al primero, cada cabecera tras su contenido
		BAOSInvertido b = new BAOSInvertido();
		for (int i = postal.length - 1; i >= 0; i--) {
			if (isSet(postal[i])) {
				DerCoder.encodeUTF8String(postal[i], b);
			}
		}
		if (b.size() > 0) {
			DerCoder.encodeSEQ(b.size(), b);
			explicitTag(b, 0, 2);
		}
		taggedString(b, loc.getLocalityName(), 1);
		taggedString(b, loc.getCountryName(), 0);
		return b.size() > 0 ? attribute(ID_AA_SIGNER_LOCATION, b) : null;
	}

	private static void taggedString(BAOSInvertido b, String value, int tag) throws Exception {
		if (isSet(value)) {
			int mark = b.size();
			DerCoder.encodeUTF8String(value, b);
			explicitTag(b, mark, tag);
		}
	}

	/** Etiqueta [tag] EXPLICIT sobre lo escrito desde mark. */
	private static void explicitTag(BAOSInvertido b, int mark, int tag) throws Exception {
		DerCoder.longitud(b.size() - mark, b);
		b.write(0xA0 | tag);
	}

	/** Atributo cuyo valor es una SEQUENCE con el contenido escrito en b. */
	private static Attribute attribute(String oid, BAOSInvertido b) throws Exception {
		DerCoder.encodeSEQ(b.size(), b);
		Attribute att = new Attribute(oid);
		att.addValue(new AttributeValue(b.toByteArray()));
		return att;
	}

	private static boolean isSet(String s) {
		return s != null && !s.equals("");
	}
}
