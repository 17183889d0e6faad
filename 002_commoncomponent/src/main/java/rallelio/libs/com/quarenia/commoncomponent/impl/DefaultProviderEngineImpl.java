package rallelio.libs.com.quarenia.commoncomponent.impl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import rallelio.libs.com.quarenia.commoncomponent.iface.ProviderEngineIface;
import rallelio.libs.com.quarenia.commoncomponent.sa.policymanager.AlgorithmInfo;
import rallelio.libs.com.quarenia.commoncomponent.util.Constants;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;

/**
 * Default provider engine: the JCA providers registered in java.security.Security, and a fixed
 * table from the Constants algorithm ids to JCA standard names.
 */
public class DefaultProviderEngineImpl implements ProviderEngineIface {

	/**
	 * RSA-OAEP keys give "RSA" as their algorithm, so id 16 maps to "RSA" too.
	 */
	private static final Map<Long, String> ALGORITHMS = Map.of(
			Constants.SHA_DIGEST_ALGORITHM, "SHA-1",
			Constants.MD5_DIGEST_ALGORITHM, "MD5",
			Constants.SHA256_DIGEST_ALGORITHM, "SHA-256",
			Constants.SHA512_DIGEST_ALGORITHM, "SHA-512",
			Constants.RSA_ASYMMETRIC_ALGORITHM, "RSA",
			Constants.DSA_ASYMMETRIC_ALGORITHM, "DSA",
			Constants.DIFFIE_HELLMAN_ALGORITHM, "DH",
			Constants.RSAOAEP_ASYMMETRIC_ALGORITHM, "RSA");

	public DefaultProviderEngineImpl() {
	}

	public DefaultProviderEngineImpl(Properties properties) {
	}

	/**
	 * The registered providers in their order, with the tbscrypto provider first when it is
	 * registered.
	 */
	public ProviderInfoSet loadProviders() {
		ArrayList list = new ArrayList();
		Provider tbsProvider = Util.locateTbsCrytoProviderInstance();
		if (tbsProvider != null) {
			list.add(providerInfo(tbsProvider));
		}
		Provider[] registered = Security.getProviders();
		for (int i = 0; i < registered.length; i++) {
			if (registered[i] != tbsProvider) {
				list.add(providerInfo(registered[i]));
			}
		}
		return new ProviderInfoSet(list);
	}

	private static ProviderInfo providerInfo(Provider provider) {
		ProviderInfo providerInfo = new ProviderInfo();
		providerInfo.setProviderName(provider.getName());
		providerInfo.setProviderClassName(provider.getClass().getName());
		return providerInfo;
	}

	/**
	 * Null when the id is not in the table.
	 */
	public AlgorithmInfo getAlgorithm(Long algorithmId) {
		String name = algorithmId == null ? null : ALGORITHMS.get(algorithmId);
		if (name == null) {
			return null;
		}
		AlgorithmInfo algorithm = new AlgorithmInfo();
		algorithm.setAlgorithmId(algorithmId);
		algorithm.setAlgDescription(name);
		return algorithm;
	}

	public AlgorithmInfo getAlgorithmResponse(Long algorithmId, boolean isSignature) {
		return getAlgorithm(algorithmId);
	}

	/**
	 * Asks the providers of conf in order, then any provider.
	 */
	public Signature getSignatureInstance(String algorithm, ProviderInfoSet conf) throws NoSuchAlgorithmException {
		try {
			Signature signature = (Signature) Util.getInstance(Signature.class, algorithm, conf);
			if (signature != null) {
				return signature;
			}
		} catch (Throwable e) {
			// any provider is tried
		}
		return Signature.getInstance(algorithm);
	}

	public MessageDigest getMessageDigestInstance(String algorithm) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(algorithm);
	}
}
