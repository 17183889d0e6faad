package rallelio.libs.com.quarenia.commoncomponent.iface;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;

import rallelio.libs.com.quarenia.commoncomponent.sa.policymanager.AlgorithmInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;

/**
 * Interfaz para el objeto de negocio con el que se determinará los algoritmos y proveedores utilizados por el middleware.
 *
 */
public interface ProviderEngineIface {
	  
	  /**
	   * Devuelve el Provider que utilizará la aplicación.
	   */
	  public ProviderInfoSet loadProviders();
	
	/**
	 * Devuelve el AlgorithmInfo del algoritmo con id general indicado.
	 * 
	 * @param algorithmId
	 *            el id de algoritmo única en el PolicyManager.
	 * @return AlgorithmInfo el objeto correspondiente al algoritmo pedido.
	 */
	public AlgorithmInfo getAlgorithm(Long algorithmId) throws Exception;


	/**
	 * Devuelve el AlgorithmInfo del algoritmo con id general indicado.
	 * Permite indicar en isSignature si estamos obteniendo el algoritmo a usar como resúmen en una firma.
	 * 
	 * @param algorithmId
	 *            el id de algoritmo única en el PolicyManager.
	 * @param isSignature indica true si se trata de un algoritmo para firma, y false en caso contrario.
	 * @return AlgorithmInfo el objeto correspondiente al algoritmo pedido.
	 */
	public AlgorithmInfo getAlgorithmResponse(Long algorithmId, boolean isSignature) throws Exception;

	/**
	 * Obtiene una instancia de Signature permitida por la policyManager y logueada con los providers de la aplicacion.
	 * 
	 * @param algorithm, nombre del algoritmo que quiere utilizarse.
	 * @param conf, conjunto de providers de la aplicacion.
	 * @return una instancia de Signature confiable.
	 * @throws NoSuchAlgorithmException, tira error si no existe el algoritmo.
	 * 
	 */
	
	public Signature getSignatureInstance(String algorithm, ProviderInfoSet conf) throws NoSuchAlgorithmException;

	/**
	 * Obtiene una instancia de MessageDigest permitida por la policyManager y logueada con los providers de la aplicacion.
	 * 
	 * @param algorithm, nombre del algoritmo que quiere utilizarse.
	 * @return una instancia de MessageDigest confiable.
	 * @throws NoSuchAlgorithmException, tira error si no existe el algoritmo.
	 * 
	 */
	public MessageDigest getMessageDigestInstance(String algorithm) throws NoSuchAlgorithmException;
	
	
}
