/*
 * Carries one flag for page-number paging. The constructor gives its starting value, and listeners
 * may overwrite it with setIndexMode.
 */
package kd.bos.list.events;

import java.util.EventObject;

/**
 * 设置列表是否按索引（页码）模式分页的事件。
 */
public class IndexModeSetEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private boolean indexMode;

	public IndexModeSetEvent(Object source, boolean indexMode) {
		super(source);
		this.indexMode = indexMode;
	}

	public boolean isIndexMode() {
		return indexMode;
	}

	public void setIndexMode(boolean indexMode) {
		this.indexMode = indexMode;
	}
}
