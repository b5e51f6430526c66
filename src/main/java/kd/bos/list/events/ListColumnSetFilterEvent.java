/*
 * Names the base-data field whose candidate data is being fetched. A listener may set one QFilter,
 * which is null until set; a second setQFilter call replaces the first.
 */
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.orm.query.QFilter;

/**
 * 表头基础资料过滤项取数事件：监听器可为该字段的备选数据加一个过滤条件
 */
public class ListColumnSetFilterEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String fieldName;
	private QFilter qFilter;

	public ListColumnSetFilterEvent(Object source, String fieldName) {
		super(source);
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public QFilter getQFilter() {
		return qFilter;
	}

	public void setQFilter(QFilter qFilter) {
		this.qFilter = qFilter;
	}
}
