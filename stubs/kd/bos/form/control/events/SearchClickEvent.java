// Stand-in for the platform's search click event of a filter panel: the values searched and the conditions built from them.
package kd.bos.form.control.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.orm.query.QFilter;

public class SearchClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient Map<String, List<Map<String, List<Object>>>> filterValues;
    private String entryEntity;
    private final transient IFilterModel filterModel;
    private transient FilterParameter filterParameter;
    private final transient Map<String, List<Object>> currentCommonFilter;
    private final transient List<QFilter> fastQFilters;
    private transient List<Map<String, List<Object>>> defaultCommonFilters = new ArrayList<>();
    private boolean cancel;

    /**
     * @param filterValues the panel's values by part ("fastfilter", "customfilter", "schemefilter")
     * @param filterParameter the conditions of the common or scheme part
     * @param currentCommonFilter the common row being edited, or null
     * @param fastQFilters the conditions of the fast search
     */
    public SearchClickEvent(Object source, Map<String, List<Map<String, List<Object>>>> filterValues, String entryEntity,
            IFilterModel filterModel, FilterParameter filterParameter, Map<String, List<Object>> currentCommonFilter,
            List<QFilter> fastQFilters) {
        super(source);
        this.filterValues = filterValues;
        this.entryEntity = entryEntity;
        this.filterModel = filterModel;
        this.filterParameter = filterParameter;
        this.currentCommonFilter = currentCommonFilter;
        this.fastQFilters = fastQFilters == null ? new ArrayList<>() : fastQFilters;
    }

    public Map<String, List<Map<String, List<Object>>>> getFilterValues() {
        return filterValues;
    }

    public String getEntryEntity() {
        return entryEntity;
    }

    public void setEntryEntity(String entryEntity) {
        this.entryEntity = entryEntity;
    }

    public IFilterModel getFilterModel() {
        return filterModel;
    }

    public FilterParameter getFilterParameter() {
        return filterParameter;
    }

    public void setFilterParameter(FilterParameter filterParameter) {
        this.filterParameter = filterParameter;
    }

    public Map<String, List<Object>> getCurrentCommonFilter() {
        return currentCommonFilter;
    }

    public List<QFilter> getFastQFilters() {
        return fastQFilters;
    }

    /** The default rows of the common filter columns. */
    public List<Map<String, List<Object>>> getDefaultCommonFilters() {
        return defaultCommonFilters;
    }

    public void setDefaultCommonFilters(List<Map<String, List<Object>>> defaultCommonFilters) {
        this.defaultCommonFilters = defaultCommonFilters;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
