/*
 * Maps a filter property name back to the bill field it belongs to, by key and by display name,
 * using FilterField.create on the main entity. Both methods fall back when no filter field can be
 * built: the key to the first path segment, the name to an empty string.
 */
package kd.bos.list;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;

/**
 * 把过滤条件中的属性名（如 customer.name、entryentity.qty、customer.id）换成单据上的字段：
 * 字段标识用于字段权限（不可读字段）校验，字段名称用于提示。
 */
class QFilterPropertyNameConverter {

	private final EntityType entityType;

	QFilterPropertyNameConverter(EntityType entityType) {
		this.entityType = entityType;
	}

	/**
	 * 过滤属性所在的单据字段标识：基础资料属性取单据上的基础资料字段（customer.name 为 customer），
	 * 分录字段去掉分录前缀（entryentity.qty 为 qty）；实体上找不到时取第一段
	 */
	String getRealFieldKey(String propertyName) {
		// Null when the entity is not a MainEntityType or the name is null; the first path segment
		// is used then.
		FilterField filterField = createFilterField(propertyName);
		if (filterField != null && filterField.getSrcFieldKey() != null) {
			return filterField.getSrcFieldKey();
		}
		// The fallback keeps what comes before the first dot, so " entryentity.qty " gives
		// "entryentity", unlike the filter-field result qty.
		String name = propertyName.trim();
		int dot = name.indexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/**
	 * 过滤属性所在单据字段的显示名称；实体上找不到该字段时为空串
	 */
	String getRealFieldName(String propertyName) {
		FilterField filterField = createFilterField(propertyName);
		if (filterField == null) {
			return "";
		}
		IDataEntityProperty srcFieldProp = filterField.getSrcFieldProp();
		// A missing source property or display name also gives an empty string, so callers can
		// show the result without a null check.
		if (srcFieldProp == null || srcFieldProp.getDisplayName() == null) {
			return "";
		}
		return srcFieldProp.getDisplayName().toString();
	}

	private FilterField createFilterField(String propertyName) {
		// Only a MainEntityType can build a FilterField, so any other entity type sends both
		// callers to their fallback.
		if (!(entityType instanceof MainEntityType) || propertyName == null) {
			return null;
		}
		return FilterField.create((MainEntityType) entityType, propertyName.trim());
	}
}
