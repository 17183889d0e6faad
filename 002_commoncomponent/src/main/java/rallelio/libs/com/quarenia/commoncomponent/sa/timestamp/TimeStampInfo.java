/*
 * Holds the details of one time-stamp token: version, data hash, serial number, generation date
 * and its accuracy, nonce, policy OID, authority name and certificate chain. Unlike the other
 * classes in this package, it extends no base class. Each property has a plain accessor pair and
 * an ...Object pair over the same field. The pairs for the int version and the long accuracy box
 * on read and map a null write to 0, while the reference-typed pairs store and return exactly what
 * was set, null included.
 */
package rallelio.libs.com.quarenia.commoncomponent.sa.timestamp;

import java.math.BigInteger;
import java.util.Date;

public class TimeStampInfo {
    private int timeStampVersion;
    /**
     * The hash is held as a String; this class neither computes it nor checks it against any data.
     */
    private String timeStampOriginalDataHash;
    /**
     * BigInteger is immutable, so sharing the stored instance with callers cannot change its
     * value, whereas the Date and the array below are shared mutable objects.
     */
    private BigInteger timeStampSerialNumber;
    /**
     * Stored and returned by reference, so mutating the Date obtained from
     * getTimeStampGenerationDate also alters this object's value.
     */
    private Date timeStampGenerationDate;
    /**
     * A primitive long, so it reads 0 both before any set and after a null is passed to
     * setTimeStampGenerationDateAccuracyObject; this class fixes no unit for it.
     */
    private long timeStampGenerationDateAccuracy;
    private BigInteger timeStampNonce;
    private String tsaPolicyOID;
    private String tsaName;
    /**
     * The array is shared with callers rather than copied, and its order and contents are whatever
     * the setter received.
     */
    private String[] tsaX509CertificateChain;

    public TimeStampInfo() {
    }

    public int getTimeStampVersion() {
        return this.timeStampVersion;
    }

    public void setTimeStampVersion(int timeStampVersion) {
        this.timeStampVersion = timeStampVersion;
    }

    public String getTimeStampOriginalDataHash() {
        return this.timeStampOriginalDataHash;
    }

    public void setTimeStampOriginalDataHash(String timeStampOriginalDataHash) {
        this.timeStampOriginalDataHash = timeStampOriginalDataHash;
    }

    public BigInteger getTimeStampSerialNumber() {
        return this.timeStampSerialNumber;
    }

    public void setTimeStampSerialNumber(BigInteger timeStampSerialNumber) {
        this.timeStampSerialNumber = timeStampSerialNumber;
    }

    public Date getTimeStampGenerationDate() {
        return this.timeStampGenerationDate;
    }

    public void setTimeStampGenerationDate(Date timeStampGenerationDate) {
        this.timeStampGenerationDate = timeStampGenerationDate;
    }

    public long getTimeStampGenerationDateAccuracy() {
        return this.timeStampGenerationDateAccuracy;
    }

    public void setTimeStampGenerationDateAccuracy(long timeStampGenerationDateAccuracy) {
        this.timeStampGenerationDateAccuracy = timeStampGenerationDateAccuracy;
    }

    public BigInteger getTimeStampNonce() {
        return this.timeStampNonce;
    }

    public void setTimeStampNonce(BigInteger timeStampNonce) {
        this.timeStampNonce = timeStampNonce;
    }

    public String getTsaPolicyOID() {
        return this.tsaPolicyOID;
    }

    public void setTsaPolicyOID(String tsaPolicyOID) {
        this.tsaPolicyOID = tsaPolicyOID;
    }

    public String getTsaName() {
        return this.tsaName;
    }

    public void setTsaName(String tsaName) {
        this.tsaName = tsaName;
    }

    /**
     * Returns the stored array itself, so a caller that changes an element changes this object; it
     * returns null if no chain was set.
     */
    public String[] getTsaX509CertificateChain() {
        return this.tsaX509CertificateChain;
    }

    public void setTsaX509CertificateChain(String[] tsaX509CertificateChain) {
        this.tsaX509CertificateChain = tsaX509CertificateChain;
    }

    /**
     * Returns a new Integer per call; compare values, not references.
     */
    public Integer getTimeStampVersionObject() {
        return new Integer(this.timeStampVersion);
    }

    /**
     * A null argument stores 0 and returns early, since unboxing null would throw. So
     * setTimeStampVersionObject(null) followed by getTimeStampVersion() gives 0, the same as a
     * version that was never set.
     */
    public void setTimeStampVersionObject(Integer timeStampVersion) {
        if (timeStampVersion == null) {
            this.timeStampVersion = 0;
            return;
        }

        this.timeStampVersion = timeStampVersion.intValue();
    }

    public String getTimeStampOriginalDataHashObject() {
        return this.timeStampOriginalDataHash;
    }

    public void setTimeStampOriginalDataHashObject(String timeStampOriginalDataHash) {
        this.timeStampOriginalDataHash = timeStampOriginalDataHash;
    }

    public BigInteger getTimeStampSerialNumberObject() {
        return this.timeStampSerialNumber;
    }

    public void setTimeStampSerialNumberObject(BigInteger timeStampSerialNumber) {
        this.timeStampSerialNumber = timeStampSerialNumber;
    }

    public Date getTimeStampGenerationDateObject() {
        return this.timeStampGenerationDate;
    }

    public void setTimeStampGenerationDateObject(Date timeStampGenerationDate) {
        this.timeStampGenerationDate = timeStampGenerationDate;
    }

    /**
     * Boxes into a new Long on each call.
     */
    public Long getTimeStampGenerationDateAccuracyObject() {
        return new Long(this.timeStampGenerationDateAccuracy);
    }

    /**
     * Applies the same rule to the accuracy: null stores 0L, and any other input stores its
     * longValue(), so a Long of 500 reads back as 500 from getTimeStampGenerationDateAccuracy.
     */
    public void setTimeStampGenerationDateAccuracyObject(Long timeStampGenerationDateAccuracy) {
        if (timeStampGenerationDateAccuracy == null) {
            this.timeStampGenerationDateAccuracy = 0L;
            return;
        }

        this.timeStampGenerationDateAccuracy = timeStampGenerationDateAccuracy.longValue();
    }

    public BigInteger getTimeStampNonceObject() {
        return this.timeStampNonce;
    }

    public void setTimeStampNonceObject(BigInteger timeStampNonce) {
        this.timeStampNonce = timeStampNonce;
    }

    public String getTsaPolicyOIDObject() {
        return this.tsaPolicyOID;
    }

    public void setTsaPolicyOIDObject(String tsaPolicyOID) {
        this.tsaPolicyOID = tsaPolicyOID;
    }

    public String getTsaNameObject() {
        return this.tsaName;
    }

    public void setTsaNameObject(String tsaName) {
        this.tsaName = tsaName;
    }

    public String[] getTsaX509CertificateChainObject() {
        return this.tsaX509CertificateChain;
    }

    public void setTsaX509CertificateChainObject(String[] tsaX509CertificateChain) {
        this.tsaX509CertificateChain = tsaX509CertificateChain;
    }
}
