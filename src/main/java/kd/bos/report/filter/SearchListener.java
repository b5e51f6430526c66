/*
 * Callback interface that a report filter invokes with a SearchEvent.
 */
package kd.bos.report.filter;

import kd.bos.report.events.SearchEvent;

/**
 * 过滤器查询监听
 */
public interface SearchListener {

    void search(SearchEvent evt);
}
