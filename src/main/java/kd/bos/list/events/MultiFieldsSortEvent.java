/*
 * Lets listeners name the fields that may be sorted together. The collection starts as an empty
 * ArrayList.
 */
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;

/**
 * 设置列表多字段排序的事件：插件给出可同时排序的字段。
 */
public class MultiFieldsSortEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Listeners may add to this list in place or replace it through the setter.
	 */
	private Collection<String> multiSortFields = new ArrayList<>();

	public MultiFieldsSortEvent(Object source) {
		super(source);
	}

	public Collection<String> getMultiSortFields() {
		return multiSortFields;
	}

	public void setMultiSortFields(Collection<String> multiSortFields) {
		this.multiSortFields = multiSortFields;
	}
}
