/*
 * Plain holder for one forced cell value: the field key, the row index and the value. They can be
 * filled through the constructor or the setters.
 */
package kd.bos.list.events;

/**
 * 强制设置列表单元格值：字段标识、行号与值
 */
public class SetCellFieldValueEvent {

	private String key;
	private int rowIndex;
	private Object value;

	/**
	 * Leaves the key and value null and the row index zero until the setters fill them.
	 */
	public SetCellFieldValueEvent() {
	}

	public SetCellFieldValueEvent(String key, int rowIndex, Object value) {
		this.key = key;
		this.rowIndex = rowIndex;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
