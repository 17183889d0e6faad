package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients.KeyTransRecipientInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;

public class EncryptDecryptUtility {
	
	public static String DEFAULT_SIMETRIC_CIPHER_ALG = "IDEA/CBC";
	public static String DEFAULT_ASIMETRIC_CIPHER_ALG = "RSA/PKCS1";
	
	protected static Log log = Util.getLog(EncryptDecryptUtility.class);
	private byte[] encryptedContent;
	private SecretKey key;
	private byte[] initVector = null;
	private AlgorithmParameters algorithmParameters = null;
	private byte[] keyBytes;
	private SecretKeySpec skeySpec;
	
	public static String MODE_PROPERTY = "rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.EncryptDecryptUtility.mode";
	public static String DATA_FILE_PROPERTY = "rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.EncryptDecryptUtility.dataFile";
	public static String ENCRYPTED_DATA_FILE_PROPERTY = "rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.EncryptDecryptUtility.encryptedDataFile";
	public static String DATA_CIPHER_ALGORITHM_PROPERTY = "rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.EncryptDecryptUtility.dataCipherAlgorithm";
	public static String PARAMETER_FILE_PROPERTY = "rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.EncryptDecryptUtility.parameterFile";
	public static String KEY_FILE_PROPERTY = "rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.EncryptDecryptUtility.keyFile";
	
	/**
	 * Descifra el contenido.
	 * @param contenidoCifrado Contenido cifrado
	 * @param dataCipherAlgorithm Identificador y parámetros del algoritmo de cifrado
	 * @param claveSimetrica Bytes de la clave de cifrado
	 * @param providers Proveedores de JCA/JCE
	 * @return El contenido descifrado
	 */
	public byte [] decrypt(byte[] contenidoCifrado, AlgorithmID dataCipherAlgorithm, byte[] claveSimetrica, ProviderInfoSet providers) {
		
		log.writeTrace(20, "Entrando en decrypt");
		
		try {
			
			if (contenidoCifrado == null || contenidoCifrado.length <= 0) {
				
				log.writeTrace(30, "No existe contenido cifrado");
				
				return null;
			}

			this.keyBytes = claveSimetrica;
			
			key = makeKeyFromBytes(this.keyBytes, dataCipherAlgorithm, providers);
			
			return decryptSymmetric(key, contenidoCifrado, providers, dataCipherAlgorithm);

		} catch (Throwable e) {
			
			log.writeTrace(10, "Error descifrando la clave de cifrado del contenido: " + TBSException.getStackTrace(e));

			throw new RuntimeException(e);
		}
	}
	
	private byte[] fillEncryptedContent(byte[] data, AlgorithmID dataCipherAlgorithm, ProviderInfoSet providers) {

		try {
			
			log.writeTrace(30, "Entrando en FillEncryptedContent...");
			
			this.encryptedContent = this.encryptSymmetric(data, providers, dataCipherAlgorithm);

			log.writeTrace(30, "Se ha cifrado el documento ocupando: " + encryptedContent.length + " bytes.");

			if (algorithmParameters != null) {
				
				log.writeTrace(30, "Parámetros de cifrado != null");
				log.writeTrace(30, "Parámetros de cifrado != null: " + algorithmParameters);
				log.writeTrace(30, "Parámetros de cifrado (long): " + algorithmParameters.getEncoded().length);
				log.writeTrace(30, "Parámetros de cifrado: " + Util.toString(algorithmParameters.getEncoded()));
				
				dataCipherAlgorithm.setAlgorithmParameters(algorithmParameters);
			}

			return this.encryptedContent;
			
		} catch (Throwable ex) {
			
			log.writeTrace(10, "Error durante FillEncryptedContent: " + TBSException.getStackTrace(ex));

			throw new RuntimeException(ex);
		}
	}
	
