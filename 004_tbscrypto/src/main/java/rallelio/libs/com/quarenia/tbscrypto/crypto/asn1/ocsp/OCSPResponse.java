package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.ocsp;

/**
 * OCSPResponse.java
 *
 * OCSPResponse ::= SEQUENCE { responseStatus ENUMERATED,
 * responseBytes [0] EXPLICIT SEQUENCE { responseType OID, response OCTET STRING } OPTIONAL }
 */
public class OCSPResponse {

	private final int responseStatus;
	private final Response response;

	/** response: el cuerpo decodificado, null si no hay responseBytes o el tipo no es basico */
	public OCSPResponse(int responseStatus, Response response) {
		this.responseStatus = responseStatus;
		this.response = response;
	}

	/** 0 successful, 1 malformedRequest, 2 internalError, 3 tryLater, 5 sigRequired, 6 unauthorized */
	public int getResponseStatus() {
		return responseStatus;
	}

	public Response getResponse() {
		return response;
	}
}
