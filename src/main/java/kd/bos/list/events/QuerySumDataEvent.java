/*
 * Carries only its source, for querying the list's summary row.
 */
package kd.bos.list.events;

import java.util.EventObject;

/**
 * 列表汇总行查询事件
 */
public class QuerySumDataEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public QuerySumDataEvent(Object source) {
		super(source);
	}
}
