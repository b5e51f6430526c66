/*
 * An immutable value object for one basedata query. A null filter list becomes an empty list, so
 * getQFilters never returns null.
 */
package kd.bos.filter.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 基础资料查询的参数：过滤条件、排序、实体标识与查询字段（逗号分隔）
 */
public class QueryBaseDataParameter {

	private final List<QFilter> qFilters;
	private final String orderBy;
	private final String entityName;
	/**
	 * The comma-separated list of fields to select, stored as given.
	 */
	private final String selectFields;

	public QueryBaseDataParameter(List<QFilter> qFilters, String orderBy, String entityName, String selectFields) {
		this.qFilters = qFilters != null ? qFilters : new ArrayList<>(0);
		this.orderBy = orderBy;
		this.entityName = entityName;
		this.selectFields = selectFields;
	}

	public List<QFilter> getQFilters() {
		return qFilters;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public String getEntityName() {
		return entityName;
	}

	public String getSelectFields() {
		return selectFields;
	}
}
