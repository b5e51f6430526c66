/*
 * Single callback that receives the exceed-max-count query event.
 */
package kd.bos.list.events;

/**
 * 查询是否超出最大返回行数监听
 */
public interface QueryExceedMaxCountListener {

	void queryExceedMaxCount(QueryExceedMaxCountEvent evt);
}
