package rallelio.libs.com.quarenia.xmlcomponent.sa.signature.commitment;

/**
 * Clase abstracta que contendra los parametros que afectan al Qualifier de un commitment type
 */


public abstract class ParamsXAdESCommitmentTypeQualifier {
}
