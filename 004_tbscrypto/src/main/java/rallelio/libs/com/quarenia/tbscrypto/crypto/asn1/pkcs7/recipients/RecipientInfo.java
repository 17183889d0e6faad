package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Esta clase define el contenedor abstracto RecipientInfo de PKCS7.
 *
 * Entre sus tipos concretos se encuentran:
 *
 *<PRE>
 * 		KeyTransRecipientInfo
 *		KeyAgreeRecipientInfo
 *		KEKRecipientInfo
 *</PRE>
 */
public abstract class RecipientInfo {

    /**
     * Constructor.
     */
    public RecipientInfo() {
    }
    
    /**
     * Performs an ASN.1 encoding for the RecipientInfo.
     *
     * @return the DER-encoded byte array
     * @exception IOException
     */
    public abstract byte[] getEncoded() throws IOException;
    
    /**
     * Writes the encoding into out. RecipientInfos passes a BAOSInvertido, which fills from the
     * end, so an implementation writes its last field first and its header last.
     */
    public abstract void encode(OutputStream out) throws IOException;
    
    /**
     * This method returns the syntax version number of
     * the RecipientInfo type.
     *
     * @return the syntax version number
     */
    public abstract BigInteger getVersion();
    
}
