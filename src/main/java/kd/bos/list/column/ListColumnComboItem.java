/*
 * Holds one filter option as a display name and a value, both plain strings. ListColumnCompare
 * extends it with an id and an input control type.
 */
package kd.bos.list.column;

import java.io.Serializable;

/**
 * 业务微服务给出的列过滤项：显示名称和值
 */
public class ListColumnComboItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public ListColumnComboItem() {
	}

	public ListColumnComboItem(String name, String value) {
		this.name = name;
		this.value = value;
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
}
