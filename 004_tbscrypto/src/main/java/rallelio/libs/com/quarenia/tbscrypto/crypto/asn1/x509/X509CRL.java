/*
 * Models an X.509 certificate revocation list that can be built, signed and DER-encoded in memory,
 * and adds static checks usable on any java.security.cert.X509CRL. The signing constructor sets
 * every field, rebuilds the TBSCertList bytes through a buffer written back to front, signs them
 * and stores the signature, and verify later re-encodes the same fields and checks the signature
 * against them. The static chequeaValidez and chequeaValidezYverifica overloads first test the
 * thisUpdate/nextUpdate window against a date, then locate the issuer's public key through a
 * keystore, an alias or a certificate and verify the CRL with it. The remaining static helpers
 * unwrap single extensions (issuing distribution point, certificate issuer, reason code, CRL
 * number) with the Compiler parser, and return null or 0 when an extension is absent or does not
 * parse.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.ParseError;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.V3Extension;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.IssuingDistributionPoint;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.keystore.TbscryptoKS;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.LogConstants;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;


public class X509CRL
    extends java.security.cert.X509CRL
{
    private static Log log = Util.getLog(X509CRL.class);

    /**
     * Dotted OIDs passed to getExtensionValue; the bytes that call returns are an OCTET STRING
     * wrapper, so each reader below calls oct_string before parsing the inner value.
     */
    public static final String id_ce_cRLNumber = "2.5.29.20";

	public static final String id_ce_cRLReason = "2.5.29.21";

	public static final String id_ce_issuingDistributionPoint = "2.5.29.28";

	public static final String id_ce_certificateIssuer = "2.5.29.29";

	public static final int reasonCode_RemvFromCRL = 0x08;

    /**
     * Zero is the default; encodeTBSCertList omits the version field entirely when it is zero, and
     * getVersion narrows it with intValue.
     */
    private BigInteger version = BigInteger.ZERO;

    private AlgorithmID tbsSignatureAlgorithm;

    private Name issuer;

    private Date thisUpdate;

    private Date nextUpdate;

    /**
     * Null and a zero-length array are treated alike: getters return null, isRevoked returns false
     * and encoding writes no list.
     */
    private RevokedCertificate[] revokedCertificates;

    private Extensions extensions;

    /**
     * Set only by the signing constructor or setSignatureValue; getSignature, toString, hashCode
     * and encode all dereference it, so it must be set before any of them is called.
     */
    private BitStream signatureValue;

    /**
     * Kept apart from tbsSignatureAlgorithm; both verify methods throw CRLException unless the two
     * compare equal.
     */
    private AlgorithmID signatureAlgorithm;



    public X509CRL(BigInteger version, Name issuer, Date thisUpdate, AlgorithmID tbsSignatureAlgorithm) {
    	log.writeTrace(30, "Entrando en constructor.");
    	// A null version falls back to zero, so the version field is never null after this
    	// constructor.
    	if(version == null)
            this.version = BigInteger.ZERO;
        else
            this.version = version;
    	// When any mandatory argument is null the constructor returns early, leaving issuer,
    	// thisUpdate and tbsSignatureAlgorithm null, which later encoding relies on being set.
    	if((issuer == null)||(thisUpdate == null)||(tbsSignatureAlgorithm == null)) {
            log.writeTrace(10, "Campos obligatorios del certificado no proporcionados." + LogConstants.LS +
                "Saliendo del constructor.");
    		return;
    	}
        this.issuer = issuer;
        this.thisUpdate = thisUpdate;
        this.tbsSignatureAlgorithm = tbsSignatureAlgorithm;
    	log.writeTrace(30, "Saliendo de constructor.");
    }

	/**
	 * Checks the validity window against the current time, with the AdES-T relaxation off.
	 */
	public static boolean chequeaValidez(java.security.cert.X509CRL crl) {
		return chequeaValidez(crl, new GregorianCalendar().getTime(), false);
	}

	public static boolean chequeaValidez(java.security.cert.X509CRL crl, Date fecha, boolean esAdES_T) {
        Date nextUp = crl.getNextUpdate();
		// Outside the window means the date is past a present nextUpdate or thisUpdate is later
		// than the date; e.g. thisUpdate 12:00, nextUpdate 13:00 and a date of 11:00 fails only on
		// the second test.
		if( (nextUp != null && fecha.after(nextUp) ) || (crl.getThisUpdate().after(fecha))){
			log.writeTrace(30, "crl con intervalo de validez NO válido ");
			// For an AdES-T timestamp date, a CRL issued after the stamp is accepted, but a stamp
			// later than nextUpdate is still rejected.
			if (esAdES_T) {
				log.writeTrace(30, "La fecha de validacion: " + fecha + ", pertenece a un sello de una firma AdES-T. crl.getThisUpdate() = " + crl.getThisUpdate());
				if (crl.getThisUpdate().after(fecha)) {
					log.writeTrace(30, "Como la fecha de validación proviene de un sello T, y la CRL es posterior al sello, se considera con intervalo de"+
						" validez correcto, ya que si el certificado no está caducado y ha sido revocado, dicho certificado debería aparecer en la CRL");
					return true;
				}
			}
			return false;
		}else if(nextUp != null){
			log.writeTrace(30, "leída CRL actual, es válida si no se ha emitido ninguna nueva");
			return true;
		}
		// A CRL without nextUpdate is accepted for any date not earlier than its thisUpdate.
		if(nextUp == null) {
			log.writeTrace(30, "CRL next Update es null => siempre actualizada");
			return true;
		}
		return false;
	}


    /**
     * Same check as below, using the current time and no AdES-T relaxation.
     */
    public static boolean chequeaValidezYverifica(java.security.cert.X509CRL crl, TbscryptoKS ks){
		return chequeaValidezYverifica(crl, ks, new GregorianCalendar().getTime(), false);
	}

	/**
	 * Tries every certificate whose subject matches the CRL issuer name and accepts the CRL as
	 * soon as one of them passes the window and signature check.
	 */
	public static boolean chequeaValidezYverifica(java.security.cert.X509CRL crl, TbscryptoKS ks, Date fecha,
		boolean esAdES_T) {
		if ((crl == null) || (ks == null)){
			return false;
		}
		java.security.cert.X509Certificate[] certs;
		try {
			// The lookup key is the issuer DN string, so the subject must be held in the store
			// under the same textual form.
			certs = ks.findAllCertificatesWithSubject(crl.getIssuerDN().getName());
			if((certs==null)||(certs.length==0)){
				return false;
			}
			// Several CA certificates with the same subject may exist, such as ones holding
			// different keys; only one needs to verify the signature.
			for(int i=0;i<certs.length;i++){
				if( chequeaValidezYverifica(crl, certs[i], fecha, esAdES_T) ){
					return true;
				}
			}
			return false;
		}
		catch (Throwable e) {
			log.writeTrace(30, "ERROR: Certificado de la CA que firma la CRL no encontrado\n" + TBSException.getStackTrace(e));
    	return false;
		}
	}

    public static boolean chequeaValidezYverifica(java.security.cert.X509CRL crl, KeyStore st, String aliasEmisorCA){
		return chequeaValidezYverifica(crl, st, aliasEmisorCA , new GregorianCalendar().getTime(), false);
	}

	public static boolean chequeaValidezYverifica(java.security.cert.X509CRL crl, KeyStore st, String aliasEmisorCA,
        Date fecha, boolean esAdES_T) {
	    // An empty alias counts as missing, so no keystore lookup is attempted.
	    if ((crl == null) || (st == null) || (aliasEmisorCA==null) || (aliasEmisorCA.equals(""))){
	        log.writeTrace(30, "ERROR: Parámetros nulos o incorrectos, no se verifica la CRL.");
			return false;
		}
	    try {
            // A missing alias gives a null certificate, which the overload called next rejects and
            // answers with false.
            java.security.cert.X509Certificate certVentanilla = (java.security.cert.X509Certificate)st.getCertificate(aliasEmisorCA);
            return chequeaValidezYverifica(crl, certVentanilla, fecha, esAdES_T);
		}
		catch (Exception e) {
            log.writeTrace(30, "ERROR: Certificado de la CA que firma la CRL no encontrado\n" + TBSException.getStackTrace(e));
    	    return false;
        }
    }

    /**
     * Same check as below, using the current time and no AdES-T relaxation.
     */
    public static boolean chequeaValidezYverifica(java.security.cert.X509CRL crl, java.security.cert.X509Certificate certVentanilla){
		return chequeaValidezYverifica(crl, certVentanilla, new GregorianCalendar().getTime(), false);
	}

	public static boolean chequeaValidezYverifica(java.security.cert.X509CRL crl, java.security.cert.X509Certificate certVentanilla,
		Date fecha, boolean esAdES_T) {
	    if ((crl == null) || (certVentanilla == null)){
	        log.writeTrace(30, "ERROR: Parametros nulos o incorrectos, no se verifica la CRL.");
			return false;
		}
		// The validity window is checked before the key is used, so an expired CRL is rejected
		// without a signature check.
		if(!chequeaValidez(crl, fecha, esAdES_T)){
			return false;
		}
		PublicKey pkVentanilla = certVentanilla.getPublicKey();
		log.writeTrace(30, "DEBUG: accedido a almacén ");
		if (pkVentanilla == null) {
	        log.writeTrace(30, "DEBUG: No se dispone del certificado de la CA que emitió la CRL");
			return false;
		}
	    try {
	        // verify reports failure by throwing; any exception here, such as a wrong key or
	        // unsupported algorithm, yields false.
	        crl.verify(pkVentanilla);
	        log.writeTrace(30, "DEBUG: La crl ha sido verificada correctamente!!");
	    }
		catch (Exception e) {
            log.writeTrace(30, "ERROR: " + TBSException.getStackTrace(e));
    	    return false;
        }
		return true;
	}

	/**
	 * Checks that the CRL lies between two signature timestamps, allowing a grace margin on each
	 * side, and then verifies its signature; unlike chequeaValidez it ignores nextUpdate except to
	 * size the margin.
	 */
	public static boolean verifyCRLSignatureAndCheckValidPeriodForAdES(java.security.cert.X509CRL crl,
		java.security.cert.X509Certificate certVentanilla, java.util.Date sellotTdate, java.util.Date sellotX_LONG_Date) {
	    boolean retorno = true;

		Date thisUpdate = crl.getThisUpdate();
		Date nextUpdate = crl.getNextUpdate();
		Date periodoDeGraciaCRL;
		if (nextUpdate != null) {
			// The margin equals the CRL's own issuing interval: thisUpdate 10:00 and nextUpdate
			// 11:00 give 3600000 ms.
			periodoDeGraciaCRL = new Date(nextUpdate.getTime() - thisUpdate.getTime());
			log.writeTrace(30, "El periodo de gracia de la CRL (fecha NextUpdate menos fecha ThisUpdate) son: " +
				periodoDeGraciaCRL.getTime() + " milisegundos");
		}
		else {
			// Without nextUpdate a fixed 10-minute margin (600000 ms) is used to absorb clock
			// differences between machines.
			periodoDeGraciaCRL = new Date(10 * (60*1000));
			log.writeTrace(30, "El periodo de gracia de la CRL (fecha NextUpdate menos fecha ThisUpdate)" +
				" lo consideramos: " + periodoDeGraciaCRL.getTime() + " milisegundos ya que la CRL no posee la fecha NextUpdate, esto es" +
				" para evitar pequeñas desincronías entre relojes de distintas máquinas");
		}
		// Lower bound: the AdES-T stamp time minus the margin.
		Date sellotTdateGracia = new Date(sellotTdate.getTime() - periodoDeGraciaCRL.getTime());

		// With a 1 h margin and an AdES-T stamp at 10:30, a thisUpdate of 10:00 is before the
		// stamp but not before 09:30, so the CRL is still accepted.
		if (thisUpdate.before(sellotTdate)) {
			log.writeTrace(30, "La fecha efectiva de la CRL (" + thisUpdate + ") es anterior a la fecha del sello de " +
				"tiempo incluida en AdES-T (" + sellotTdate + "), esto es erroneo ya que significa que no sabemos si cuando se " +
				"puso el sello de tiempo había una CRL posterior a esta (en la que el certificado podria estar revocado), no " +
				"obstante, vamos a realizar otra comprobacion, vamos a comprobar si esto no puede haber sido debido al tiempo de gracia " +
				"de la CRL, en cuyo caso la daremos por valida");
			if (thisUpdate.before(sellotTdateGracia)) {
				retorno = false;
				log.writeTrace(10, "La fecha efectiva de la CRL (" + thisUpdate + ") es anterior a la fecha del sello " +
					"de tiempo incluida en AdES-T menos el tiempo de gracia (" + sellotTdateGracia + "), esto es erroneo ya que " +
					"significa que no sabemos si cuando se puso el sello de tiempo había una CRL posterior a esta (en la que el" +
					" certificado podria estar revocado), por lo que despues de esta segunda comprobacion damos la CRL por invalida");
			}
			else {
				log.writeTrace(30, "La fecha efectiva de la CRL (" + thisUpdate + ") es posterior a la fecha del sello " +
					"de tiempo incluida en AdES-T menos el tiempo de gracia (" + sellotTdateGracia + "), por lo que despues de esta " +
					"segunda comprobacion damos de momento la CRL por valida");
			}
		}
		// The upper-bound test runs only if the lower one passed, and it is skipped when no later
		// X-LONG stamp date is given.
		if (retorno == true) {
			if (sellotX_LONG_Date != null) {
				if (thisUpdate.after(sellotX_LONG_Date)) {
					// Upper bound: the X-LONG stamp time plus the margin; with a stamp at 12:00
					// and a 1 h margin a thisUpdate of 12:40 passes, while 13:10 fails.
					Date sellotX_LONG_DateGracia = new Date(sellotX_LONG_Date.getTime() + periodoDeGraciaCRL.getTime());
					log.writeTrace(10, "La fecha efectiva de la CRL (" + thisUpdate + ") es posterior a la fecha del sello de " +
						"tiempo incluida en AdES-X-LONG-TYPE1orTYPE2 (" + sellotX_LONG_Date + "), esto es erroneo ya que " +
						"el sello de tiempo (da igual el tipo 1 o el tipo 2) se debe hacer sobre la referencia de la CRL, por lo " +
						"que la CRL debe haber sido obtenida antes de hacer el sello, sino es asi podria darse el caso de que " +
						"el certificado no estuviese revocado en la fecha del sello de tiempo incluida en AdES-X-LONG-TYPE1orTYPE2 " +
						"pero que si estuviese revocado en la CRL actual, no obstante, vamos a realizar otra comprobacion, vamos a comprobar si esto no puede haber sido debido al tiempo de gracia " +
						"de la CRL, en cuyo caso la daremos por valida");
					if (thisUpdate.after(sellotX_LONG_DateGracia)) {
						retorno = false;
						log.writeTrace(10, "La fecha efectiva de la CRL (" + thisUpdate + ") es posterior a la fecha del sello de " +
							"tiempo incluida en AdES-X-LONG-TYPE1orTYPE2 mas el tiempo de gracia (" + sellotX_LONG_DateGracia + "), esto " +
							"es erroneo ya que el sello de tiempo (da igual el tipo 1 o el tipo 2) se debe hacer sobre la referencia de la " +
							"CRL, por lo que la CRL debe haber sido obtenida antes de hacer el sello, sino es asi podria darse el caso de " +
							"que el certificado no estuviese revocado en la fecha del sello de tiempo incluida en AdES-X-LONG-TYPE1orTYPE2 " +
							"pero que si estuviese revocado en la CRL actual, por lo que despues de esta segunda comprobacion damos la CRL " +
							"por invalida");
					}
					else {
						log.writeTrace(10, "La fecha efectiva de la CRL (" + thisUpdate + ") es anterior a la fecha " +
							"del sello de tiempo incluida en AdES-X-LONG-TYPE1orTYPE2 mas el tiempo de gracia (" + sellotX_LONG_DateGracia + "), por " +
							"lo que despues de esta segunda comprobacion damos de momento la CRL por valida");
					}
				}
				else {
					log.writeTrace(30, "La fecha efectiva de la CRL (" + thisUpdate + ") es anterior a la fecha del " +
						"sello de tiempo incluida en AdES-X-LONG-TYPE1orTYPE2 (" + sellotX_LONG_Date + "), por lo que damos " +
						"de momento la CRL por valida");
				}
			}
			else {
				log.writeTrace(30, "No existe una fecha posterior a la fecha efectiva de la CRL (" + thisUpdate + ") " +
					"para realizar la comprobacion del periodo por la cota superior, por lo que damos de momento la CRL por valida");
			}
		}
		// The signature is checked last, only after both date bounds have passed; a certificate
		// without a public key or any verify error gives false.
		if (retorno == true) {
			log.writeTrace(30, "Validado correctamente el periodo de la CRL, pasamos a verificar su firma");
			PublicKey pkVentanilla = certVentanilla.getPublicKey();
			if (pkVentanilla == null) {
				retorno = false;
				log.writeTrace(10, "El certificado para verificar la CRL no posee clave publica");
			}
			else {
			    try {
			        crl.verify(pkVentanilla);
					log.writeTrace(30, "Firma de la CRL verificada correctamente");
			    }
				catch (Throwable e) {
					retorno = false;
                    log.writeTrace(30, "Firma de la CRL incorrecta, CRL invalida: " + TBSException.getStackTrace(e));
		        }
			}
		}
		return retorno;
	}

    /**
     * Decides whether the CRL covers certificates of the CA named by name, looking at entry-level
     * issuers only when the issuing distribution point marks the CRL as indirect.
     */
    public static boolean isCrlIssuedForCa(java.security.cert.X509CRL crl, Principal name){
        IssuingDistributionPoint idp = getIssuingDistributionPoints(crl);
        // A missing or unparsable issuing distribution point counts as a direct CRL.
        boolean indirectCrl = (idp != null && idp.indirectCRL);
        
        if (indirectCrl == false) {
            // Both the issuer Principal and its X500Principal form are compared, since equals may
            // hold for one Principal type but not the other.
            if (crl.getIssuerDN().equals(name))
                return true;
            return (crl.getIssuerX500Principal().equals(name));
        } 
        else {
            // For an indirect CRL, a first entry without a certificateIssuer counts as issued by
            // the CRL issuer, and so does a CRL without entries (getRevokedCertificates() is then
            // null). Any entry whose certificateIssuer equals name also matches.
            boolean firstEntry = true;
            Set revokedSet = crl.getRevokedCertificates();
            // A CRL without entries leaves nothing to compare except the CRL issuer.
            if (revokedSet == null)
                return crl.getIssuerDN().equals(name);
            Iterator revokedCerts = revokedSet.iterator();
            while(revokedCerts.hasNext()){
                X509CRLEntry entry = (X509CRLEntry) revokedCerts.next();
                String certIssuer = getCertificateIssuer(entry);
                // Only the very first entry may fall back to the CRL issuer when it carries no
                // certificateIssuer; later entries without one are not matched against it.
                if (firstEntry && certIssuer == null){
                    if (crl.getIssuerDN().equals(name))
                        return true;
                }
                if (certIssuer != null){
                    Name givenName = null;
                    try {
                        givenName = new Name (certIssuer);
                        // name is converted to a Name so that equals compares two values of the
                        // same type as givenName.
                        if (! (name instanceof Name))
                            name = new Name(name.getName());
                        if (name.equals(givenName))
                           return true;
                    }
                    catch (IOException ex) {}
                }
                if (firstEntry)
                    firstEntry = false;
            }
        }
        return false;
    }
    
    /**
     * Returns the parsed issuing distribution point extension, or null when the CRL lacks it or
     * its bytes fail to parse.
     */
    public static IssuingDistributionPoint getIssuingDistributionPoints(java.security.cert.X509CRL crl){
        byte[] issuingDistributionPoint = crl.getExtensionValue(id_ce_issuingDistributionPoint);
        if (issuingDistributionPoint != null) {
            try{
                Compiler comp = new Compiler( new ByteArrayInputStream(issuingDistributionPoint));
                log.writeTrace(30, "existe en la CRL la extensión IssuingDistributionPoints");
                // The extension value arrives wrapped in an OCTET STRING, which must be consumed
                // before the inner structure is read.
                comp.oct_string();
                return comp.IssuingDistributionPoint();
            } catch (ParseError e){
                log.writeTrace(10, "error en el acceso a la extension de la CRL: " +  LogConstants.LS  +
                  TBSException.getStackTrace(e)); 
            }
        }
        else {
            log.writeTrace(20, "la CRL no porta la extensión IssuingDistributionPoints");
        }
        return null;
    }

    /**
     * Returns the first directory-name form found in the entry's certificateIssuer extension, or
     * null when there is none or the value fails to parse.
     */
    public static String getCertificateIssuer(X509CRLEntry crlEntry){
        byte[] certificateIssuerBytes = crlEntry.getExtensionValue(id_ce_certificateIssuer);
        if (certificateIssuerBytes != null){
            Compiler compiler = new Compiler(new ByteArrayInputStream(
                                                certificateIssuerBytes));
            try {
                compiler.oct_string();
                // All GeneralName alternatives are read first; other name types are ignored by the
                // loop below.
                Vector generalnames = compiler.GeneralNames(true);
                for(int idx = 0; idx < generalnames.size(); idx++) {
                    // type 4: directoryName
                    if (((GeneralName) generalnames.elementAt(idx)).getType() == 4) {
                        return ((GeneralName) generalnames.elementAt(idx)).getName();
                    }
                }
            } catch (ParseError pex) {
                log.writeTrace(10, "Un Parser error ocurrió al analizar la X509CRLEntry CertificateIssuer extension: " + pex.getMessage());
            }
            return null;
        }
        else {
            // When getExtensionValue yields nothing, the entry class may still expose the issuer
            // through its own method, which is tried instead.
            return getCertificateIssuerReflective(crlEntry);
        }
    }
    
    /**
     * Calls a public no-argument getCertificateIssuer method on the entry's runtime class by
     * reflection; a missing method, a failed call or a null result all give null.
     */
    private static String getCertificateIssuerReflective(X509CRLEntry crlEntry) {
        try {
            Method method = crlEntry.getClass().getMethod("getCertificateIssuer");
            if (method == null) {
                return null;
            }
            Principal principal = (Principal)method.invoke(crlEntry, null);
            if (principal == null) {
                return null;
            }
            return principal.getName();
        } catch (Throwable ex) {
            return null;
        }
    }
    
    /**
     * Returns the entry's reason code, or 0 both when the reason extension is absent and when it
     * fails to parse, so callers cannot tell these cases from a stored 0.
     */
    public static int getReasonCode(X509CRLEntry crlEntry){
        byte[] reasonBytes = crlEntry.getExtensionValue(id_ce_cRLReason); 
        if (reasonBytes != null) {
            Compiler compiler = new Compiler(new ByteArrayInputStream(reasonBytes));
            try {
                compiler.oct_string();
                return compiler.enumerado();
            } catch (ParseError pex){
                log.writeTrace(10, "Un Parser error ocurrió al analizar la X509CRLEntry Reason Code extension: " + pex.getMessage());
            }
        }
        return 0;
    }

    /**
     * Returns the CRL number, or null when the extension is absent or its value fails to parse.
     */
    public static BigInteger getX509CRLNumber(java.security.cert.X509CRL crl){
        byte[] atributo = crl.getExtensionValue(id_ce_cRLNumber);
        if(atributo != null){
        	Compiler comp = new Compiler(new ByteArrayInputStream(atributo));
        	try {
				comp.oct_string(); 
				return comp.entero();
			} catch (ParseError p) {
				log.writeTrace(30, "Un Parser error ocurrió analizando la extensión CRL Number : " + p.getMessage());
			}
        } 
        else{
        	log.writeTrace(30, "Cada CA tiene que proveer el CRL Number extension.\n" +
				"No encontrada la extensión CRL Number en la CRL");
        }
    	return null;
    }
    
    /**
     * Returns true whenever at least one critical extension is present; individual OIDs are not
     * checked against a supported list.
     */
    public boolean hasUnsupportedCriticalExtension(){
		Set set = getCriticalExtensionOIDs();
		if(set==null || set.isEmpty()){
			return false;
		}else{
			return true;
		}
	}

    public boolean hasExtensions() {
        if(extensions == null) {
            return false;
        }
        else {
            return extensions.hasExtensions();
        }
	}

	/**
	 * Collects the OIDs whose criticality matches the flag; returns null, not an empty set, when
	 * no Extensions object is set.
	 */
	private Set getExtensionOIDs(boolean critical) {
		Set set = new HashSet();
		if(extensions == null)
                    return null;
		for(Enumeration en = extensions.listExtensions(); en.hasMoreElements();){
			V3Extension ext = (V3Extension) en.nextElement();
			if(critical == ext.isCritical()) {
                            set.add(ext.getObjectID());
			}
		}
		return set;
	}

	public Set getCriticalExtensionOIDs() {
		return getExtensionOIDs(true);
	}

	public Set getNonCriticalExtensionOIDs() {
		return getExtensionOIDs(false);
	}

	/**
	 * Returns the encoded value of the named extension, or null when there are no extensions, no
	 * such OID, or encoding fails.
	 */
	public byte[] getExtensionValue(String OID) {
        if(extensions == null)
                return null;
        else {
            V3Extension ext = extensions.getExtension(OID);
            if (ext != null) {
                try {
                    return ext.getEncodedValue();
                }
                catch (IOException ex) {
                    return null;
                }
            }
        }
        return null;
	}

    /**
     * The signed bytes are rebuilt from the fields by getTBSCertList rather than kept from input,
     * so verification succeeds only if re-encoding reproduces exactly the bytes that were signed.
     */
    @Override
    public final void verify(PublicKey key) 
            throws CRLException, NoSuchAlgorithmException, 
                   InvalidKeyException, SignatureException
    {
        // Both algorithm IDs must be set and equal; a mismatch is reported as CRLException before
        // any Signature object is created.
        if (!signatureAlgorithm.equals(tbsSignatureAlgorithm))
            throw new CRLException("Algoritmo de firma de CertificateList" +
                                    " no coincide con TBSCertList.");
	Signature sig = signatureAlgorithm.getSignatureInstance();
    	sig.initVerify(key);
	sig.update(this.getTBSCertList());
	if(!sig.verify(getSignature()))
            throw new SignatureException("CRL no verificada con la clave" +
                                            " pública provista.");
    }

    /**
     * Same steps as the one-argument verify, except that the Signature instance is taken from the
     * named provider.
     */
    @Override
    public final void verify(PublicKey key, String sigProvider) 
            throws CRLException, NoSuchAlgorithmException, 
                   InvalidKeyException, SignatureException
    {
        if (!signatureAlgorithm.equals(tbsSignatureAlgorithm))
            throw new CRLException("Algoritmo de firma de CertifcateList" +
                                    " no coincide con TBSCertList.");
	Signature sig = signatureAlgorithm.getSignatureInstance(sigProvider);
    	sig.initVerify(key);
	sig.update(this.getTBSCertList());
	if(!sig.verify(getSignature()))
            throw new SignatureException("CRL no verificada con clave" +
                                            " pública provista.");
    }

    @Override
    public int getVersion() {
    	return version.intValue();
    }

    @Override
    public Principal getIssuerDN() {
        return issuer;
    }

    @Override
    public Date getThisUpdate() {
    	return thisUpdate;
    }

    @Override
    public Date getNextUpdate() {
    	return nextUpdate;
    }

    /**
     * Returns a new insertion-ordered set built from the array, so entries keep their stored
     * order, and entries that compare equal collapse into one; returns null instead of an empty
     * set when there are none.
     */
    @Override
    public Set getRevokedCertificates() {
		if(revokedCertificates!=null && revokedCertificates.length>0){
			HashSet hashset = new java.util.LinkedHashSet();
			for(int i=0;i<revokedCertificates.length;i++){
				hashset.add(revokedCertificates[i]);
			}
			return hashset;
		}
		return null;
    }

	/**
	 * Returns the internal array itself, not a copy, so changes made through it alter this CRL and
	 * its encoding.
	 */
	public X509CRLEntry[] getRevokedCerticatesArray(){
		if(revokedCertificates!=null && revokedCertificates.length>0){
			return revokedCertificates;
		}
		return null;
    }



    /**
     * Linear scan returning the first entry whose serial number equals the argument; entries are
     * matched on serial number alone.
     */
    @Override
    public X509CRLEntry getRevokedCertificate(BigInteger serialNumber){
	if(revokedCertificates != null && revokedCertificates.length > 0){
	    for(int i=0;i<revokedCertificates.length;i++){
		if(revokedCertificates[i].getSerialNumber().equals(serialNumber)){
		    return revokedCertificates[i];
		}
	    }
	}
        return null;
    }

    /**
     * Derived from toString, so it needs signatureValue set and changes whenever any printed field
     * changes.
     */
    @Override
    public int hashCode() {
      return this.toString().hashCode();
    }

    /**
     * Encodes into a fresh reverse buffer and wraps I/O errors in CRLException, as getEncoded does
     * for the whole CRL.
     */
    @Override
    public byte[] getTBSCertList() throws CRLException {
    	try {
    		BAOSInvertido baosc = new BAOSInvertido();
			encodeTBSCertList(baosc);
			return baosc.toByteArray();
		}
		catch (IOException ex) {
			throw new CRLException(ex.toString());
		}
    }

    @Override
    public byte[] getSignature() {
        return signatureValue.bit;
    }

    public void setSignatureValue(BitStream signatureValue){
        this.signatureValue = signatureValue;
    }
    public void setSignatureAlgorithm(AlgorithmID signatureAlgorithm){
        this.signatureAlgorithm = signatureAlgorithm;
    }
    public void setExtensions(Extensions extensions){
          this.extensions = extensions;
    }
    public void setNextUpdate(Date nextUpdate){
         this.nextUpdate = nextUpdate;
    }
    public void setVersion(BigInteger version){
    	this.version = version;
    }
     public void setRevokedCertificates(RevokedCertificate[] revokedCertificates){
    	this.revokedCertificates = revokedCertificates;
    }

    /**
     * Searches every installed provider for an alias property keyed by the signature OID and
     * returns the first one found, falling back to the dotted OID itself.
     */
    @Override
    public String getSigAlgName() {
        String alias;
        Provider[] p = Security.getProviders();
        for (int i = 0; i != p.length; i++){
            if ((alias = p[i].getProperty("Alg.Alias.Signature."+getSigAlgOID())) != null){
                return alias;
            }
        }
        return getSigAlgOID();
    }

    @Override
    public String getSigAlgOID(){
        return signatureAlgorithm.getAlgorithm();
    }

    /**
     * Returns null when signatureAlgorithm carries no parameters; otherwise copies the parameter
     * encoding taken from tbsSignatureAlgorithm, and any exception is logged and gives null.
     */
    @Override
    public byte[] getSigAlgParams(){
        try {
            if(signatureAlgorithm.getAlgorithmParameters() == null) {
                    return null;
            }
            BAOSInvertido baos = new BAOSInvertido();
            baos.write(tbsSignatureAlgorithm.getAlgorithmParameters().getEncoded());
            return baos.toByteArray();
        }catch (Exception ex) {
            log.writeTrace(30, "ERROR: Excepción obteniendo parámetros de firma:" + TBSException.getStackTrace(ex));
            return null;
        }
    }

    @Override
    public String toString() {
        // Prints the header fields, the hex-like signature dump and the extensions; the
        // "Extensiones" heading appears only when at least one extension exists.
        StringBuffer ts = new StringBuffer();
        ts.append("  [0]         Version: ").append(getVersion()).append(Util.lineSep);
        ts.append("             IssuerDN: ").append(getIssuerDN()).append(Util.lineSep);
        ts.append("          This UpDate: ").append(getThisUpdate()).append(Util.lineSep);
        ts.append("          Next UpDate: ").append(getNextUpdate()).append(Util.lineSep);
        ts.append("   Algoritmo de firma: ").append(getSigAlgName()).append(Util.lineSep);
        ts.append("            Firma: ").append(Util.toString(signatureValue.bit)).append(Util.lineSep);
        if(extensions != null) {
            Enumeration en = extensions.listExtensions();
            if (en.hasMoreElements()){
               ts.append("       Extensiones:" + Util.lineSep);
            }
            ts.append(extensions.toString());
        }
        return ts.toString();
    }


    /**
     * Only X.509 certificates are accepted, others raise a RuntimeException; a certificate counts
     * as revoked when its serial number appears in this CRL, without comparing issuers.
     */
    @Override
    public boolean isRevoked(Certificate cert) {
    	if (!cert.getType().equals("X.509")){
            throw new RuntimeException("X.509 CRL usada con cartificados que no sean X.509 Cert");
    	}
        BigInteger serialNumber = ((java.security.cert.X509Certificate)cert).getSerialNumber();
        if(revokedCertificates != null && revokedCertificates.length > 0){
            for(int i=0;i<revokedCertificates.length;i++){
		if(revokedCertificates[i].getSerialNumber().equals(serialNumber)){
                    return true;
                }
            }
        }
    	return false;
    }

    @Override
    public byte[] getEncoded() throws CRLException {
    	try{
            BAOSInvertido baosc = new BAOSInvertido();
            encode(baosc);
            return baosc.toByteArray();
        }
        catch (IOException ex) {
            throw new CRLException(ex.toString());
        }
    }


    
    // The stream is written back to front, so the fields are encoded in reverse order.
    public void encodeTBSCertList(OutputStream os) throws IOException {
    	// os must be a BAOSInvertido, because every length is computed from the difference between
    	// its size before and after writing a part.
    	log.writeTrace(30, "entrando en encodeTBSCertListversión (!= 0).");

    	// Size before anything is written; the difference at the end becomes the length of the
    	// outer SEQUENCE.
    	int pos0 = ((BAOSInvertido)os).size();
    	if(hasExtensions()) {
            int pos1 = ((BAOSInvertido)os).size();
	        extensions.encode(os);
	        // In reverse order the length comes first and the tag byte 160 after it, so the tag
	        // ends up in front of the length in the final bytes.
	        DerCoder.longitud(((BAOSInvertido)os).size() - pos1, os);
            os.write(160);
    	}

        if(revokedCertificates != null && revokedCertificates.length > 0) {
            int pos1 = ((BAOSInvertido)os).size();
            // Entries are written from last to first so that, once the buffer is reversed, they
            // appear in their array order.
            for(int i=(revokedCertificates.length)-1;i>=0;i--) {
                revokedCertificates[i].encode(os);
            }
            DerCoder.encodeSEQ(((BAOSInvertido)os).size() - pos1, os);
        }

        if(nextUpdate != null) {
            DerCoder.encodeTime(nextUpdate, os);
        }
	    DerCoder.encodeTime(thisUpdate, os);
		issuer.encode(os);
	    tbsSignatureAlgorithm.encode(os);
        // A zero version is left out of the encoding, so only non-zero values appear in the
        // output.
        if(!version.equals(BigInteger.ZERO)) {
            log.writeTrace(30, "codificando versión (!= 0).");
            DerCoder.encodeInt(version, os);
        }
        // Closes the TBSCertList by writing its SEQUENCE header around everything written since
        // pos0.
        DerCoder.encodeSEQ(((BAOSInvertido)os).size() - pos0, os);
        log.writeTrace(30, "saliendo de encodeTBSCertListversión (!= 0).");
    }

    /**
     * Writes the outer CertificateList in reverse: signature bit string, outer algorithm, then the
     * TBSCertList, then the enclosing SEQUENCE header; os must be a BAOSInvertido.
     */
    public void encode(OutputStream os) throws IOException {
    	log.writeTrace(30, "Entrando en encode de X509CRL.");
    	int pos0 = ((BAOSInvertido)os).size();

    	// relleno carries the unused-bit count written alongside the signature bytes.
    	DerCoder.encodeBitString(signatureValue.bit, signatureValue.relleno, os);

        signatureAlgorithm.encode(os);

        encodeTBSCertList(os);

        DerCoder.encodeSEQ(((BAOSInvertido)os).size() - pos0, os);

        log.writeTrace(30, "Saliendo del encode de X509CRL.");
    }



    /**
     * Builds and signs a CRL in one step; pkEmisor signs the TBSCertList encoded from the
     * arguments, using the provider set when one is given.
     */
    public  X509CRL(BigInteger version, Name emisor, Date thisUp, Date nextUp, AlgorithmID signAlgId, RevokedCertificate[] revCert, PrivateKey pkEmisor, ProviderInfoSet providerInfoSet, Extensions ext)
        throws CRLException, InvalidKeyException, NoSuchAlgorithmException, SignatureException{

    	this(version, emisor, thisUp, signAlgId);
    	// Extensions, entries and nextUpdate are all set before getTBSCertList runs, because the
    	// signed bytes must include them.
    	if(ext !=null) setExtensions(ext);
    	setRevokedCertificates(revCert);
    	setNextUpdate(nextUp);
    	// The outer algorithm is the same object as the inner one, which keeps the equality test
    	// in verify satisfied.
    	setSignatureAlgorithm(signAlgId);
	    // If the delegated constructor returned early because of a null mandatory argument, this
	    // encoding step has no issuer or thisUpdate to write.
	    byte[] datos = getTBSCertList();
    	Signature signSign;
    	if (providerInfoSet != null)
            signSign = signAlgId.getSignatureInstance(providerInfoSet);
        else
            signSign = signAlgId.getSignatureInstance();
    	signSign.initSign(pkEmisor);
    	signSign.update(datos);
        setSignatureValue(new BitStream(signSign.sign()));
    }

    
    /**
     * Signs with the default Signature lookup and no extensions, delegating to the full signing
     * constructor.
     */
    public X509CRL(BigInteger version, Name emisor, Date thisUp, Date nextUp, AlgorithmID signAlgId, RevokedCertificate[] revCert, PrivateKey pkEmisor)
        throws CRLException, InvalidKeyException, NoSuchAlgorithmException, SignatureException{
		this(version, emisor, thisUp, nextUp, signAlgId, revCert, pkEmisor, null, null);
	}

}
