/*
 * Static helpers over XAdES JAXB objects from the xades122 package that either pick one element
 * out of a repeated list or check required fields and report the problems. The validate overloads
 * form a tree: the qualifying-properties check runs its own Id and Target tests, then descends
 * into the signed properties (signing time, then each signing certificate's digest algorithm,
 * digest value and serial) and the unsigned properties (certificate values, when present). Checks
 * return a DigiDocException or a list of them instead of throwing, so a caller gets every failure
 * from one pass, in call order. The getLast helpers share one pattern: copy the list and return
 * its final element, or null when it is empty.
 */
package rallelio.libs.com.quarenia.xmlcomponent.common.jaxball.util;

import java.util.ArrayList;

import rallelio.libs.com.quarenia.xmlcomponent.common.exceptions.DigiDocException;
import eu.europa.esig.xades.jaxb.xades122.CertIDListType;
import eu.europa.esig.xades.jaxb.xades122.CertIDType;
import eu.europa.esig.xades.jaxb.xades122.CertificateValuesType;
import eu.europa.esig.xades.jaxb.xades122.DataObjectFormatType;
import eu.europa.esig.xades.jaxb.xades122.EncapsulatedPKIDataType;
import eu.europa.esig.xades.jaxb.xades122.QualifyingPropertiesType;
import eu.europa.esig.xades.jaxb.xades122.SignedDataObjectPropertiesType;
import eu.europa.esig.xades.jaxb.xades122.SignedPropertiesType;
import eu.europa.esig.xades.jaxb.xades122.SignedSignaturePropertiesType;
import eu.europa.esig.xades.jaxb.xades122.TimeStampType;
import eu.europa.esig.xades.jaxb.xades122.UnsignedPropertiesType;
import eu.europa.esig.xades.jaxb.xades122.UnsignedSignaturePropertiesType;

public class UtilXades122 {
    public UtilXades122() {
        super();
    }

    /**
     * Returns the final CertID in list order, or null for an empty list. certIDList itself must
     * not be null, since getCert() is called on it before any check. For three certs the result is
     * the one at index 2.
     */
    public static CertIDType getLastCert(CertIDListType certIDList) {
        ArrayList arrayCerts = new ArrayList(certIDList.getCert());
        CertIDType certID = null;
        if (arrayCerts != null && arrayCerts.size() > 0)
            certID = (CertIDType) arrayCerts.get(arrayCerts.size() - 1);
        return certID;
    }

    /**
     * Signingcertificate (in configuration)
     * 1... digest algorithm should be known
     * 2... digest value should be not null
     * 3... issuer serial should be set
     *
     */
    public static ArrayList validate(CertIDType certID) {
    	// The three checks are independent. A certID with both an unknown algorithm and no serial
    	// yields a two-element list, in algorithm, value, serial order. CertDigest and
    	// IssuerSerial must both be present, because the helpers dereference them.
    	ArrayList errs = new ArrayList();
    	DigiDocException ex = validateCertDigestAlgorithm(certID);
    	if (ex != null) errs.add(ex);
    	ex = validateCertDigestValue(certID);
    	if (ex != null) errs.add(ex);
    	ex = validateCertSerial(certID);
    	if (ex != null) errs.add(ex);
        return errs;
    }

    private static DigiDocException validateCertDigestAlgorithm(CertIDType certID) {
        DigiDocException ex = null;
            // Only a null Algorithm string is reported. A missing CertDigest or DigestMethod
            // element throws a NullPointerException instead.
            String digestAlgorithm = certID.getCertDigest().getDigestMethod().getAlgorithm();
            // Matching uses case-sensitive String.equals against exactly these four URIs, so any
            // other URI, or a differently cased one, yields code 41.
            if (digestAlgorithm == null || !(digestAlgorithm.equals("http://www.w3.org/2000/09/xmldsig#sha1")
                    || digestAlgorithm.equals("http://www.w3.org/2001/04/xmlenc#sha256") 
                    || digestAlgorithm.equals("http://www.w3.org/2001/04/xmlenc#sha512") 
                    || digestAlgorithm.equals("http://www.w3.org/2001/04/xmldsig-more#md5") )) {
                ex = new DigiDocException(41, "Currently supports only SHA1, SHA2, SHA5 and MD5 digest algorithm", null);
            }
        return ex;
    }

    private static DigiDocException validateCertDigestValue(CertIDType certID) {
        DigiDocException ex = null;
        // Only a null digest value is rejected.
        if (certID.getCertDigest().getDigestValue() == null) {
            ex = new DigiDocException(21, "Null digest", null);
        }
      return ex;
    }

    private static DigiDocException validateCertSerial(CertIDType certID) {
        DigiDocException ex = null;
        // Only a null serial number produces code 42. The issuer name is not examined here.
        if (certID.getIssuerSerial().getX509SerialNumber() == null) {
            ex = new DigiDocException(42, "Certificates serial number cannot be empty!", null);
        }
      return ex;
    }


