package rallelio.libs.com.quarenia.xmlcomponent.sa.signature;

import rallelio.libs.com.quarenia.commoncomponent.sa.signature.ParamsSignInfo;

/**
 * Parametros de una firma XMLDSig. Los datos, el algoritmo de resumen, el sello de tiempo y los
 * alias de los certificados de firma son los de ParamsSignInfo.
 */
public class ParamsSignXMLInfo extends ParamsSignInfo {

    /** Forma de la firma: Constants.ATACHEDENVELOPED (0), ATACHEDENVELOPING (1), DETACHEDINTERNA (2) o DETACHEDEXTERNA (3). */
    private int signatureFormat;

    /** Destino de una firma enveloped; null o vacio = el elemento raiz. */
    private String[] xPaths;

    /** Valores de los atributos Id de los elementos a firmar en una detached interna. */
    private String[] idToSign;

    /** URL de los datos de una detached externa. */
    private String urlToSign;

    private boolean includeSubjectKeyIdentifier;

    /** Una de las combinaciones de Constants (SIGN_KEY_INFO_..., NOT_SIGN_KEY_INFO_..., ...); null = KeyInfo con el certificado. */
    private String signingCertificateAndKeyInfoCombination;

    public ParamsSignXMLInfo() {
        super();
    }

    public int getSignatureFormat() {
        return signatureFormat;
    }

    public void setSignatureFormat(int signatureFormat) {
        this.signatureFormat = signatureFormat;
    }

    public String[] getXPaths() {
        return xPaths;
    }

    public void setXPaths(String[] xPaths) {
        this.xPaths = xPaths;
    }

    public String[] getIdToSign() {
        return idToSign;
    }

    public void setIdToSign(String[] idToSign) {
        this.idToSign = idToSign;
    }

    public String getUrlToSign() {
        return urlToSign;
    }

    public void setUrlToSign(String urlToSign) {
        this.urlToSign = urlToSign;
    }

    public boolean getIncludeSubjectKeyIdentifier() {
        return includeSubjectKeyIdentifier;
    }

    public void setIncludeSubjectKeyIdentifier(boolean includeSubjectKeyIdentifier) {
        this.includeSubjectKeyIdentifier = includeSubjectKeyIdentifier;
    }

    public String getSigningCertificateAndKeyInfoCombination() {
        return signingCertificateAndKeyInfoCombination;
    }

    public void setSigningCertificateAndKeyInfoCombination(String signingCertificateAndKeyInfoCombination) {
        this.signingCertificateAndKeyInfoCombination = signingCertificateAndKeyInfoCombination;
    }
}
