package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider;

import java.util.Arrays;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;

/**
 * ProviderInfo.java
 *
 * Datos de un proveedor JCA instalado.
 */
public class ProviderInfo {

	private String providerName;

	private String providerClassName;

	public ProviderInfo() {
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String name) {
		this.providerName = name;
	}

	public String getProviderClassName() {
		return providerClassName;
	}

	public void setProviderClassName(String cls) {
		this.providerClassName = cls;
	}

	/**
	 * @return 2 si es un proveedor hardware (Util.HARDWARE_PROVIDERS), 1 si es software
	 */
	public int getProviderType() {
		return Arrays.asList(Util.HARDWARE_PROVIDERS).contains(providerName) ? 2 : 1;
	}
}
