package rallelio.libs.com.quarenia.commoncomponent.sa.common;

/**
 * Base of the parameter and result beans: carries the ResultInfo of an operation, null until
 * set.
 * The "Object" accessors share the fields of the plain ones.
 */
public class InfoAccessor {
    private ResultInfo resultInfo;

    public InfoAccessor() {
        super();
    }

    public ResultInfo getResultInfo() {
        return this.resultInfo;
    }

    public void setResultInfo(ResultInfo resultInfo) {
        this.resultInfo = resultInfo;
    }

    public ResultInfo getResultInfoObject() {
        return this.resultInfo;
    }

    public void setResultInfoObject(ResultInfo resultInfo) {
        this.resultInfo = resultInfo;
    }
}
