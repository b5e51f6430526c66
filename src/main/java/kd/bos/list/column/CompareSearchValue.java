/*
 * Adds the chosen compare type id to ComboSearchValue. The four-argument constructor passes
 * column, entity and values up, so a null value list still becomes empty.
 */
package kd.bos.list.column;

import java.util.List;

/**
 * 带比较类型的查询过滤值：表头筛选时用户选的比较类型（id）与值
 */
public class CompareSearchValue extends ComboSearchValue {

	private static final long serialVersionUID = 1L;

	private String compareId;

	public CompareSearchValue() {
	}

	public CompareSearchValue(ListColumnMeta listColumnMeta, String entityName, String compareId, List<String> values) {
		super(listColumnMeta, entityName, values);
		this.compareId = compareId;
	}

	/**
	 * 比较类型id
	 */
	public String getCompareId() {
		return compareId;
	}

	public void setCompareId(String compareId) {
		this.compareId = compareId;
	}
}
