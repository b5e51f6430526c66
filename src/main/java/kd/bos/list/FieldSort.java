/*
 * Serializable bean for one sort entry, a field name with a direction, bound to metadata through
 * SimplePropertyAttribute.
 */
package kd.bos.list;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.filter.SortType;

/**
 * 列表排序设置的一项：字段与升降序，拼成 order by 时为"字段 ASC/DESC"。
 */
public class FieldSort implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fieldName;
	/**
	 * Defaults to ascending when no sort type is set.
	 */
	private SortType sortType = SortType.ASC;

	@SimplePropertyAttribute(name = "FieldName")
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	@SimplePropertyAttribute(name = "SortType")
	public SortType getSortType() {
		return sortType;
	}

	public void setSortType(SortType sortType) {
		this.sortType = sortType;
	}
}
