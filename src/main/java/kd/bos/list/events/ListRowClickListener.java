/*
 * Both callbacks have empty defaults, so an implementer overrides only what it needs.
 */
package kd.bos.list.events;

/**
 * 列表行点击、双击监听；实现方只需覆盖关心的事件
 */
public interface ListRowClickListener {

	default void listRowClick(ListRowClickEvent evt) {
	}

	default void listRowDoubleClick(ListRowClickEvent evt) {
	}
}
