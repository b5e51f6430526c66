// Stand-in for the platform's filter row: the keys of one filter row with their values.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FilterKeyValueCollection implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<FilterKeyValue> filterKeyValues = new ArrayList<>();

    public FilterKeyValueCollection() {
    }

    /** The row of a map such as {FieldName: [a], Compare: [67], Value: [x]}, keys in the map's order. */
    public FilterKeyValueCollection(Map<String, List<Object>> row) {
        if (row != null) {
            for (Map.Entry<String, List<Object>> entry : row.entrySet()) {
                filterKeyValues.add(new FilterKeyValue(entry.getKey(),
                        entry.getValue() == null ? null : new ArrayList<>(entry.getValue())));
            }
        }
    }

    public List<FilterKeyValue> getFilterKeyValues() {
        return filterKeyValues;
    }

    public void setFilterKeyValues(List<FilterKeyValue> filterKeyValues) {
        this.filterKeyValues = filterKeyValues == null ? new ArrayList<>() : filterKeyValues;
    }

    /** The values of a key, or null when the row has no such key. */
    public List<Object> get(String key) {
        for (FilterKeyValue filterKeyValue : filterKeyValues) {
            if (filterKeyValue.getKey() != null && filterKeyValue.getKey().equals(key)) {
                return filterKeyValue.getValue();
            }
        }
        return null;
    }

    /** The row back as a map, keys in their order. */
    public Map<String, List<Object>> toMap() {
        Map<String, List<Object>> row = new LinkedHashMap<>();
        for (FilterKeyValue filterKeyValue : filterKeyValues) {
            row.put(filterKeyValue.getKey(), new ArrayList<>(filterKeyValue.getValue()));
        }
        return row;
    }
}
