/*
 * Keeps a SignedData's signers in a Vector and finds them by position, by issuer and serial
 * number, or by key identifier. The Vector stays null until it is set or the first signer is
 * added, and the count, index and search methods treat null as an empty list.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.signers;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;

/**
 * SignerInfos ::= SET OF SignerInfo (la cabecera SET la escribe PKCS7SignedData).
 */
public class SignerInfos {

    /**
     * Elements are cast to SignerInfo when read, so any other object in this Vector causes a
     * ClassCastException.
     */
    private Vector signerInfos;

    public void setSignerInfos(Vector signerInfos) {
        this.signerInfos = signerInfos;
    }

    public Vector getSignerInfos() {
        return signerInfos;
    }

    public int countSignerInfos() {
        return signerInfos == null ? 0 : signerInfos.size();
    }

    public boolean hasSignerInfos() {
        return countSignerInfos() > 0;
    }

    /**
     * Unlike the other readers, this does not check for null, so a Vector must have been set or a
     * signer added first.
     */
    public Enumeration listSignerInfos() {
        return signerInfos.elements();
    }

    public void addSignerInfo(SignerInfo signerInfo) {
        if (signerInfos == null) {
            signerInfos = new Vector();
        }
        // Duplicates are not rejected here; isPresent is the check for that.
        signerInfos.addElement(signerInfo);
    }

    /**
     * Indica si ya hay un firmante con el mismo identificador (emisor y número de serie, o identificador de clave).
     */
    public boolean isPresent(SignerInfo signerInfo) {
        IssuerAndSerialNumber isn = signerInfo.getIssuerAndSerialNumber();
        // The key identifier is tried only when the signer has no issuer and serial number. If
        // both are null, the key search returns null and the answer is false.
        return (isn != null ? getSignerInfo(isn) : getSignerInfo(signerInfo.getKeyIdentifier())) != null;
    }

    public SignerInfo getSignerInfo(int index) {
        // Out-of-range indexes, including any index on an empty list, give null instead of an
        // exception.
        if (index < 0 || index >= countSignerInfos()) {
            return null;
        }
        return (SignerInfo) signerInfos.elementAt(index);
    }

    public SignerInfo getSignerInfo(IssuerAndSerialNumber isn) {
        for (int i = 0; i < countSignerInfos(); i++) {
            // The first match is returned, so with duplicates the earlier one wins. A null isn
            // never matches, and matching depends on IssuerAndSerialNumber.equals.
            if (isn != null && isn.equals(getSignerInfo(i).getIssuerAndSerialNumber())) {
                return getSignerInfo(i);
            }
        }
        return null;
    }

    public SignerInfo getSignerInfo(byte[] keyIdentifier) {
        for (int i = 0; i < countSignerInfos(); i++) {
            // Arrays.equals compares contents, so a copy of the identifier matches. A null
            // argument matches nothing, not even a signer without a key identifier.
            if (keyIdentifier != null && Arrays.equals(keyIdentifier, getSignerInfo(i).getKeyIdentifier())) {
                return getSignerInfo(i);
            }
        }
        return null;
    }
}
