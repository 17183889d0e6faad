package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;

/**
 * AlgorithmID.java
 *
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }
 * y la correspondencia entre OIDs y nombres JCA.
 */
public class AlgorithmID implements Cloneable {

	/**
	 * Una fila por algoritmo: OID, nombre de implementacion (JCA completo), otros nombres
	 * aceptados y, el ultimo, el nombre "en bruto" (clave, SecretKeySpec, KeyFactory...).
	 * Las instancias se buscan con todos los nombres en este orden; getAlgOIDByName toma la
	 * primera fila que tenga el nombre pedido.
	 */
	private static final String[][] ALGORITMOS = {
		{ "1.3.14.3.2.26", "SHA1", "SHA-1" },
		{ "2.16.840.1.101.3.4.2.4", "SHA224", "SHA-224" },
		{ "2.16.840.1.101.3.4.2.1", "SHA256", "SHA-256" },
		{ "2.16.840.1.101.3.4.2.2", "SHA384", "SHA-384" },
		{ "2.16.840.1.101.3.4.2.3", "SHA512", "SHA-512" },
		{ "1.2.840.113549.2.5", "MD5", "MD5" },
		{ "1.2.840.113549.1.1.1", "RSA/ECB/PKCS1Padding", "RSA/PKCS1", "RSA" },
		{ "1.2.840.10040.4.1", "DSA", "DSA" },
		{ "1.2.840.10045.2.1", "EC", "EC" },
		{ "1.2.840.113549.1.1.5", "SHA1withRSA", "SHA1withRSA" },
		{ "1.2.840.113549.1.1.14", "SHA224withRSA", "SHA224withRSA" },
		{ "1.2.840.113549.1.1.11", "SHA256withRSA", "SHA256withRSA" },
		{ "1.2.840.113549.1.1.12", "SHA384withRSA", "SHA384withRSA" },
		{ "1.2.840.113549.1.1.13", "SHA512withRSA", "SHA512withRSA" },
		{ "1.2.840.113549.1.1.4", "MD5withRSA", "MD5withRSA" },
		{ "1.2.840.10040.4.3", "SHA1withDSA", "SHA1withDSA" },
		{ "1.2.840.10045.4.1", "SHA1withECDSA", "SHA1withEC", "SHA1withECDSA" },
		{ "1.2.840.10045.4.3.2", "SHA256withECDSA", "SHA256withEC", "SHA256withECDSA" },
		{ "1.2.840.10045.4.3.3", "SHA384withECDSA", "SHA384withEC", "SHA384withECDSA" },
		{ "1.2.840.10045.4.3.4", "SHA512withECDSA", "SHA512withEC", "SHA512withECDSA" },
		{ "1.2.840.113549.3.7", "DESede/CBC/PKCS5Padding", "DESede/CBC", "DESede" },
		{ "1.3.14.3.2.7", "DES/CBC/PKCS5Padding", "DES/CBC", "DES" },
		{ "1.2.840.113549.3.2", "RC2/CBC/PKCS5Padding", "RC2/CBC", "RC2" },
		{ "1.3.6.1.4.1.188.7.1.1.2", "IDEA/CBC/PKCS5Padding", "IDEA/CBC", "IDEA" },
		{ "2.16.840.1.101.3.4.1.2", "Rijndael/CBC/PKCS5Padding", "AES/CBC/PKCS5Padding", "AES128/CBC", "AES/CBC", "AES" },
		{ "2.16.840.1.101.3.4.1.22", "Rijndael/CBC/PKCS5Padding", "AES/CBC/PKCS5Padding", "AES192/CBC", "AES" },
		{ "2.16.840.1.101.3.4.1.42", "Rijndael/CBC/PKCS5Padding", "AES/CBC/PKCS5Padding", "AES256/CBC", "AES" },
		{ "1.2.840.113549.1.9.16.3.6", "3DESWrap3DES", "DESedeWrap", "3DESWrap3DES" },
		{ "1.2.840.113549.1.9.16.3.7", "RC2WrapRC2", "RC2Wrap", "RC2WrapRC2" },
		{ "1.3.6.1.4.1.188.7.1.1.6", "IDEAWrapIDEA", "IDEAWrapIDEA" },
		{ "2.16.840.1.101.3.4.1.5", "AESWrap", "AES128Wrap", "AESWrap" },
		{ "2.16.840.1.101.3.4.1.25", "AESWrap", "AES192Wrap", "AESWrap" },
		{ "2.16.840.1.101.3.4.1.45", "AESWrap", "AES256Wrap", "AESWrap" },
		{ "1.2.840.113549.1.9.16.3.5", "ESDH", "ESDH" },
		{ "1.2.840.113549.1.9.16.3.10", "SSDH", "SSDH" },
		{ "1.2.840.10046.2.1", "ESDH", "DH", "ESDH" },
		{ "1.2.840.113549.1.5.12", "PBKDF2", "PBKDF2" },
	};

