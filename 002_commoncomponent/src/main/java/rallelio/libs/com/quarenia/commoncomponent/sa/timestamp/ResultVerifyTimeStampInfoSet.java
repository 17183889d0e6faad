package rallelio.libs.com.quarenia.commoncomponent.sa.timestamp;

import java.util.ArrayList;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoSetAccessor;

/**
 * Collection of verification results. Handling of the list is left to InfoSetAccessor.
 */
public class ResultVerifyTimeStampInfoSet extends InfoSetAccessor {
    public ResultVerifyTimeStampInfoSet() {
    }

    public ResultVerifyTimeStampInfoSet(ArrayList infoSet) {
        super(infoSet);
    }
}
