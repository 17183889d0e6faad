// Stand-in for IAIK-JCE's iaik.security.dh.ESDHPublicKeySpec (not served): an X9.42 DH public
// key (y, p, g, q [, j]); as a DHPublicKeySpec it is accepted by the JDK "DH" KeyFactory.
package iaik.security.dh;

import java.math.BigInteger;

import javax.crypto.spec.DHPublicKeySpec;

public class ESDHPublicKeySpec extends DHPublicKeySpec {
    private final BigInteger q;
    private final BigInteger j;

    public ESDHPublicKeySpec(BigInteger y, BigInteger p, BigInteger g, BigInteger q) {
        this(y, p, g, q, null);
    }

    public ESDHPublicKeySpec(BigInteger y, BigInteger p, BigInteger g, BigInteger q, BigInteger j) {
        super(y, p, g);
        this.q = q;
        this.j = j;
    }

    public BigInteger getQ() {
        return q;
    }

    public BigInteger getJ() {
        return j;
    }
}
