/*
 * Holds one hyperlink click: the column id, the row index and the clicked link item key. All three
 * are final, set once by the constructor and only read afterwards.
 */
package kd.bos.list.events;

import java.util.EventObject;

/**
 * 列表多超链接点击事件：列标识、行号与超链接项标识
 */
public class ListHyperLinkClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String colId;
	private final int index;
	private final String key;

	public ListHyperLinkClickEvent(Object source, String colId, int index, String key) {
		super(source);
		this.colId = colId;
		this.index = index;
		this.key = key;
	}

	public String getColId() {
		return colId;
	}

	public int getIndex() {
		return index;
	}

	public String getKey() {
		return key;
	}
}