	private static SecretKey generateSecretKey(AlgorithmID dataCipherAlgorithm, ProviderInfoSet providers) throws Throwable {
		
		KeyGenerator keyGen = null;
		log.writeTrace(20, "Entrando en genSimetricKey...");
		
		try {
			
			ProviderInfoSet provsNoHard = null;
			SecretKey key = null;
			ArrayList vec = new ArrayList();

			if ((providers != null) && (providers.getArrayList() != null)) {
				
				ArrayList proveedores = providers.getArrayList();
				
				for (int i = 0; i < proveedores.size(); i++) {
				
					ProviderInfo info = (ProviderInfo) proveedores.get(i);
					
					// El tipo 2 es un proveedor hardware
					if (info.getProviderType() != 2) {
						
						// Ok, entonces lo añado
						vec.add(info);	
					}
					else {
						
						// Sobra el dispositivo Hardware.
						log.writeTrace(30, info.getProviderName() + "proveedor hardware no será usado para generar la clave");
					}
				}

				provsNoHard = new ProviderInfoSet(vec);				
			}
			
			SecureRandom sr = new SecureRandom();

			if (dataCipherAlgorithm.getImplementationName().toLowerCase().indexOf("desede") >= 0 && 
				dataCipherAlgorithm.getImplementationName().toLowerCase().indexOf("ecb") >= 0) {
				
				log.writeTrace(20, "Generando la clave de 168 bit para DESEDE/ECB.");
				keyGen = dataCipherAlgorithm.getKeyGeneratorInstance(provsNoHard);
				keyGen.init(168, sr);
			}
			else {

				if (dataCipherAlgorithm.getImplementationName().toLowerCase().indexOf("rijndael") >= 0) {
					
					log.writeTrace(20, "Generando una bit key.");
					keyGen = dataCipherAlgorithm.getKeyGeneratorInstance(provsNoHard);
					
					if (dataCipherAlgorithm.equals(AlgorithmID.aes128_CBC) ) {
						
						keyGen.init(128, sr);
					}
					else if (dataCipherAlgorithm.equals(AlgorithmID.aes192_CBC)) {

						keyGen.init(192, sr);
					}
					else if (dataCipherAlgorithm.equals(AlgorithmID.aes256_CBC)) {

						keyGen.init(256, sr);
					}
				}
				else {

					log.writeTrace(20, "Generando una bit key.");
					keyGen = dataCipherAlgorithm.getKeyGeneratorInstance(provsNoHard);
					keyGen.init(sr);
				}
			}
			
			key = keyGen.generateKey();
			
			log.writeTrace(20, "Saliendo de genSimetricKey...");

			return key;
			
		} catch (Throwable e) {
			
			log.writeTrace(10, "Ha ocurrido una excepcion generando la clave: " + TBSException.getStackTrace(e));
			
			throw e;
		}
	}
	
	private byte[] encryptSymmetric(byte[] bPlainText, ProviderInfoSet providers, AlgorithmID dataCipherAlgorithm) throws Throwable {

		log.writeTrace(20, "Entrando en encryptSimetric.");
		log.writeTrace(30, "Algoritmo de cifrado: " + dataCipherAlgorithm.toString());

		Cipher dataCipherProcessor = dataCipherAlgorithm.getCipherInstance(providers);
		
		if (dataCipherProcessor == null) {
			
			log.writeTrace(10, "No se encontró instancia para el algoritmo: " + dataCipherAlgorithm.toString());
			
			return null;
		}

		byte[] bAlteredText;

		/* Paso 1.- Inicializo el cifrador */
		skeySpec = new SecretKeySpec(keyBytes, dataCipherAlgorithm.getRawImplementationName());

		dataCipherProcessor.init(Cipher.ENCRYPT_MODE, skeySpec);

		/** Contenido cifrado. */
		bAlteredText = dataCipherProcessor.doFinal(bPlainText);	

		initVector = dataCipherProcessor.getIV();
		algorithmParameters = dataCipherProcessor.getParameters();

		log.writeTrace(30, "Saliendo de encryptSimetric.");
		
		return bAlteredText;
	}

