/*
 * Single callback that receives the real-count query event.
 */
package kd.bos.list.events;

/**
 * 查询实际条数监听
 */
public interface QueryRealCountListener {

	void queryRealCount(QueryRealCountEvent evt);
}
