package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7.smimeattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * PolicyInformation ::= SEQUENCE { policyIdentifier OID, policyQualifiers SEQUENCE OF PolicyQualifierInfo OPTIONAL }
 * policyQualifiers se guarda como DER completo (null si no viene).
 */
public class PolicyInformation {

    private String policyIdentifier;
    private byte[] policyQualifiers;

    public PolicyInformation(String policyIdentifier) {
        this.policyIdentifier = policyIdentifier;
    }

    public PolicyInformation(String policyIdentifier, byte[] policyQualifiers) {
        this.policyIdentifier = policyIdentifier;
        this.policyQualifiers = policyQualifiers;
    }

    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        if (policyQualifiers != null) {
            out.write(policyQualifiers);
        }
        DerCoder.encodeOID(policyIdentifier, out);
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }
}
