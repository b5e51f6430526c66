/*
 * Single callback that receives the whole-page select event.
 */
package kd.bos.list.events;

/**
 * 整页全选监听
 */
public interface SelectPageAllRowsListener {

	void selectPageAllRows(SelectPageAllRowsEvent evt);
}
