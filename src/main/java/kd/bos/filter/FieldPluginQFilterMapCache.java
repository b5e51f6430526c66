/*
 * Stores the per-field plugin filters in the page cache as one Base64 string under a fixed key,
 * and reads them back. Each cache call replaces what was stored before. The map get returns is
 * read from that string, so changes made to it are not stored until cache is called again.
 */
package kd.bos.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;

/**
 * 过滤面板各字段由插件设置的基础资料过滤条件，存于页面缓存，供列表表头的基础资料过滤项取数时使用
 */
public class FieldPluginQFilterMapCache {

	private static final String CACHE_KEY = "fieldPluginQFilterMap";

	private final IPageCache pageCache;

	public FieldPluginQFilterMapCache(IPageCache pageCache) {
		this.pageCache = pageCache;
	}

	/**
	 * 缓存字段与插件过滤条件的对应（替换原有的），null视为没有条件
	 */
	public void cache(Map<String, List<QFilter>> pluginQFilterMap) {
		// Copies the data into a HashMap of ArrayLists, which are serializable types, before the
		// cast below; a null map stores an empty map, and null lists are dropped.
		HashMap<String, ArrayList<QFilter>> copy = new HashMap<>(16);
		if (pluginQFilterMap != null) {
			for (Map.Entry<String, List<QFilter>> entry : pluginQFilterMap.entrySet()) {
				if (entry.getValue() != null) {
					copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
				}
			}
		}
		// Overwrites any earlier entry under the same key.
		pageCache.put(CACHE_KEY, SerializationUtils.serializeToBase64((Serializable) copy));
	}

	/**
	 * 缓存的字段与插件过滤条件的对应，没有缓存时为空Map
	 */
	@SuppressWarnings("unchecked")
	public Map<String, List<QFilter>> get() {
		String cached = pageCache.get(CACHE_KEY);
		// A missing or empty entry gives a new empty map instead of null.
		if (cached == null || cached.isEmpty()) {
			return new HashMap<>(0);
		}
		return (Map<String, List<QFilter>>) SerializationUtils.deSerializeFromBase64(cached);
	}
}
