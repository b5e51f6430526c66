// Stand-in for the platform's filter rows of one panel: the panel's key ("fastfilter", "customfilter", "schemefilter") and its rows.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterKeyValueCollections implements Serializable {

    private static final long serialVersionUID = 1L;

    private String filterKey;
    private List<FilterKeyValueCollection> filterValueCollection = new ArrayList<>();

    public FilterKeyValueCollections() {
    }

    /** The rows of the given filter lists (null gives none). */
    public FilterKeyValueCollections(String filterKey, List<Map<String, List<Object>>> filterValues) {
        this.filterKey = filterKey;
        if (filterValues != null) {
            for (Map<String, List<Object>> row : filterValues) {
                filterValueCollection.add(new FilterKeyValueCollection(row));
            }
        }
    }

    public String getFilterKey() {
        return filterKey;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    public List<FilterKeyValueCollection> getFilterValueCollection() {
        return filterValueCollection;
    }

    public void setFilterValueCollection(List<FilterKeyValueCollection> filterValueCollection) {
        this.filterValueCollection = filterValueCollection == null ? new ArrayList<>() : filterValueCollection;
    }

    public boolean isEmpty() {
        return filterValueCollection.isEmpty();
    }

    /** The rows back as the panel's filter list (a new list of new maps). */
    public List<Map<String, List<Object>>> createFilterValuesList() {
        List<Map<String, List<Object>>> list = new ArrayList<>(filterValueCollection.size());
        for (FilterKeyValueCollection row : filterValueCollection) {
            list.add(row.toMap());
        }
        return list;
    }
}
