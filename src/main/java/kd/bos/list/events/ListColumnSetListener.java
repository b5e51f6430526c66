/*
 * Single callback receiving the event for filtering one header field's candidates.
 */
package kd.bos.list.events;

/**
 * 表头基础资料过滤项取数监听
 */
public interface ListColumnSetListener {

	void setFilter(ListColumnSetFilterEvent evt);
}
