// Stands in for the certificate information engine (CertInfoEngineIface) that the library's caller
// names in its property file (rallelio.libs.com.quarenia.commoncomponent.CertInfoEngine.class): the
// signing certificates and keys by alias, the issuer paths and the trust store come from the PKCS#12
// key store of P12CertSearchEngineDAO; a certificate's status comes from its validity period, its
// trust (its path ends in a root of that store) and, when stubs.crl.file names a CRL file (DER or
// PEM, read at each check), that CRL, which it returns for each position whose status it took from
// it. There is no application policy: every certificate may sign and the whole path is checked.
package stubs.commoncomponent;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import rallelio.libs.com.quarenia.commoncomponent.iface.CertInfoEngineIface;
import rallelio.libs.com.quarenia.commoncomponent.sa.common.ResultInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.policymanager.CertInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.policymanager.CertTypeInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsSignInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ResultSubtypeInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.ParamsX509Info;
import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.ResultVerifyCertInfo;
import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.SignCertsIntermediateInformation;
import rallelio.libs.com.quarenia.commoncomponent.sa.x509validator.VerificationCertInfo;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonErrorCodeConstants;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.keystore.TbscryptoKS;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Decoder;
import rallelio.libs.com.quarenia.tbsutil.util.BASE64Encoder;

public class P12CertInfoEngine implements CertInfoEngineIface {

	private final P12CertSearchEngineDAO store;
	private final TbscryptoKS trust;
	private final String crlFile;

	public P12CertInfoEngine(Properties props) throws Exception {
		store = new P12CertSearchEngineDAO(props);
		trust = new TbscryptoKS(store.ks);
		crlFile = props.getProperty("stubs.crl.file");
	}

	/** Certificate and key of each alias; an alias without certificate gives COMMONCOMPONENT_SIG_CPN. */
	public SignCertsIntermediateInformation getSignCertsIntermediateInformation(ParamsSignInfo p) throws Exception {
		String[] aliases = p.getSignatureCertificates();
		SignCertsIntermediateInformation info = new SignCertsIntermediateInformation();
		info.setCertificates(new X509Certificate[aliases.length]);
		info.setPrivateKeys(new PrivateKey[aliases.length]);
		info.setResultInfo(new ResultInfo());
		for (int i = 0; i < aliases.length; i++) {
			info.getCertificates()[i] = (X509Certificate) store.ks.getCertificate(aliases[i]);
			info.getPrivateKeys()[i] = (PrivateKey) store.ks.getKey(aliases[i], store.password);
			if (info.getCertificates()[i] == null)
				info.setResultInfo(new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_SIG_CPN,
						CommonErrorCodeConstants.COMMONCOMPONENT_SIG_CPN_MSG + " " + aliases[i]));
		}
		return info;
	}

	/**
	 * state[i][k] for certificate i and position k of its path (0 the certificate, then its issuers),
	 * where a limit covers k: 27 outside its validity period at signDate, else 3 when the path does
	 * not end in a root of the store, else 1 revoked by the CRL, 5 when the CRL of its issuer does
	 * not verify or is out of date, else 0. Other positions stay null. responses[i][k] holds that CRL
	 * (Base64 of its DER) where it verified and gave the status; the other cells hold no data.
	 */
	public ResultVerifyCertInfo verificaCertsStatus(ParamsX509Info p, Date signDate, boolean isTimeStampRelatedAction) {
		ResultVerifyCertInfo r = new ResultVerifyCertInfo();
		try {
			Date date = signDate == null ? new Date() : signDate;
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509CRL crl = null;
			if (crlFile != null) {
				try (InputStream in = new FileInputStream(crlFile)) {
					crl = (X509CRL) cf.generateCRL(in);
				}
			}
			Integer[][] state = new Integer[p.getCertArray().length][];
			VerificationCertInfo[][] responses = new VerificationCertInfo[state.length][];
			for (int i = 0; i < state.length; i++) {
				X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(BASE64Decoder.decode(p.getCertArray()[i])));
				List<X509Certificate> path = new ArrayList<X509Certificate>(Arrays.asList(cert));
				path.addAll(Arrays.asList(store.getCertificateChain(cert, -1)));
				X509Certificate last = path.get(path.size() - 1);
				boolean trusted = last.equals(store.issuer(last));
				state[i] = new Integer[path.size()];
				responses[i] = new VerificationCertInfo[path.size()];
				for (int k = 0; k < path.size(); k++) {
					responses[i][k] = new VerificationCertInfo();
					X509Certificate c = path.get(k);
					boolean caducity = covers(p.getCaducityLimit(), k), validity = covers(p.getValidityLimit(), k);
					if (caducity && !rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.chequeaValidez(c, date))
						state[i][k] = 27;
					else if (validity && !trusted)
						state[i][k] = 3;
					else if (covers(p.getRevocationLimit(), k))
						state[i][k] = revocation(crl, c, k + 1 < path.size() ? path.get(k + 1) : store.issuer(c), date, responses[i][k]);
					else if (caducity || validity)
						state[i][k] = 0;
				}
			}
			r.setState(state);
			r.setResponses(responses);
			r.setResultInfo(new ResultInfo());
		} catch (Exception e) {
			r.setResultInfo(new ResultInfo(true, CommonErrorCodeConstants.COMMONCOMPONENT_SIG_EDV, "Error verificando los certificados: " + e));
		}
		return r;
	}

	/** A limit of 0 covers nothing, 1 the certificate alone, -1 (or more) the whole path. */
	private static boolean covers(int limit, int k) {
		return limit < 0 || k < limit;
	}

	private static int revocation(X509CRL crl, X509Certificate cert, X509Certificate issuer, Date date, VerificationCertInfo used) throws Exception {
		if (crl == null || !crl.getIssuerX500Principal().equals(cert.getIssuerX500Principal()))
			return 0;
		if (!rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509CRL.chequeaValidezYverifica(crl, issuer, date, false))
			return 5;
		used.setCRLArray(new String[] { BASE64Encoder.encode(crl.getEncoded()) });
		return crl.isRevoked(cert) ? 1 : 0;
	}

	public boolean verificaUsoCertSignatureOperation(X509Certificate signerCertificate) {
		return true;
	}

	public CertInfo getCertInfo(X509Certificate certSigner) throws Exception {
		return new CertInfo();
	}

	public CertTypeInfo getCertTypeInfo(X509Certificate certSigner) throws Exception {
		return new CertTypeInfo();
	}

	public int getLimitVerify(X509Certificate certSigner) throws Exception {
		return -1;
	}

	public ResultVerifyCertInfo validateFromDataS(ParamsX509Info param, ArrayList idctoendList, Date fechaValOCSPAlgValPad, Date fecha) {
		return verificaCertsStatus(param, fecha, false);
	}

	public TbscryptoKS getConfidenceKeyStore() {
		return trust;
	}

	public ResultSubtypeInfo getSubtypeToUpdateAfterCheckSettings(int typeId, String subtypeName) {
		ResultSubtypeInfo r = new ResultSubtypeInfo();
		r.setTypeId(Integer.valueOf(typeId));
		r.setSubtypeName(subtypeName);
		return r;
	}
}
