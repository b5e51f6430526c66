/*
 * Keeps a list control's last search text in the page cache. The key is prefixed with the control
 * key, so each list on a page keeps its own value; a control "billlistap" uses
 * "billlistap_searchText".
 */
package kd.bos.list;

import kd.bos.form.IPageCache;

/**
 * 列表控件的状态：当前搜索文本等，保存在页面缓存中，跨请求保持。
 */
public class ListState {

	private static final String SEARCH_TEXT = "searchText";

	private final IPageCache pageCache;
	private final String controlKey;

	public ListState(IPageCache pageCache, String controlKey) {
		this.pageCache = pageCache;
		this.controlKey = controlKey;
	}

	/**
	 * 最近一次搜索的文本；未搜索过为null
	 */
	public String getSearchText() {
		return pageCache.get(controlKey + "_" + SEARCH_TEXT);
	}

	public void putSearchText(String searchText) {
		pageCache.put(controlKey + "_" + SEARCH_TEXT, searchText);
	}
}
