/*
 * Mutable bean with the settings shared by every signature type. The signing helpers copy the
 * algorithm, the data, the detached flag and the sign-date flag into the tbscrypto parameters.
 * Fields that the helpers do not read are kept as given.
 */
package com.quarenia.asf.websigner63.bl.util.bean;

/** Datos comunes de una firma: algoritmo, certificado elegido, modo y datos a firmar. */
public class WSSignInfo {

	/**
	 * Hash algorithm name such as SHA256. It is passed unchanged as the hash algorithm for PKCS7
	 * and CAdES; for a precalculated signature, it is mapped through WSKeyStoreManager.hashName.
	 */
	private String algoritmo;
	private String certSeleccionado;
	private boolean byHash;
	private String encoding;
	/**
	 * The PKCS7 path needs exactly one of three inputs: these bytes, a digest or a precalculated
	 * signature, and it throws otherwise. When no digest is given, the data are signed directly
	 * (source 5); when one is given, the digest is used instead (source 6).
	 */
	private byte[] dataBytes;
	private boolean detached;
	private boolean enveloped;
	private String idCert;
	/**
	 * Read only when a policy is set, to decide whether the signing certificate goes into an EPES
	 * signature.
	 */
	private boolean includeSigningCertificate;
	private boolean inner;
	/**
	 * When passed to getCertChain, 2 includes the whole stored chain. Any other value, including
	 * the default 0, includes only the signer's certificate.
	 */
	private int attachedCertPathLength;
	private String issuer;
	private String pathDocument;
	private String serialNumber;
	private boolean signDate;
	private String signType;

	public WSSignInfo() {
	}

	public String getAlgoritmo() {
		return algoritmo;
	}

	public void setAlgoritmo(String algoritmo) {
		this.algoritmo = algoritmo;
	}

	public String getCertSeleccionado() {
		return certSeleccionado;
	}

	public void setCertSeleccionado(String certSeleccionado) {
		this.certSeleccionado = certSeleccionado;
	}

	public boolean isByHash() {
		return byHash;
	}

	public void setByHash(boolean byHash) {
		this.byHash = byHash;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public byte[] getDataBytes() {
		return dataBytes;
	}

	public void setDataBytes(byte[] dataBytes) {
		this.dataBytes = dataBytes;
	}

	public boolean isDetached() {
		return detached;
	}

	public void setDetached(boolean detached) {
		this.detached = detached;
	}

	public boolean isEnveloped() {
		return enveloped;
	}

	public void setEnveloped(boolean enveloped) {
		this.enveloped = enveloped;
	}

	public void setIdCert(String idCert) {
		this.idCert = idCert;
	}

	public boolean isIncludeSigningCertificate() {
		return includeSigningCertificate;
	}

	public void setIncludeSigningCertificate(boolean includeSigningCertificate) {
		this.includeSigningCertificate = includeSigningCertificate;
	}

	public boolean isInner() {
		return inner;
	}

	public void setInner(boolean inner) {
		this.inner = inner;
	}

	public int getAttachedCertPathLength() {
		return attachedCertPathLength;
	}

	public void setAttachedCertPathLength(int attachedCertPathLength) {
		this.attachedCertPathLength = attachedCertPathLength;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getPathDocument() {
		return pathDocument;
	}

	public void setPathDocument(String pathDocument) {
		this.pathDocument = pathDocument;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public boolean isSignDate() {
		return signDate;
	}

	public void setSignDate(boolean signDate) {
		this.signDate = signDate;
	}

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}
}