	private byte[] decryptSymmetric(Key key, byte[] contenidoCifrado, ProviderInfoSet proveedores, AlgorithmID dataCipherAlgorithm) throws Throwable {

		log.writeTrace(20, "Entrando en decryptSimetric.");
		log.writeTrace(30, "Algoritmo de cifrado: " + dataCipherAlgorithm.toString());

		/** Cifrador. */
		Cipher dataCipherProcessor = dataCipherAlgorithm.getCipherInstance(proveedores);
		
		if (dataCipherProcessor == null) {
			
			log.writeTrace(10, "No se encontró instancia para el algoritmo: " + dataCipherAlgorithm.toString());
			return null;
		}

		try {

			if (proveedores != null) {

				this.algorithmParameters = dataCipherAlgorithm.getAlgorithmParameters(null, proveedores);

			} else {
				
				this.algorithmParameters = dataCipherAlgorithm.getAlgorithmParameters();
			}
		}
		catch(NoSuchAlgorithmException ex) {
			
			this.algorithmParameters = null;
		}

		/** Parámetros del cifrador simétrico. */
		AlgorithmParameterSpec paramSpec = null;
		
		if ((this.algorithmParameters != null) && (dataCipherAlgorithm.getRawParameters() != null) && (dataCipherAlgorithm.getRawParameters().length > 0)) {
			
			log.writeTrace(30, "CipherParameters y AlgorithmParameterSpec no nulos(generación correcta)!.");
			
			this.initVector = dataCipherAlgorithm.getRawParameters();

			/** Contenido descifrado. */
			byte[] recDataContent = null;
		
			log.writeTrace(30, "Algoritmo: " + dataCipherAlgorithm.getImplementationName().toUpperCase());

			if (dataCipherAlgorithm.getImplementationName().toUpperCase().indexOf("RC2") >= 0) { // Es un algoritmo RC2.

				ByteArrayInputStream bais = new ByteArrayInputStream(this.initVector);
				rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler cod = new rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler(bais);
				cod.sequence();
		    	BigInteger version = cod.entero();

		    	int longitudIv = cod.oct_string();
		    	BitStream iv = cod.bit_string_content(longitudIv);

				// Determinar el valor de effective_key_bits:
				int effective_key_bit = 0;

				if (version.equals(new BigInteger("58"))) {
					
					effective_key_bit = 128;

				} else if (version.equals(new BigInteger("120"))) {
					
					effective_key_bit = 64;

				} else if (version.equals(new BigInteger("160"))) {
					
					effective_key_bit = 40;

				} else {
					
					// Otras versiones: la tabla de RC2 (por debajo de 256) o el propio valor, de los parámetros ya leídos
					effective_key_bit = this.algorithmParameters.getParameterSpec(RC2ParameterSpec.class).getEffectiveKeyBits();
				}

				/* Paso 3.- Parámetros RC2 con su IV */
				paramSpec = new RC2ParameterSpec(effective_key_bit, iv.bit);

			} else {
				
				// El IV no debe de pasar con los 2 bytes cabecera(Tipo ASN1).
				paramSpec = new IvParameterSpec(this.initVector, 2, this.initVector.length - 2);
			}
			
			log.writeTrace(30, "AlgorithmParameterSpec no nulo (generación correcta)!!.");
				
			/* Paso 4.- Inicializo el descifrador con la clave y los parámetros */
			if (key != null) {
				
				log.writeTrace(30, "Clave no nula!!.");
				
				dataCipherProcessor.init(Cipher.DECRYPT_MODE, key, paramSpec);
			}
			else {
				
				log.writeTrace(30, "Inicializando cipher sin clave.");
				
				if (skeySpec == null) {

					log.writeTrace(30, "skeySpec == null");
				}
				
				dataCipherProcessor.init(Cipher.DECRYPT_MODE, skeySpec, paramSpec);
			}
			
			recDataContent = dataCipherProcessor.doFinal(contenidoCifrado);

			/* Paso 5.- Ya tengo el contenido del mensaje */
			return recDataContent;

		} else {
				
			/** Contenido descifrado. */
			byte[] recDataContent = null;
			log.writeTrace(30, "CipherParameters nulos.");

			if (key != null) {
				
				log.writeTrace(30, "Clave no nula!!.");

				dataCipherProcessor.init(Cipher.DECRYPT_MODE, key);
			}
			else {
				
				log.writeTrace(30, "Inicializando cipher sin clave.");

				dataCipherProcessor.init(Cipher.DECRYPT_MODE, skeySpec);
			}
			
			recDataContent = dataCipherProcessor.doFinal(contenidoCifrado);

			return recDataContent;
		}
	}
	
