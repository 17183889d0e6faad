package com.quarenia.asf.websigner63.bl.util.wskeystore;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.security.auth.x500.X500Principal;

import com.quarenia.asf.websigner63.bl.util.UtilLogs;
import com.quarenia.asf.websigner63.bl.util.bean.WSSignInfo;
import com.quarenia.asf.websigner63.bl.util.integration.StructureCertificates;

import rallelio.libs.com.quarenia.tbsutil.logs.Log;

/**
 * Almacen de claves del usuario: un fichero (PKCS#12 por defecto) cuya ruta, clave y tipo dan las
 * propiedades del sistema PATH_PROPERTY, PASSWORD_PROPERTY y TYPE_PROPERTY, leidas en cada load().
 * La clave del almacen es tambien la de las claves privadas.
 */
public class WSKeyStoreManager {

	private static Log log = UtilLogs.getLog(WSKeyStoreManager.class);

	public static final String PATH_PROPERTY = "com.quarenia.asf.websigner63.keystore.path";
	public static final String PASSWORD_PROPERTY = "com.quarenia.asf.websigner63.keystore.password";
	public static final String TYPE_PROPERTY = "com.quarenia.asf.websigner63.keystore.type";

	/**
	 * Carga el almacen de claves que indican las propiedades del sistema.
	 * 
	 * @return KeyStore cargado
	 * @throws Exception si falta la ruta o la clave, o el fichero no se puede leer
	 */
	public KeyStore load() throws Exception {
		String path = System.getProperty(PATH_PROPERTY);
		if (path == null) {
			throw new Exception("No se ha definido la propiedad " + PATH_PROPERTY);
		}
		KeyStore ks = KeyStore.getInstance(System.getProperty(TYPE_PROPERTY, "PKCS12"));
		InputStream in = new FileInputStream(path);
		try {
			ks.load(in, password());
		} finally {
			in.close();
		}
		log.writeTrace(30, "Cargado el almacen de claves " + path);
		return ks;
	}

	/**
	 * Elige la entrada de clave con la que firmar: el alias getCertSeleccionado() si no es vacio;
	 * si no, la de emisor getIssuer() y numero de serie getSerialNumber() (hexadecimal); si no, la
	 * unica entrada de clave del almacen.
	 * 
	 * @param info datos de la firma
	 * @return certificado, clave y cadena, o null si no hay ninguna entrada que encaje
	 * @throws Exception
	 */
	public StructureCertificates select(WSSignInfo info) throws Exception {
		KeyStore ks = load();
		String alias = info.getCertSeleccionado();
		if (alias == null || alias.equals("")) {
			alias = null;
			ArrayList keyAliases = new ArrayList();
			for (Enumeration e = ks.aliases(); e.hasMoreElements();) {
				String a = (String) e.nextElement();
				if (ks.isKeyEntry(a)) {
					keyAliases.add(a);
					if (alias == null && matches((X509Certificate) ks.getCertificate(a), info)) {
						alias = a;
					}
				}
			}
			if (alias == null && keyAliases.size() == 1) {
				alias = (String) keyAliases.get(0);
			}
		}
		if (alias == null || !ks.isKeyEntry(alias)) {
			log.writeTrace(10, "No se encuentra ningun certificado para firmar");
			return null;
		}
		log.writeTrace(30, "Certificado elegido: " + alias);
		Certificate[] chain = ks.getCertificateChain(alias);
		X509Certificate[] x509Chain = new X509Certificate[chain.length];
		System.arraycopy(chain, 0, x509Chain, 0, chain.length);
		return new StructureCertificates(x509Chain[0], (PrivateKey) ks.getKey(alias, password()), x509Chain);
	}

	/**
	 * Calcula el hash de los datos hasta su final.
	 * 
	 * @param sc certificado elegido (no se usa)
	 * @param alg algoritmo de hash ("SHA1", "SHA256"...), null o vacio es SHA1
	 * @param data datos
	 * @return hash
	 * @throws Exception
	 */
	public byte[] digest(StructureCertificates sc, String alg, InputStream data) throws Exception {
		return MessageDigest.getInstance(hashName(alg)).digest(data.readAllBytes());
	}

	/**
	 * Firma los datos hasta su final con hash + "with" + algoritmo de la clave (p. ej. SHA256withRSA).
	 * 
	 * @param sc certificado elegido (no se usa)
	 * @param alg algoritmo de hash, null o vacio es SHA1
	 * @param key clave privada
	 * @param data datos
	 * @return valor de la firma
	 * @throws Exception
	 */
	public byte[] sign(StructureCertificates sc, String alg, PrivateKey key, InputStream data) throws Exception {
		Signature sig = Signature.getInstance(hashName(alg).replaceAll("-", "") + "with" + key.getAlgorithm());
		sig.initSign(key);
		sig.update(data.readAllBytes());
		return sig.sign();
	}

	private static char[] password() throws Exception {
		String password = System.getProperty(PASSWORD_PROPERTY);
		if (password == null) {
			throw new Exception("No se ha definido la propiedad " + PASSWORD_PROPERTY);
		}
		return password.toCharArray();
	}

	/** El nombre de hash de tbscrypto: SHA1 cuando no se indica. */
	public static String hashName(String alg) {
		return alg == null || alg.equals("") ? "SHA1" : alg;
	}

	private static boolean matches(X509Certificate cert, WSSignInfo info) {
		return cert != null && info.getIssuer() != null && info.getSerialNumber() != null
				&& cert.getIssuerX500Principal().equals(new X500Principal(info.getIssuer()))
				&& cert.getSerialNumber().equals(new BigInteger(info.getSerialNumber(), 16));
	}
}
