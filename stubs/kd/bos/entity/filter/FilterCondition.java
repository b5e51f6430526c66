// Stand-in for the platform's filter condition: configured filter rows (of a list, or of a base data field for its F7 and list).
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<SimpleFilterRow> filterRow = new ArrayList<>();
    private boolean forList;

    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<SimpleFilterRow> filterRow) {
        this.filterRow = filterRow == null ? new ArrayList<>() : filterRow;
    }

    /** Whether a base data field's condition applies on lists too (not only in the F7). */
    public boolean isForList() {
        return forList;
    }

    public void setForList(boolean forList) {
        this.forList = forList;
    }
}
