/*
 * Single callback that receives each list cell edit.
 */
package kd.bos.list.events;

/**
 * 列表单元格编辑监听
 */
public interface SetCellsDataListener {

	void setCellsData(SetCellsDataEvent evt);
}
