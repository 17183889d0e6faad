/*
 * Models an X.509 certificate from its parsed fields and also supplies static helpers for any JDK
 * X509Certificate. It extends the JDK certificate type, so it can be passed wherever
 * java.security.cert.X509Certificate is expected. The constructors fill the to-be-signed fields,
 * and setters add the outer signature, the unique IDs and the extensions afterwards. The instance
 * methods re-encode the TBS part and the whole certificate in DER into a BAOSInvertido, which is
 * filled back to front, and verify the signature over that re-encoding. The static helpers check
 * validity dates, verify a certificate against a CA certificate found in a key store, look up
 * serial numbers in CRLs (including indirect CRLs, where an entry's issuer may be inherited from
 * an earlier entry) and parse extension bytes with the ASN.1 Compiler after stripping their outer
 * OCTET STRING.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.Principal;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateEncodingException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.ParseError;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.AuthorityKeyIdentifier;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.SubjectPublicKeyInfo;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.V3Extension;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.AccessDescription;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.DistributionPoint;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.IssuingDistributionPoint;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.keystore.TbscryptoKS;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbscrypto.security.X509.X500Name;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.LogConstants;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;

public class X509Certificate extends java.security.cert.X509Certificate {
    private static Log log = Util.getLog(X509Certificate.class);

    /**
     * Extension and access-method OIDs used as lookup keys for getExtensionValue and the
     * extensions collection; OLD_SUBJECT_ALT_NAME_OID is only read as a fallback when
     * SUBJECT_ALT_NAME_OID is absent.
     */
    public static final String SUBJECT_ALT_NAME_OID = "2.5.29.17",
            OLD_SUBJECT_ALT_NAME_OID = "2.5.29.7",
            id_ce_extKeyUsage = "2.5.29.37",
            id_ce_cRLDistributionPoints = "2.5.29.31",
            id_pe_authorityInfoAccess = "1.3.6.1.5.5.7.1.1",
            id_pe_subjectInfoAccess = "1.3.6.1.5.5.7.1.11",
            id_ad_timeStamping = "1.3.6.1.5.5.7.48.3",
            id_ad_ocsp = "1.3.6.1.5.5.7.48.1",
            id_ce_keyUsage = "2.5.29.15",
            id_ce_basicConstraints = "2.5.29.19",
            id_ce_certificatePolicies = "2.5.29.32",
            id_ce_directoryAttributes = "2.5.29.9",
            id_ce_authorityKeyIdentifier = AuthorityKeyIdentifier.oid,
            id_ce_subjectKeyIdentifier = "2.5.29.14";

    /**
     * Holds the zero-based value stored in the DER version field, not the human version number:
     * ZERO means v1 and 2 means v3, and getVersion adds one.
     */
    private BigInteger version = BigInteger.ZERO;

    /**
     * Stays null, like the other mandatory fields, when a constructor sees a missing mandatory
     * argument and returns early.
     */
    private BigInteger serialNumber = null;
    private AlgorithmID tbsSignatureAlgorithm;
    private Name issuer;
    private Name subject;
    private Date notBefore, notAfter;
    private SubjectPublicKeyInfo subjectPublicKeyInfo;
    /**
     * Derived once in the constructor from subjectPublicKeyInfo through the algorithm's
     * KeyFactory; left null when that conversion throws.
     */
    private PublicKey publicKey;
    private BitStream issuerUniqueID;
    private BitStream subjectUniqueID;
    private Extensions extensions;

    /**
     * The outer signature fields are filled only through setters; getSignature, getSigAlgOID,
     * toString, encode and verify dereference them, so they must be set before any of those calls.
     */
    private BitStream signatureValue;
    private AlgorithmID signatureAlgorithm;

    /**
     * Builds a multi-line dump using the getters; it reads signatureValue.bit and the signature
     * algorithm name, so both outer signature setters must have been called first.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("  [0]         Versi\u00f3n: " + this.getVersion()).append(Util.lineSep);
        sb.append("         SerialNumber: " + this.getSerialNumber()).append(Util.lineSep);
        sb.append("             IssuerDN: " + this.getIssuerDN()).append(Util.lineSep);
        sb.append("           Start Date: " + this.getNotBefore()).append(Util.lineSep);
        sb.append("           Final Date: " + this.getNotAfter()).append(Util.lineSep);
        sb.append("            SubjectDN: " + this.getSubjectDN()).append(Util.lineSep);
        sb.append("        Clave p\u00fablica: " + this.getPublicKey()).append(Util.lineSep);
        sb.append("   Algoritmo de firma: " + this.getSigAlgName()).append(Util.lineSep);
        sb.append("                Firma: " + Util.toString(this.signatureValue.bit)).append(Util.lineSep);
        if (this.extensions != null) {
            Enumeration e = this.extensions.listExtensions();
            // The "Extensiones" header is printed only when at least one extension is listed,
            // while the extensions' own text is appended whenever the collection exists.
            if (e.hasMoreElements())
                sb.append("       Extensiones:").append(Util.lineSep);
            sb.append(extensions.toString());
        }
        return sb.toString();
    }

    /**
     * Treats two certificates as having the same key when the encoded forms of their public keys
     * compare equal byte for byte through Util.equalsBlock.
     */
    private static boolean samePublicKey(java.security.cert.X509Certificate newCert, java.security.cert.X509Certificate objetivo) {
        return Util.equalsBlock(newCert.getPublicKey().getEncoded(), objetivo.getPublicKey().getEncoded());
    }

    /**
     * Same check as the three-argument form, using the current time as the validation moment.
     */
    public static boolean chequeaValidezYverifica(java.security.cert.X509Certificate cert, TbscryptoKS keyst) {
        return chequeaValidezYverifica(cert, keyst, new GregorianCalendar().getTime());
    }

    /**
     * Asks the custom key store for the issuing CA of cert and delegates to the certificate-pair
     * check. A null result from findCaCert also ends as false, because that overload rejects a
     * null CA, and any exception from the lookup is logged and turned into false.
     */
    public static boolean chequeaValidezYverifica(java.security.cert.X509Certificate cert, TbscryptoKS keyst, Date timeSigning) {
        if (cert == null || keyst == null) {
            log.writeTrace(10, "Parametros nulos o incorrectos, no se verifica el Certificado.");
            return false;
        }

        try {
            return chequeaValidezYverifica(cert, keyst.findCaCert(cert, null), timeSigning);
        } catch (Exception e) {
            log.writeTrace(10, "Certificado de la CA que firma la CRL no encontrado." + LogConstants.LS + TBSException.getStackTrace(e));
            return false;
        }
    }

    /**
     * Same as the four-argument alias form, validating at the current time.
     */
    public static boolean chequeaValidezYverifica(java.security.cert.X509Certificate cert, KeyStore keyst, String aliasCertAuth) {
        return chequeaValidezYverifica(cert, keyst, aliasCertAuth, new GregorianCalendar().getTime());
    }

    /**
     * Resolves the CA certificate from a standard KeyStore by alias and then runs the date and
     * signature check. A null or empty alias is rejected before any lookup, and every exception
     * inside the lookup or the check is logged and becomes false.
     */
    public static boolean chequeaValidezYverifica(java.security.cert.X509Certificate cert, KeyStore keyst, String aliasCertAuth,
            Date momentoValidacion) {
        if (cert == null || keyst == null || aliasCertAuth == null || aliasCertAuth.equals("")) {
            log.writeTrace(10, "Parametros nulos o incorrectos, no se verifica el Certificado.");
            return false;
        }

        try {
            java.security.cert.X509Certificate caCert = (java.security.cert.X509Certificate) keyst.getCertificate(aliasCertAuth);
            if (caCert == null) {
                log.writeTrace(30, "Certificado de la CA que firma la CRL no encontrado por alias = '" + aliasCertAuth
                        + "'," + " pruebo con X500Name. new X500Name(aliasCertAuth).toString() = '"
                        + new X500Name(aliasCertAuth).toString() + "'");
                // Second attempt: the alias is reparsed as an X500Name and its string form is used
                // as the alias, so a DN passed in a different textual layout can still match an
                // entry stored under the normalized form.
                caCert = (java.security.cert.X509Certificate) keyst.getCertificate(new X500Name(aliasCertAuth).toString());

                if (caCert != null) {
                    log.writeTrace(30, "Certificado de la CA que firma la CRL encontrado por alias con X500Name");
                }
            }

            // caCert may still be null here; the delegate then logs and returns false.
            return chequeaValidezYverifica(cert, caCert, momentoValidacion);
        } catch (Exception e) {
            log.writeTrace(10, "Certificado de la CA que firma la CRL no encontrado." + LogConstants.LS + TBSException.getStackTrace(e));
            return false;
        }
    }

    public static boolean chequeaValidezYverifica(java.security.cert.X509Certificate cert, java.security.cert.X509Certificate caCert) {
        return chequeaValidezYverifica(cert, caCert, new GregorianCalendar().getTime());
    }

    /**
     * Returns true only when the certificate is inside its validity period at momentoValidacion
     * and its signature verifies with the CA's public key. Dates are checked first, so an expired
     * certificate is reported as expired even if its signature is also wrong. Any other failure,
     * such as an algorithm mismatch or a bad signature, is logged and returns false.
     */
    public static boolean chequeaValidezYverifica(java.security.cert.X509Certificate cert, java.security.cert.X509Certificate caCert,
            Date momentoValidacion) {
        if (cert == null || caCert == null) {
            log.writeTrace(10, "Parametros nulos o incorrectos, no se verifica el Certificado.");
            return false;
        }

        try {
            cert.checkValidity(momentoValidacion);
            log.writeTrace(30, "tras verificar la validez");

            cert.verify(caCert.getPublicKey());
            return true;
        } catch (java.security.cert.CertificateExpiredException e) {
            log.writeTrace(10, "Verificando el certificado: certificado expirado");
            return false;
        } catch (java.security.cert.CertificateNotYetValidException e) {
            log.writeTrace(10, "Verificando el certificado: certificado todav\u00eda no v\u00e1lido");
            return false;
        } catch (Exception e) {
            log.writeTrace(10, "Verificando el certificado, error: " + LogConstants.LS + TBSException.getStackTrace(e));
            return false;
        }
    }

    /**
     * Date-only check at the current time; no signature is verified.
     */
    public static boolean chequeaValidez(java.security.cert.X509Certificate cert) {
        log.writeTrace(20, "Entrando en chequeaValidez(cert)");

        return chequeaValidez(cert, new GregorianCalendar().getTime());
    }

    /**
     * Only the two date exceptions are caught, so cert must be non-null. The bounds are logged
     * before the check, and the result is true exactly when checkValidity accepts
     * momentoValidacion.
     */
    public static boolean chequeaValidez(java.security.cert.X509Certificate cert, Date momentoValidacion) {
        log.writeTrace(20, "Entrando en chequeaValidez(cert, date)");

        try {
            Date validezNotAfter = cert.getNotAfter();
            Date validezNotBefore = cert.getNotBefore();
            log.writeTrace(30, "Validez Certificado: " + validezNotBefore + " - " + validezNotAfter);
            log.writeTrace(30, "Fecha Validaci\u00f3n: " + momentoValidacion);
            cert.checkValidity(momentoValidacion);
            return true;
        } catch (java.security.cert.CertificateExpiredException e) {
            log.writeTrace(30, "Comprobando responder authority: certificado expirado");
            return false;
        } catch (java.security.cert.CertificateNotYetValidException e) {
            log.writeTrace(30, "Comprobando responder authority: certificado no v\u00e1lido todav\u00eda");
            return false;
        }
    }

    /**
     * Returns 0 when the CRL has no entry for the serial and the certificate is currently valid, 1
     * when an entry exists (whatever the dates), and 2 when there is no CRL or the certificate is
     * not revoked but outside its validity period. certParent must be non-null once a CRL is
     * given.
     */
    public static int getStateOfCertFromCRL(java.security.cert.X509CRL crl, java.security.cert.X509Certificate certParent) {
        if (crl == null) {
            return 2;
        }

        java.security.cert.X509CRLEntry resultado = crl.getRevokedCertificate(certParent.getSerialNumber());

        if (resultado == null && chequeaValidez(certParent)) {
            return 0;
        }

        if (resultado != null) {
            return 1;
        }
        return 2;
    }

    /**
     * Returns the CRL reason code for the certificate with serial idCert, or -1 when there is no
     * CRL or no matching entry. For an indirect CRL, an entry matches only if its serial equals
     * idCert and its issuer equals idIssuer. That issuer is either stated on the entry or
     * inherited through getCertificateIssuerInIndirectCRL at the same index.
     */
    public static int getReasonCodeOfCertFromCRLOCSPByIdCert(java.security.cert.X509CRL crl, String idIssuer, BigInteger idCert) {
        java.security.cert.X509CRLEntry resultado = null;
        if (crl == null) {
            return -1;
        }

        IssuingDistributionPoint idp = X509CRL.getIssuingDistributionPoints(crl);
        if (idp != null && idp.indirectCRL) {
            Set certsRevocados = crl.getRevokedCertificates();
            Object[] certRevocadoArray = certsRevocados == null ? new Object[0] : certsRevocados.toArray();
            for (int i = 0; i < certRevocadoArray.length; i++) {
                resultado = (java.security.cert.X509CRLEntry) certRevocadoArray[i];
                if (resultado.getSerialNumber().equals(idCert)
                        && (Objects.equals(X509CRL.getCertificateIssuer(resultado), idIssuer)
                                || Objects.equals(getCertificateIssuerInIndirectCRL(crl, i, null), idIssuer))) {
                    break;
                }
                // Reset on every miss so that a loop that ends without a break leaves resultado
                // null, which signals that no entry matched.
                resultado = null;
            }

            if (resultado == null) {
                return -1;
            }
            return X509CRL.getReasonCode(resultado);
        }
        // A direct CRL has a single issuer, so a lookup by serial alone is enough and idIssuer is
        // ignored.
        resultado = crl.getRevokedCertificate(idCert);
        if (resultado == null) {
            return -1;
        }

        return X509CRL.getReasonCode(resultado);
    }

    /**
     * Returns a map with STATUS (2 for no CRL, 0 for not revoked, 1 for revoked) and REASON_CODE
     * (-1 when there is no matching entry). For an indirect CRL, an entry whose reason is
     * removeFromCRL gives STATUS 0 but still reports its reason code. For a direct CRL, any entry
     * for the serial gives STATUS 1.
     */
    public static HashMap getDataOfCertFromCRLOCSPByIdCert(java.security.cert.X509CRL crl, String idIssuer, BigInteger idCert) {
        HashMap h = new HashMap();
        java.security.cert.X509CRLEntry resultado = null;

        log.writeTrace(30, "Entrando en getStateOfCertFromCRLOCSPByIdCert");

        if (crl == null) {
            h.put("STATUS", new Integer(2));
            h.put("REASON_CODE", new Integer(-1));
            return h;
        }
        IssuingDistributionPoint idp = X509CRL.getIssuingDistributionPoints(crl);
        if (idp != null && idp.indirectCRL) {
            // Cheap pre-check: the full scan matching serial and issuer runs only if some entry
            // carries this serial; otherwise resultado stays null and the status becomes 0.
            resultado = crl.getRevokedCertificate(idCert);
            if (resultado != null) {
                Set certsRevocados = crl.getRevokedCertificates();
                Object[] certRevocadoArray = certsRevocados.toArray();

                log.writeTrace(30, "Va a parsear todos los certificados revocados");
                for (int i = 0; i < certRevocadoArray.length; i++) {
                    resultado = (java.security.cert.X509CRLEntry) certRevocadoArray[i];
                    if (resultado.getSerialNumber().equals(idCert)
                            && (Objects.equals(X509CRL.getCertificateIssuer(resultado), idIssuer)
                                    || Objects.equals(getCertificateIssuerInIndirectCRL(crl, i, null), idIssuer))) {
                        break;
                    }
                    resultado = null;
                }
                log.writeTrace(30, "Fin del parseo de los certificados revocados");
            }

            if (resultado == null) {
                h.put("STATUS", new Integer(0));
                h.put("REASON_CODE", new Integer(-1));
                return h;
            } else {
                h.put("REASON_CODE", new Integer(X509CRL.getReasonCode(resultado)));
                // An entry with the removeFromCRL reason means the certificate is listed but no
                // longer revoked, so it counts as valid.
                if (X509CRL.getReasonCode(resultado) == X509CRL.reasonCode_RemvFromCRL) {
                    h.put("STATUS", new Integer(0));
                    return h;
                } else {
                    h.put("STATUS", new Integer(1));
                    return h;
                }
            }
        } else {
            log.writeTrace(30, "Se ha calculado si esta revocado o no");
            resultado = crl.getRevokedCertificate(idCert);

            log.writeTrace(30, "Saliendo de getStateOfCertFromCRLOCSPByIdCert");
            if (resultado != null) {
                h.put("STATUS", new Integer(1));
                h.put("REASON_CODE", new Integer(X509CRL.getReasonCode(resultado)));
                return h;
            } else {
                h.put("STATUS", new Integer(0));
                h.put("REASON_CODE", new Integer(-1));
                return h;
            }
        }
    }

    /**
     * Integer form of the status lookup: 2 for no CRL, 0 when no entry matches or the matching
     * entry of an indirect CRL has the removeFromCRL reason, and 1 otherwise. Matching in the
     * indirect case uses the same serial-plus-issuer rule as the other lookups.
     */
    public static int getStateOfCertFromCRLOCSPByIdCert(java.security.cert.X509CRL crl, String idIssuer, BigInteger idCert) {
        java.security.cert.X509CRLEntry resultado = null;

        if (crl == null) {
            return 2;
        }

        if (X509CRL.getIssuingDistributionPoints(crl) != null && X509CRL.getIssuingDistributionPoints(crl).indirectCRL) {
            Set certsRevocados = crl.getRevokedCertificates();
            Object[] certRevocadoArray = certsRevocados == null ? new Object[0] : certsRevocados.toArray();

            for (int i = 0; i < certRevocadoArray.length; i++) {
                resultado = (java.security.cert.X509CRLEntry) certRevocadoArray[i];
                if (resultado.getSerialNumber().equals(idCert)
                        && (Objects.equals(X509CRL.getCertificateIssuer(resultado), idIssuer)
                                || Objects.equals(getCertificateIssuerInIndirectCRL(crl, i, null), idIssuer))) {
                    break;
                }
                resultado = null;
            }

            if (resultado == null) {
                return 0;
            } else {
                if (X509CRL.getReasonCode(resultado) == X509CRL.reasonCode_RemvFromCRL) {
                    return 0;
                } else {
                    return 1;
                }
            }
        } else {
            resultado = crl.getRevokedCertificate(idCert);

            if (resultado != null) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Finds the issuer in force for the entry at crlPosition by walking backwards to index 0 and
     * returning the first non-empty certificateIssuer. If the entry being checked has none and
     * lastIssuer is non-empty, lastIssuer is returned at once. With no issuer found, it falls back
     * to the CRL's own issuer name. Example: entries [A with issuer X, B without, C without],
     * position 2 and lastIssuer null give X. The same call with lastIssuer "Y" returns Y on the
     * first step.
     */
    public static String getCertificateIssuerInIndirectCRL(java.security.cert.X509CRL crl, int crlPosition, String lastIssuer) {
        log.writeTrace(20, "Entrando en certIssuerInIndirectCRL...");

        String certIssuer = null;
        java.security.cert.X509CRLEntry resultado = null;
        Set certsRevocados;
        Object[] certRevocadoArray = null;
        int i;

        // This package's X509CRL exposes its entries as an array directly; any other CRL is
        // converted from its revoked set. crlPosition must be below the array length, and a
        // negative position skips the loop and yields the CRL issuer.
        if (crl instanceof X509CRL) {
            certRevocadoArray = ((X509CRL) crl).getRevokedCerticatesArray();
            log.writeTrace(20, "crlPosition jfactory: " + crlPosition);
        } else {
            certsRevocados = crl.getRevokedCertificates();
            certRevocadoArray = certsRevocados.toArray();
            log.writeTrace(20, "crlPosition: " + crlPosition);
        }

        for (i = crlPosition; i >= 0; i--) {
            resultado = (java.security.cert.X509CRLEntry) certRevocadoArray[i];
            certIssuer = X509CRL.getCertificateIssuer(resultado);
            if (certIssuer != null && !certIssuer.equals("")) {
                log.writeTrace(30, "certIssuer: " + certIssuer);
                return certIssuer;
            }
            if (lastIssuer != null && !lastIssuer.equals("")) {
                return lastIssuer;
            }
        }

        log.writeTrace(30, "crl.getIssuerDN().getName(): " + crl.getIssuerDN().getName());
        return crl.getIssuerDN().getName();
    }

    /**
     * Note the parameter order: notAfter comes before notBefore. The version is fixed at ZERO
     * (v1). If any mandatory argument is null the constructor logs and returns, leaving every
     * field unset, so the object cannot be encoded or checked.
     */
    public X509Certificate(BigInteger serialNumber,
            AlgorithmID tbsSignatureAlg,
            Name issuer,
            Name subject,
            SubjectPublicKeyInfo subjectPublicKey,
            Date notAfter, Date notBefore) {
        log.writeTrace(20, "Entrando en el constructor");

        version = BigInteger.ZERO;
        if (serialNumber == null || tbsSignatureAlg == null || notAfter == null || notBefore == null || issuer == null
                || subject == null || subjectPublicKey == null) {
            log
                    .writeTrace(10, "Campos obligatorios del certificado no proporcionados." + LogConstants.LS + "Saliendo del constructor.");
            return;
        }

        this.notAfter = notAfter;
        this.notBefore = notBefore;
        this.serialNumber = serialNumber;
        this.tbsSignatureAlgorithm = tbsSignatureAlg;
        this.issuer = issuer;
        this.subject = subject;
        this.subjectPublicKeyInfo = subjectPublicKey;

        try {
            // The public key object is rebuilt from the DER SubjectPublicKeyInfo with the
            // KeyFactory chosen by its algorithm. A failure here leaves publicKey null, but the
            // rest of the certificate stays usable.
            AlgorithmID algid = subjectPublicKey.getAlgorithm();
            log.writeTrace(30, "algid def: " + algid.getAlgorithm() + " nombre de implm: " + algid.getImplementationName());
            KeyFactory kf = algid.getKeyFactoryInstance();

            log.writeTrace(30, "key facto def");
            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(subjectPublicKey.getEncoded());
            publicKey = kf.generatePublic(pubKeySpec);
        } catch (Exception e) {
            log.writeTrace(10, "Error construyendo objeto asociado a la clave publica:" + TBSException.getStackTrace(e));
            publicKey = null;
        }

        log.writeTrace(20, "Saliendo del constructor.");
    }

    /**
     * Same as the six-field constructor but with an explicit zero-based version, for example 2 for
     * a v3 certificate. A null version means ZERO. The version is set before the mandatory-field
     * check, so it survives an early return.
     */
    public X509Certificate(BigInteger version, BigInteger serialNumber, AlgorithmID tbsSignatureAlg, Name issuer, Name subject,
            SubjectPublicKeyInfo subjectPublicKey, Date notAfter, Date notBefore) {
        log.writeTrace(20, "Entrando en el constructor");

        if (version == null)
            this.version = BigInteger.ZERO;
        else
            this.version = version;
        log.writeTrace(30, "this.version: " + this.version.toString());

        if (serialNumber == null || tbsSignatureAlg == null || notAfter == null || notBefore == null || issuer == null
                || subject == null || subjectPublicKey == null) {
            log
                    .writeTrace(10, "Campos obligatorios del certificado no proporcionados." + LogConstants.LS + "Saliendo del constructor.");
            return;
        }

        this.notAfter = notAfter;
        this.notBefore = notBefore;
        this.serialNumber = serialNumber;
        this.tbsSignatureAlgorithm = tbsSignatureAlg;
        this.issuer = issuer;
        this.subject = subject;
        this.subjectPublicKeyInfo = subjectPublicKey;

        try {
            AlgorithmID algid = subjectPublicKey.getAlgorithm();
            log.writeTrace(30, "algid def: " + algid.getAlgorithm() + " nombre de implm: " + algid.getImplementationName());

            publicKey = algid.getKeyFactoryInstance().generatePublic(new X509EncodedKeySpec(subjectPublicKey.getEncoded()));

        } catch (Exception e) {
            log.writeTrace(10, "Error construyendo objeto asociado a la clave p\u00fablica:" + TBSException.getStackTrace(e));
            publicKey = null;
        }

        log.writeTrace(30, "Saliendo del constructor.");
    }

    public void checkValidity() throws java.security.cert.CertificateExpiredException,
            java.security.cert.CertificateNotYetValidException {
        checkValidity(new Date());
    }

    /**
     * Uses strict before and after tests, so a date exactly equal to notBefore or notAfter is
     * accepted. Both dates must have been set by a constructor.
     */
    public void checkValidity(Date date) throws java.security.cert.CertificateExpiredException,
            java.security.cert.CertificateNotYetValidException {
        if (date.after(this.getNotAfter())) {
            throw new java.security.cert.CertificateExpiredException("Certifiacdo expirado en " + this.getNotAfter());
        } else if (date.before(this.getNotBefore())) {
            throw new java.security.cert.CertificateNotYetValidException("certificado no v\u00e1lido hasta " + this.getNotBefore());
        }
    }

    /**
     * Converts the stored zero-based value to the usual number; a stored 2 returns 3.
     */
    public int getVersion() {
        return version.intValue() + 1;
    }

    public BigInteger getSerialNumber() {
        return serialNumber;
    }

    public Principal getIssuerDN() {
        return issuer;
    }

    public Principal getSubjectDN() {
        return subject;
    }

    public Date getNotBefore() {
        return notBefore;
    }

    public Date getNotAfter() {
        return notAfter;
    }

    /**
     * Re-encodes the TBS part on every call, so the result reflects the current fields and
     * extensions; these are the bytes verify feeds to the signature check.
     */
    public byte[] getTBSCertificate() throws java.security.cert.CertificateEncodingException {
        try {
            BAOSInvertido bos = new BAOSInvertido();
            encodeTBSCertificate(bos);
            return bos.toByteArray();
        } catch (IOException e) {
            throw new java.security.cert.CertificateEncodingException(e.toString());
        }
    }

    public byte[] getSignature() {
        return signatureValue.bit;
    }

    /**
     * Looks through the installed providers in order and returns the first that defines an
     * "Alg.Alias.Signature." property for the signature OID. When none does, the dotted OID string
     * itself is returned.
     */
    public String getSigAlgName() {
        Provider[] prov = Security.getProviders();
        String alg;

        for (int i = 0; i != prov.length; i++) {
            if ((alg = prov[i].getProperty("Alg.Alias.Signature." + getSigAlgOID())) != null) {
                return alg;
            }
        }

        return this.getSigAlgOID();
    }

    public String getSigAlgOID() {
        return signatureAlgorithm.getAlgorithm();
    }

    /**
     * Returns the DER encoding of the signature algorithm parameters, or null when there are none
     * or when any exception occurs while reading or encoding them.
     */
    public byte[] getSigAlgParams() {
        try {
            if (signatureAlgorithm.getAlgorithmParameters() == null) {
                return null;
            }
            BAOSInvertido bos = new BAOSInvertido();
            bos.write(tbsSignatureAlgorithm.getAlgorithmParameters().getEncoded());
            return bos.toByteArray();
        } catch (Exception e) {
            log.writeTrace(10, "ERROR: Excepci\u00f3n accediendo a los parametros de firma: " + TBSException.getStackTrace(e));
            return null;
        }
    }

    /**
     * Expands the BIT STRING into one boolean per significant bit, most significant bit first.
     * relleno is the count of unused trailing bits. Example: bit {0xA0} with relleno 4 gives
     * length 8*1-4=4 and the values true, false, true, false. Null when the ID is absent or empty.
     */
    public boolean[] getIssuerUniqueID() {
        if (issuerUniqueID == null || issuerUniqueID.bit == null || issuerUniqueID.bit.length <= 0) {
            return null;
        }
        boolean mascara[] = new boolean[8 * issuerUniqueID.bit.length - issuerUniqueID.relleno];
        for (int i = 0; i != mascara.length; i++) {
            mascara[i] = (issuerUniqueID.bit[i / 8] & (128 >>> (i % 8))) != 0;
        }
        return mascara;
    }

    /**
     * Same expansion as getIssuerUniqueID, applied to the subject's unique ID.
     */
    public boolean[] getSubjectUniqueID() {
        if (subjectUniqueID == null || subjectUniqueID.bit == null || subjectUniqueID.bit.length <= 0) {
            return null;
        }
        boolean mascara[] = new boolean[8 * subjectUniqueID.bit.length - subjectUniqueID.relleno];
        for (int i = 0; i != mascara.length; i++) {
            mascara[i] = (subjectUniqueID.bit[i / 8] & (128 >>> (i % 8))) != 0;
        }
        return mascara;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * Sets the outer signature BIT STRING; it is required before getSignature, encode, getEncoded,
     * verify or toString.
     */
    public void setSignatureValue(BitStream signatureValue) {
        this.signatureValue = signatureValue;
    }

    /**
     * Sets the outer signature algorithm; verify compares it with the TBS algorithm and refuses to
     * proceed if they differ.
     */
    public void setSignatureAlgorithm(AlgorithmID signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public void setIssuerUniqueID(BitStream issuerUniqueID) {
        this.issuerUniqueID = issuerUniqueID;
    }

    public void setSubjectUniqueID(BitStream subjectUniqueID) {
        this.subjectUniqueID = subjectUniqueID;
    }

    public void setExtensions(Extensions ext) {
        this.extensions = ext;
    }

    /**
     * Takes the zero-based DER value; encodeTBSCertificate writes the explicit version field only
     * when this value is not ZERO.
     */
    public void setVersion(BigInteger version) {
        this.version = version;
    }


    /**
     * Returns -1 when the extension is absent, when cA is false, or when parsing fails before the
     * path length. If cA is true, it returns pathLenConstraint, or Integer.MAX_VALUE when reading
     * that integer fails, which is how an absent path length is treated as unlimited. Parsing
     * strips the OCTET STRING wrapper and the SEQUENCE header before reading the boolean.
     */
    public int getBasicConstraints() {
        byte[] bytes = getExtensionValue(id_ce_basicConstraints);

        try {
            if (bytes == null) {
                return -1;
            }
            Compiler compiler = new Compiler(new ByteArrayInputStream(bytes));
            compiler.oct_string();
            compiler.sequence();
            boolean isCA = compiler.booleano();
            if (!isCA)
                return -1;
            try {
                return compiler.entero().intValue();
            } catch (ParseError e1) {
                log.writeTrace(30, "BasicConstraints extensi\u00f3n sin l\u00edmite.");
                return Integer.MAX_VALUE;
            }
        } catch (Exception e) {
            log.writeTrace(10, "Error accediendo a la extensi\u00f3n BasicConstrains:" + TBSException.getStackTrace(e));
        }
        return -1;
    }

    /**
     * Returns the object stored under the authority key identifier OID in this certificate's
     * extensions, or null when there are no extensions or no such entry.
     */
    public AuthorityKeyIdentifier getAuthorityKeyIdentifier() {
        log.writeTrace(20, "Entrando en getAuthorityKeyIdentifier.");
        return (AuthorityKeyIdentifier) getExtension(id_ce_authorityKeyIdentifier);
    }

    /**
     * Works on any JDK certificate by parsing the raw extension value. The outer OCTET STRING is
     * consumed first, and the remaining content is parsed as an AuthorityKeyIdentifier. The method
     * returns null when the extension is absent or cannot be parsed.
     */
    public static AuthorityKeyIdentifier getAuthorityKeyIdentifier(java.security.cert.X509Certificate cert) {
        log.writeTrace(20, "Entering getAuthorityKeyIdentifier.");
        byte extBytes[];
        if ((extBytes = cert.getExtensionValue(id_ce_authorityKeyIdentifier)) != null) {
            Compiler compiler;
            try {
                compiler = new Compiler(new ByteArrayInputStream(extBytes));
                log.writeTrace(30, "el certificado " + cert.getSubjectDN().getName() + " has the extension AuthorityKeyIdentifier");
                compiler.oct_string();
                log.writeTrace(30, "Despu\u00e9s de oct-string parse");
                return compiler.AuthorityKeyIdentifier();
            } catch (ParseError e) {
                log
                        .writeTrace(10, "error parseando la extensi\u00f3n de certificado de " + cert.getSubjectDN().getName()
                                + ": " + LogConstants.LS + e.getMessage());
                return null;
            }
        } else
            log.writeTrace(30, "el certificado no tiene la extensi\u00f3n AuthorityKeyIdentifier");
        return null;
    }

    /**
     * Parses the CRL distribution points extension of any certificate into an array; returns null
     * when the extension is absent or malformed.
     */
    public static DistributionPoint[] getCRLDistributionPoints(java.security.cert.X509Certificate cert) {
        DistributionPoint[] toret;
        Compiler compiler;
        byte extBytes[];
        if ((extBytes = cert.getExtensionValue(id_ce_cRLDistributionPoints)) != null) {
            try {
                compiler = new Compiler(new ByteArrayInputStream(extBytes));
                log.writeTrace(30, "el certificado " + cert.getSubjectDN().getName() + " tiene la extension cRLDistributionPoints");
                compiler.oct_string();
                toret = compiler.CRLDistPointsSyntax();
            } catch (ParseError e) {
                log
                        .writeTrace(10, "error en el acceso a la extension del certificado " + cert.getSubjectDN().getName()
                                + ": " + LogConstants.LS + TBSException.getStackTrace(e));
                return null;
            }
        } else {
            log.writeTrace(30, "el certificado no contiene la extensi\u00f3n cRLDistributionPoints");
            return null;
        }

        return toret;
    }

    /**
     * Returns the extended key usage entries produced by the compiler, or null when the extension
     * is missing or a ParseError occurs.
     */
    public static String[] getExtendedKeyUsage(java.security.cert.X509Certificate cert) {
        byte extBytes[];
        Compiler compiler;
        if ((extBytes = cert.getExtensionValue(id_ce_extKeyUsage)) != null) {
            compiler = new Compiler(new ByteArrayInputStream(extBytes));
            log.writeTrace(30, "Extensi\u00f3n Uso Mejorado de clave encontrada");
            try {
                compiler.oct_string();
                return compiler.ExtendedKeyUsage();
            } catch (ParseError e) {
                log.writeTrace(10,
                        "Error en el acceso a la extensi\u00f3n del certificado " + cert.getSubjectDN().getName() + ": " + LogConstants.LS
                                + TBSException.getStackTrace(e));
                return null;
            }
        } else {
            log.writeTrace(30, "el certificado no contiene la extension Uso Mejorado de clave");
            return null;
        }

    }

    /**
     * Reads the current subject alternative name OID first and falls back to the older OID only
     * when the current one is absent; both are parsed the same way.
     */
    public static Vector getSubjectAlternativeName(java.security.cert.X509Certificate cert) {
        byte extBytes[] = cert.getExtensionValue(SUBJECT_ALT_NAME_OID);

        if (extBytes == null) {
            extBytes = cert.getExtensionValue(OLD_SUBJECT_ALT_NAME_OID);
        }
        if (extBytes != null) {
            Compiler compiler = new Compiler(new ByteArrayInputStream(extBytes));
            log.writeTrace(30, "Extensi\u00f3n SubjectAlternativeName encontrada");
            try {
                compiler.oct_string();
                return compiler.SubjectAltName();
            } catch (ParseError e) {
                log.writeTrace(10, "error en el acceso a la extension del certificado " + cert.getSubjectDN().getName() + ": "
                        + LogConstants.LS + TBSException.getStackTrace(e));
                return null;
            }
        } else {
            log.writeTrace(30, "el certificado no porta la extension SubjectAlternativeName");
            return null;
        }
    }

    /**
     * After the OCTET STRING wrapper and the SEQUENCE header, PolicyInformation items are read
     * until the underlying stream is empty. This relies on the policies sequence being the last
     * thing in the extension bytes. The do-while always attempts at least one item.
     */
    public static ArrayList getCertificatePolicies(java.security.cert.X509Certificate cert) {
        byte extBytes[] = cert.getExtensionValue(id_ce_certificatePolicies);
        if (extBytes != null) {
            log.writeTrace(30, "Extensi\u00f3n CertificatePolicies encontrada");
            ByteArrayInputStream bis = new ByteArrayInputStream(extBytes);
            ArrayList toret = new ArrayList();
            Compiler compiler = new Compiler(bis);
            try {
                compiler.oct_string();
                compiler.sequence();
                do {
                    toret.add(compiler.PolicyInformation());
                } while (bis.available() > 0);

                return toret;
            } catch (ParseError e) {
                log.writeTrace(10, "error en el acceso a la extension del certificado " + cert.getSubjectDN().getName() + ": "
                        + LogConstants.LS + TBSException.getStackTrace(e));
                return null;
            }
        } else {
            log.writeTrace(30, "el certificado no porta la extension CertificatePolicies");
            return null;
        }
    }

    /**
     * Each loop pass reads one attribute SEQUENCE header and hands its result to
     * AttributeImplicit, and the loop continues until the stream is drained, so the attributes
     * sequence must end the extension bytes.
     */
    public static ArrayList getDirectoryAttributes(java.security.cert.X509Certificate cert) {
        byte extBytes[] = cert.getExtensionValue(id_ce_directoryAttributes);
        if (extBytes != null) {
            log.writeTrace(30, "Extensi\u00f3n DirectoryAttributes encontrada");
            ByteArrayInputStream bis = new ByteArrayInputStream(extBytes);
            ArrayList toret = new ArrayList();
            Compiler compiler = new Compiler(bis);
            try {
                compiler.oct_string();
                compiler.sequence();
                do {
                    toret.add(compiler.AttributeImplicit(compiler.sequence()));
                } while (bis.available() > 0);

                return toret;
            } catch (ParseError e) {
                log.writeTrace(10, "error en el acceso a la extension del certificado " + cert.getSubjectDN().getName() + ": "
                        + LogConstants.LS + TBSException.getStackTrace(e));
                return null;
            }
        } else {
            log.writeTrace(30, "el certificado no porta la extension DirectoryAttributes");
            return null;
        }
    }

    /**
     * Returns the raw key identifier bytes by skipping the headers of both nested OCTET STRINGs
     * instead of decoding the identifier. The offset is the length-field size of each OCTET STRING
     * plus one tag byte for each. Example: for 04 16 04 14 followed by 20 bytes, where both
     * lengths fit in one byte, the offset is 1+1+1+1=4 and the last 20 bytes are returned.
     */
    public static byte[] getSubjectKeyIdentifier(java.security.cert.X509Certificate cert) {
        byte extBytes[] = cert.getExtensionValue(id_ce_subjectKeyIdentifier);
        Compiler compiler;
        if (extBytes != null) {
            compiler = new Compiler(new ByteArrayInputStream(extBytes));
            log.writeTrace(30, "Extensi\u00f3n SubjectKeyIdentifier encontrada");
            try {
                // skip the tag and length headers of both nested OCTET STRINGs
                int skipidentlen = compiler.oct_string();
                int skipIdentifier = Compiler.calculaNumeroBytesCodificacion(skipidentlen) + 1 + 1
                        + Compiler.calculaNumeroBytesCodificacion(compiler.oct_string());
                byte[] retorno = new byte[extBytes.length - skipIdentifier];
                System.arraycopy(extBytes, skipIdentifier, retorno, 0, extBytes.length - skipIdentifier);
                return retorno;
            } catch (ParseError e) {
                log.writeTrace(10, "error en el acceso a la extension del certificado " + cert.getSubjectDN().getName() + ": "
                        + LogConstants.LS + TBSException.getStackTrace(e));
                return null;
            }
        } else {
            log.writeTrace(30, "el certificado no contiene la extensi\u00f3n SubjectKeyIdentifier");
            return null;
        }
    }

    /**
     * Expands the key usage BIT STRING into booleans, most significant bit first. The array is at
     * least 9 long, so positions not present in the encoding read as false. Example: bit {0x80}
     * with relleno 7 encodes one bit, giving an array of 9 where only index 0 is true. Returns
     * null when the extension is absent or on any error.
     */
    public boolean[] getKeyUsage() {
        byte[] bytes = getExtensionValue(id_ce_keyUsage);
        boolean mascara[];
        Compiler compiler;
        BitStream bstream;
        byte bits[];

        try {
            if (bytes == null) {
                return null;
            }
            compiler = new Compiler(new ByteArrayInputStream(bytes));
            compiler.oct_string();
            int lencodedbits;
            bstream = compiler.bit_string();
            bits = bstream.bit;
            mascara = new boolean[((lencodedbits = bits.length * 8 - bstream.relleno) >= 9) ? lencodedbits : 9];
            for (int i = 0; i != lencodedbits; i++) {
                mascara[i] = (bits[i / 8] & (128 >>> (i % 8))) != 0x00;
            }
            return mascara;
        } catch (Exception e) {
            log.writeTrace(30, "Error accediendo a la extensi\u00f3n Uso de Clave: " + TBSException.getStackTrace(e));
        }
        return null;
    }

    /**
     * Parses this certificate's authority information access extension and returns the first
     * description whose access method is OCSP. Returns null when the extension is absent, has no
     * OCSP entry, or cannot be parsed.
     */
    public AccessDescription getOCSPServerAccessDesc() {
        byte[] bytes = getExtensionValue(id_pe_authorityInfoAccess);
        try {
            if (bytes != null) {
                Compiler compiler = new Compiler(new ByteArrayInputStream(bytes));
                compiler.oct_string();
                AccessDescription[] aDesc = compiler.AuthorityInfoAccess(false);

                for (int i = 0; i < aDesc.length; i++) {
                    if (aDesc[i] != null && aDesc[i].accessMethod.equals(id_ad_ocsp)) {
                        return aDesc[i];
                    }
                }
            }
        } catch (Exception e) {
            log.writeTrace(30, "Error en getOCSPServerAccessDesc" + e.getMessage());
        }
        return null;
    }

    public static AccessDescription[] getTimeStampingAccessDesc(java.security.cert.X509Certificate cert) {
        AccessDescription toret[] = null;
        int acc = 0;
        byte[] bytes = cert.getExtensionValue(id_pe_subjectInfoAccess);
        try {
            if (bytes != null) {
                Compiler compiler = new Compiler(new ByteArrayInputStream(bytes));
                compiler.oct_string();
                AccessDescription[] descs = compiler.AuthorityInfoAccess(false);
                toret = new AccessDescription[descs.length];
                for (int i = 0; i < descs.length; i++) {
                    if (descs[i] != null && descs[i].accessMethod.equals(id_ad_timeStamping) && descs[i].accessLocation.getType() == 6
                            && descs[i].accessLocation.getName().indexOf("http://") >= 0) {
                        toret[acc] = descs[i];
                        acc++;
                    }
                }
                return java.util.Arrays.copyOf(toret, acc);
            }
        } catch (Exception e) {
            log.writeTrace(30, "Error en getTimeStampingAccessDesc" + e.getMessage());
        }
        return null;
    }

    /**
     * True only when an OCSP access description exists; an authority information access extension
     * without an OCSP entry gives false.
     */
    public boolean hasAuthInfoAccExtension() {
        if (getOCSPServerAccessDesc() != null) {
            return true;
        }

        return false;
    }

    /**
     * Only v3 certificates (stored version 2) with an extensions collection get a set, which may
     * be empty. Any other case returns null instead of an empty set.
     */
    public Set getCriticalExtensionOIDs() {
        if (getVersion() == 3) {
            HashSet toret = new HashSet();
            if (extensions != null) {
                Enumeration e = extensions.listExtensions();
                V3Extension ve;
                while (e.hasMoreElements()) {
                    ve = (V3Extension) e.nextElement();
                    if (ve.isCritical())
                        toret.add(ve.getObjectID());
                }
                return toret;
            }
        }

        return null;
    }

    /**
     * Encodes the complete extension for the given OID; returns null when it is missing or when
     * encoding throws IOException.
     */
    private byte[] getEncodedExtension(String oid) {
        if (extensions != null) {
            V3Extension ve = getExtension(oid);
            if (ve != null) {
                try {
                    return ve.getEncoded();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Returns the encoded value of the extension, or null when it is absent or encoding fails. The
     * instance parsers in this class call oct_string on these bytes first, so they expect the
     * value to be wrapped in an OCTET STRING.
     */
    public byte[] getExtensionValue(String oid) {
        if (extensions != null) {
            V3Extension ve = extensions.getExtension(oid);
            if (ve != null) {
                try {
                    return ve.getEncodedValue();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Mirror of getCriticalExtensionOIDs for non-critical extensions, with the same null result
     * outside v3 or without extensions.
     */
    public Set getNonCriticalExtensionOIDs() {
        if (getVersion() == 3) {
            HashSet toret = new HashSet();
            if (extensions != null) {
                Enumeration e = extensions.listExtensions();
                V3Extension ve;
                while (e.hasMoreElements()) {
                    ve = (V3Extension) e.nextElement();
                    if (!ve.isCritical())
                        toret.add(ve.getObjectID());
                }
                return toret;
            }
        }
        return null;
    }

    public boolean hasUnsupportedCriticalExtension() {
        return extensions != null && extensions.hasUnsupportedCriticalExtension();
    }

    public boolean hasExtensions() {
        if (extensions == null)
            return false;
        else
            return extensions.hasExtensions();
    }

    /**
     * Creates the extensions collection on first use. Extensions are only encoded under version 3
     * rules if setVersion has been given the matching value separately.
     */
    public void addExtension(V3Extension ve) {
        if (extensions == null)
            extensions = new Extensions();
        extensions.addExtension(ve);
    }

    public V3Extension getExtension(String oid) {
        if (extensions == null)
            return null;
        else
            return extensions.getExtension(oid);
    }

    /**
     * Produces the full certificate DER (TBS, algorithm and signature); it needs both outer
     * signature fields to be set.
     */
    public byte[] getEncoded() throws java.security.cert.CertificateEncodingException {
        try {
            BAOSInvertido bos = new BAOSInvertido();
            encode(bos);
            return bos.toByteArray();
        } catch (IOException e) {
            throw new java.security.cert.CertificateEncodingException(e.toString());
        }
    }

    /**
     * The stream must be a BAOSInvertido because sizes are read from it. Each wrapped field is
     * written content first, then its length as the size growth, then its tag. Writing in reverse
     * means the final order is version, serial, algorithm, issuer, validity, subject, key info,
     * unique IDs and extensions. Measuring from the starting size lets the TBS be appended to a
     * buffer that already holds data.
     */
    public void encodeTBSCertificate(OutputStream bos) throws IOException {
        // BAOSInvertido is filled back to front, so the fields are written in reverse order
        int whole_length = ((BAOSInvertido) bos).size();

        // Extensions go inside an explicit [3] wrapper: tag 0xA3 is written after the length of
        // the encoded extensions.
        if (this.hasExtensions() == true) {
            int ext_len = ((BAOSInvertido) bos).size();
            extensions.encode(bos);
            DerCoder.longitud(((BAOSInvertido) bos).size() - ext_len, bos);
            bos.write(0xa3);
        }
        // The subject unique ID is written only when it has content and is wrapped under
        // context-specific tag 2; the issuer unique ID below uses tag 1.
        if (subjectUniqueID != null && subjectUniqueID.bit != null && subjectUniqueID.bit.length > 0) {
            int suid_len = ((BAOSInvertido) bos).size();
            DerCoder.encodeBitString(subjectUniqueID.bit, subjectUniqueID.relleno, bos);
            DerCoder.longitud(((BAOSInvertido) bos).size() - suid_len, bos);
            DerCoder.etiqueta(2, 128, false, bos);
        }

        if (issuerUniqueID != null && issuerUniqueID.bit != null && issuerUniqueID.bit.length > 0) {
            int iuid_len = ((BAOSInvertido) bos).size();
            DerCoder.encodeBitString(issuerUniqueID.bit, issuerUniqueID.relleno, bos);
            DerCoder.longitud(((BAOSInvertido) bos).size() - iuid_len, bos);
            DerCoder.etiqueta(1, 128, false, bos);
        }

        subjectPublicKeyInfo.encode(bos);

        subject.encode(bos);

        // notAfter is written before notBefore so that, read forwards, the validity SEQUENCE holds
        // notBefore then notAfter.
        int validity_len = ((BAOSInvertido) bos).size();
        DerCoder.encodeTime(notAfter, bos);
        DerCoder.encodeTime(notBefore, bos);
        DerCoder.encodeSEQ(((BAOSInvertido) bos).size() - validity_len, bos);

        issuer.encode(bos);

        tbsSignatureAlgorithm.encode(bos);
        DerCoder.encodeInt(serialNumber, bos);

        // A v1 certificate (stored ZERO) omits the version field entirely; other versions are
        // wrapped in the explicit [0] tag 0xA0.
        if (!version.equals(BigInteger.ZERO)) {
            log.writeTrace(30, "Codificando versi\u00f3n: " + version);
            int l = ((BAOSInvertido) bos).size();
            DerCoder.encodeInt(version, bos);
            DerCoder.longitud(((BAOSInvertido) bos).size() - l, bos);
            bos.write(0xa0);
        }
        DerCoder.encodeSEQ(((BAOSInvertido) bos).size() - whole_length, bos);

    }

    /**
     * Written in reverse, so the forward result is a SEQUENCE of TBS, signature algorithm and
     * signature BIT STRING; the outer length covers everything added since whole_length.
     */
    public void encode(OutputStream bos) throws IOException {
        int whole_length = ((BAOSInvertido) bos).size();

        DerCoder.encodeBitString(signatureValue.bit, signatureValue.relleno, bos);
        signatureAlgorithm.encode(bos);
        encodeTBSCertificate(bos);

        DerCoder.encodeSEQ(((BAOSInvertido) bos).size() - whole_length, bos);
    }

    /**
     * Refuses to verify when the outer and TBS signature algorithms differ. The signature is
     * checked over a fresh re-encoding of the TBS, so verification depends on encodeTBSCertificate
     * reproducing the signed bytes exactly. A mismatch is reported as InvalidKeyException rather
     * than by returning normally.
     */
    public final void verify(PublicKey key) throws java.security.cert.CertificateException, java.security.NoSuchAlgorithmException,
            java.security.InvalidKeyException, java.security.NoSuchProviderException, java.security.SignatureException {
        log.writeTrace(20, "Entrando en el verify, mas informacion a\u00f1adida.");
        if (!this.signatureAlgorithm.equals(tbsSignatureAlgorithm)) {
            throw new java.security.cert.CertificateException(
                    "Algoritmo de firma en TBS certificado no coincide con el certificado externo");
        }

        Signature sig = this.signatureAlgorithm.getSignatureInstance();

        log.writeTrace(20, "tras obtener algoritmo a trav\u00e9s de AlgorithmID. Proveerod de firma: " + sig.getProvider());
        sig.initVerify(key);
        sig.update(this.getTBSCertificate());
        if (sig.verify(this.getSignature()) == false)
            throw new java.security.InvalidKeyException("Certificado no ha sido emitido por la CA. Firma no verificada");
    }

    /**
     * Same as verify(PublicKey) but obtains the Signature engine through the named provider.
     */
    public final void verify(PublicKey key, String name) throws java.security.cert.CertificateException,
            java.security.NoSuchAlgorithmException, java.security.InvalidKeyException, java.security.NoSuchProviderException,
            java.security.SignatureException {
        if (!signatureAlgorithm.equals(tbsSignatureAlgorithm))
            throw new java.security.cert.CertificateException(
                    "Algoritmo de firma de TBS cert no es el mismo que el del certificado externo");

        Signature sig = this.signatureAlgorithm.getSignatureInstance(name);

        sig.initVerify(key);
        sig.update(this.getTBSCertificate());
        if (sig.verify(this.getSignature()) == false)
            throw new java.security.InvalidKeyException("Certificado de firma no contiene clave p\u00fablica");
    }

    /**
     * Returns the issuer as this package's Name. An issuer that is already a Name is returned as
     * is; otherwise the certificate's encoding is reparsed with the Compiler and that copy's
     * issuer is used. If encoding or parsing fails, a Name is built from the issuer's string form,
     * and an IOException there is rethrown as a generic Exception.
     */
    public static Name getIssuerFromX509Name(java.security.cert.X509Certificate certificate) throws Exception {
        log.writeTrace(20, " Entrando en getIssuerFromX509Name");
        Principal p = certificate.getIssuerDN();

        if (p instanceof Name) {
            return (Name) p;
        } else {
            boolean isThis509Compilable = true;
            X509Certificate cert = null;
            try {
                Compiler compiler = new Compiler(new ByteArrayInputStream(certificate.getEncoded()));
                cert = compiler.Certificate();
            } catch (CertificateEncodingException e) {
                isThis509Compilable = false;
                log.writeTrace(10, " Error producido por el tipo de encodig del certificado. La excepci\u00f3n es :"
                        + e.getMessage());
            } catch (ParseError e) {
                isThis509Compilable = false;
                log.writeTrace(10, " Error producido al parsear el certificado. La excepci\u00f3n es :" + e.getMessage());
            }
            Name name;
            if (isThis509Compilable) {
                name = (Name) cert.getIssuerDN();
            } else {
                try {
                    name = new Name(certificate.getIssuerDN().getName());
                } catch (IOException e) {
                    log.writeTrace(10, "construyendo el objeto, error en el constructor del Name: " + e.getMessage());
                    throw new Exception("construyendo el objeto: IssuerAndSerialNumber\n" + TBSException.getStackTrace(e));
                }
            }
            log.writeTrace(20, "Saliendo en getIssuerFromX509Name");
            return name;
        }
    }

}
