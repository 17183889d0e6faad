/*
 * Base for certificate extensions: subclasses supply the OID and the encoded extension value, and
 * encode wraps them as SEQUENCE { OID, optional BOOLEAN, value } on a BAOSInvertido. The value is
 * written first because headers follow their contents in that stream.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * V3Extension.java
 *
 */
public abstract class V3Extension {

	/**
	 * When true, encode writes the BOOLEAN even if critical is false, which gives an explicit
	 * FALSE.
	 */
	protected boolean isCriticalSet;

	public abstract void encodeValue(OutputStream out) throws IOException;

	public abstract String getObjectID();

	public abstract int hashCode();

	public abstract String toString();

	protected boolean critical = false;

	/** Creates a new instance of V3Extension */
	public V3Extension() {
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public V3Extension setCritical(boolean critical) {
		this.critical = critical;
		return this;
	}

	/**
	 * @return the critical
	 */
	public boolean isCritical() {
		return critical;
	}

	public void setIsCriticalSet(boolean b) {
		this.isCriticalSet = b;
	}

	public boolean isCriticalSet() {
		return isCriticalSet;
	}

	public byte[] getEncoded() throws IOException {

		BAOSInvertido secuencia = new BAOSInvertido();

		encode(secuencia);
		return (secuencia.toByteArray());
	}

	public byte[] getEncodedValue() throws IOException {
		BAOSInvertido secuencia = new BAOSInvertido();
		encodeValue(secuencia);
		return (secuencia.toByteArray());
	}

	public void encode(OutputStream out) throws IOException {
		// total marks where this extension starts, so the final SEQUENCE length covers the value,
		// the flag and the OID.
		int total = ((BAOSInvertido) out).size();

		encodeValue(out);
		if (this.critical || isCriticalSet) {
			DerCoder.encodeBool(critical, out);
		}
		DerCoder.encodeOID(this.getObjectID(), out);
		DerCoder.encodeSEQ(((BAOSInvertido) out).size() - total, out);
	}
}
