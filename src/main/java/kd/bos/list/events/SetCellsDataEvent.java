/*
 * This class is not an EventObject, so it has no source. It carries the edited field key, the new
 * value, the row number and the selected primary keys, all final. It also holds a cancel flag that
 * a listener may set.
 */
package kd.bos.list.events;

/**
 * 列表单元格批量编辑事件：字段、新值、行号与所选行主键；监听器可取消编辑
 */
public class SetCellsDataEvent {

	private final String fieldKey;
	private final Object value;
	private final int row;
	/**
	 * Stored as passed, not copied, so changes made through getPks reach the caller's list.
	 */
	private final java.util.List<Object> pks;
	private boolean cancel;

	public SetCellsDataEvent(String fieldKey, Object value, int row, java.util.List<Object> pks) {
		this.fieldKey = fieldKey;
		this.value = value;
		this.row = row;
		this.pks = pks;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public Object getValue() {
		return value;
	}

	public int getRow() {
		return row;
	}

	public java.util.List<Object> getPks() {
		return pks;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
