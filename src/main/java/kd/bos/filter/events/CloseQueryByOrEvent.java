/*
 * An event carrying a mutable or-query flag that listeners read and change.
 */
package kd.bos.filter.events;

import java.util.EventObject;

/**
 * 过滤面板是否允许“或”查询的事件：监听器可以关闭“或”查询。
 */
public class CloseQueryByOrEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts false, until the source or a listener sets it.
	 */
	private boolean queryByOr;

	public CloseQueryByOrEvent(Object source) {
		super(source);
	}

	public boolean isQueryByOr() {
		return queryByOr;
	}

	public void setQueryByOr(boolean queryByOr) {
		this.queryByOr = queryByOr;
	}
}
