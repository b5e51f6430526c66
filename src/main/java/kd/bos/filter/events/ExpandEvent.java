/*
 * An immutable event telling listeners whether the filter panel was expanded or collapsed.
 */
package kd.bos.filter.events;

import java.util.EventObject;

/**
 * 过滤面板展开或收起的事件。
 */
public class ExpandEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixed at construction; there is no setter.
	 */
	private final boolean expand;

	public ExpandEvent(Object source, boolean expand) {
		super(source);
		this.expand = expand;
	}

	/** true 为展开，false 为收起 */
	public boolean isExpand() {
		return expand;
	}
}