    /**
     * Scans the whole list and overwrites the result on each match, so it returns the last
     * EncapsulatedPKIDataType entry and skips other certificate kinds. It returns null if there is
     * none. For [encapsulated A, other, encapsulated B] the result is B.
     */
    public static EncapsulatedPKIDataType getEncapsulatedX509Certificate(CertificateValuesType certValues) {
      ArrayList array = new ArrayList(certValues.getEncapsulatedX509CertificateOrOtherCertificate());
      EncapsulatedPKIDataType encapsulatedPKIData = null;
      for(int i = 0; i < array.size(); i++) {
          if( array.get(i) instanceof EncapsulatedPKIDataType) {
              encapsulatedPKIData = (EncapsulatedPKIDataType) array.get(i);
          }
      }
      return encapsulatedPKIData;
      }

    /**
     * Yields the errors of validateRespondersCertificate unchanged. An empty certificate list
     * gives an empty result.
     */
    public static ArrayList validate(CertificateValuesType certValues) {
        ArrayList errs = new ArrayList();
        errs.addAll(validateRespondersCertificate(certValues));
    	return errs;
    }

    private static ArrayList validateRespondersCertificate(CertificateValuesType certValues) {
        DigiDocException ex= null;
        ArrayList errs = new ArrayList();
        ArrayList certs = new ArrayList(certValues.getEncapsulatedX509CertificateOrOtherCertificate());
        for(int i = 0; i < certs.size(); i++) {
            // Every entry is cast to EncapsulatedPKIDataType, so this check expects the list to
            // hold only that type. One code-53 error is added per entry whose value is null, so
            // two empty entries give two errors.
            byte[] cert = ((EncapsulatedPKIDataType) certs.get(i)).getValue();
            if(cert == null) {
                ex = new DigiDocException(53, "Notarys certificate is required", null);
                errs.add(ex);
            }
        }
    return errs;
    }
    public static ArrayList validate(SignedPropertiesType sigProps) {
        // Only the signed signature properties are checked.
        return validate(sigProps.getSignedSignatureProperties());
    }

    /**
     * Id and Target are checked for presence only, not against the formats quoted in their
     * messages. Signed and unsigned properties must both be non-null, because the delegated
     * overloads read from them without a null check.
     */
    public static ArrayList validate(QualifyingPropertiesType prop) {
        ArrayList errs = new ArrayList();
        DigiDocException ex = validateId(prop);
        if (ex != null) {
          errs.add(ex);
        }
        ex = validateTarget(prop);
        if (ex != null) {
          errs.add(ex);
        }
        // Overload resolution by static type routes these calls to the SignedPropertiesType and
        // UnsignedPropertiesType versions. Their errors follow the Id and Target ones.
        errs.addAll(validate(prop.getSignedProperties()));
        errs.addAll(validate(prop.getUnsignedProperties()));
        return errs;
    }

    private static DigiDocException validateId(QualifyingPropertiesType prop) {
      DigiDocException ex = null;
      if (prop.getId() == null) {
        ex = new DigiDocException(43,
            "Id must be in form: <signature-id>-QualifyingProperties",
            null);
      }
      return ex;
    }

    private static DigiDocException validateTarget(QualifyingPropertiesType prop) {
      DigiDocException ex = null;
      if (prop.getTarget() == null) {
        ex = new DigiDocException(44,
            "Target must be in form: #<signature-id>",
            null);
      }
      return ex;
    }

    public static ArrayList validate(SignedSignaturePropertiesType sigSigProps) {
        ArrayList errs = new ArrayList();
        // Any signing-time error comes first, followed by the signing-certificate errors.
        DigiDocException ex = validateSigningTime(sigSigProps);
        if (ex != null) {
          errs.add(ex);
        }
        errs.addAll(validateSigningCertificate(sigSigProps));
      
        return errs;
    }

    private static ArrayList validateSigningCertificate(SignedSignaturePropertiesType sigSigProps) {
        ArrayList errs = new ArrayList();
        DigiDocException ex = null;
        // An absent SigningCertificate, a null list and an empty list all collapse into one
        // code-39 error, and no per-certificate checks run in that case.
        if(sigSigProps.getSigningCertificate() == null || 
                sigSigProps.getSigningCertificate().getCert() == null || 
                sigSigProps.getSigningCertificate().getCert().size() == 0) {
            ex = new DigiDocException(39,
                    "Signers certificate is required",
                    null);
          errs.add(ex);
        }
        else {
            ArrayList certs = new ArrayList(sigSigProps.getSigningCertificate().getCert());
            for(int i = 0; i < certs.size(); i++ ) {
                // Each CertID adds up to three errors, so two certificates that each lack a digest
                // value and a serial give four entries.
                errs.addAll(validate((CertIDType) certs.get(i)));
            }
        }
    return errs;
    }

    private static DigiDocException validateSigningTime(SignedSignaturePropertiesType sigSigProps) {
        DigiDocException ex = null;
        // A missing SigningTime gives code 40. A present one is converted to a Date through its
        // GregorianCalendar.
        if(sigSigProps.getSigningTime() == null || sigSigProps.getSigningTime().toGregorianCalendar().getTime() == null ) {
            ex = new DigiDocException(40,
                    "Singing time cannot be empty!",
                    null);
        }
    return ex;
    }

