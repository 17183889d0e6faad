package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.smimeattributes.OtherKeyAttribute;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;

/**
 * KEKIdentifier ::= SEQUENCE {
 *   keyIdentifier OCTET STRING,
 *   date GeneralizedTime OPTIONAL
 *   other OtherKeyAttribute OPTIONAL
 * }
 *
 */
public class KEKIdentifier {

    protected static  Log log = Util.getLog (KEKIdentifier.class);

    private byte[] keyIdentifier;
    private Date date; // GeneralizedTime OPTIONAL
    private OtherKeyAttribute other; // OPTIONAL


    /**
     * Compares two objects of this class for equality.
     * @param obj the object that has to be compared with this object.
     * @return <code>true</code> if this object equals <code>obj</code>,
     *                                          <code>false</code>, otherwise.
     */
  @Override
  public boolean equals(Object obj) {

      // Each of keyIdentifier, date and other must be null in both objects or set in both. After
      // that, the key bytes go through Util.equalsBlock and date and other through equals. Any
      // exception counts as not equal.
      if (this == obj) {
          return true;
      }

      if (!(obj instanceof KEKIdentifier)) {
          return false;
      }

      try {
          KEKIdentifier otherKEKIdentifier = (KEKIdentifier) obj;

          if (((otherKEKIdentifier.getKeyIdentifier() == null) && (getKeyIdentifier() != null)) ||
          ((otherKEKIdentifier.getKeyIdentifier() != null) && (getKeyIdentifier() == null))){
              return false;
          }

          if (((otherKEKIdentifier.getDate() == null) && (getDate() != null)) ||
          ((otherKEKIdentifier.getDate() != null) && (getDate() == null))){
              return false;
          }

          if (((otherKEKIdentifier.getOther() == null) && (getOther() != null)) ||
          ((otherKEKIdentifier.getOther() != null) && (getOther() == null))){
              return false;
          }

          if (!Util.equalsBlock(otherKEKIdentifier.getKeyIdentifier(), getKeyIdentifier())){
              return false;
          }

          if ((otherKEKIdentifier.getDate ()!= null) && (!otherKEKIdentifier.getDate().equals(getDate()))) {
              return false;
          }

          if ((otherKEKIdentifier.getOther ()!= null) && (!otherKEKIdentifier.getOther().equals(getOther()))) {
              return false;
          }

      } catch (Exception ex) {
          return false;
      }
      return true;
    }

  /**
   * Hash of the key bytes, so that identifiers equal by equals hash alike.
   */
  @Override
  public int hashCode() {
      return java.util.Arrays.hashCode(keyIdentifier);
  }

  /**
   * Sets the encoded key id bytes.
   *
   * @param keyIdentifier the encoded bytes
   */
  public KEKIdentifier(byte[] keyIdentifier) {
    this.keyIdentifier = keyIdentifier;
  }


    public byte[] getKeyIdentifier () {
      return keyIdentifier;
    }

    public Date getDate () {
        return date;
    }

    public OtherKeyAttribute getOther () {
        return other;
    }

    public void setKeyIdentifier (byte[] keyIdentifier) {
        this.keyIdentifier = keyIdentifier;
    }

    public void setDate (Date date) {
        this.date = date;
    }

    public void setOther (OtherKeyAttribute other) {
        this.other = other;
    }

    /**
     * Returns the DER encoding of this KEKIdentifier.
     *
     * @exception IOException   if an encoding error occurs
     */

    public byte[] getEncoded() throws IOException {
      BAOSInvertido out = new BAOSInvertido();
      encode(out);
      return out.toByteArray();
    }


    /**
     * Written as other, date, keyIdentifier so that, with BAOSInvertido building from the end, the
     * result is SEQUENCE { keyIdentifier, date, other }. The stream must be a BAOSInvertido, and
     * keyIdentifier must be set or write throws NullPointerException.
     */
    public void encode(OutputStream out) throws IOException {

      int tamSEQ = ((BAOSInvertido) out).size();

    // encode otherKeyAttribute
    if (other != null) {
      other.encode(out );
    }

    // encode Date ( as a Generalized time)
    if (date != null)
      DerCoder.encodeGeneralizedTime(date, out);

    // encode keyIdentifier
    out.write(keyIdentifier);
    // The header follows the bytes. A 16-byte identifier becomes an 18-byte OCTET STRING.
    DerCoder.encodeOCT(keyIdentifier.length, out);

    tamSEQ = ((BAOSInvertido) out).size() - tamSEQ;
    DerCoder.encodeSEQ(tamSEQ, out);


  }

}
