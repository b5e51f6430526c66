/*
 * A callback interface whose one method receives the event so the listener can add field names to
 * it.
 */
package kd.bos.filter.events;

/**
 * 设置过滤面板中关闭基础资料搜索字段的监听器。
 */
public interface SetFilterContainerBaseDataSearchClosedListener {

	void setFilterContainerBaseDataSearchClosed(SetFilterContainerBaseDataSearchClosedEvent evt);
}
