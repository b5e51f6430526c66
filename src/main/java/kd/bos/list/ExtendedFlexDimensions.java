/*
 * Mutable holder for one expanded flex column. It holds the column's list field key, the listeners
 * that register flex properties, the dimension filter fields keyed by name, and the dimension
 * column configs. The collections are returned live, so callers fill them in place.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.filter.FilterField;

/**
 * 弹性域列展开的维度：展开后的过滤字段（表头过滤、排序用）与向列表模型注册弹性域属性的监听。
 */
public class ExtendedFlexDimensions {

	private final String key;
	private List<IRegisterPropertyListener> registerPropertyListeners = new ArrayList<>();
	private final Map<String, FilterField> filterFields = new HashMap<>();
	/**
	 * Final and exposed directly, so entries are added through the getter rather than the list
	 * being replaced.
	 */
	private final List<IListColumnConfig> flexPropList = new ArrayList<>();

	public ExtendedFlexDimensions(String key) {
		this.key = key;
	}

	/**
	 * 弹性域列的列表字段标识
	 */
	public String getKey() {
		return key;
	}

	public List<IRegisterPropertyListener> getRegisterPropertyListeners() {
		return registerPropertyListeners;
	}

	public void setRegisterPropertyListeners(List<? extends IRegisterPropertyListener> registerPropertyListeners) {
		// Copies into a new list, so later changes to the caller's list do not reach this one.
		// Null becomes an empty list, which keeps the getter non-null.
		this.registerPropertyListeners = registerPropertyListeners == null ? new ArrayList<>()
				: new ArrayList<IRegisterPropertyListener>(registerPropertyListeners);
	}

	/**
	 * 维度的过滤字段，按字段名
	 */
	public Map<String, FilterField> getFilterFields() {
		return filterFields;
	}

	/**
	 * 维度列（ListFlexDimension）的列配置，按注册顺序
	 */
	public List<IListColumnConfig> getFlexPropList() {
		return flexPropList;
	}
}
