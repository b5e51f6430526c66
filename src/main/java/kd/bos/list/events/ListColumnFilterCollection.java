/*
 * Groups extra column-header conditions in an ordered list. Fastjson and Jackson both read and
 * write that list under the name listColumnFilters. getListColumnListMapFilters turns the list
 * into filter-row maps and is excluded from both serializers, so only the condition list is
 * stored.
 */
package kd.bos.list.events;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 表头某列附加的筛选条件（如【选择不等于...】时插件补充的条件），按列表缓存
 */
public class ListColumnFilterCollection implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ListColumnFilter> listColumnFilters = new ArrayList<>();

	public ListColumnFilterCollection() {
	}

	/**
	 * 附加的条件
	 */
	@JSONField(name = "listColumnFilters")
	@JsonProperty("listColumnFilters")
	public List<ListColumnFilter> getlistColumnFilters() {
		return listColumnFilters;
	}

	@JSONField(name = "listColumnFilters")
	@JsonProperty("listColumnFilters")
	public void setlistColumnFilters(List<ListColumnFilter> listColumnFilters) {
		// Null is replaced by an empty list, so add and the map view never meet a null list.
		this.listColumnFilters = listColumnFilters != null ? listColumnFilters : new ArrayList<>();
	}

	public void add(ListColumnFilter listColumnFilter) {
		listColumnFilters.add(listColumnFilter);
	}

	/**
	 * 附加条件的过滤行，与条件一一对应（同序同数），各行以"或"连接下一行；每次调用都新建
	 */
	@JSONField(serialize = false, deserialize = false)
	@JsonIgnore
	public List<Map<String, List<Object>>> getListColumnListMapFilters() {
		// Builds one map per condition in list order; three conditions give three rows. An empty
		// collection gives an empty list.
		List<Map<String, List<Object>>> mapFilters = new ArrayList<>(listColumnFilters.size());
		for (ListColumnFilter listColumnFilter : listColumnFilters) {
			mapFilters.add(listColumnFilter.toMapFilter());
		}
		return mapFilters;
	}
}
