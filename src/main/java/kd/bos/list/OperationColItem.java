/*
 * Holds one operation button as three string properties, Key, Name and OperationKey, each exposed
 * through a property attribute. ListOperationColumnDesc copies them into every row's cell as key,
 * name and operationKey entries.
 */
package kd.bos.list;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 操作列中的一个操作按钮：标识、显示名称与点击时执行的操作。
 */
public class OperationColItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String name;
	private String operationKey;

	@SimplePropertyAttribute(name = "Key")
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@SimplePropertyAttribute(name = "Name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@SimplePropertyAttribute(name = "OperationKey")
	public String getOperationKey() {
		return operationKey;
	}

	public void setOperationKey(String operationKey) {
		this.operationKey = operationKey;
	}
}
