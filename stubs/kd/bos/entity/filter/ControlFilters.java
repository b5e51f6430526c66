// Stand-in for the platform's control filters: the values chosen on a filter panel, by field name.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Built from the fast rows and the other panel's rows. Each row gives every field name it lists
 * the row's first compare type and its values; a later row for a field replaces an earlier one,
 * and the other panel's rows come after the fast ones.
 */
public class ControlFilters implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, ControlFilter> controlFilters = new LinkedHashMap<>();

    public ControlFilters() {
    }

    public ControlFilters(FilterKeyValueCollections fastFilterValues, FilterKeyValueCollections otherFilterValues) {
        addRows(fastFilterValues);
        addRows(otherFilterValues);
    }

    private void addRows(FilterKeyValueCollections rows) {
        if (rows == null) {
            return;
        }
        for (FilterKeyValueCollection row : rows.getFilterValueCollection()) {
            List<Object> fieldNames = row.get("FieldName");
            if (fieldNames == null) {
                continue;
            }
            List<Object> compares = row.get("Compare");
            String compareType = compares == null || compares.isEmpty() || compares.get(0) == null ? null : compares.get(0).toString();
            for (Object fieldName : fieldNames) {
                if (fieldName != null) {
                    controlFilters.put(fieldName.toString(), new ControlFilter(fieldName.toString(), compareType, row.get("Value")));
                }
            }
        }
    }

    public Map<String, ControlFilter> getControlFilters() {
        return controlFilters;
    }
}
