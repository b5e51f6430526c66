/*
 * The two ways a row click arrives: on a cell or on the row's checkbox.
 */
package kd.bos.list.events;

/**
 * 列表行点击方式：点击单元格或勾选复选框
 */
public enum ListRowClickType {
	CELL, CHECKBOX
}
