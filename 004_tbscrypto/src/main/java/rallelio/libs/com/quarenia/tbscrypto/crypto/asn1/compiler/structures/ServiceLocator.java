/*
 * Builds the DER form of a certificate extension holding an issuer Name and an optional array of
 * AccessDescription locators, under a fixed OID. Callers set the issuer (constructor or setIssuer)
 * and the locators, then call getEncoded or getEncodedValue, which run encode or encodeValue on a
 * fresh BAOSInvertido. Each encoder writes an element's contents before its tag and length, giving
 * DerCoder the byte count added since a saved size, so siblings are emitted last to first.
 */
package rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.compiler.structures.support.AccessDescription;
import rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util.BAOSInvertido;

/*
 * ServiceLocator.java
 */


public class ServiceLocator extends V3Extension {

    private AccessDescription[] locators;

    private Name issuer;

    public static final String oid = "1.3.6.1.5.5.7.48.1.7";

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(new StringBuffer("issuer: ").append(issuer).toString());

        if (locators != null) {
            for(int i=0; i< locators.length; i++) {
            sb.append(new StringBuffer("\nlocator: ").append(locators[i].accessMethod).toString());
            }
        }

        return (sb.toString());
    }

    public void setLocator(AccessDescription[] locators) {
        this.locators = locators;
    }

    public void setIssuer(Name issuer) {
        this.issuer = issuer;
    }


    public int hashCode() {
        return oid.hashCode();
    }

    public String getObjectID() {
        return oid;
    }

    public AccessDescription[] getLocator() {
        return locators;
    }

    /**
     * Returns null both when no array was set and when the array is empty.
     */
    public AccessDescription getFirstAccessDescription() {
        if (locators != null) {
            if (locators.length >= 1) {
                return locators[0];
            }
        }

        return null;
    }

    public Name getIssuer() {
        return issuer;
    }

    public ServiceLocator(Name issuer) {
        this();
        this.issuer = issuer;
    }

    /** Creates a new instance of ServiceLocator */
    public ServiceLocator() {
    }


    public byte[] getEncoded() throws IOException {

        BAOSInvertido secuencia = new BAOSInvertido();

        encode(secuencia);
        return (secuencia.toByteArray());
    }


    public byte[] getEncodedValue() throws IOException {
        BAOSInvertido secuencia = new BAOSInvertido();
        encodeValue(secuencia);
        return (secuencia.toByteArray());
    }

    /**
     * Produces OCTET STRING { SEQUENCE { issuer, SEQUENCE of locators } }. The stream must be a
     * BAOSInvertido or the cast fails, and issuer must be set because it is always encoded.
     */
    public void encodeValue(OutputStream out) throws IOException {
        int total = ((BAOSInvertido) out).size();

        if (locators != null) {
            // Walks backwards so the first locator comes first in the output. Each locator writes
            // its location, then its method OID, then a SEQUENCE header sized from longval, which
            // gives SEQUENCE { OID, location }.
            for (int i = locators.length - 1; i >= 0; i--) {
                int longval = ((BAOSInvertido) out).size();

                locators[i].accessLocation.encode(out);
                DerCoder.encodeOID(locators[i].accessMethod, out);
                DerCoder.encodeSEQ(((BAOSInvertido) out).size() - longval, out);
            }

            DerCoder.encodeSEQ(((BAOSInvertido) out).size() - total, out);
        }

        //El emisor
        issuer.encode(out);
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - total, out);

        DerCoder.encodeOCT(((BAOSInvertido) out).size() - total, out);
    }

    public void encode(OutputStream out) throws IOException {
        int total = ((BAOSInvertido) out).size();

        encodeValue(out);

        // Only a true flag is written; unlike V3Extension.encode, this method does not check
        // isCriticalSet, so a false flag never appears.
        if (this.critical) {
            DerCoder.encodeBool(critical, out);
        }

        DerCoder.encodeOID(this.oid, out);
        DerCoder.encodeSEQ(((BAOSInvertido) out).size() - total, out);
    }
}
