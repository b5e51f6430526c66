/*
 * Plain holder for one column's name, display name and two flags. Plugins set the flags in
 * setSortAndFilter to decide whether the column can be sorted and whether it can be filtered from
 * its header.
 */
package kd.bos.report.events;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 排序过滤事件：插件设置列是否可排序、可表头过滤
 */
public class SortAndFilterEvent {

    private String columnName;
    private LocaleString displayName;
    /**
     * Both flags start false, so a handler has to turn them on.
     */
    private boolean sort;
    private boolean filter;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public boolean isSort() {
        return sort;
    }

    public void setSort(boolean sort) {
        this.sort = sort;
    }

    public boolean isFilter() {
        return filter;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }
}
