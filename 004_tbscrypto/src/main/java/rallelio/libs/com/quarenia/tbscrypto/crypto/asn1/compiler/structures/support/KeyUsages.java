package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support;

/*
 * KeyUsages.java
 */


public class KeyUsages {


   /**
    * Starts null, and nothing is allocated until a caller assigns an array.
    */
   public byte[] usages;


   /** Creates a new instance of KeyUsages */
   public KeyUsages() {
   }

}
