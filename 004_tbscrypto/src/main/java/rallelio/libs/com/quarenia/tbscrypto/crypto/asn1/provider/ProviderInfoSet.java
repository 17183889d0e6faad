package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider;

import java.util.ArrayList;

/**
 * ProviderInfoSet.java
 *
 * Lista ordenada de ProviderInfo: los proveedores se prueban en este orden.
 */
public class ProviderInfoSet {

	private ArrayList list;

	public ProviderInfoSet(ArrayList list) {
		this.list = list;
	}

	public ArrayList getArrayList() {
		return list;
	}
}
