/*
 * Pairs a field name with the values to match when preselecting list rows. getValues and
 * getFilterValues return the same list.
 */
package kd.bos.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 预选行条件：按某字段（如编码）的取值选中列表行，列表打开时据此查出要预选的主键。
 */
public class SelectedRowCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Object> filterValues;
	private final String fieldName;

	public SelectedRowCondition(List<Object> filterValues, String fieldName) {
		// Null becomes an empty list; a non-null list is kept as passed.
		this.filterValues = filterValues == null ? new ArrayList<>() : filterValues;
		this.fieldName = fieldName;
	}

	/**
	 * 过滤面板上选定的取值
	 */
	public List<Object> getFilterValues() {
		return filterValues;
	}

	/**
	 * 查询预选行时字段要匹配的取值
	 */
	public List<Object> getValues() {
		return filterValues;
	}

	/**
	 * 取值所属字段
	 */
	public String getFieldName() {
		return fieldName;
	}
}
