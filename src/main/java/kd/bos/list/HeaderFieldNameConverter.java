/*
 * Resolves a header filter column name to the FilterField it stands for. It first strips an
 * "itemclassprop_" prefix. A name containing an underscore is then translated through fieldKeyMap
 * to its origin name. The name is looked up in the given filter fields, or a FilterField is built
 * from the entity type. An unresolved name throws KDBizException carrying the entity name and the
 * column name.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;

import org.jetbrains.annotations.Nullable;

class HeaderFieldNameConverter {

	private Map<String, String> fieldKeyMap;
	private MainEntityType entityType;

	HeaderFieldNameConverter(Map<String, String> fieldKeyMap, MainEntityType entityType) {
		this.fieldKeyMap = fieldKeyMap;
		this.entityType = entityType;
	}

	@Nullable
	String getRealFilterName(String orgFieldName, Map<String, FilterField> filterFields) {
		String newFieldName = orgFieldName;

		// The leading "itemclassprop_" prefix is stripped before lookup.
		if ((newFieldName != null) && (newFieldName.startsWith("itemclassprop_"))) {
			newFieldName = newFieldName.substring("itemclassprop_".length());
		}
		if (newFieldName != null) {
			newFieldName = getColumnName(newFieldName, filterFields);
		}
		return newFieldName;
	}

	private String getColumnName(String columnName, Map<String, FilterField> filterFields) {
		FilterField columnFilterField = getColumnFilterField(columnName, filterFields);
		return columnFilterField.getFieldName();
	}

	FilterField getColumnFilterField(String columnName, Map<String, FilterField> filterFields) {
		String displayColumnName = columnName;
		// A name without an underscore, a name that maps to itself, or a name with no map entry is
		// used as given.
		if ((columnName.indexOf('_') != -1) && (!columnName.equals(this.fieldKeyMap.get(columnName)))) {
			String originName = this.fieldKeyMap.get(columnName);
			if (originName != null) {
				displayColumnName = originName;
			}
		}
		FilterField filterField = getOrCreateFilterField(displayColumnName, filterFields);
		if (filterField == null) {
			throw new KDBizException(BosErrorCode.fieldNotExist, new Object[]{this.entityType.getName(), String.format(ResManager.loadKDString("%1$s，错误代码: %2$s", "FilterColumn_1", "bos-form-core", new Object[0]), new Object[]{displayColumnName, "FIELDNOTEXISTS000016"})});
		}
		return filterField;
	}

	/**
	 * Prefers the supplied map. FilterField.create can return null, which the caller turns into
	 * the exception.
	 */
	private FilterField getOrCreateFilterField(String name, Map<String, FilterField> filterFields) {
		FilterField filterField = filterFields.get(name);
		if (filterField == null) {
			filterField = FilterField.create(this.entityType, name);
		}
		return filterField;
	}
}
