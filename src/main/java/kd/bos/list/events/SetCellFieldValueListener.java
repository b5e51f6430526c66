/*
 * Single callback that receives the row's arguments and adds the forced values to them.
 */
package kd.bos.list.events;

/**
 * 强制设置列表可编辑单元格值的监听
 */
public interface SetCellFieldValueListener {

	void setCellFieldValue(SetCellFieldValueArgs args);
}
