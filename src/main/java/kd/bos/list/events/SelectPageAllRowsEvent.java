/*
 * Carries only its source, for selecting or clearing a whole scrolled page.
 */
package kd.bos.list.events;

import java.util.EventObject;

/**
 * 整页（滚动加载一万行）全选或取消全选事件
 */
public class SelectPageAllRowsEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public SelectPageAllRowsEvent(Object source) {
		super(source);
	}
}
