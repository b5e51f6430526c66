// Stand-in for the platform's control filter: the compare type and the values chosen for one field on a filter panel.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ControlFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldName;
    private String compareType;
    private List<Object> value = new ArrayList<>();

    public ControlFilter() {
    }

    public ControlFilter(String fieldName, String compareType, List<Object> value) {
        this.fieldName = fieldName;
        this.compareType = compareType;
        this.value = value == null ? new ArrayList<>() : value;
    }

    public String getFieldName() {
        return fieldName;
    }

    /** The compare type id, null when the row has none. */
    public String getCompareType() {
        return compareType;
    }

    public List<Object> getValue() {
        return value;
    }
}
