/*
 * Describes a click on a list row. The row number, the page index, the whole selected-row
 * collection and the clicked row are all final and set at construction. Only the click type can
 * change afterwards. It starts as CELL, and setListRowClickType can switch it to CHECKBOX. The
 * event keeps the references it is given and does not check them against each other.
 */
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

/**
 * 列表行点击事件：行号、页码、全部已选行与当前行
 */
public class ListRowClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int row;
	private final int pageIndex;
	private final ListSelectedRowCollection listSelectedRowCollection;
	private final ListSelectedRow currentListSelectedRow;
	/**
	 * Defaults to CELL, so an event whose setter is never called reports a cell click.
	 */
	private ListRowClickType listRowClickType = ListRowClickType.CELL;

	public ListRowClickEvent(Object source, int row, int pageIndex, ListSelectedRowCollection listSelectedRowCollection,
			ListSelectedRow currentListSelectedRow) {
		super(source);
		this.row = row;
		this.pageIndex = pageIndex;
		this.listSelectedRowCollection = listSelectedRowCollection;
		this.currentListSelectedRow = currentListSelectedRow;
	}

	public int getRow() {
		return row;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public ListSelectedRowCollection getListSelectedRowCollection() {
		return listSelectedRowCollection;
	}

	public ListSelectedRow getCurrentListSelectedRow() {
		return currentListSelectedRow;
	}

	public ListRowClickType getListRowClickType() {
		return listRowClickType;
	}

	public void setListRowClickType(ListRowClickType listRowClickType) {
		this.listRowClickType = listRowClickType;
	}
}
