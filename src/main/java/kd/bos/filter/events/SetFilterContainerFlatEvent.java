/*
 * An event with a mutable newFilter flag that listeners set.
 */
package kd.bos.filter.events;

import java.util.EventObject;

/**
 * 设置过滤面板是否使用新（平铺）过滤模式的事件。
 */
public class SetFilterContainerFlatEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to false, so the new mode stays off unless a listener sets it to true.
	 */
	private boolean newFilter;

	public SetFilterContainerFlatEvent(Object source) {
		super(source);
	}

	public boolean isNewFilter() {
		return newFilter;
	}

	public void setNewFilter(boolean newFilter) {
		this.newFilter = newFilter;
	}
}
