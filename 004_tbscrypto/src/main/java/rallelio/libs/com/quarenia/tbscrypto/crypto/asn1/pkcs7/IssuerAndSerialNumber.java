package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.pkcs7;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * IssuerAndSerialNumber ::= SEQUENCE { issuer Name, serialNumber INTEGER }
 * Identifica a un firmante o destinatario por el emisor y el número de serie de su certificado.
 */
public class IssuerAndSerialNumber {

    public Name issuer;
    private BigInteger serialNumber;

    public IssuerAndSerialNumber(Name issuer, BigInteger serialNumber) {
        this.issuer = issuer;
        this.serialNumber = serialNumber;
    }

    public IssuerAndSerialNumber(String issuerDN, BigInteger serialNumber) throws IOException {
        this(new Name(issuerDN), serialNumber);
    }

    /**
     * Todos los usos necesitan la SEQUENCE completa, que es lo que encode escribe siempre.
     */
    public void setExplicit(boolean explicit) {
    }

    public void encode(OutputStream out) throws IOException {
        int start = ((BAOSInvertido) out).size();
        DerCoder.encodeInt(serialNumber, out);
        issuer.encode(out);
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - start, out);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof IssuerAndSerialNumber)) {
            return false;
        }
        IssuerAndSerialNumber other = (IssuerAndSerialNumber) obj;
        return serialNumber.equals(other.serialNumber) && issuer.equals(other.issuer);
    }

    public int hashCode() {
        return serialNumber.hashCode();
    }

    public String toString() {
        return "issuer: " + issuer.getName() + ", serialNumber: " + serialNumber.toString(16);
    }
}
