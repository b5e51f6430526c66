/*
 * Reads boolean bill parameters for an entity, memoised per thread in ThreadCache, and uses one of
 * them to decide whether a base data list column gets a filter.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.param.ParameterReader;

final class ListBillParameterLoader {

	/**
	 * The cache key joins the entity name and the parameter name. A missing parameter map or value
	 * yields defaultValue, and any value other than "true" parses as false. The first result is
	 * cached, so a later call on the same thread with a different default gets the earlier answer.
	 */
	static boolean option(String entityName, String parameterName, boolean defaultValue) {
		return ((Boolean) ThreadCache.get(entityName + "_" + parameterName + "_ListBillParameter_option", () -> {
					Map<String, Object> billParam = ParameterReader.loadBillParameterObjectFromCache(entityName);
					if (billParam != null) {
						Object para = billParam.get(parameterName);
						if (para != null) {
							return Boolean.valueOf(Boolean.parseBoolean(para.toString()));
						}
						return Boolean.valueOf(defaultValue);
					}
					return Boolean.valueOf(defaultValue);
				})
		).booleanValue();
	}

	/**
	 * Applies only when the "listcolumnbasedatafilter" option is on and the field's latest parent
	 * is a base data field. Item class props give the default. A BasedataEntityType gives true
	 * only for its name or number property, so material.number is true and material.price is
	 * false. Every other case gives the default.
	 */
	static boolean isListColumnBasedataFilter(String entityName, FilterField filterField, boolean defaultValue) {

		if ((option(entityName, "listcolumnbasedatafilter", defaultValue))    && (filterField != null)
				&& ((filterField.getLatestParent() instanceof IBasedataField))) {
			if ((filterField.getLatestParent() instanceof ItemClassProp)) {
				return defaultValue;
			}
			IDataEntityType complexType = ((IBasedataField) filterField.getLatestParent()).getComplexType();
			if ((complexType instanceof BasedataEntityType)) {
				return ((filterField.getFieldProp().getName().equals(((BasedataEntityType) complexType).getNameProperty()))
						|| (filterField.getFieldProp().getName().equals(((BasedataEntityType) complexType).getNumberProperty())));
			}
		}
		return defaultValue;
	}
}
