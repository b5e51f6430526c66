// Stand-in for the platform's arguments of a filter panel search sent to list plug-ins: the search click event's values and conditions.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.orm.query.QFilter;

public class FilterContainerSearchClickArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient SearchClickEvent searchClickEvent;

    /** The arguments of that search; the source is the event's source (the filter panel). */
    public FilterContainerSearchClickArgs(SearchClickEvent searchClickEvent) {
        super(searchClickEvent.getSource());
        this.searchClickEvent = searchClickEvent;
    }

    public SearchClickEvent getSearchClickEvent() {
        return searchClickEvent;
    }

    public Map<String, List<Map<String, List<Object>>>> getFilterValues() {
        return searchClickEvent.getFilterValues();
    }

    public String getEntryEntity() {
        return searchClickEvent.getEntryEntity();
    }

    /** The conditions of the common or scheme part; a plug-in may replace them. */
    public FilterParameter getFilterParameter() {
        return searchClickEvent.getFilterParameter();
    }

    public void setFilterParameter(FilterParameter filterParameter) {
        searchClickEvent.setFilterParameter(filterParameter);
    }

    public List<QFilter> getFastQFilters() {
        return searchClickEvent.getFastQFilters();
    }

    public Map<String, List<Object>> getCurrentCommonFilter() {
        return searchClickEvent.getCurrentCommonFilter();
    }
}
