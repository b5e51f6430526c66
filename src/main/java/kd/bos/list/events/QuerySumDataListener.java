/*
 * Single callback that receives the summary-row query event.
 */
package kd.bos.list.events;

/**
 * 列表汇总行查询监听
 */
public interface QuerySumDataListener {

	void querySumData(QuerySumDataEvent evt);
}
