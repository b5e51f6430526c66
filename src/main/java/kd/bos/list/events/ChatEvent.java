/*
 * Records the list row and the field key on which a chat was started, both fixed at construction.
 * It also holds a cancel flag that stays false until a listener sets it.
 */
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRow;

/**
 * 列表行上发起聊天的事件：点击的行与用户字段，监听器可取消
 */
public class ChatEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final ListSelectedRow currentListSelectedRow;
	private final String fieldKey;
	private boolean cancel;

	public ChatEvent(Object source, ListSelectedRow currentListSelectedRow, String fieldKey) {
		super(source);
		this.currentListSelectedRow = currentListSelectedRow;
		this.fieldKey = fieldKey;
	}

	public ListSelectedRow getCurrentListSelectedRow() {
		return currentListSelectedRow;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
