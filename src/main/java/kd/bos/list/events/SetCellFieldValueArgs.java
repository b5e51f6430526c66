/*
 * Collects the cell values a listener wants to force for one expanded row. The caller sets the row
 * index, and the listener appends entries to the list.
 */
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置单元格值参数：展开的行号，监听器在其中加入要设置的单元格值
 */
public class SetCellFieldValueArgs {

	private int rowIndex;
	/**
	 * There is no setter, so listeners add to this list in place.
	 */
	private List<SetCellFieldValueEvent> setCellFieldValueEvents = new ArrayList<>();

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public List<SetCellFieldValueEvent> getSetCellFieldValueEvents() {
		return setCellFieldValueEvents;
	}
}
