/*
 * Extends the ordinary list column with a show-style setting, which is added to the column map
 * sent to the client.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.MainEntityType;

/**
 * 下拉列：按显示样式显示下拉项（0 文字，1 图片，2 图片和文字）。
 */
public class ComboListColumn extends ListColumn {

	private int showStyle;

	@SimplePropertyAttribute(name = "ShowStyle")
	@DefaultValueAttribute("0")
	public int getShowStyle() {
		return showStyle;
	}

	public void setShowStyle(int showStyle) {
		this.showStyle = showStyle;
	}

	@Override
	public Map<String, Object> createColumn(MainEntityType entityType) {
		Map<String, Object> column = super.createColumn(entityType);
		// Added after the base map is built, so "showStyle" is always present, with 0 by default.
		column.put("showStyle", getShowStyle());
		return column;
	}
}
