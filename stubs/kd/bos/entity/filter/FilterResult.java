// Stand-in for the platform's filter result: the conditions a filter object's rows build.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class FilterResult {

    private final QFilter qFilter;
    private final List<QFilter> qFilters;

    public FilterResult(QFilter qFilter, List<QFilter> qFilters) {
        this.qFilter = qFilter;
        this.qFilters = qFilters == null ? new ArrayList<>() : qFilters;
    }

    /** All rows as one condition (brackets and and/or kept), null when there is none. */
    public QFilter getQFilter() {
        return qFilter;
    }

    /** The conditions that all must hold: one per row when every row is joined by AND, else the one condition. */
    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