	public static final AlgorithmID sha1 = nuevo("1.3.14.3.2.26");
	public static final AlgorithmID rsaEncryption = nuevo("1.2.840.113549.1.1.1");
	public static final AlgorithmID aes128_CBC = nuevo("2.16.840.1.101.3.4.1.2");
	public static final AlgorithmID aes192_CBC = nuevo("2.16.840.1.101.3.4.1.22");
	public static final AlgorithmID aes256_CBC = nuevo("2.16.840.1.101.3.4.1.42");
	public static final AlgorithmID cms_3DES_wrap = nuevo("1.2.840.113549.1.9.16.3.6");
	public static final AlgorithmID cms_rc2_wrap = nuevo("1.2.840.113549.1.9.16.3.7");
	public static final AlgorithmID cms_idea_wrap = nuevo("1.3.6.1.4.1.188.7.1.1.6");
	public static final AlgorithmID esdhKeyAgreement = nuevo("1.2.840.113549.1.9.16.3.5");
	public static final AlgorithmID ssdhKeyAgreement = nuevo("1.2.840.113549.1.9.16.3.10");
	public static final AlgorithmID esdh = nuevo("1.2.840.10046.2.1");
	public static final AlgorithmID pbkdf2 = nuevo("1.2.840.113549.1.5.12");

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

	/**
	 * Sin parametros se escribe NULL, salvo en los algoritmos DSA y EC (RFC 3279), que los omiten.
	 */
	private static AlgorithmID nuevo(String oid) {
		AlgorithmID alg = new AlgorithmID(oid, null);
		alg.absentAsNull = !oid.startsWith("1.2.840.10040") && !oid.startsWith("1.2.840.10045");
		return alg;
	}

	/**
	 * @return un AlgorithmID nuevo para el nombre JCA dado (sin distinguir mayusculas ni guiones),
	 * o null si no se conoce
	 */
	public static AlgorithmID getAlgOIDByName(String name) {
		String buscado = name.replace("-", "");
		for (String[] fila : ALGORITMOS) {
			for (int i = 1; i < fila.length; i++) {
				if (fila[i].replace("-", "").equalsIgnoreCase(buscado)) {
					return nuevo(fila[0]);
				}
			}
		}
		return null;
	}

	private static String[] nombres(ObjectID oid) throws NoSuchAlgorithmException {
		for (String[] fila : ALGORITMOS) {
			if (fila[0].equals(oid.getID())) {
				String[] nombres = new String[fila.length - 1];
				System.arraycopy(fila, 1, nombres, 0, nombres.length);
				return nombres;
			}
		}
		throw new NoSuchAlgorithmException("Algoritmo no soportado: " + oid);
	}

	public String getAlgorithm() {
		return objectID.getID();
	}

	/**
	 * @return nombre JCA completo (transformacion del Cipher, nombre de la firma, del digest...)
	 */
	public String getImplementationName() throws NoSuchAlgorithmException {
		return nombres(objectID)[0];
	}

	/**
	 * @return nombre simple del algoritmo (el de la clave: "DESede", "RC2", "RSA"...)
	 */
	public String getRawImplementationName() throws NoSuchAlgorithmException {
		String[] nombres = nombres(objectID);
		return nombres[nombres.length - 1];
	}

	public byte[] getRawParameters() {
		return parameters;
	}

	public void setAlgorithmParameters(byte[] derParams) {
		this.parameters = derParams;
	}

	public void setAlgorithmParameters(AlgorithmParameters params) throws IOException {
		this.parameters = params.getEncoded();
	}

	public void encodeAbsentParametersAsNull(boolean b) {
		this.absentAsNull = b;
	}

	/** Parametros ausentes o NULL */
	private boolean sinParametros() {
		return parameters == null || parameters.length == 0 || (parameters.length == 2 && parameters[0] == 5);
	}

	/**
	 * Busca la instancia del motor JCA con cada nombre del algoritmo: en los proveedores del
	 * conjunto (null si ninguno la tiene), en el proveedor nombrado, o en todos los instalados.
	 */
	private static Object instancia(Class motor, String[] nombres, String proveedor, ProviderInfoSet proveedores)
			throws NoSuchAlgorithmException {
		try {
			if (proveedores != null && proveedores.getArrayList() != null && proveedores.getArrayList().size() > 0) {
				return Util.getInstance(motor, nombres, proveedores);
			}
			Method getInstance = proveedor == null ? motor.getMethod("getInstance", String.class)
					: motor.getMethod("getInstance", String.class, String.class);
			Throwable error = null;
			for (String nombre : nombres) {
				try {
					return proveedor == null ? getInstance.invoke(null, nombre) : getInstance.invoke(null, nombre, proveedor);
				} catch (InvocationTargetException e) {
					error = e.getTargetException();
				}
			}
			throw error;
		} catch (NoSuchAlgorithmException e) {
			throw e;
		} catch (Throwable e) {
			throw (NoSuchAlgorithmException) new NoSuchAlgorithmException(e.toString()).initCause(e);
		}
	}

