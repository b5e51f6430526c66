/*
 * Lets a plugin change the display text of one filter condition.
 */
package kd.bos.report.events;

import kd.bos.entity.report.FilterInfo;

/**
 * 格式化查询条件显示文本事件
 */
public class FormatShowFilterEvent {

    /**
     * The key and the filter are fixed when the event is built.
     */
    private final String key;
    private final FilterInfo filter;
    /**
     * The only mutable field. The handler overwrites it with its own text.
     */
    private String formatedFilterString;

    public FormatShowFilterEvent(String key, FilterInfo filter, String formatedFilterString) {
        this.key = key;
        this.filter = filter;
        this.formatedFilterString = formatedFilterString;
    }

    public String getKey() {
        return key;
    }

    public FilterInfo getFilter() {
        return filter;
    }

    public String getFormatedFilterString() {
        return formatedFilterString;
    }

    public void setFormatedFilterString(String formatedFilterString) {
        this.formatedFilterString = formatedFilterString;
    }
}
