/*
 * Holds the key entry chosen for signing, set only through the constructor.
 * WSKeyStoreManager.select passes element 0 of the key-store chain as the certificate, so there
 * certificate equals chain[0].
 */
package com.quarenia.asf.websigner63.bl.util.integration;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/** Certificado elegido para firmar: certificado, clave privada y cadena. */
public class StructureCertificates {

	private X509Certificate certificate;
	private PrivateKey privateKey;
	private X509Certificate[] chain;

	public StructureCertificates(X509Certificate certificate, PrivateKey privateKey, X509Certificate[] chain) {
		this.certificate = certificate;
		this.privateKey = privateKey;
		this.chain = chain;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public X509Certificate[] getChain() {
		return chain;
	}
}
