package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support;

/*
 * Parameters.java
 */


public class Parameters {


   /**
    * Starts true while derCodedValue starts null.
    */
   public boolean esNulo = true;
   public byte[] derCodedValue;

   /** Creates a new instance of Parameters */
   public Parameters() {
   }

}
