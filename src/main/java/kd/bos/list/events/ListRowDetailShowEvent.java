/*
 * Carries the primary key of the bill whose entry detail is being expanded, set once and then only
 * read.
 */
package kd.bos.list.events;

import java.util.EventObject;

/**
 * 展开行明细（分录表格）事件，携带单据主键
 */
public class ListRowDetailShowEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Object pkId;

	public ListRowDetailShowEvent(Object source, Object pkId) {
		super(source);
		this.pkId = pkId;
	}

	public Object getPkId() {
		return pkId;
	}
}