	/**
	 * Genera los bytes de la clave aleatoria.
	 * @param clave Clave de cifrado
	 * @param keyAlg Algoritmo de la clave
	 * @return Los bytes de la clave aleatoria.
	 * @throws Exception 
	 */
	private static byte[] makeBytesFromKey(SecretKey clave, AlgorithmID keyAlg) throws Exception {
		
		byte[] retornar = null;

		log.writeTrace(30, "Entrando en makeBytesFromKey(SecretKey sKey, " + "AlgorithmID keyAlg), keyAlg: " + keyAlg);
		
		try {
			
			String nombreAlgoritmoSimple = keyAlg.getRawImplementationName();

			SecretKeySpec skey = new SecretKeySpec(clave.getEncoded(), nombreAlgoritmoSimple);

			retornar = skey.getEncoded();

			log.writeTrace(30, "Saliendo de makeBytesFromKey, devolviendo bytes de" +
					" la clave con longitud: " + retornar.length);

		} catch (Exception e) {
			
			log.writeTrace(10, "Exception raised: " + TBSException.getStackTrace(e));
			throw e;
		}

		return retornar;
	}
	
	/**
	 * Genera los bytes de la clave aleatoria.
	 * @param sKey Clave de cifrado
	 * @param keyAlg Algoritmo de la clave
	 * @param providers Proveedores de JCA/JCE
	 * @return Los bytes de la clave aleatoria.
	 * @throws Throwable 
	 */
	@SuppressWarnings("unused")
	private static byte[] makeBytesFromKeyAlgorithm(SecretKey sKey, String keyAlg, ProviderInfoSet providers) throws Throwable  {
		
		byte[] retornar = null;

		log.writeTrace(20, "Entrando en makeBytesFromKey(SecretKey sKey, " + "String keyAlg, ProviderInfoSet providers), keyAlg: " + keyAlg);

		SecretKeyFactory skf = null;

		try {
			if (keyAlg.indexOf("/") >= 0) {
				
				keyAlg = keyAlg.substring(0, keyAlg.indexOf("/"));
				log.writeTrace(30, "Modificando el alg: " + keyAlg);
			}

			if ((providers == null) || (providers.getArrayList() == null) || (providers.getArrayList().size() == 0)) {

				skf = SecretKeyFactory.getInstance(keyAlg);
			} else {

				skf = (SecretKeyFactory) Util.getInstance(Class.forName("javax.crypto.SecretKeyFactory"), keyAlg, providers);
			}

			SecretKey newKey = skf.translateKey(sKey);

			if (keyAlg.toUpperCase().indexOf("DESEDE") >= 0) { // Todo mayúsculas.
				
				log.writeTrace(30, "Algoritmo DESEDE encontrado.");
				DESedeKeySpec k = (DESedeKeySpec) skf.getKeySpec(newKey, DESedeKeySpec.class);
				retornar = k.getKey();
				
			} else if (keyAlg.toUpperCase().indexOf("DES") >= 0) { // Todo mayúsculas.
				
				log.writeTrace(30, "Algoritmo DES encontrado.");
				DESKeySpec k = (DESKeySpec) skf.getKeySpec(newKey, DESKeySpec.class);
				retornar = k.getKey();
			}

		} catch (Throwable e) {
			
			log.writeTrace(10, "Excepción durante makeBytesFromKey: " + TBSException.getStackTrace(e));
			throw e;
		}

		return retornar;
	}
  
