/*
 * Keeps the CRLs of a SignedData or OriginatorInfo in a Vector and finds them by issuer. Lookups
 * turn each CRL's issuer DN text into a Name and compare it with the wanted issuer. A CRL whose
 * issuer text cannot be parsed is logged and skipped. The removal and presence checks are built on
 * the same lookup.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7;

import java.io.IOException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;

/**
 * Campo crls [1] de SignedData / OriginatorInfo: Vector de java.security.cert.X509CRL;
 * la etiqueta [1] la escriben los contenedores.
 */
public class RevocationInfoChoices {

    private static Log log = Util.getLog(RevocationInfoChoices.class);

    /**
     * Never null: it starts empty, and the setter replaces null with a new empty Vector, so other
     * methods use it without checks. A non-null Vector passed in is kept by reference.
     */
    private Vector revocationInfoChoices = new Vector();

    public void setRevocationInfoChoices(Vector revocationInfoChoices) {
        this.revocationInfoChoices = revocationInfoChoices == null ? new Vector() : revocationInfoChoices;
    }

    public Vector getRevocationInfoChoices() {
        return revocationInfoChoices;
    }

    public boolean hasRevocationInfoChoices() {
        return !revocationInfoChoices.isEmpty();
    }

    public Enumeration listRevocationInfoChoices() {
        return revocationInfoChoices.elements();
    }

    /**
     * Appends without looking for a CRL from the same issuer, so duplicates can pile up. Lookups
     * return the first one added.
     */
    public void addRevocationInfoChoice(X509CRL crl) {
        revocationInfoChoices.addElement(crl);
    }

    /**
     * CRL emitida por el emisor del certificado, o null.
     */
    public X509CRL getX509CRL(X509Certificate cert) {
        try {
            // If the certificate's issuer text cannot be parsed into a Name, the failure is logged
            // and the result is null.
            return getX509CRL(new Name(cert.getIssuerDN().getName()));
        } catch (IOException e) {
            log.writeTrace(10, "Nombre de emisor no valido: " + cert.getIssuerDN().getName());
            return null;
        }
    }

    /**
     * CRL cuyo emisor es issuer, o null.
     */
    public X509CRL getX509CRL(Name issuer) {
        for (int i = 0; i < revocationInfoChoices.size(); i++) {
            X509CRL crl = (X509CRL) revocationInfoChoices.elementAt(i);
            try {
                // Checks CRLs in insertion order and returns the first whose issuer Name equals
                // issuer.
                if (issuer.equals(new Name(crl.getIssuerDN().getName()))) {
                    return crl;
                }
            } catch (IOException e) {
                log.writeTrace(10, "Nombre de emisor de CRL no valido: " + crl.getIssuerDN().getName());
            }
        }
        return null;
    }

    public boolean isPresent(Name issuer) {
        return getX509CRL(issuer) != null;
    }

    public void removeX509CRL(Name issuer) {
        X509CRL crl;
        // Repeats the lookup until nothing matches, so every CRL of that issuer is removed. Each
        // pass scans again from the start.
        while ((crl = getX509CRL(issuer)) != null) {
            revocationInfoChoices.removeElement(crl);
        }
    }
}
