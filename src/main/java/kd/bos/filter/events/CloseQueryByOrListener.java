package kd.bos.filter.events;

/**
 * 过滤面板“或”查询开关的监听器。
 */
public interface CloseQueryByOrListener {

	/**
	 * 面板已开启“或”查询时触发；调用 evt.setQueryByOr(false) 关闭
	 */
	void setQueryByOr(CloseQueryByOrEvent evt);
}
