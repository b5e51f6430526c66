// Stand-in for the platform's report filter item: one field of the report filter, its value and compare type.
package kd.bos.entity.report;

import java.io.Serializable;

public class FilterItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String propName;
    private Object value;
    private String compareType = "=";

    public FilterItemInfo() {
    }

    public FilterItemInfo(String propName, Object value, String compareType) {
        this.propName = propName;
        this.value = value;
        this.compareType = compareType;
    }

    public String getPropName() {
        return propName;
    }

    public Object getValue() {
        return value;
    }

    public String getCompareType() {
        return compareType;
    }
}
