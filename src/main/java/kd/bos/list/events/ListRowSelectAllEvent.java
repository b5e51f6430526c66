/*
 * Carries only its source, because selecting all rows needs no further data.
 */
package kd.bos.list.events;

import java.util.EventObject;

/**
 * 列表全选事件
 */
public class ListRowSelectAllEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ListRowSelectAllEvent(Object source) {
		super(source);
	}
}
