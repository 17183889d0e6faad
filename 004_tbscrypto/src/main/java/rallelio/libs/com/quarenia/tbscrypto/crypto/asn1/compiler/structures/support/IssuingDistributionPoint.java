/*
 * Plain holder for issuing-distribution-point data: the same point-name choice as
 * DistributionPoint, four boolean scope flags that default to false, and raw flags bytes. The
 * fullName vector starts empty.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support;

import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Name;

/*
 * IssuingDistributionPoint.java
 */


public class IssuingDistributionPoint {


   public boolean isPointNameByfullName;
   public Vector fullName = new Vector(3);

   public Name nameRelativeToCRLIssuer;

   public boolean onlyContainsUseCerts;
   public boolean onlyContainsCACerts;
   public boolean indirectCRL;
   public boolean onlyContainsAttributeCerts;

   public byte[] flags;

   /** Creates a new instance of IssuingDistributionPoint */
   public IssuingDistributionPoint() {
   }

}
