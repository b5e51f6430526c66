// Stand-in for the platform's filter panel initialisation event: the panel's views and their columns, which listeners may change.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FastSearchGridView;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterGridView;
import kd.bos.filter.SchemeFilterView;

public class FilterContainerInitEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient FastSearchGridView fastSearchGridView;
    private final transient FilterGridView filterGridView;
    private final transient SchemeFilterView schemeFilterView;
    private final transient List<FilterColumn> fastFilterColumns;
    private final transient List<FilterColumn> commonFilterColumns;
    private final transient List<FilterColumn> schemeFilterColumns;

    /** The views may be null when the panel has none of that kind. */
    public FilterContainerInitEvent(Object source, FastSearchGridView fastSearchGridView, FilterGridView filterGridView,
            SchemeFilterView schemeFilterView, List<FilterColumn> fastFilterColumns, List<FilterColumn> commonFilterColumns,
            List<FilterColumn> schemeFilterColumns) {
        super(source);
        this.fastSearchGridView = fastSearchGridView;
        this.filterGridView = filterGridView;
        this.schemeFilterView = schemeFilterView;
        this.fastFilterColumns = fastFilterColumns;
        this.commonFilterColumns = commonFilterColumns;
        this.schemeFilterColumns = schemeFilterColumns;
    }

    public FastSearchGridView getFastSearchGridView() {
        return fastSearchGridView;
    }

    public FilterGridView getFilterGridView() {
        return filterGridView;
    }

    public SchemeFilterView getSchemeFilterView() {
        return schemeFilterView;
    }

    public List<FilterColumn> getFastFilterColumns() {
        return fastFilterColumns;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    public List<FilterColumn> getSchemeFilterColumns() {
        return schemeFilterColumns;
    }
}