	/**
	 * Devuelve la clave generada a partir de sus bytes.
	 * @param bytes Bytes de la clave
	 * @param keyAlgObj Algoritmo de la clave
	 * @param providers Proveedores de JCA/JCE
	 * @return La clave generada a partir de sus bytes.
	 * @throws Exception
	 */
   private SecretKey makeKeyFromBytes(byte[] bytes, AlgorithmID keyAlgObj, ProviderInfoSet providers) throws Exception {
	   
		SecretKey sKey = null;
		SecretKeyFactory keyFact = null;
		String keyAlg = keyAlgObj.getRawImplementationName();
		log.writeTrace(20, "Entrando en makeKeyFromBytes(byte[] bytes, " + "AlgorithmID keyAlgObj, ProviderInfoSet providers), keyAlg: " + keyAlg);

		try {
			
			if (providers != null) {
				
				keyFact = keyAlgObj.getSecretKeyFactoryInstance(providers);
			} else {
				
				keyFact = keyAlgObj.getSecretKeyFactoryInstance();
			}

			if (keyAlg.toUpperCase().indexOf("DESEDE") >= 0) { // Todo mayúsculas. (DES triple)
				
				DESedeKeySpec keySpec = new DESedeKeySpec(bytes, 0);
				sKey = keyFact.generateSecret(keySpec);
				
			} else if (keyAlg.toUpperCase().indexOf("DES") >= 0) { // Todo mayúsculas. (DES )
				
				DESKeySpec keySpec = new DESKeySpec(bytes, 0);
				sKey = keyFact.generateSecret(keySpec);
				
			} else {
				
				skeySpec = new SecretKeySpec(bytes, keyAlg);
				sKey = keyFact.translateKey(skeySpec);
			}
			
		} catch (Exception e) {
			
			log.writeTrace(10, "Excepción lanzada (Esperada en algunos algoritmos): " + TBSException.getStackTrace(e));
			
			// Se usará skeySpec al inicializar el cifrador sin clave
			skeySpec = new SecretKeySpec(bytes, keyAlg);
			sKey = null;
		}
		
		log.writeTrace(20, "Saliendo de makeKeyFromBytes...");

		return sKey;
	}
	
	/**
	 * Cifra el contenido con una clave generada.
	 * @param contenidoClaro Contenido claro a cifrar
	 * @param dataCipherAlgorithm Identificador y parámetros del algoritmo de cifrado
	 * @param providers Proveedores de JCA/JCE
	 * @return El contenido cifrado
	 */
	public byte[] encrypt(byte[] contenidoClaro, AlgorithmID dataCipherAlgorithm, ProviderInfoSet providers) {
		
		try {
			
			log.writeTrace(20, "Entrando en constructor(init).");

			if (contenidoClaro == null) {
				
				log.writeTrace(10, "Comprobación de parámetros: No hay datos o no hay destinatarios (certificados).");

				return null;
			}

			this.key = generateSecretKey(dataCipherAlgorithm, providers);
			this.keyBytes = makeBytesFromKey(this.key, dataCipherAlgorithm);
			
			log.writeTrace(30, "Se ha gen. una clave: " + this.key + " que serializada ocupa (doble): " + this.keyBytes.length + " bytes.");
			log.writeTrace(30, "Se ha generado una clave.");

			return this.fillEncryptedContent(contenidoClaro, dataCipherAlgorithm, providers);
			
		} catch (Throwable e) {
			
			log.writeTrace(10, "Error durante la generación del EncryptDecryptUtility: " + TBSException.getStackTrace(e));
			
			throw new RuntimeException(e);
		}
	}

	/**
	 * Cifra el contenido con la clave indicada.
	 * @param contenido Contenido claro
	 * @param claveSimetrica Clave de cifrado
	 * @param dataCipherAlgorithm Algoritmo de cifrado
	 * @param providers Proveedores de JCA/JCE
	 * @return El contenido cifrado
	 */
	public byte[] encrypt(byte[] contenido, byte[] claveSimetrica, AlgorithmID dataCipherAlgorithm, ProviderInfoSet providers) {

		try {
			
			log.writeTrace(20, "Entrando en constructor.");

			if (contenido == null) {
				
				log.writeTrace(10, "Comprobación de parámetros: No hay datos o no hay destinatarios (certificados).");

				return null;
			}
			
			this.keyBytes = claveSimetrica;
			
			this.key = makeKeyFromBytes(this.keyBytes, dataCipherAlgorithm, providers);
			
			log.writeTrace(30, "Se ha generado una clave.");

			return this.fillEncryptedContent(contenido, dataCipherAlgorithm, providers);
			
		} catch (Throwable e) {
			
			log.writeTrace(10, "Error durante la generación del EncryptDecryptUtility: " + TBSException.getStackTrace(e));
			
			throw new RuntimeException(e);
		}
	}
    
