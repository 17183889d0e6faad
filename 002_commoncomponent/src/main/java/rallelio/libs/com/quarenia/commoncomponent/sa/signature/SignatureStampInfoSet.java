package rallelio.libs.com.quarenia.commoncomponent.sa.signature;

import java.util.ArrayList;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoSetAccessor;

/**
 * The time stamps found in a signature, as SignatureStampInfo elements.
 */
public class SignatureStampInfoSet extends InfoSetAccessor {
    public SignatureStampInfoSet() {
    }

    public SignatureStampInfoSet(ArrayList infoSet) {
        super(infoSet);
    }

    /**
     * The list as a SignatureStampInfo array, or null when no list is set.
     */
    public SignatureStampInfo[] getArray() {
        return getArrayList() == null ? null : (SignatureStampInfo[]) getArrayList().toArray(new SignatureStampInfo[0]);
    }
}
