/*
 * Typed set for generation results with no behavior of its own; the second constructor passes its
 * raw ArrayList straight to InfoSetAccessor.
 */
package rallelio.libs.com.quarenia.commoncomponent.sa.timestamp;

import java.util.ArrayList;

import rallelio.libs.com.quarenia.commoncomponent.sa.common.InfoSetAccessor;

public class ResultGenerateTimeStampInfoSet extends InfoSetAccessor {
    public ResultGenerateTimeStampInfoSet() {
    }

    public ResultGenerateTimeStampInfoSet(ArrayList infoSet) {
        super(infoSet);
    }
}
