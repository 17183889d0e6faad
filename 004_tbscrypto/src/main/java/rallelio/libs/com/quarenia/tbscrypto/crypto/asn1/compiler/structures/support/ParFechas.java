package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support;

import java.util.Date;

/*
 * ParFechas.java
 */


public class ParFechas {


   /**
    * Both start null, and nothing here checks that notBefore precedes notAfter.
    */
   public Date notBefore;
   public Date notAfter;

   /** Creates a new instance of ParFechas */
   public ParFechas() {
   }

}
