/*
 * Carries only its source; a column sort adds no further data.
 */
package kd.bos.list.events;

import java.util.EventObject;

/**
 * 列表按列排序事件
 */
public class ListRowSortEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ListRowSortEvent(Object source) {
		super(source);
	}
}
