package rallelio.libs.com.quarenia.xmlcomponent.common.exceptions;

/**
 * Error de validacion de las propiedades XAdES: codigo numerico y mensaje.
 */
public class DigiDocException extends Exception {

    private int code;

    public DigiDocException(int code, String message, Throwable detail) {
        super(message, detail);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
