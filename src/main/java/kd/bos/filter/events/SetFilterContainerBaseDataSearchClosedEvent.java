/*
 * An event that collects field names from listeners into a set owned by the event.
 */
package kd.bos.filter.events;

import java.util.Collection;
import java.util.EventObject;
import java.util.LinkedHashSet;

/**
 * 设置过滤面板中关闭基础资料模糊搜索的字段的事件：监听器把字段名加入 getFieldNames()。
 */
public class SetFilterContainerBaseDataSearchClosedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The LinkedHashSet drops duplicate names and keeps the order in which listeners added them.
	 */
	private final Collection<String> fieldNames = new LinkedHashSet<>();

	public SetFilterContainerBaseDataSearchClosedEvent(Object source) {
		super(source);
	}

	/** 关闭基础资料搜索的字段名，可直接增删 */
	public Collection<String> getFieldNames() {
		return fieldNames;
	}
}
