// Stand-in for the platform's report filter: the filter panel's values (by field), flex and header filter items.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterCondition;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;

public class FilterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<FilterItemInfo> filterItems = new ArrayList<>();
    private List<FilterItemInfo> flexFilterItems = new ArrayList<>();
    private List<FilterItemInfo> tableHeadFilterItems = new ArrayList<>();
    private Map<String, FilterCondition> commFilters = new LinkedHashMap<>();

    public List<FilterItemInfo> getFilterItems() {
        return filterItems;
    }

    /** The item of that field; null when the filter has none. */
    public FilterItemInfo getFilterItem(String propName) {
        for (FilterItemInfo item : filterItems) {
            if (item.getPropName().equals(propName)) {
                return item;
            }
        }
        return null;
    }

    /** The field filters of the panel's field editors. */
    public void addDefaultFilters(List<FilterItemInfo> items) {
        filterItems.addAll(items);
    }

    /** A filter grid's condition, kept by the grid's entity. */
    public void addCommFilter(String entityNumber, FilterCondition condition, ITimeService timeService, IUserService userService) {
        if (condition != null) {
            commFilters.put(entityNumber, condition);
        }
    }

    public List<FilterItemInfo> getFlexFilterItems() {
        return flexFilterItems;
    }

    public void setFlexFilterItems(List<FilterItemInfo> flexFilterItems) {
        this.flexFilterItems = flexFilterItems;
    }

    public List<FilterItemInfo> getTableHeadFilterItems() {
        return tableHeadFilterItems;
    }

    public void setTableHeadFilterItems(List<FilterItemInfo> tableHeadFilterItems) {
        this.tableHeadFilterItems = tableHeadFilterItems;
    }

    public boolean isEmpty() {
        return filterItems.isEmpty() && flexFilterItems.isEmpty() && tableHeadFilterItems.isEmpty() && commFilters.isEmpty();
    }
}
