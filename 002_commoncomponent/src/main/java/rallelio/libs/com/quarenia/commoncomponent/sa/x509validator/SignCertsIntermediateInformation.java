/*
 * Bundles the signing certificates, the matching private keys and the chosen signature algorithm
 * for one signing step. All three are held by reference and returned as given, and each Object
 * accessor reads or writes the same field as its plain twin.
 */
package rallelio.libs.com.quarenia.commoncomponent.sa.x509validator;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoAccessor;
import rallelio.libs.com.quarenia.commoncomponent.sa.policymanager.AlgorithmInfo;

/**
 * Signing certificates with their private keys (parallel arrays) and the signature algorithm.
 * The "Object" accessors share the fields of the plain ones.
 */
public class SignCertsIntermediateInformation extends InfoAccessor {
    /**
     * Element i pairs with privateKeys[i]; nothing here checks that both arrays exist or have the
     * same length, so the caller keeps them aligned.
     */
    private X509Certificate[] certificates;
    private PrivateKey[] privateKeys;
    /**
     * Null until set; no default algorithm is chosen here.
     */
    private AlgorithmInfo algorithm;

    public SignCertsIntermediateInformation() {
        super();
    }

    public X509Certificate[] getCertificates() {
        return this.certificates;
    }

    public void setCertificates(X509Certificate[] certificates) {
        this.certificates = certificates;
    }

    public X509Certificate[] getCertificatesObject() {
        return this.certificates;
    }

    public void setCertificatesObject(X509Certificate[] certificates) {
        this.certificates = certificates;
    }

    public PrivateKey[] getPrivateKeys() {
        return this.privateKeys;
    }

    public void setPrivateKeys(PrivateKey[] privateKeys) {
        this.privateKeys = privateKeys;
    }

    public PrivateKey[] getPrivateKeysObject() {
        return this.privateKeys;
    }

    public void setPrivateKeysObject(PrivateKey[] privateKeys) {
        this.privateKeys = privateKeys;
    }

    public AlgorithmInfo getAlgorithm() {
        return this.algorithm;
    }

    public void setAlgorithm(AlgorithmInfo algorithm) {
        this.algorithm = algorithm;
    }

    public AlgorithmInfo getAlgorithmObject() {
        return this.algorithm;
    }

    public void setAlgorithmObject(AlgorithmInfo algorithm) {
        this.algorithm = algorithm;
    }
}
