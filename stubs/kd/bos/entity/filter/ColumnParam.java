// Stand-in for the platform's column parameter: what a base data field's hook gets about a filter column being created.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class ColumnParam {

    private final boolean schemeColumn;
    private FilterField filterField;
    private List<CompareType> compareTypes = new ArrayList<>();

    /** schemeColumn: the column is one of a filter scheme. */
    public ColumnParam(boolean schemeColumn) {
        this.schemeColumn = schemeColumn;
    }

    public boolean isSchemeColumn() {
        return schemeColumn;
    }

    public FilterField getFilterField() {
        return filterField;
    }

    public void setFilterField(FilterField filterField) {
        this.filterField = filterField;
    }

    public List<CompareType> getCompareTypes() {
        return compareTypes;
    }

    public void setCompareTypes(List<CompareType> compareTypes) {
        this.compareTypes = compareTypes;
    }
}
