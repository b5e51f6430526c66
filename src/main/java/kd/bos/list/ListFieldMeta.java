/*
 * Holds the key of one list field that a dynamic text column refers to. The no-argument
 * constructor leaves the key null until setKey is called.
 */
package kd.bos.list;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 动态文本列引用的一个列表字段
 */
public class ListFieldMeta {

	private String key;

	public ListFieldMeta() {
	}

	public ListFieldMeta(String key) {
		this.key = key;
	}

	/**
	 * 字段标识，如 "billno"、"customer.name"
	 */
	@SimplePropertyAttribute(name = "Key")
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
