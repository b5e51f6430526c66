/*
 * A scheme filter column that adds a check for whether its field name is set.
 */
package kd.bos.filter;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 自定义基础资料的方案过滤列：可以不绑定实体字段，此时以控件标识作为字段。
 */
public class CustomBaseDataSchemeFilterColumn extends SchemeFilterColumn {

	public CustomBaseDataSchemeFilterColumn() {
	}

	public CustomBaseDataSchemeFilterColumn(String fieldName) {
		super(fieldName);
	}

	/**
	 * 没有设置字段名
	 */
	public boolean isFieldNameEmpty() {
		// A null, empty or whitespace-only field name counts as blank.
		return StringUtils.isBlank(getFieldName());
	}
}
