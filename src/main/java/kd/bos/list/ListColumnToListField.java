/*
 * Collects a list's query fields from its columns. getListFields lets each IListColumn register
 * into one insertion-ordered map, so later columns can reuse or replace earlier entries. It then
 * drops fields whose entity is neither the main entity nor one of the loaded entities.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.form.control.Control;

/**
 * 把列表列转换为列表查询的字段：各列登记自己要查询的字段（含控制字段），
 * 只保留主实体与本次加载的分录实体上的字段。
 */
class ListColumnToListField {

	private final EntityType entityType;
	private final boolean withoutDetailEntry;
	private final boolean isListShowParameter;
	private final boolean isLookUp;
	private final Set<String> entryEntitySet;

	/**
	 * @param entityType          列表实体
	 * @param withoutDetailEntry  明细分录列表是否只取主实体字段（跳过分录字段）
	 * @param isListShowParameter 是否以列表方式打开
	 * @param isLookUp            是否F7查找
	 * @param entryEntitySet      本次加载数据的实体（主实体、分录）标识
	 */
	ListColumnToListField(EntityType entityType, boolean withoutDetailEntry, boolean isListShowParameter,
			boolean isLookUp, Set<String> entryEntitySet) {
		this.entityType = entityType;
		this.withoutDetailEntry = withoutDetailEntry;
		this.isListShowParameter = isListShowParameter;
		this.isLookUp = isLookUp;
		this.entryEntitySet = entryEntitySet;
	}

	/**
	 * 列的查询字段，按列的顺序、同一字段只取一次；不是列表列的控件被跳过。
	 * 字段所在实体既不是主实体、也不在加载的实体中时，不查询该字段。
	 */
	List<ListField> getListFields(List<Control> listColumns) {
		Map<String, ListField> fieldSet = new LinkedHashMap<>(16);
		for (Control control : listColumns) {
			if (control instanceof IListColumn) {
				((IListColumn) control).addFieldSet(fieldSet, entityType, withoutDetailEntry, isListShowParameter,
						isLookUp);
			}
		}
		List<ListField> listFields = new ArrayList<>(fieldSet.size());
		for (ListField listField : fieldSet.values()) {
			if (isLoaded(listField)) {
				listFields.add(listField);
			}
		}
		return listFields;
	}

	private boolean isLoaded(ListField listField) {
		String entityName = listField.getEntityName();
		// A field with no entity name is treated as a main-entity field and kept.
		if (entityName == null || entityName.equalsIgnoreCase(entityType.getName())) {
			return true;
		}
		// A null set means no restriction, so every field is kept. An empty set keeps only
		// main-entity fields.
		if (entryEntitySet == null) {
			return true;
		}
		// Comparison ignores case; for example, a field on "Entry" is kept when the set holds
		// "entry".
		for (String entryEntity : entryEntitySet) {
			if (entityName.equalsIgnoreCase(entryEntity)) {
				return true;
			}
		}
		return false;
	}
}
