/*
 * Abstract base for a decoded response body, such as a BasicOCSPResponse, chosen by its
 * responseType. Subclasses supply the type string and their DER encoding. They also look up the
 * SingleResponse for one certificate, either from a ready CertID or from a certificate and its
 * issuer.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.X509Certificate;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.GeneralName;

/**
 * Response.java
 *
 * Cuerpo decodificado de un ResponseBytes segun su responseType (BasicOCSPResponse).
 */
public abstract class Response {

	public abstract String getResponseType();

	public abstract byte[] getEncoded() throws IOException;

	public abstract SingleResponse getCertificateResponse(CertID certID);

	public abstract SingleResponse getCertificateResponse(X509Certificate cert, X509Certificate issuer, GeneralName responder)
			throws Exception;

	public abstract void encode(OutputStream out) throws IOException;
}
