// Stands in for the time-stamp engine (TimeStampEngineIface) that the library's caller names in its
// property file (rallelio.libs.com.quarenia.commoncomponent.TimeStampEngine.class), which asks a TSA:
// here the RFC 3161 tokens are issued locally, through the project's tsa and pkcs7 classes, with the
// key entry stubs.tsa.alias (default "tsa") of the PKCS#12 key store of P12CertSearchEngineDAO and the
// policy stubs.tsa.policy, and only tokens of that entry verify. Stamping the signers of a CMS
// (addTimeStampToSignatureSLookingTSAAccordingSettings) is not offered: nothing in the project asks it.
package stubs.commoncomponent;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import rallelio.libs.com.quarenia.commoncomponent.iface.TimeStampEngineIface;
import rallelio.libs.com.quarenia.commoncomponent.sa.common.ResultInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ParamsGenerateTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ParamsVerifyTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ResultGenerateTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ResultSignatureWithTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.ResultVerifyTimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.timestamp.TimeStampInfo;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonErrorCodeConstants;
import rallelio.libs.com.quarenia.commoncomponent.util.Constants;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.PKCS7TSTInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.tsa.MessageImprint;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Decoder;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Encoder;

public class LocalTimeStampEngine implements TimeStampEngineIface {

	private final X509Certificate[] chain;
	private final PrivateKey key;
	private final String policy;

	public LocalTimeStampEngine(Properties props) throws Exception {
		P12CertSearchEngineDAO store = new P12CertSearchEngineDAO(props);
		String alias = props.getProperty("stubs.tsa.alias", "tsa");
		Certificate[] c = store.ks.getCertificateChain(alias);
		if (c == null)
			throw new Exception("No hay entrada de clave " + alias + " para la TSA");
		chain = Arrays.copyOf(c, c.length, X509Certificate[].class);
		key = (PrivateKey) store.ks.getKey(alias, store.password);
		policy = props.getProperty("stubs.tsa.policy", "1.2.3.4.5.6.7.8.9");
	}

	public ResultSignatureWithTimeStampInfo addTimeStampToSignatureSLookingTSAAccordingSettings(ParamsGenerateTimeStampInfo param, long signatureId) {
		ResultSignatureWithTimeStampInfo r = new ResultSignatureWithTimeStampInfo();
		r.setResultInfo(new ResultInfo(true, CommonErrorCodeConstants.TIME_STAMP_INTERNAL_ERROR, "El motor de sellos local no sella firmas CMS"));
		return r;
	}

	/** A granted token over the Base64-decoded originalDataToTimeStampEncodedInBase64 (SHA-256 imprint). */
	public ResultGenerateTimeStampInfo generateTimeStamp(ParamsGenerateTimeStampInfo param) throws Throwable {
		PKCS7TSTInfo tst = new PKCS7TSTInfo(BigInteger.ONE, policy,
				new MessageImprint(BASE64Decoder.decode(param.getOriginalDataToTimeStampEncodedInBase64()), "SHA256", null),
				new BigInteger(63, new SecureRandom()), new Date(), false, false);
		PKCS7SignedData token = new PKCS7SignedData((PKCS7) tst, new X509Certificate[] { chain[0] }, new PrivateKey[] { key }, false,
				"SHA256", true, (String) null, true, false, PKCS7SignedData.CMS_FORMAT);
		ResultGenerateTimeStampInfo r = new ResultGenerateTimeStampInfo();
		r.setTimeStampResponseStatus(Constants.TIMESTAMPRESPONSESTATUS_GRANTED.intValue());
		r.setTimeStampToken(BASE64Encoder.encode(token.getEncoded()));
		ParamsVerifyTimeStampInfo v = new ParamsVerifyTimeStampInfo();
		v.setTimeStamp(r.getTimeStampToken());
		r.setResultVerifyTimeStampInfo(verifyTimeStampS(v));
		r.setResultInfo(new ResultInfo());
		return r;
	}

	/**
	 * Reads the Base64 token; it is valid when its signature verifies with the TSA certificate and, with checkIntegrity, when
	 * its imprint is the hash of originalDataSentToTimeStampEncodedInBase64. Never throws.
	 */
	public ResultVerifyTimeStampInfo verifyTimeStampS(ParamsVerifyTimeStampInfo param) {
		ResultVerifyTimeStampInfo r = new ResultVerifyTimeStampInfo();
		try {
			PKCS7SignedData token = PKCS7SignedData.getInstance(BASE64Decoder.decode(param.getTimeStamp()));
			PKCS7TSTInfo tst = (PKCS7TSTInfo) token.getData();
			MessageImprint imprint = tst.getMessageImprint();
			TimeStampInfo info = new TimeStampInfo();
			info.setTimeStampVersion(tst.getVersion().intValue());
			info.setTimeStampOriginalDataHash(BASE64Encoder.encode(imprint.getHashedMessage()));
			info.setTimeStampSerialNumber(tst.getSerialNumber());
			info.setTimeStampGenerationDate(tst.getGenTime());
			info.setTimeStampNonce(tst.getNonce());
			info.setTsaPolicyOID(tst.getPolicy());
			info.setTsaName(chain[0].getSubjectX500Principal().getName());
			String[] b64 = new String[chain.length];
			for (int i = 0; i < chain.length; i++)
				b64[i] = BASE64Encoder.encode(chain[i].getEncoded());
			info.setTsaX509CertificateChain(b64);
			r.setTimeStampInfo(info);
			boolean signed = token.isValidSignature(chain[0], token.getSignerInfo(0), null);
			boolean intact = !param.getCheckIntegrity() || Arrays.equals(imprint.getHashedMessage(), imprint.getHashAlgorithm()
					.getMessageDigestInstance().digest(BASE64Decoder.decode(param.getOriginalDataSentToTimeStampEncodedInBase64())));
			r.setResultInfo(signed && intact ? new ResultInfo()
					: new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_VTSP_PERR, CommonErrorCodeConstants.COMMONCOMPONENT_VTSP_PERR_MSG
							+ (signed ? " La huella no corresponde a los datos." : " No lo firma la TSA.")));
		} catch (Exception e) {
			r.setResultInfo(new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_VTSP_PERR, CommonErrorCodeConstants.COMMONCOMPONENT_VTSP_PERR_MSG + " " + e));
		}
		return r;
	}
}
