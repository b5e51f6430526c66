/*
 * Wraps the column list sent from the front end for personal column settings. Each column is a
 * key-value map, and the list is kept exactly as passed to the constructor.
 */
package kd.bos.list.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

/**
 * 列表列个性化设置（显示、列宽）事件，携带前端传来的列信息
 */
public class ListFieldsControlEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final List<Map<String, Object>> listColumns;

	public ListFieldsControlEvent(Object source, List<Map<String, Object>> listColumns) {
		super(source);
		this.listColumns = listColumns;
	}

	public List<Map<String, Object>> getListColumns() {
		return listColumns;
	}
}
