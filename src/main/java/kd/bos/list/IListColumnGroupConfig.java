/*
 * Group-level defaults for configs that have child columns. Both map builders write this node's
 * values and then recurse into each child from getListColumnConfigList under "items", so the
 * result mirrors the column tree. User values override designed ones only for visibility and
 * freezing.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;

/**
 * 含子列的列配置（列分组、展开的弹性域列）：配置里带上各子项的配置（"items"）。
 */
public interface IListColumnGroupConfig extends IListColumnConfig {

	/**
	 * 子项的列配置
	 */
	List<IListColumnConfig> getListColumnConfigList();

	/**
	 * 用户配置的可见位，没有配置时为设计的可见位
	 */
	default int getUserVisible() {
		Map<String, Object> settings = getUserConfigColumnSettings();
		if (settings != null && settings.get(VISIBLE) != null) {
			// Parsed from the string form, so a stored 3 or "3" both work. A non-numeric value
			// throws NumberFormatException.
			return Integer.parseInt(settings.get(VISIBLE).toString());
		}
		return getVisible();
	}

	/**
	 * 用户是否冻结本列，没有配置时为设计的冻结设置
	 */
	default boolean getUserFixed() {
		Map<String, Object> settings = getUserConfigColumnSettings();
		if (settings != null && settings.get(FIXED) != null) {
			// Boolean.parseBoolean yields false for anything other than "true" in any letter case,
			// so an unexpected stored value unfreezes the column instead of failing.
			return Boolean.parseBoolean(settings.get(FIXED).toString());
		}
		return isFixed();
	}

	@Override
	default Map<String, Object> getListColumnConfigMap(MainEntityType entityType) {
		Map<String, Object> map = new HashMap<>(16);
		map.put(LIST_FIELD_KEY, ListColumnGroupConfigUtil.getListFieldKey(this));
		map.put(CAPTION, getCaption());
		map.put(VISIBLE, getUserVisible());
		map.put(FIXED, getUserFixed());
		map.put(TEXT_ALIGN, getTextAlign());
		map.put(IS_HEADER_FIELD, isHeaderField());
		map.put(ENTITY_NAME, getEntityCaption());
		// Records which implementation produced the map, by simple class name only.
		map.put(CLASS, getClass().getSimpleName());
		List<Map<String, Object>> items = new ArrayList<>();
		for (IListColumnConfig child : getListColumnConfigList()) {
			items.add(child.getListColumnConfigMap(entityType));
		}
		map.put(ITEMS, items);
		return map;
	}

	@Override
	default Map<String, Object> getFactoryConfigColumnSetting() {
		// Unlike the user map, it carries no caption, header flag or entity name, and holds only
		// designed values.
		Map<String, Object> map = new HashMap<>(8);
		map.put(LIST_FIELD_KEY, ListColumnGroupConfigUtil.getListFieldKey(this));
		map.put(VISIBLE, getVisible());
		map.put(FIXED, isFixed());
		map.put(TEXT_ALIGN, getTextAlign());
		List<Map<String, Object>> items = new ArrayList<>();
		for (IListColumnConfig child : getListColumnConfigList()) {
			items.add(child.getFactoryConfigColumnSetting());
		}
		map.put(ITEMS, items);
		return map;
	}
}
