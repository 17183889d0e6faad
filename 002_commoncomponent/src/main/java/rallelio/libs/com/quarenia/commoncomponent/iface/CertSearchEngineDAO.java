package rallelio.libs.com.quarenia.commoncomponent.iface;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

/**
 * Interfaz para el objeto de negocio con el que el middleware buscará certificados de validación.
 *
 */
public interface CertSearchEngineDAO {
  
  /**
   * Devuelve el certificado correspondiente al emisor y al serialNumber brindados.
   * @param issuerDN
   * @param serialNumber
   */
  public X509Certificate getCertificate(String issuerDN, BigInteger serialNumber);
  
  /**
   * Looks up a certificate by a serial given as raw bytes, with no issuer DN, unlike the overload
   * above.
   */
  public X509Certificate getCertificate(byte[] serial);
  
  public X509Certificate[] getCertificateChain(X509Certificate certificado, int maxPathLength);

}
