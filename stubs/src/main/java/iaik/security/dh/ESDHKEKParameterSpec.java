// Stand-in for IAIK-JCE's iaik.security.dh.ESDHKEKParameterSpec (not served): the key-wrap
// algorithm and KEK length in bits that the ESDH key agreement derives its KEK for, and the
// optional partyAInfo (the CMS user keying material) that enters the derivation (RFC 2631).
package iaik.security.dh;

import java.security.spec.AlgorithmParameterSpec;

import iaik.asn1.ObjectID;

public class ESDHKEKParameterSpec implements AlgorithmParameterSpec {
    private final ObjectID keyWrapAlgorithm;
    private final int keyLength;
    private byte[] partyAInfo;

    public ESDHKEKParameterSpec(ObjectID keyWrapAlgorithm, int keyLength) {
        this.keyWrapAlgorithm = keyWrapAlgorithm;
        this.keyLength = keyLength;
    }

    public ObjectID getKeyWrapAlgorithm() {
        return keyWrapAlgorithm;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public void setPartyAInfo(byte[] partyAInfo) {
        this.partyAInfo = partyAInfo;
    }

    public byte[] getPartyAInfo() {
        return partyAInfo;
    }
}
