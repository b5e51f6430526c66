package kd.bos.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 列表打开时传入的过滤条件与排序。
 */
public class ListFilterParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<QFilter> qFilters = new ArrayList<>();
	private String orderBy;

	public ListFilterParameter() {
	}

	public ListFilterParameter(List<QFilter> qFilters, String orderBy) {
		this.qFilters = qFilters != null ? qFilters : new ArrayList<>();
		this.orderBy = orderBy;
	}

	public List<QFilter> getQFilters() {
		return qFilters;
	}

	public String getOrderBy() {
		return orderBy;
	}
}
