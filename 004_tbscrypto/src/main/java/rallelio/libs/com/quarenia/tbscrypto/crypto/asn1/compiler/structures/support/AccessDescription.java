/*
 * Plain holder pairing an access-method OID string with a GeneralName location; ServiceLocator
 * encodes each pair as SEQUENCE { OID, location }.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.GeneralName;

/*
 * AccessDescription.java
 */


public class AccessDescription {

   public String accessMethod;
   public GeneralName accessLocation;

    /** Creates a new instance of AccessDescription */
   public AccessDescription() {
   }

}
