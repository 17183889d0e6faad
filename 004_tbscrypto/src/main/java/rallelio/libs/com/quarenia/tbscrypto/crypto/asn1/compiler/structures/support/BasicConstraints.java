package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support;

/*
 * BasicConstraints.java
 */


public class BasicConstraints {


   public boolean cA = false;
   /**
    * Defaults to 0, and nothing here marks the constraint as absent.
    */
   public int pathLenConstraint = 0;

   /** Creates a new instance of BasicConstraints */
   public BasicConstraints() {
   }

}
