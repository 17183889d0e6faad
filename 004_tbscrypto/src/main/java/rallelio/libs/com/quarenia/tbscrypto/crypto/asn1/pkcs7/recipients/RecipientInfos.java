package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.recipients;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;

/**
 This class define the RecipientInfos, which is a SET OF RecipientInfo; this implements 
 the RecipientInfos interface of PKCS7.
 <PRE>
 RecipientInfos ::= SET OF RecipientInfo
 </PRE>
*/

public class RecipientInfos {
	
  // Vector de RecipientInfo
  private Vector recipientInfos = new Vector(20);
  
  protected static Log log = Util.getLog(RecipientInfos.class);


  /**
    This method removes all RecipientInfos from
    the RecipientInfos data object.
  */

  public void removeAllRecipientInfos() {
    recipientInfos.clear();
  }

  /**
    This method returns an Enumeration of the RecipientInfos
    of the RecipientInfos data object.
  */

  public Enumeration listRecipientInfos() {
    return recipientInfos.elements();
  }

  /**
    Returns if the RecipientInfos data object contains RecipientInfos.
  */

  public boolean hasRecipientInfos() {
    if (recipientInfos!=null &&
	!recipientInfos.isEmpty()) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
    This method return the number of RecipientInfos
    in the RecipientInfos data object.
  */

  public int countRecipientInfos() {
    return recipientInfos.size();
  }
  
  /**
   Introducción del Vector de RecipientInfo  
   */
  public void setRecipientInfos(Vector infos){
  	// The vector is kept as given, not copied, so later changes by the caller show here. Every
  	// element is cast to RecipientInfo when read.
  	this.recipientInfos = infos;
  }

  /**
    This method adds a RecipientInfo to the
    RecipientInfos data object.
  */

  public void addRecipientInfo(RecipientInfo ri) {
    // There is no duplicate check. A recipient added twice is stored twice, and lookups return the
    // first.
    recipientInfos.addElement(ri);
    log.writeTrace(30, "RecipientInfo añadido");
  }


  /**
    This method returns the RecipientInfo
    at a given position, starting at 0.
  */
	
  public RecipientInfo getRecipientInfo(int pos) {
    // An out-of-range position or a null vector gives null rather than an exception.
    if (recipientInfos !=null && 
	pos >= 0 && pos < recipientInfos.size()) {
      return (RecipientInfo) recipientInfos.elementAt(pos);
    } 
    else {
      return null;
    }
  }

  
  /**
    This method returns the RecipientInfo
    with a given IssuerAndSerialNumber.
  */
	
  public RecipientInfo getRecipientInfo(IssuerAndSerialNumber iasn) {
    // Searching by iasn ignores key identifiers entirely.
    int pos =  positionRecipientInfo(iasn, null);	
    log.writeTrace(30, "Posición de RecipientInfo: " + pos);
  
    if (pos!=-1) 
      return (RecipientInfo) recipientInfos.elementAt(pos);
    else 
      return null;
  }

    /**
     This method returns the RecipientInfo
     with a given SubjectKeyIdentifier.
     */
	
  public RecipientInfo getRecipientInfo(byte[] keyId) {
    int pos =  positionRecipientInfo(null, keyId);	
    log.writeTrace(30,"Posición de RecipientInfo: " + pos);
  
    if (pos!=-1) 
      return (RecipientInfo) recipientInfos.elementAt(pos);
    else 
      return null;
  }

    /**
     This method returns the RecipientInfo for a KEK identifier.
     */
	
    public RecipientInfo getRecipientInfo(KEKIdentifier kekID) {
        int pos =  findKekRecipientPosition(kekID);	
        log.writeTrace(30,"Posición de RecipientInfo: " + pos);
        
        if (pos != -1)
            return (RecipientInfo) recipientInfos.elementAt(pos);
        else 
            return null;
    }

  /**
    This method removes the RecipientInfo
    with a given IssuerAndSerialNumber.
  */
	
  public boolean removeRecipientInfo(IssuerAndSerialNumber iasn) {
    int pos =  positionRecipientInfo(iasn, null);
    if (pos != -1) {
      // Only the first match is removed; later duplicates stay.
      recipientInfos.removeElementAt(pos);
      log.writeTrace(20,"RecipientInfo borrado");
      return true;
    } 
    else {
      return false;
    }
  }
  
    /**
    This method removes the RecipientInfo
    with a given SubjectKeyIdentifier.
    */
	
    public boolean removeRecipientInfo(byte[] subjectKeyIdentifier) {
	int pos =  positionRecipientInfo(null, subjectKeyIdentifier);	
	if (pos != -1) {
	    recipientInfos.removeElementAt(pos);
	    log.writeTrace(20,"RecipientInfo borrado");
	    return true;
	} else {
	    return false;
    }
}

    /**
     * Returns the index of the first KEKRecipientInfo whose kekid equals kekID, or -1 if there is
     * none or the vector is null.
     */
    private int findKekRecipientPosition(KEKIdentifier kekID) {
        KEKRecipientInfo recipient;
        int pos = -1;

        if (recipientInfos != null) {
            RecipientInfo currentRecipientInfo;
            int i;
            int n = recipientInfos.size();

            for (i=0; i<n; i++)  {
                currentRecipientInfo = (RecipientInfo) recipientInfos.elementAt(i);
                if (currentRecipientInfo instanceof KEKRecipientInfo) {
                    recipient = (KEKRecipientInfo) currentRecipientInfo;
                    if (recipient.getKekid().equals(kekID)) {
                        pos = i;
                        break;
                    }
                }
            }
        } else {
            log.writeTrace(10,"RecipientInfos es nulo");
        }

        return pos;
    }

  /**
      This private method returns the position of a RecipientInfo
      with a given IssuerAndSerialNumber or key identifier.
  */
  
  private int positionRecipientInfo(IssuerAndSerialNumber iasn, byte[] keyId) {
    // Returns the index of the first matching RecipientInfo, or -1. A non-null iasn takes
    // precedence, and keyId is then ignored. With a null iasn and a null or empty keyId, nothing
    // is searched.
    KeyTransRecipientInfo recipient;
    KeyAgreeRecipientInfo keyAgreeRecipient;
	IssuerAndSerialNumber idCertRecipientInfo = null;
    int pos = -1;
  
  	log.writeTrace(30,"Entrando en positionRecipientInfo...");
    
    if (recipientInfos != null) {
      RecipientInfo currentRecipientInfo;
      
      if ((keyId == null || keyId.length <= 0) && iasn == null) {
      	log.writeTrace(10,"ERROR buscando RecipientInfo en el vector de RecipientInfos, el identificador de recipiente es nulo");
      	return pos;
      }
	    
      int i;
      int n = recipientInfos.size();
      
      for (i=0; i<n; i++)  {
	currentRecipientInfo = (RecipientInfo)recipientInfos.elementAt(i);
	//Comprobamos si el RecipientInfo es del tipo KeyTransRecipientInfo
	if(currentRecipientInfo instanceof KeyTransRecipientInfo) {
		log.writeTrace(30,"recipientInfo es de tipo KeyTransRecipientInfo");
		recipient = (KeyTransRecipientInfo) currentRecipientInfo;
		
		if (iasn != null) {
			// si nos llega el IAS del certificado, lo comparamos directamente
			idCertRecipientInfo = recipient.getIssuerAndSerialNumber();

			if (idCertRecipientInfo!=null && iasn.equals(idCertRecipientInfo)) {
			    pos = i;
			    break;
			}
			else {
				log.writeTrace(30,"idCert e idCertRecipientInfo no coinciden");
			}
		}
		else {	
			// si nos llega el identificador de clave, lo buscamos con el keyIdentifier
			byte[] recipientKeyId = recipient.getkeyIdentifier();
	    	// Empty identifiers on either side never match.
	    	if (keyId != null && keyId.length > 0 && recipientKeyId !=null && 
	    	recipientKeyId.length > 0 && Util.equalsBlock(recipientKeyId, keyId)) {
	        	pos = i;
	        	break;
	    	}
	    }
	} 
	else {
		//Comprobamos si el RecipientInfo es del tipo KeyAgreeRecipientInfo
		if (currentRecipientInfo instanceof KeyAgreeRecipientInfo) {
			log.writeTrace(30,"recipientInfo es de tipo KeyAgreeRecipientInfo");
			keyAgreeRecipient = (KeyAgreeRecipientInfo) currentRecipientInfo;
			// Every encrypted key of a KeyAgreeRecipientInfo is checked. The result is the index
			// of the enclosing RecipientInfo, not of the key within it.
			for (int j = 0; j < keyAgreeRecipient.getRecipientEncryptedKeys().size(); j++) {
				RecipientEncryptedKey rek = (RecipientEncryptedKey)keyAgreeRecipient.getRecipientEncryptedKeys().elementAt(j);
				
				KeyAgreeRecipientIdentifier kari = rek.getRid();
				
				//Si nos llega el identificador con el IssuerAndSerialNumber del certificado
				if (iasn != null) {
					if (kari.getIssuerAndSerialNumber() != null && 
						kari.getIssuerAndSerialNumber().equals(iasn)) {
						return i;
					}
				}
				//Para comprobar el identificador que contiene el keyIdentifier
				else {
					if (keyId != null &&
						kari.getRKeyId() != null &&
						kari.getRKeyId().getSubjectKeyIdentifier() != null &&
						Util.equalsBlock(kari.getRKeyId().getSubjectKeyIdentifier(), keyId)) {
						return i;
					}
				}
			}
		}
	}
	log.writeTrace(30, "Tipo de instancia de recipientInfo desconocida");
      }
    } 
    else {
		log.writeTrace(10,"RecipientInfos es nulo");
	}
    
    return pos; 
  }

  /**
    Encodes the RecipientInfos as a DER SET into an inverted output stream.
  */

  public void encode(OutputStream out) throws IOException {
    // out must be a BAOSInvertido. The outer length is the number of bytes written since this
    // starting size.
    int start = ((BAOSInvertido)out).size();
    // el stream se escribe al reves, por eso se recorre desde el final
    for (int i = recipientInfos.size() - 1; i >= 0; i--) {
      // The stream fills from the end, so elements are written last to first to come out in list
      // order.
      ((RecipientInfo) recipientInfos.elementAt(i)).encode(out);
    }
    DerCoder.encodeSET(((BAOSInvertido)out).size() - start, out);
  }
  
}
