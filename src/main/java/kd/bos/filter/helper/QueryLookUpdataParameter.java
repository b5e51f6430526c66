/*
 * Immutable parameters for one paged basedata lookup. The search and show field lists and the
 * index map default to empty when null, while entityType and searchKey may stay null. Their shapes
 * match the arguments of BaseDataSearchHelper.getSearchFilter and assembleData.
 */
package kd.bos.filter.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.BasedataEntityType;

/**
 * 基础资料过滤项取数的参数：实体、搜索字段、显示字段、关键字、分页与字段在数据行中的位置
 */
public class QueryLookUpdataParameter {

	private final BasedataEntityType entityType;
	private final List<String> searchFields;
	private final List<String> showFields;
	private final String searchKey;
	private final int start;
	/**
	 * No range check is made here; in assembleData a negative limit means all rows.
	 */
	private final int limit;
	/**
	 * Maps each show field to its column in every output row; a field without an entry is not
	 * output.
	 */
	private final Map<String, Integer> fieldsIndexMap;

	public QueryLookUpdataParameter(BasedataEntityType entityType, List<String> searchFields, List<String> showFields,
			String searchKey, int start, int limit, Map<String, Integer> fieldsIndexMap) {
		this.entityType = entityType;
		this.searchFields = searchFields != null ? searchFields : new ArrayList<>(0);
		this.showFields = showFields != null ? showFields : new ArrayList<>(0);
		this.searchKey = searchKey;
		this.start = start;
		this.limit = limit;
		this.fieldsIndexMap = fieldsIndexMap != null ? fieldsIndexMap : new HashMap<>(0);
	}

	public BasedataEntityType getEntityType() {
		return entityType;
	}

	public List<String> getSearchFields() {
		return searchFields;
	}

	/**
	 * 要查询并返回的字段
	 */
	public List<String> getShowFields() {
		return showFields;
	}

	public String getSearchKey() {
		return searchKey;
	}

	/**
	 * 本次取数的起始行
	 */
	public int getStart() {
		return start;
	}

	/**
	 * 本次取数的行数
	 */
	public int getLimit() {
		return limit;
	}

	public Map<String, Integer> getFieldsIndexMap() {
		return fieldsIndexMap;
	}
}
