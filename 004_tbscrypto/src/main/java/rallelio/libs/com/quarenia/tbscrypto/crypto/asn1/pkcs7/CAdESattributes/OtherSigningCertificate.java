/*
 * Builds the CAdES otherSigningCertificate attribute value: a SEQUENCE OF OtherCertID, optionally
 * followed by a SEQUENCE OF PolicyInformation, all inside one outer SEQUENCE. encode writes the
 * policies first and the certificate list second, walking each Vector from the end. Because the
 * stream places each write in front, the final order is certs, then policies, each in its given
 * order.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.smimeattributes.PolicyInformation;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Atributo otherSigningCertificate (1.2.840.113549.1.9.16.2.19):
 * OtherSigningCertificate ::= SEQUENCE { certs SEQUENCE OF OtherCertID, policies SEQUENCE OF PolicyInformation OPTIONAL }
 */
public class OtherSigningCertificate {

    private Vector otherCertIDs;
    private Vector policies;

    public OtherSigningCertificate(Vector otherCertIDs) {
        this.otherCertIDs = otherCertIDs;
    }

    public void setPolicyInformation(Vector policies) {
        this.policies = policies;
    }

    public Vector getOtherCertIDs() {
        return otherCertIDs;
    }

    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        // A null policies Vector omits the field, while an empty one writes an empty SEQUENCE.
        if (policies != null) {
            int mark = ((BAOSInvertido) out).size();
            for (int i = policies.size() - 1; i >= 0; i--) {
                ((PolicyInformation) policies.elementAt(i)).encode(out);
            }
            DerCoder.encodeSEQ(((BAOSInvertido) out).size() - mark, out);
        }
        int mark = ((BAOSInvertido) out).size();
        for (int i = otherCertIDs.size() - 1; i >= 0; i--) {
            ((OtherCertID) otherCertIDs.elementAt(i)).encode(out);
        }
        // The certs list gets its own SEQUENCE OF header. The outer SEQUENCE, measured from start,
        // then covers both lists.
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - mark, out);
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }
}
