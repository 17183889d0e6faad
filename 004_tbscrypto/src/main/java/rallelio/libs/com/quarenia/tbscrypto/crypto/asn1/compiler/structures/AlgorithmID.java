package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * AlgorithmID.java
 *
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }
 */
public class AlgorithmID implements Cloneable {

	public ObjectID objectID;

	/** TLV DER completo de los parametros, o null si no hay */
	private byte[] parameters;

	/** sin parametros: se codifica NULL (true) o se omite (false) */
	private boolean absentAsNull;

	public AlgorithmID() {
	}

	/**
	 * @param oid OID en notacion de puntos
	 * @param rawParameters TLV DER completo de los parametros tal como se leyo, o null si no vienen
	 */
	public AlgorithmID(String oid, byte[] rawParameters) {
		this.objectID = new ObjectID(oid);
		this.parameters = rawParameters;
	}

	public String getAlgorithm() {
		return objectID.getID();
	}

	public byte[] getRawParameters() {
		return parameters;
	}

	public void encodeAbsentParametersAsNull(boolean b) {
		this.absentAsNull = b;
	}

	/**
	 * Escribe parametros, OID y cabecera SEQUENCE. out debe ser un BAOSInvertido.
	 */
	public void encode(OutputStream out) throws IOException {
		int total = ((BAOSInvertido) out).size();
		encodeImplicit(out);
		DerCoder.encodeSEQ(((BAOSInvertido) out).size() - total, out);
	}

	/**
	 * Solo el contenido de la SEQUENCE (parametros y OID); el llamante pone etiqueta y longitud.
	 */
	public void encodeImplicit(OutputStream out) throws IOException {
		if (parameters != null && parameters.length > 0) {
			out.write(parameters);
		} else if (absentAsNull) {
			DerCoder.encodeNull(out);
		}
		DerCoder.encodeOID(objectID.getID(), out);
	}

	public byte[] getEncoded() throws IOException {
		BAOSInvertido bos = new BAOSInvertido();
		encode(bos);
		return bos.toByteArray();
	}

	public boolean equals(Object o) {
		return (o instanceof AlgorithmID) && objectID.equals(((AlgorithmID) o).objectID);
	}

	public int hashCode() {
		return objectID.hashCode();
	}

	public Object clone() {
		try {
			AlgorithmID copia = (AlgorithmID) super.clone();
			if (parameters != null) {
				copia.parameters = (byte[]) parameters.clone();
			}
			return copia;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public String toString() {
		return objectID.getID();
	}
}
