/*
 * Extends the name-value item with a compare id and the control type used to enter the value. The
 * constructor hands name and value to ListColumnComboItem and keeps the other two itself, so all
 * four come back through the getters.
 */
package kd.bos.list.column;

/**
 * 业务微服务给出的列比较符：在过滤项之上带比较符标识和录入值的控件类型
 */
public class ListColumnCompare extends ListColumnComboItem {

	private static final long serialVersionUID = 1L;

	private String id;
	private String inputCtlType;

	public ListColumnCompare() {
	}

	/**
	 * @param id           比较符标识
	 * @param name         显示名称
	 * @param value        比较运算
	 * @param inputCtlType 录入值的控件类型，null 表示文本
	 */
	public ListColumnCompare(String id, String name, String value, String inputCtlType) {
		super(name, value);
		this.id = id;
		this.inputCtlType = inputCtlType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInputCtlType() {
		return inputCtlType;
	}

	public void setInputCtlType(String inputCtlType) {
		this.inputCtlType = inputCtlType;
	}
}
