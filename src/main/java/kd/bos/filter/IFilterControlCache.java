package kd.bos.filter;

/**
 * 缓存过滤面板已选过滤值的控件（过滤面板、移动端过滤排序）。
 */
public interface IFilterControlCache {

	/**
	 * 缓存中的过滤值；未缓存时为空的过滤值
	 */
	FilterContainerFilterValues getCachedFilterValues();

	/**
	 * 把过滤值放入缓存
	 */
	void setCachedFilterValues(FilterContainerFilterValues cachedFilterValues);
}
