package rallelio.libs.com.quarenia.commoncomponent.sa.common;

import java.util.ArrayList;

/**
 * Base of the result collections: a list of beans plus the ResultInfo of the whole operation.
 * getArray gives the list as an array, or null when no list is set.
 */
public class InfoSetAccessor extends InfoAccessor {
    private ArrayList arrayList;

    public InfoSetAccessor() {
        super();
    }

    public InfoSetAccessor(ArrayList infoSet) {
        super();
        this.arrayList = infoSet;
    }

    public ArrayList getArrayList() {
        return this.arrayList;
    }

    public void setArrayList(ArrayList arrayList) {
        this.arrayList = arrayList;
    }

    public ArrayList getArrayListObject() {
        return this.arrayList;
    }

    public void setArrayListObject(ArrayList arrayList) {
        this.arrayList = arrayList;
    }

    public Object[] getArray() {
        return this.arrayList == null ? null : this.arrayList.toArray();
    }
}
