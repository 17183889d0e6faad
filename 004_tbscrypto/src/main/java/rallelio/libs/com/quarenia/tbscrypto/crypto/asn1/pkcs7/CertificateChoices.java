/*
 * Keeps a Vector of ExtendedCertificateOrCertificate entries and finds X.509 certificates in it by
 * position, by issuer and serial number, or by subject key identifier. Both searches go through
 * getX509Cert(int), which returns null for an index out of range. They return the first match, or
 * null. The Vector is created lazily by addCertificateChoice; until then the count is 0 and every
 * search returns null.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.attributecertificates.AttributeCertificate;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.quarenia.tbsutil.logs.Log;
import rallelio.libs.com.quarenia.tbsutil.logs.TBSException;

/**
 * CertificateSet ::= SET OF CertificateChoices. Vector de ExtendedCertificateOrCertificate;
 * la etiqueta [0] la escriben los contenedores.
 */
public class CertificateChoices {

    private static Log log = Util.getLog(CertificateChoices.class);

    private Vector certificateChoices;

    public void setCertificateChoices(Vector certificateChoices) {
        this.certificateChoices = certificateChoices;
    }

    public Vector getCertificateChoices() {
        return certificateChoices;
    }

    public int countCertificateChoices() {
        return certificateChoices == null ? 0 : certificateChoices.size();
    }

    public boolean hasCertificateChoices() {
        return countCertificateChoices() > 0;
    }

    /**
     * Throws NullPointerException when nothing has been set or added, whereas the count methods
     * treat null as empty.
     */
    public Enumeration listCertificateChoices() {
        return certificateChoices.elements();
    }

    public void addCertificateChoice(ExtendedCertificateOrCertificate choice) {
        if (certificateChoices == null) {
            certificateChoices = new Vector();
        }
        certificateChoices.addElement(choice);
    }

    /**
     * Unlike getX509Cert(int), the index is not checked here, so an out-of-range index throws from
     * Vector.elementAt.
     */
    public AttributeCertificate getAttributeCert(int index) {
        return ((ExtendedCertificateOrCertificate) certificateChoices.elementAt(index)).getAttributeCertificate();
    }

    public X509Certificate getX509Cert(int index) {
        if (index < 0 || index >= countCertificateChoices()) {
            return null;
        }
        return ((ExtendedCertificateOrCertificate) certificateChoices.elementAt(index)).getRealCertificate();
    }

    /**
     * Certificado cuyo emisor y número de serie coinciden con isn, o null.
     */
    public X509Certificate getX509Cert(IssuerAndSerialNumber isn) {
        for (int i = 0; i < countCertificateChoices(); i++) {
            X509Certificate cert = getX509Cert(i);
            try {
                // The issuer is read with the library's own X509Certificate helper and paired with
                // the serial number, so both sides compare as IssuerAndSerialNumber objects.
                if (cert != null && isn.equals(new IssuerAndSerialNumber(
                        rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.getIssuerFromX509Name(cert),
                        cert.getSerialNumber()))) {
                    return cert;
                }
            } catch (Exception e) {
                // A certificate whose issuer can't be read is logged at trace level 10 and
                // skipped, and the search goes on with the next entry.
                log.writeTrace(10, "Error obteniendo el emisor del certificado: " + TBSException.getStackTrace(e));
            }
        }
        return null;
    }

    /**
     * Certificado cuya extensión SubjectKeyIdentifier es subjectKeyIdentifier, o null.
     */
    public X509Certificate getX509Cert(byte[] subjectKeyIdentifier) {
        for (int i = 0; i < countCertificateChoices(); i++) {
            X509Certificate cert = getX509Cert(i);
            // Entries for which getX509Cert gives null are skipped. Arrays.equals compares the
            // identifier bytes by content.
            if (cert != null && Arrays.equals(subjectKeyIdentifier,
                    rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.x509.X509Certificate.getSubjectKeyIdentifier(cert))) {
                return cert;
            }
        }
        return null;
    }
}
