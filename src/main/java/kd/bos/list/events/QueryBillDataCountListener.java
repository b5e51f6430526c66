/*
 * Single callback that receives the bill-count query event.
 */
package kd.bos.list.events;

/**
 * 查询单据总数监听
 */
public interface QueryBillDataCountListener {

	void queryBillDataCount(QueryBillDataCountEvent evt);
}
