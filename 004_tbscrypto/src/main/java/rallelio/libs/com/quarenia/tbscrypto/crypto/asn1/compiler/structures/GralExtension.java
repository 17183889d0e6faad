package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;

/**
 * GralExtension.java
 *
 * Extension cuyo valor ya viene codificado: el extnValue con su OCTET STRING, que encodeValue
 * escribe tal cual.
 */
public class GralExtension extends V3Extension {

	private final String oid;
	private final byte[] value;

	/**
	 * @param value extnValue con la cabecera OCTET STRING
	 * @param criticalSet codifica el BOOLEAN critical aunque sea FALSE (false: solo si es TRUE)
	 */
	public GralExtension(String oid, boolean critical, byte[] value, boolean criticalSet) {
		this.oid = oid;
		this.value = value;
		setCritical(critical);
		setIsCriticalSet(criticalSet);
	}

	public void encodeValue(OutputStream out) throws IOException {
		out.write(value);
	}

	public String getObjectID() {
		return oid;
	}

	public int hashCode() {
		return oid.hashCode();
	}

	public String toString() {
		return oid + (critical ? " (critica): " : ": ") + Util.toString(value);
	}
}
