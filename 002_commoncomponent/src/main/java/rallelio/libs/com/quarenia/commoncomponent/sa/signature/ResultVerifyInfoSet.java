package rallelio.libs.com.quarenia.commoncomponent.sa.signature;

import java.util.ArrayList;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoSetAccessor;

/**
 * Verification results, one ResultVerifyInfo per signer. The list is kept by InfoSetAccessor.
 */
public class ResultVerifyInfoSet extends InfoSetAccessor {
    public ResultVerifyInfoSet() {
    }

    public ResultVerifyInfoSet(ArrayList infoSet) {
        super(infoSet);
    }
}
