package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support;

/*
 * SubID.java
 */


public class SubID {


   /**
    * Both start at zero, and the class only carries the two numbers.
    */
   public int SID = 0;
   public int longitud = 0;

   /** Creates a new instance of SubID */
   public SubID() {
   }

}