    public static ArrayList validate(UnsignedPropertiesType unsigProps) {
        // Only the UnsignedSignatureProperties block is checked, and it must be non-null because
        // the next overload dereferences it.
        return validate(unsigProps.getUnsignedSignatureProperties());
    }

    /**
     * Uses the same last-element pattern as getLastCert, applied to archive time stamps.
     */
    public static TimeStampType getLastArchiveTimeStamp(UnsignedSignaturePropertiesType sigProps) {
        ArrayList arraySigTS = new ArrayList(sigProps.getArchiveTimeStamp());
        TimeStampType ts = null;
        if (arraySigTS.size() > 0) {
            ts = (TimeStampType)arraySigTS.get(arraySigTS.size() - 1);
        }
        return ts;
    }
    
    /**
     * Uses the same last-element pattern, applied to refs-only time stamps.
     */
    public static TimeStampType getLastRefsOnlyTimeStamp(UnsignedSignaturePropertiesType sigProps) {
        ArrayList arraySigTS = new ArrayList(sigProps.getRefsOnlyTimeStamp());
        TimeStampType ts = null;
        if (arraySigTS.size() > 0) {
            ts = (TimeStampType)arraySigTS.get(arraySigTS.size() - 1);
        }
        return ts;
    }

    /**
     * Uses the same last-element pattern, applied to SigAndRefs time stamps.
     */
    public static TimeStampType getLastSigAndRefsTimeStamp(UnsignedSignaturePropertiesType sigProps) {
        ArrayList arraySigTS = new ArrayList(sigProps.getSigAndRefsTimeStamp());
        TimeStampType ts = null;
        if (arraySigTS.size() > 0) {
            ts = (TimeStampType)arraySigTS.get(arraySigTS.size() - 1);
        }
        return ts;
    }

    /**
     * Uses the same last-element pattern, applied to signature time stamps.
     */
    public static TimeStampType getLastSignatureTimeStamp(UnsignedSignaturePropertiesType sigProps) {
      ArrayList arraySigTS = new ArrayList(sigProps.getSignatureTimeStamp());
      TimeStampType ts = null;
      if (arraySigTS.size() > 0) {
          ts = (TimeStampType)arraySigTS.get(arraySigTS.size() - 1);
      }
      return ts;
    }
	/**
	 * Does a linear search that returns the first signature time stamp whose Id equals id, or null
	 * when none matches. Each time stamp scanned before the match must carry a non-null Id, since
	 * equals is called on it. A null id matches nothing.
	 */
	public static TimeStampType getSignatureTimeStamp(UnsignedSignaturePropertiesType sigProps, String id) {
		ArrayList arraySigTS = new ArrayList(sigProps.getSignatureTimeStamp());
		TimeStampType ts = null;

		for (int i = 0; i < arraySigTS.size(); i++) {
			TimeStampType timeStamp = (TimeStampType) arraySigTS.get(i);
			if (timeStamp.getId().equals(id)) {
				ts = timeStamp;
				break;
			}
		}
		return ts;

	}

    public static ArrayList validate(UnsignedSignaturePropertiesType unsiSigProps) {
        ArrayList errs = new ArrayList();
        // CertificateValues is optional. When it is absent, no errors are produced, so an empty
        // result does not mean certificates were checked.
        if(unsiSigProps.getCertificateValues() != null) {
          errs.addAll(validate(unsiSigProps.getCertificateValues()) );
        }
        
        return errs;
    }

    /**
     * Returns the last individual data-objects time stamp in list order, or null.
     */
    public static TimeStampType getLastIndividualDataObjectsTimeStamp(SignedDataObjectPropertiesType sdop) {
        ArrayList arrayTS = new ArrayList(sdop.getIndividualDataObjectsTimeStamp());
        TimeStampType ts = null;
        if (arrayTS.size() > 0) 
            ts = (TimeStampType) arrayTS.get(arrayTS.size() - 1);
        return ts;
    }

    /**
     * Returns the last all-data-objects time stamp in list order, or null.
     */
    public static TimeStampType getLastAllDataObjectsTimeStamp(SignedDataObjectPropertiesType sdop) {
        ArrayList arrayTS = new ArrayList(sdop.getAllDataObjectsTimeStamp());
        TimeStampType ts = null;
        if (arrayTS.size() > 0) 
            ts = (TimeStampType) arrayTS.get(arrayTS.size() - 1);
        return ts;
    }

    /**
     * Returns the last DataObjectFormat in list order, or null when there is none.
     */
    public static DataObjectFormatType getLastDataObjectFormat(SignedDataObjectPropertiesType sdop) {
        ArrayList arrayDO = new ArrayList(sdop.getDataObjectFormat());
        DataObjectFormatType dof = null;
        if (arrayDO.size() > 0) 
            dof = (DataObjectFormatType) arrayDO.get(arrayDO.size() - 1);
        return dof;
    }
    
}