	/**
	 * Para Cipher no se prueba el nombre en bruto cuando hay otros: "DESede" a secas seria ECB.
	 */
	private Object instancia(Class motor, String proveedor, ProviderInfoSet proveedores) throws NoSuchAlgorithmException {
		String[] nombres = nombres(objectID);
		if (motor == Cipher.class && nombres.length > 1) {
			nombres = Arrays.copyOf(nombres, nombres.length - 1);
		}
		return instancia(motor, nombres, proveedor, proveedores);
	}

	public Cipher getCipherInstance() throws NoSuchAlgorithmException {
		return (Cipher) instancia(Cipher.class, null, null);
	}

	/** @return el Cipher del primer proveedor del conjunto que lo tenga, o null */
	public Cipher getCipherInstance(ProviderInfoSet providers) throws NoSuchAlgorithmException {
		return (Cipher) instancia(Cipher.class, null, providers);
	}

	public KeyFactory getKeyFactoryInstance() throws NoSuchAlgorithmException {
		return (KeyFactory) instancia(KeyFactory.class, null, null);
	}

	public KeyGenerator getKeyGeneratorInstance(ProviderInfoSet providers) throws NoSuchAlgorithmException {
		return (KeyGenerator) instancia(KeyGenerator.class, null, providers);
	}

	public MessageDigest getMessageDigestInstance() throws NoSuchAlgorithmException {
		return (MessageDigest) instancia(MessageDigest.class, null, null);
	}

	public SecretKeyFactory getSecretKeyFactoryInstance() throws NoSuchAlgorithmException {
		return (SecretKeyFactory) instancia(SecretKeyFactory.class, null, null);
	}

	public SecretKeyFactory getSecretKeyFactoryInstance(ProviderInfoSet providers) throws NoSuchAlgorithmException {
		return (SecretKeyFactory) instancia(SecretKeyFactory.class, null, providers);
	}

	public Signature getSignatureInstance() throws NoSuchAlgorithmException {
		return (Signature) instancia(Signature.class, null, null);
	}

	public Signature getSignatureInstance(String providerName) throws NoSuchAlgorithmException {
		return (Signature) instancia(Signature.class, providerName, null);
	}

	public Signature getSignatureInstance(ProviderInfoSet providers) throws NoSuchAlgorithmException {
		return (Signature) instancia(Signature.class, null, providers);
	}

	/**
	 * @return los parametros inicializados con los de este algoritmo, o null si no tiene (o son NULL)
	 */
	public AlgorithmParameters getAlgorithmParameters() throws NoSuchAlgorithmException {
		if (sinParametros()) {
			return null;
		}
		return iniciar((AlgorithmParameters) instancia(AlgorithmParameters.class, null, null));
	}

	public AlgorithmParameters getAlgorithmParameters(ProviderInfoSet providers) throws NoSuchAlgorithmException {
		return getAlgorithmParameters(null, providers);
	}

	/**
	 * Como getAlgorithmParameters(), pero de los proveedores del conjunto y para el OID dado
	 * (null: el propio). Sin parametros devuelve una instancia sin inicializar, que el llamante
	 * inicia (PBKDF2), o null si no la hay.
	 */
	public AlgorithmParameters getAlgorithmParameters(ObjectID oid, ProviderInfoSet providers) throws NoSuchAlgorithmException {
		String[] nombres = nombres(oid == null ? objectID : oid);
		if (sinParametros()) {
			try {
				return (AlgorithmParameters) instancia(AlgorithmParameters.class, nombres, null, providers);
			} catch (NoSuchAlgorithmException e) {
				return null;
			}
		}
		return iniciar((AlgorithmParameters) instancia(AlgorithmParameters.class, nombres, null, providers));
	}

	private AlgorithmParameters iniciar(AlgorithmParameters params) throws NoSuchAlgorithmException {
		try {
			if (params != null) {
				params.init(parameters);
			}
			return params;
		} catch (IOException e) {
			throw (NoSuchAlgorithmException) new NoSuchAlgorithmException(e.toString()).initCause(e);
		}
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

	/** Compara solo el OID */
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
				copia.parameters = parameters.clone();
			}
			return copia;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public String toString() {
		try {
			return getImplementationName() + " (" + objectID + ")";
		} catch (NoSuchAlgorithmException e) {
			return objectID.getID();
		}
	}
}
