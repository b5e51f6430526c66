/*
 * Adds no state to FilterParameter. The two-argument constructor passes the QFilter list and the
 * order-by text straight up, and the no-argument form keeps FilterParameter's defaults.
 */
package kd.bos.list;

import java.util.List;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.orm.query.QFilter;

/**
 * 列表打开时传入的过滤条件与排序。
 */
public class ListFilterParameter extends FilterParameter {

	private static final long serialVersionUID = 1L;

	public ListFilterParameter() {
	}

	public ListFilterParameter(List<QFilter> qFilters, String orderBy) {
		super(qFilters, orderBy);
	}
}
