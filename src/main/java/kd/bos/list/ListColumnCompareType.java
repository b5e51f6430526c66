/*
 * Serializable bean describing one compare operator in a column's header filter: an id, a display
 * name, the operation value and an optional input control type.
 */
package kd.bos.list;

import java.io.Serializable;

/**
 * 列表列表头过滤的一个比较符，发给前端（"filterItems"）。
 */
public class ListColumnCompareType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String value;
	private String inputCtlType;

	public ListColumnCompareType() {
	}

	/**
	 * @param id           比较符标识
	 * @param name         显示名称
	 * @param value        比较运算
	 * @param inputCtlType 录入值的控件类型，null 表示用字段本身的控件
	 */
	public ListColumnCompareType(String id, String name, String value, String inputCtlType) {
		this.id = id;
		this.name = name;
		this.value = value;
		this.inputCtlType = inputCtlType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getInputCtlType() {
		return inputCtlType;
	}

	public void setInputCtlType(String inputCtlType) {
		this.inputCtlType = inputCtlType;
	}

	@Override
	public String toString() {
		// Returns only the id, so string joins and logs show the operator key rather than its
		// display name.
		return id;
	}
}
