/*
 * Holds the cached filter rows of a filter panel: the fast filter rows, the rows of one other
 * panel named by its key, and the entry entity. serialize and deSerialize turn this into JSON text
 * and back. createMapFilterValues rebuilds the panel's key-to-rows map from it.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.filter.FilterKeyValueCollections;

/**
 * 过滤面板缓存的过滤值：快速查询的行、另一面板（常用 customfilter 或方案 schemefilter）的行及分录标识。
 */
public class FilterContainerFilterValues {

	/**
	 * The key of the fast filter rows and of their entry in createMapFilterValues; serialize
	 * stores these rows under "fast" instead.
	 */
	private static final String FASTFILTER = "fastfilter";

	private FilterKeyValueCollections fastFilterValues;

	private FilterKeyValueCollections otherFilterValues;

	private String entryEntity;

	/**
	 * 空的过滤值：什么也没有缓存
	 */
	public FilterContainerFilterValues() {
		// The fast rows are keyed but hold no rows, the other panel has no key, and entryEntity
		// stays null.
		this.fastFilterValues = new FilterKeyValueCollections(FASTFILTER, null);
		this.otherFilterValues = new FilterKeyValueCollections();
	}

	/**
	 * @param fastFilter 快速查询的行，可为null
	 * @param otherFilterKey 另一面板的标识：customfilter 或 schemefilter
	 * @param otherFilter 另一面板的行，可为null
	 * @param entryEntity 分录标识
	 */
	public FilterContainerFilterValues(List<Map<String, List<Object>>> fastFilter, String otherFilterKey,
			List<Map<String, List<Object>>> otherFilter, String entryEntity) {
		this.fastFilterValues = new FilterKeyValueCollections(FASTFILTER, fastFilter);
		this.otherFilterValues = new FilterKeyValueCollections(otherFilterKey, otherFilter);
		this.entryEntity = entryEntity;
	}

	public FilterContainerFilterValues(FilterKeyValueCollections fastFilterValues, FilterKeyValueCollections otherFilterValues) {
		// Null arguments become the same defaults as in the no-argument constructor; this
		// constructor leaves entryEntity null.
		this.fastFilterValues = fastFilterValues == null ? new FilterKeyValueCollections(FASTFILTER, null) : fastFilterValues;
		this.otherFilterValues = otherFilterValues == null ? new FilterKeyValueCollections() : otherFilterValues;
	}

	public FilterKeyValueCollections getFastFilterValues() {
		return fastFilterValues;
	}

	public FilterKeyValueCollections getOtherFilterValues() {
		return otherFilterValues;
	}

	public String getEntryEntity() {
		return entryEntity;
	}

	public void setEntryEntity(String entryEntity) {
		this.entryEntity = entryEntity;
	}

	/**
	 * 没有缓存任何过滤值：没有另一面板的标识，也没有任何行
	 */
	public boolean isEmpty() {
		// All three must hold: if the other key is set but there are no rows at all, the values
		// still count as not empty.
		return otherFilterValues.getFilterKey() == null && otherFilterValues.isEmpty() && fastFilterValues.isEmpty();
	}

	/**
	 * 还原为面板的过滤值：fastfilter 及另一面板标识对应的行；为空时返回空Map
	 */
	public Map<String, List<Map<String, List<Object>>>> createMapFilterValues() {
		Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap<>();
		// When empty, not even the fastfilter key is put in the map.
		if (isEmpty()) {
			return filterValues;
		}
		filterValues.put(FASTFILTER, fastFilterValues.createFilterValuesList());
		// The fast rows are always present once the values are not empty; the other rows are added
		// only under a non-null key.
		if (otherFilterValues.getFilterKey() != null) {
			filterValues.put(otherFilterValues.getFilterKey(), otherFilterValues.createFilterValuesList());
		}
		return filterValues;
	}

	/**
	 * 序列化为 JSON 文本，放入页面缓存
	 */
	public String serialize() {
		// Passing true to the JSONObject keeps the keys in insertion order; these JSON keys differ
		// from the map keys used by createMapFilterValues.
		JSONObject json = new JSONObject(true);
		json.put("fast", fastFilterValues.createFilterValuesList());
		json.put("filterKey", otherFilterValues.getFilterKey());
		json.put("other", otherFilterValues.createFilterValuesList());
		json.put("entryEntity", entryEntity);
		return json.toJSONString();
	}

	/**
	 * 从 serialize() 的文本还原；空文本得到空的过滤值
	 */
	public static FilterContainerFilterValues deSerialize(String text) {
		// Null or blank text gives the same empty values as the no-argument constructor.
		if (text == null || text.trim().isEmpty()) {
			return new FilterContainerFilterValues();
		}
		JSONObject json = JSON.parseObject(text);
		// A missing "fast" or "other" array becomes an empty row list in toRows.
		FilterContainerFilterValues values = new FilterContainerFilterValues(toRows(json.getJSONArray("fast")),
				json.getString("filterKey"), toRows(json.getJSONArray("other")), json.getString("entryEntity"));
		return values;
	}

	private static List<Map<String, List<Object>>> toRows(JSONArray array) {
		List<Map<String, List<Object>>> rows = new ArrayList<>();
		if (array == null) {
			return rows;
		}
		for (Object item : array) {
			// Every array element is cast to a JSON object, so an element of another type makes
			// the cast throw.
			JSONObject jsonRow = (JSONObject) item;
			Map<String, List<Object>> row = new HashMap<>();
			for (Map.Entry<String, Object> entry : jsonRow.entrySet()) {
				List<Object> values = new ArrayList<>();
				// Arrays are spread into the value list, single values are wrapped, and null gives
				// an empty list while keeping the key: {"a":[1,2],"b":5,"c":null} gives a [1,2], b
				// [5], c [].
				if (entry.getValue() instanceof JSONArray) {
					values.addAll((JSONArray) entry.getValue());
				} else if (entry.getValue() != null) {
					values.add(entry.getValue());
				}
				row.put(entry.getKey(), values);
			}
			rows.add(row);
		}
		return rows;
	}
}
