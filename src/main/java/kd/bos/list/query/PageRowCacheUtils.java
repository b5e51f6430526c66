/*
 * Keeps a two-slot context per thread (page id and control key) and uses it to build keys in one
 * region of a distributed sessionless cache. Put and get do anything only after both slots are set
 * on the calling thread. The ThreadLocal is replaced but never removed, so a reused thread keeps
 * its last values until initTouch runs.
 */
package kd.bos.list.query;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;

/**
 * 列表分页行缓存工具。
 * <p>
 * 列表取数前在当前线程上登记页面与控件（initTouch、setPageId、setControlKey），列表模型据此把已查出的分页行
 * （如各页的主键）缓存在该页面、该控件名下，翻页时复用；过滤、排序等条件变化时以 clearPageRowcache 清除。
 * </p>
 */
public final class PageRowCacheUtils {

	private static final String REGION = "listpagerowcache";
	/** 缓存保留时间（秒） */
	private static final int TIMEOUT_SECONDS = 3600;

	/**
	 * Slot 0 holds the page id and slot 1 the control key.
	 */
	private static final ThreadLocal<String[]> CONTEXT = new ThreadLocal<>();

	private PageRowCacheUtils() {
	}

	/**
	 * 开始一次取数：清掉当前线程上次登记的页面与控件
	 */
	public static void initTouch() {
		CONTEXT.set(new String[2]);
	}

	public static void setPageId(String pageId) {
		context()[0] = pageId;
	}

	public static void setControlKey(String controlKey) {
		context()[1] = controlKey;
	}

	/**
	 * 当前线程登记的页面，未登记时为null
	 */
	public static String getPageId() {
		return context()[0];
	}

	/**
	 * 当前线程登记的控件，未登记时为null
	 */
	public static String getControlKey() {
		return context()[1];
	}

	/**
	 * 在当前登记的页面、控件名下缓存一项分页行数据（如某起始行的一页主键）；未登记页面时不缓存
	 */
	public static void putPageRowCache(String name, Object rows) {
		// If either slot is unset, no key can be built, and the put is skipped silently.
		if (getPageId() == null || getControlKey() == null) {
			return;
		}
		// Entries expire after 3600 seconds under the key pageId_controlKey. For example, page p1
		// and control c1 give p1_c1.
		cache().put(cacheKey(getPageId(), getControlKey()), name, rows, TIMEOUT_SECONDS);
	}

	/**
	 * 当前登记的页面、控件名下缓存的一项分页行数据，没有时为null
	 */
	public static Object getPageRowCache(String name) {
		if (getPageId() == null || getControlKey() == null) {
			return null;
		}
		return cache().get(cacheKey(getPageId(), getControlKey()), name);
	}

	/**
	 * 清除某页面某控件缓存的全部分页行
	 */
	public static void clearPageRowcache(String pageId, String controlKey) {
		// Uses the ids passed in rather than the thread context, so any thread can clear a page's
		// rows.
		cache().remove(cacheKey(pageId, controlKey));
	}

	/**
	 * Creates an empty context on first use, so the getters return null rather than failing before
	 * initTouch.
	 */
	private static String[] context() {
		String[] context = CONTEXT.get();
		if (context == null) {
			context = new String[2];
			CONTEXT.set(context);
		}
		return context;
	}

	private static String cacheKey(String pageId, String controlKey) {
		return pageId + "_" + controlKey;
	}

	private static DistributeSessionlessCache cache() {
		return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REGION,
				new DistributeCacheHAPolicy(true, true));
	}
}
