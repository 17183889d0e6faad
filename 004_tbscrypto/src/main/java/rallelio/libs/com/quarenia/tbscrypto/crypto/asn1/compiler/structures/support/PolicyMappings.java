package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support;

/*
 * PolicyMappings.java
 */


public class PolicyMappings {


   /**
    * These are separate arrays, and nothing here keeps their lengths equal.
    */
   public String[] oidsIssuer;
   public String[] oidsSubject;

   /** Creates a new instance of PolicyMappings */
   public PolicyMappings() {
   }

}
