package com.quarenia.asf.websigner63.bl.core;

import java.util.ArrayList;
import java.util.Arrays;

import com.quarenia.asf.websigner63.bl.sign.cades.CAdESSignerHelper;
import com.quarenia.asf.websigner63.bl.sign.pkcs7.PKCS7SignerHelper;
import com.quarenia.asf.websigner63.bl.util.bean.WSSignInfo;
import com.quarenia.asf.websigner63.bl.util.integration.StructureCertificates;
import com.quarenia.asf.websigner63.bl.util.wskeystore.WSKeyStoreManager;

/**
 * Fachada del nucleo de WebSigner: almacen de claves del usuario y ayudantes de firma PKCS7 y
 * CAdES. Crearla no lee la configuracion del almacen.
 */
public class WebSignerCore {

	/** Formato PAdES (firma ETSI.CAdES.detached) */
	public static final int MT_PADES = 9;

	/** Cadena completa del certificado (0 y 1 incluyen solo el del firmante) */
	private static final int INCLUDE_FULL_PATH = 2;

	/** Almacen de claves del usuario */
	public static WSKeyStoreManager keyStoreManager = new WSKeyStoreManager();

	private static WebSignerCore instance;

	public final CAdESSignerHelper t_cadesSignerHelper = new CAdESSignerHelper();

	public final PKCS7SignerHelper t_p7SignerHelper = new PKCS7SignerHelper();

	public static synchronized WebSignerCore getInstance() {
		if (instance == null) {
			instance = new WebSignerCore();
		}
		return instance;
	}

	/**
	 * Devuelve el certificado con el que firmar.
	 * 
	 * @param info datos de la firma
	 * @return certificado elegido, o null si ninguno encaja
	 * @throws Exception
	 */
	public StructureCertificates getStructureCertificates(WSSignInfo info) throws Exception {
		return keyStoreManager.select(info);
	}

	/**
	 * Devuelve la cadena de certificados a incluir, el del firmante primero.
	 * 
	 * @param sc certificado elegido
	 * @param attachedCertPathLength 0 o 1: solo el firmante; 2: la cadena completa del almacen
	 * @param info datos de la firma (no se usa)
	 * @return ArrayList de java.security.cert.X509Certificate
	 * @throws Exception
	 */
	public ArrayList getCertChain(StructureCertificates sc, int attachedCertPathLength, WSSignInfo info) throws Exception {
		ArrayList chain = new ArrayList();
		if (attachedCertPathLength == INCLUDE_FULL_PATH) {
			chain.addAll(Arrays.asList(sc.getChain()));
		} else {
			chain.add(sc.getCertificate());
		}
		return chain;
	}
}
