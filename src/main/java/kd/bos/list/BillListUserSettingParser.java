/*
 * Reads a user's saved column list and gives back the column keys in the user's order: entries are
 * sorted by their seq value, keys are normalised and duplicates are dropped.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 解析用户保存的列设置（每列一个Map，键见 IListColumnConfig）
 */
class BillListUserSettingParser {

	private final List<Map<String, Object>> userListColumns;

	BillListUserSettingParser(List<Map<String, Object>> userListColumns) {
		// Null input becomes an empty list, so getUserListColumnKeys then returns an empty list.
		this.userListColumns = userListColumns != null ? userListColumns : new ArrayList<>(0);
	}

	/**
	 * 用户设置的列KEY（点号换为下划线，与设计列KEY一致），按用户设置的顺序（"seq"，没有时按保存的顺序）；
	 * 没有用户设置时为空
	 */
	List<String> getUserListColumnKeys() {
		// A copy is sorted, so the caller's list keeps its order.
		List<Map<String, Object>> sorted = new ArrayList<>(userListColumns);
		// 稳定排序：没有"seq"的列保持原有位置关系，排在有"seq"的列之后
		sorted.sort((a, b) -> Integer.compare(getSeq(a), getSeq(b)));
		List<String> keys = new ArrayList<>(sorted.size());
		for (Map<String, Object> userListColumn : sorted) {
			Object listFieldKey = userListColumn.get(IListColumnConfig.LIST_FIELD_KEY);
			if (listFieldKey == null || StringUtils.isBlank(listFieldKey.toString())) {
				continue;
			}
			// Example: entries {key "a.b", seq 2}, {key "c", seq 1} and {key "d"} give ["c",
			// "a_b", "d"]; a later entry with a key already taken is ignored.
			String key = listFieldKey.toString().replace('.', '_');
			if (!keys.contains(key)) {
				keys.add(key);
			}
		}
		return keys;
	}

	private static int getSeq(Map<String, Object> userListColumn) {
		Object seq = userListColumn.get(IListColumnConfig.SEQ);
		if (seq == null) {
			return Integer.MAX_VALUE;
		}
		try {
			// Fractional text is truncated toward zero, so "2.9" sorts as 2; missing or
			// unparseable values sort last through Integer.MAX_VALUE.
			return (int) Double.parseDouble(seq.toString());
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}
}
