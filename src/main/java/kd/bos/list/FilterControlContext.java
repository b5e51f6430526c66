/*
 * Mutable flag holder; setting triggerSearch to false tells the list that the client search should
 * not run.
 */
package kd.bos.list;

/**
 * 过滤控件的上下文：过滤面板回传给列表的状态。
 */
public class FilterControlContext {

	/**
	 * 客户端是否触发查询；默认触发。
	 */
	private boolean triggerSearch = true;

	public boolean isTriggerSearch() {
		return triggerSearch;
	}

	public void setTriggerSearch(boolean triggerSearch) {
		this.triggerSearch = triggerSearch;
	}
}
