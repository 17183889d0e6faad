/*
 * Plain holder grouping raw signature bytes with the certificate array and AlgorithmID that go
 * with them.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support;

import java.security.cert.X509Certificate;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;

/*
 * Signature.java
 */


public class Signature {


   public byte[] sign;
   public X509Certificate[] certs;
   public AlgorithmID algID;

   /** Creates a new instance of Signature */
   public Signature() {
   }

}
