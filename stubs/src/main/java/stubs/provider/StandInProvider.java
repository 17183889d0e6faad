// Stand-in for the IAIK-JCE provider (iaik.security.provider.IAIK, not served): serves, under the
// names the code asks for, the algorithms that neither JDK 17 nor BouncyCastle 1.38 offers under
// them. Each service hands the work to JDK or BouncyCastle implementations.
package stubs.provider;

import java.security.Provider;

public class StandInProvider extends Provider {
    public StandInProvider() {
        super("StandIn", "1.0", "IAIK-JCE stand-in: ESDH, PBKDF2 key generator, CMS 3DES/RC2 key wrap");
        put("KeyAgreement.ESDH", ESDH.Agreement.class.getName());
        put("KeyPairGenerator.ESDH", ESDH.PairGenerator.class.getName());
        put("KeyFactory.ESDH", ESDH.Factory.class.getName());
        put("KeyGenerator.PBKDF2", PBKDF2.Generator.class.getName());
        put("AlgorithmParameters.PBKDF2", PBKDF2.Parameters.class.getName());
        put("Cipher.3DESWrap3DES", CMSKeyWrap.DESede.class.getName());
        put("Cipher.RC2WrapRC2", CMSKeyWrap.RC2.class.getName());
    }
}
