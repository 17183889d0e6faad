package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler;

/**
 * ParseError.java
 *
 * Error de analisis DER: datos mal formados, fin prematuro o longitud indefinida.
 */
public class ParseError extends Exception {

	public ParseError() {
		super();
	}

	public ParseError(String message) {
		super(message);
	}
}
