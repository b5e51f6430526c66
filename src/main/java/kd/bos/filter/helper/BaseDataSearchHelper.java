/*
 * Static helpers for basedata search. getSearchFilter builds one QFilter that combines, with or, a
 * like-contains test on each distinct search field. assembleData pages query results into
 * fixed-width rows whose column positions come from fieldsIndexMap.
 */
package kd.bos.filter.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;

/**
 * 基础资料搜索：按关键字构造模糊查询条件，并把查询结果组装成前端的数据行
 */
public final class BaseDataSearchHelper {

	private BaseDataSearchHelper() {
	}

	/**
	 * 任一搜索字段包含关键字（like %key%，字段间为"或"）；关键字为空或没有搜索字段时返回null
	 *
	 * @param searchKey 关键字
	 * @param searchFields 搜索字段，重复的只取一次
	 * @param entityName 基础资料实体标识
	 */
	public static QFilter getSearchFilter(String searchKey, List<String> searchFields, String entityName) {
		if (StringUtils.isBlank(searchKey) || searchFields == null || searchFields.isEmpty()) {
			return null;
		}
		// The key is trimmed first, so " abc " becomes like %abc%.
		String key = searchKey.trim();
		QFilter searchFilter = null;
		List<String> usedFields = new ArrayList<>(searchFields.size());
		for (String searchField : searchFields) {
			// Blank and repeated fields are skipped; for example, [name, number, name] gives name
			// like %k% or number like %k%. If every field is blank, the result is null.
			if (StringUtils.isBlank(searchField) || usedFields.contains(searchField)) {
				continue;
			}
			usedFields.add(searchField);
			QFilter fieldFilter = new QFilter(searchField, "like", "%" + key + "%");
			if (searchFilter == null) {
				searchFilter = fieldFilter;
			} else {
				searchFilter.or(fieldFilter);
			}
		}
		return searchFilter;
	}

	/**
	 * 把查询结果中从 start 起的至多 limit 行组装为前端数据行：每行是一个列表，显示字段的值放在
	 * fieldsIndexMap 指定的位置（没有指定位置的字段不输出，未占用的位置为null）
	 */
	public static List<Object> assembleData(List<String> showFields, int start, int limit,
			DynamicObjectCollection collection, Map<String, Integer> fieldsIndexMap) {
		List<Object> rows = new ArrayList<>();
		if (collection == null) {
			return rows;
		}
		// The width is one past the largest index. For example, indexes {name:0, number:2} give
		// rows of width 3, with position 1 left null.
		int width = 0;
		for (Integer index : fieldsIndexMap.values()) {
			if (index != null && index + 1 > width) {
				width = index + 1;
			}
		}
		// A negative limit means all rows; otherwise the end is capped at the collection size. For
		// example, size 10, start 8 and limit 5 give rows 8 and 9. A negative start is treated as
		// 0.
		int end = limit < 0 ? collection.size() : Math.min(collection.size(), start + limit);
		for (int i = Math.max(start, 0); i < end; i++) {
			DynamicObject dynamicObject = collection.get(i);
			List<Object> row = new ArrayList<>(width);
			for (int j = 0; j < width; j++) {
				row.add(null);
			}
			for (String showField : showFields) {
				Integer index = fieldsIndexMap.get(showField);
				if (index != null && dynamicObject.containsProperty(showField)) {
					Object value = dynamicObject.get(showField);
					// Basedata references are sent as their primary key, not as the whole object.
					// Fields the row lacks keep null in their position.
					row.set(index, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
				}
			}
			rows.add(row);
		}
		return rows;
	}
}
