/*
 * Groups the filter items offered for one ListColumnMeta column. The constructor routes the items
 * through setColumnComboItems, so both paths turn null into an empty list; a non-null list is kept
 * as passed.
 */
package kd.bos.list.column;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 业务微服务给出的一列的过滤项（比较符或下拉项）
 */
public class ListColumnCompares implements Serializable {

	private static final long serialVersionUID = 1L;

	private ListColumnMeta listColumnMeta;
	/**
	 * Starts empty for the no-argument constructor, so getColumnComboItems never returns null.
	 */
	private List<ListColumnComboItem> columnComboItems = new ArrayList<>();

	public ListColumnCompares() {
	}

	public ListColumnCompares(ListColumnMeta listColumnMeta, List<ListColumnComboItem> columnComboItems) {
		this.listColumnMeta = listColumnMeta;
		setColumnComboItems(columnComboItems);
	}

	public ListColumnMeta getListColumnMeta() {
		return listColumnMeta;
	}

	public void setListColumnMeta(ListColumnMeta listColumnMeta) {
		this.listColumnMeta = listColumnMeta;
	}

	public List<ListColumnComboItem> getColumnComboItems() {
		return columnComboItems;
	}

	public void setColumnComboItems(List<ListColumnComboItem> columnComboItems) {
		this.columnComboItems = columnComboItems == null ? new ArrayList<>() : columnComboItems;
	}
}
