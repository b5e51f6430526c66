/*
 * Pairs the current column's condition, fixed at construction, with a collection of extra
 * conditions that listeners may fill or replace.
 */
package kd.bos.list.events;

import java.util.EventObject;

/**
 * 表头筛选事件：当前列的筛选条件；监听器可在附加条件集合中补充条件（重置时条件的比较类型和值为空）
 */
public class ListRowFilterEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final ListColumnFilter listColumnFilter;
	/**
	 * Starts as an empty collection, so listeners can add to it directly. The setter swaps in
	 * whatever it is given, null included.
	 */
	private ListColumnFilterCollection listColumnFilterCollection = new ListColumnFilterCollection();

	public ListRowFilterEvent(Object source, ListColumnFilter listColumnFilter) {
		super(source);
		this.listColumnFilter = listColumnFilter;
	}

	/**
	 * 当前列的筛选条件
	 */
	public ListColumnFilter getListColumnFilter() {
		return listColumnFilter;
	}

	/**
	 * 当前列的附加条件，开始时为空
	 */
	public ListColumnFilterCollection getListColumnFilterCollection() {
		return listColumnFilterCollection;
	}

	public void setListColumnFilterCollection(ListColumnFilterCollection listColumnFilterCollection) {
		this.listColumnFilterCollection = listColumnFilterCollection;
	}
}
