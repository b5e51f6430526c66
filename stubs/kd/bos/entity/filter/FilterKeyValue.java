// Stand-in for the platform's filter key/value: one key of a filter row ("FieldName", "Compare", "Value" ...) and its values.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterKeyValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private List<Object> value = new ArrayList<>();

    public FilterKeyValue() {
    }

    public FilterKeyValue(String key, List<Object> value) {
        this.key = key;
        setValue(value);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<Object> getValue() {
        return value;
    }

    public void setValue(List<Object> value) {
        this.value = value == null ? new ArrayList<>() : value;
    }
}
