// Stand-in for the platform's mobile filter-sort initialisation event: the control's filter and sort columns, which listeners may change.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;
import kd.bos.filter.mcontrol.MobSortColumn;

public class MobFilterSortInitEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient List<FilterColumn> filterColumns;
    private final transient List<MobSortColumn> sortColumns;

    public MobFilterSortInitEvent(Object source, List<FilterColumn> filterColumns, List<MobSortColumn> sortColumns) {
        super(source);
        this.filterColumns = filterColumns;
        this.sortColumns = sortColumns;
    }

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }

    public List<MobSortColumn> getSortColumns() {
        return sortColumns;
    }
}