	/**
	 * Cifra el contenido.
	 * @param contenidoCifrado Datos a cifrar
	 * @param certificado Certificado asociado a la clave pública (destinatario)
	 * @param algoritmo Algoritmo de cifrado asimétrico
	 * @param proveedores Proveedores de JCA/JCE
	 * @param padding No se usa
	 * @param param Parámetros
	 * @return El contenido cifrado
	 * @throws Throwable 
	 */
	public byte[] encryptAsimetric(byte[] contenidoCifrado, X509Certificate certificado, AlgorithmID algoritmo, ProviderInfoSet proveedores, boolean padding, AlgorithmParameters param) throws Throwable {
			
		KeyTransRecipientInfo recipientInfo = new KeyTransRecipientInfo(algoritmo, contenidoCifrado);
		return recipientInfo.encryptAsimetric(contenidoCifrado, certificado, algoritmo, proveedores, param);
	}
		
	/**
	 * Cifra el contenido.
	 * @param contenidoCifrado Datos a cifrar
	 * @param certificado Certificado asociado a la clave pública (destinatario)
	 * @param algoritmo Algoritmo de cifrado asimétrico
	 * @param proveedores Proveedores de JCA/JCE
	 * @param padding No se usa
	 * @return El contenido cifrado
	 * @throws Throwable 
	 */
	public byte[] encryptAsimetric(byte[] contenidoCifrado, X509Certificate certificado, AlgorithmID algoritmo, ProviderInfoSet proveedores, boolean padding) throws Throwable {
		return this.encryptAsimetric(contenidoCifrado, certificado, algoritmo, proveedores, padding, null);
	}

	/**
	 * Descifra el contenido.
	 * @param contenido Datos a descifrar
	 * @param privateKey Clave privada
	 * @param algoritmo Algoritmo de cifrado asimétrico
	 * @param proveedores Proveedores de JCA/JCE
	 * @return El contenido descifrado
	 * @throws Throwable 
	 */
	public byte[] decryptAsimetric(byte[] contenido, PrivateKey privateKey, AlgorithmID algoritmo, ProviderInfoSet proveedores) throws Throwable {
		 
		return this.decryptAsimetric(contenido, privateKey, algoritmo, proveedores, null);
	 }
	
	/**
	 * Descifra el contenido.
	 * @param contenido Datos a descifrar
	 * @param privateKey Clave privada
	 * @param algoritmo Algoritmo de cifrado asimétrico
	 * @param proveedores Proveedores de JCA/JCE
	 * @param param Parámetros
	 * @return El contenido descifrado
	 * @throws Throwable 
	 */
	public byte[] decryptAsimetric(byte[] contenido, PrivateKey privateKey, AlgorithmID algoritmo, ProviderInfoSet proveedores, AlgorithmParameters param) throws Throwable {
				
		log.writeTrace(20, "Entrando en decryptAsimetric");
		
		String algoClave = privateKey.getAlgorithm();
		
		log.writeTrace(30, "Algoritmo de cifrado: " + algoritmo.toString());

		Cipher dataCipherProcessor = algoritmo.getCipherInstance(proveedores);
		
		if (dataCipherProcessor == null) {
			
			log.writeTrace(10, "No se encontró instancia para el algoritmo: " + algoritmo.toString());
			
			return null;
		}
		
		log.writeTrace(30, "Se encontró instancia para el algoritmo: " + algoritmo.toString());

		if (algoClave != null && algoClave.length() > 0) {
			
			log.writeTrace(30, "Algoritmo de clave asociada encontrado: " + algoClave);

			if (param != null) {

				dataCipherProcessor.init(Cipher.DECRYPT_MODE, privateKey, param);
			}
			else {

				dataCipherProcessor.init(Cipher.DECRYPT_MODE, privateKey);
			}
			
			byte[] datosDescifrados = dataCipherProcessor.doFinal(contenido);
			
			log.writeTrace(20, "Saliendo de decryptAsimetric.");

			return datosDescifrados;
		}
		
		log.writeTrace(10, "Algoritmo de clave asociada no encontrado.");
		
		return null;
	}
	
	public byte[] getLaKeyBytes() {
		return this.keyBytes;
	}
	
	/**
	 * Devuelve el vector de inicialización (algoritmo simétrico)
	 * @return El vector de inicialización (algoritmo simétrico)
	 */
	public byte [] getInitialitationVector() {
		
		return this.initVector;
	}
	
	public void setInitialitationVector(byte [] iv) {
		this.initVector = iv;
	}
}
