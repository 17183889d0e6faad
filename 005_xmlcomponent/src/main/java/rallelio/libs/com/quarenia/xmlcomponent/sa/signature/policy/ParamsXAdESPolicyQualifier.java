package rallelio.libs.com.quarenia.xmlcomponent.sa.signature.policy;

/**
 * Contiene los parametros de un Qualifier de tipo Policy.
 */

public abstract class ParamsXAdESPolicyQualifier {

}
