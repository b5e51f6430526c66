/*
 * Static lookup for header filter fields: the prepared map is consulted first, and
 * FilterField.create is the fallback.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;

/**
 * 表头过滤字段的获取：优先使用已准备好的过滤字段（如辅助属性的维度字段），没有时按实体解析
 */
final class EnhancedFilterField {

	private EnhancedFilterField() {
	}

	/**
	 * 已准备的过滤字段，没有时从实体创建；实体也没有该字段时返回null
	 */
	static FilterField getOrCreateFilterField(MainEntityType entityType, String name, Map<String, FilterField> filterFields) {
		// A null map is allowed and goes straight to creation from the entity.
		FilterField filterField = filterFields != null ? filterFields.get(name) : null;
		if (filterField == null) {
			filterField = FilterField.create(entityType, name);
		}
		return filterField;
	}
}
