package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Name;

/*
 * ParNames.java
 */


public class ParNames {


   /**
    * Both start null, and this class only pairs the two names.
    */
   public Name issuer;
   public Name subject;

   /** Creates a new instance of ParNames */
   public ParNames() {
   }

}
