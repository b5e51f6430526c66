/*
 * Static helpers that pass a group's saved user settings down to its children. getChildItemSetting
 * flattens the group's "items" into a map keyed by field key. setListColumnGroupSetting and
 * setListColumnSetting then look up each child in that map, matching loosely on letter case and
 * dot versus underscore, and give the child its map. Plain columns also take a saved order.
 */
package kd.bos.list;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;

/**
 * 列分组配置的工具：列的配置键，以及把分组的用户配置（"items"）分发给子项。
 */
public class ListColumnGroupConfigUtil {

	private ListColumnGroupConfigUtil() {
	}

	/**
	 * 列的配置键：字段标识，为空时取控件标识
	 */
	public static String getListFieldKey(IListColumnConfig listColumnConfig) {
		String listFieldKey = listColumnConfig.getListFieldKey();
		// Only Control subclasses can fall back to their control key. Any other config with a
		// blank field key returns that blank or null key.
		if (StringUtils.isBlank(listFieldKey) && listColumnConfig instanceof Control) {
			listFieldKey = ((Control) listColumnConfig).getKey();
		}
		return listFieldKey;
	}

	/**
	 * 把分组用户配置的子项（"items"）加入 childItems，返回按子项字段标识索引的子项配置；没有用户配置时为空
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getChildItemSetting(List<Map<String, Object>> childItems,
			Map<String, Object> userConfigColumnSettings) {
		if (userConfigColumnSettings != null && userConfigColumnSettings.get(IListColumnConfig.ITEMS) instanceof List) {
			// Non-map entries are skipped. Items are appended to the caller's list, so that list
			// is filled as a side effect. Entries without "listFieldKey" go into the list but not
			// into the returned map, and a later duplicate key replaces the earlier one.
			for (Object item : (List<Object>) userConfigColumnSettings.get(IListColumnConfig.ITEMS)) {
				if (item instanceof Map) {
					childItems.add((Map<String, Object>) item);
				}
			}
		}
		Map<String, Object> childItemSetting = new LinkedHashMap<>(childItems.size());
		for (Map<String, Object> childItem : childItems) {
			Object key = childItem.get(IListColumnConfig.LIST_FIELD_KEY);
			if (key != null) {
				childItemSetting.put(key.toString(), childItem);
			}
		}
		return childItemSetting;
	}

	/**
	 * 把子项的用户配置交给分组或弹性域维度
	 */
	@SuppressWarnings("unchecked")
	public static void setListColumnGroupSetting(Map<String, Object> childItemSetting, IListColumnConfig listColumnConfig) {
		Object setting = findSetting(childItemSetting, getListFieldKey(listColumnConfig));
		if (setting instanceof Map) {
			listColumnConfig.setUserConfigColumnSettings((Map<String, Object>) setting);
		}
	}

	/**
	 * 把子项的用户配置交给列，配置里有顺序时一并设置
	 */
	@SuppressWarnings("unchecked")
	public static void setListColumnSetting(Map<String, Object> childItemSetting, IListColumn listColumn) {
		Object setting = findSetting(childItemSetting, getListFieldKey(listColumn));
		if (setting instanceof Map) {
			Map<String, Object> userSetting = (Map<String, Object>) setting;
			listColumn.setUserConfigColumnSettings(userSetting);
			Object seq = userSetting.get(IListColumnConfig.SEQ);
			if (seq != null && StringUtils.isNotBlank(seq.toString())) {
				// A blank seq leaves the current order. A non-integer seq such as "2.0" makes
				// Integer.parseInt throw NumberFormatException.
				listColumn.setSeq(Integer.parseInt(seq.toString()));
			}
		}
	}

	/**
	 * 按字段标识找子项配置，不区分大小写，"."与"_"视为相同
	 */
	private static Object findSetting(Map<String, Object> childItemSetting, String listFieldKey) {
		if (childItemSetting == null || listFieldKey == null) {
			return null;
		}
		Object setting = childItemSetting.get(listFieldKey);
		if (setting != null) {
			return setting;
		}
		for (Map.Entry<String, Object> entry : childItemSetting.entrySet()) {
			// This scan runs only after an exact lookup misses; for example, stored key
			// "Entry_Qty" matches column key "entry.qty". The first matching entry in map order
			// wins.
			if (entry.getKey().replace('.', '_').equalsIgnoreCase(listFieldKey.replace('.', '_'))) {
				return entry.getValue();
			}
		}
		return null;
	}
}
