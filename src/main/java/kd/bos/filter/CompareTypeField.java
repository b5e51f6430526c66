/*
 * Pairs one compare-type id with a comma-separated list of field names. Both are saved as the
 * simple properties "Id" and "FieldNames".
 */
package kd.bos.filter;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 过滤面板的比较符配置项：给一组字段（逗号分隔）加上某个比较符。
 */
public class CompareTypeField {

	private String id;

	private String fieldNames;

	/**
	 * 比较符标识
	 */
	@SimplePropertyAttribute(name = "Id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 字段名，逗号分隔
	 */
	@SimplePropertyAttribute(name = "FieldNames")
	public String getFieldNames() {
		return fieldNames;
	}

	public void setFieldNames(String fieldNames) {
		this.fieldNames = fieldNames;
	}
}
