/*
 * Asks the archive service for the archive keys of the entity under the given route key. If there
 * are any, it sends the key list and the list cache's current key to the client control of the
 * filter container.
 */
package kd.bos.filter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.archive.ArchiveServiceHelper;
import kd.bos.form.IClientViewProxy;
import kd.bos.list.ListCache;

/**
 * 过滤面板的归档信息：实体数据有归档时，通知客户端可切换查询的归档库。
 */
class ArchiveUIProxy {

	private final FilterContainer filterContainer;

	private final String dbRouteKey;

	private final String entityNumber;

	ArchiveUIProxy(FilterContainer filterContainer, String dbRouteKey, String entityNumber) {
		this.filterContainer = filterContainer;
		this.dbRouteKey = dbRouteKey;
		this.entityNumber = entityNumber;
	}

	/**
	 * 有归档时发送归档库列表及当前所选的归档库（没有选过时为空）；没有归档时不发送
	 */
	void setArchiveInfo() {
		List<String> archiveKeys = ArchiveServiceHelper.getArchiveKeys(dbRouteKey, entityNumber);
		// With no archives, nothing is sent, and the client gets no archive info at all.
		if (archiveKeys.isEmpty()) {
			return;
		}
		ListCache listCache = filterContainer.getListCache();
		Map<String, Object> archiveInfo = new HashMap<>(4);
		archiveInfo.put("archiveKeys", archiveKeys);
		// Taken from the list cache as is; it may be null when the user has not chosen an archive
		// yet.
		archiveInfo.put("archiveKey", listCache.getArchiveKey());
		IClientViewProxy clientViewProxy = filterContainer.getView().getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(filterContainer.getKey(), "setArchiveInfo", new Object[]{archiveInfo});
	}
}
