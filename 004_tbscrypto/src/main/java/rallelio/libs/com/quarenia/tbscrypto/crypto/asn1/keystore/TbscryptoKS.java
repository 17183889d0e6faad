package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.keystore;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.CertificateChainInfo;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;

/**
 * TbscryptoKS.java
 *
 * Almacen de certificados de confianza: busquedas por sujeto, por identificador de clave y
 * construccion de cadenas.
 */
public class TbscryptoKS {

	/** Codigo de CertificateChainInfo: la cadena no llega a una raiz del almacen */
	public static final int CADENA_INCOMPLETA = 2;

	private static Log log = Util.getLog(TbscryptoKS.class);

	private KeyStore ks;

	public TbscryptoKS(KeyStore ks) {
		this.ks = ks;
	}

	public KeyStore getKs() {
		return ks;
	}

	/** Alias de las entradas con certificado X.509, en orden */
	private ArrayList<String> aliasConCertificado() throws KeyStoreException {
		ArrayList<String> lista = new ArrayList<String>();
		for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
			String alias = e.nextElement();
			if (ks.getCertificate(alias) instanceof X509Certificate) {
				lista.add(alias);
			}
		}
		return lista;
	}

	/**
	 * @param dn nombre en el formato de cualquier Principal.getName(); se compara normalizado
	 * @return los certificados con ese sujeto (vacio si ninguno)
	 */
	public X509Certificate[] findAllCertificatesWithSubject(String dn) {
		try {
			return conSujeto(new Name(dn));
		} catch (Exception e) {
			log.writeTrace(10, "Error buscando certificados por sujeto " + dn + ": " + TBSException.getStackTrace(e));
			return new X509Certificate[0];
		}
	}

	/** Compara con el sujeto codificado: getSubjectDN().getName() no sigue el mismo orden en todos los proveedores */
	private X509Certificate[] conSujeto(Name buscado) throws KeyStoreException {
		ArrayList<X509Certificate> encontrados = new ArrayList<X509Certificate>();
		for (String alias : aliasConCertificado()) {
			X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
			if (buscado.equals(new Name(cert.getSubjectX500Principal().getEncoded()))) {
				encontrados.add(cert);
			}
		}
		return encontrados.toArray(new X509Certificate[0]);
	}

	/**
	 * @param keyId SHA-1 del valor de la BIT STRING subjectPublicKey, o el SubjectKeyIdentifier
	 * @return los certificados con ese identificador de clave (vacio si ninguno)
	 */
	public X509Certificate[] findAllCertificatesWihtSKI(byte[] keyId) {
		ArrayList<X509Certificate> encontrados = new ArrayList<X509Certificate>();
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			for (String alias : aliasConCertificado()) {
				X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
				byte[] clave = new Compiler(new ByteArrayInputStream(cert.getPublicKey().getEncoded()))
						.SubjectPublicKeyInfo().getSubjectPublicKey().bit;
				if (Arrays.equals(keyId, sha1.digest(clave)) || Arrays.equals(keyId,
						rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.getSubjectKeyIdentifier(cert))) {
					encontrados.add(cert);
				}
			}
		} catch (Exception e) {
			log.writeTrace(10, "Error buscando certificados por identificador de clave: " + TBSException.getStackTrace(e));
		}
		return encontrados.toArray(new X509Certificate[0]);
	}

	/**
	 * @return el alias numero index (desde 0) que guarda cert, o null
	 */
	public String getAlias(X509Certificate cert, int index) throws KeyStoreException {
		for (String alias : aliasConCertificado()) {
			if (cert.equals(ks.getCertificate(alias)) && index-- == 0) {
				return alias;
			}
		}
		return null;
	}

	/**
	 * @param fecha no se usa
	 * @return el certificado del almacen que emitio cert (su sujeto es el emisor de cert y cert
	 * verifica con su clave), o null; un certificado raiz se devuelve a si mismo
	 */
	public X509Certificate findCaCert(X509Certificate cert, Date fecha) throws KeyStoreException {
		X509Certificate[] candidatos = conSujeto(new Name(cert.getIssuerX500Principal().getEncoded()));
		for (int i = 0; i < candidatos.length; i++) {
			try {
				cert.verify(candidatos[i].getPublicKey());
				return candidatos[i];
			} catch (Exception e) {
				log.writeTrace(30, "El candidato " + i + " no verifica el certificado");
			}
		}
		return null;
	}

	/**
	 * Rellena info con la cadena desde leaf hasta la raiz del almacen; error 0 si la cadena
	 * llega a una raiz, CADENA_INCOMPLETA si falta algun emisor.
	 */
	public void buildCertificateChain(X509Certificate leaf, CertificateChainInfo info) throws KeyStoreException {
		ArrayList<Certificate> cadena = new ArrayList<Certificate>();
		X509Certificate actual = leaf;
		int error = CADENA_INCOMPLETA;
		while (actual != null && !cadena.contains(actual)) {
			cadena.add(actual);
			X509Certificate emisor = findCaCert(actual, null);
			if (actual.equals(emisor)) {
				error = 0;
			}
			actual = emisor;
		}
		info.setError(error);
		info.setCertificateChain(cadena.toArray(new X509Certificate[0]));
	}
}
