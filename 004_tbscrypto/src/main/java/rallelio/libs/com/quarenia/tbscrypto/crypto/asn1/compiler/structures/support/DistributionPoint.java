/*
 * Plain holder for a CRL distribution point: isPointNameByfullName chooses between the fullName
 * vector and nameRelativeToCRLIssuer. flags and cRLIssuer are filled separately.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support;

import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Name;

/*
 * DistributionPoint.java
 */


public class DistributionPoint {


   public boolean isPointNameByfullName;
   public Vector fullName = new Vector(3);

   public Name nameRelativeToCRLIssuer;

   public byte[] flags;

   public Vector cRLIssuer = new Vector(3);

   /** Creates a new instance of DistributionPoint */
   public DistributionPoint() {
   }

}
