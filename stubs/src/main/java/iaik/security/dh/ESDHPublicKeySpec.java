// Stand-in for IAIK-JCE's iaik.security.dh.ESDHPublicKeySpec (not served): an X9.42 DH public
// key (y, p, g, q [, j]); as a DHPublicKeySpec it is accepted by the JDK "DH" KeyFactory, which
// reads y, p and g only, so q and j are not kept.
package iaik.security.dh;

import java.math.BigInteger;

import javax.crypto.spec.DHPublicKeySpec;

public class ESDHPublicKeySpec extends DHPublicKeySpec {
    public ESDHPublicKeySpec(BigInteger y, BigInteger p, BigInteger g, BigInteger q) {
        super(y, p, g);
    }

    public ESDHPublicKeySpec(BigInteger y, BigInteger p, BigInteger g, BigInteger q, BigInteger j) {
        super(y, p, g);
    }
}
