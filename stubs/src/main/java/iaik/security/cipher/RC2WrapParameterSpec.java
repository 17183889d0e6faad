// Stand-in for IAIK-JCE's iaik.security.cipher.RC2WrapParameterSpec (not served): the effective
// key bits of the RC2 key-encryption key for the CMS RC2 key wrap.
package iaik.security.cipher;

import javax.crypto.spec.RC2ParameterSpec;

public class RC2WrapParameterSpec extends RC2ParameterSpec {
    public RC2WrapParameterSpec(int effectiveKeyBits) {
        super(effectiveKeyBits);
    }
}
