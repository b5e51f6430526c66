/*
 * Maps a column's simple class name to a ListColumnMeta constant, and gives for a constant the
 * cloud and app that serve it.
 */
package kd.bos.list;

import kd.bos.list.column.ListColumnMeta;

/**
 * 列元数据：哪些列（按类名）的比较类型与过滤由业务微服务提供，及提供服务的云与应用
 */
final class ColumnMetaFactory {

	private ColumnMetaFactory() {
	}

	/**
	 * 列类名（简单名）对应的列元数据；普通列返回null，由过滤构建器处理
	 */
	static ListColumnMeta getListColumnMeta(String columnClassName) {
		if (columnClassName == null) {
			return null;
		}
		// Exact, case-sensitive match on the constant name, like valueOf but returning null
		// instead of throwing; for example, "ApproverListColumn" finds that constant.
		for (ListColumnMeta listColumnMeta : ListColumnMeta.values()) {
			if (listColumnMeta.name().equals(columnClassName)) {
				return listColumnMeta;
			}
		}
		return null;
	}

	/**
	 * 提供该列服务的云与应用；平台自身提供的服务（如审批人列）云与应用都为空
	 */
	static ServiceMeta getServiceMeta(ListColumnMeta listColumnMeta) {
		// A null argument throws NullPointerException at the switch, and every constant reaches
		// the same return.
		switch (listColumnMeta) {
			case ApproverListColumn:
			default:
				return new ServiceMeta("", "");
		}
	}

	/**
	 * 服务所在的云与应用
	 */
	static class ServiceMeta {

		private final String cloudId;
		private final String appId;

		ServiceMeta(String cloudId, String appId) {
			this.cloudId = cloudId;
			this.appId = appId;
		}

		String getCloudId() {
			return cloudId;
		}

		String getAppId() {
			return appId;
		}
	}
}
