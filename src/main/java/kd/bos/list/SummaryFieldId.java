/*
 * Holds one configured summary field's name as the property FieldName; SummaryFieldIds collects
 * these.
 */
package kd.bos.list;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 列表设计中配置的一个合计字段。
 */
public class SummaryFieldId implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fieldName;

	@SimplePropertyAttribute(name = "FieldName")
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
}
