/*
 * Defines a column of per-row operation buttons that reads no query field. Its grid definition
 * comes from AbstractListColumn with sorting and filtering forced off afterwards. addFieldSet
 * registers nothing in the field set and only marks the column as a header column of the given
 * entity.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;

/**
 * 操作列：每行显示的操作按钮，不对应查询字段。
 */
public class ListOperationColumn extends AbstractListColumn {

	/**
	 * A live list. There is no setter, so callers add buttons to the list the getter returns.
	 */
	private List<OperationColItem> operationColItems = new ArrayList<>();

	/**
	 * 每行显示的操作按钮
	 */
	@CollectionPropertyAttribute(name = "OperationColItems", collectionItemPropertyType = OperationColItem.class)
	public List<OperationColItem> getOperationColItems() {
		return operationColItems;
	}

	@Override
	protected String getFieldKey() {
		return getKey();
	}

	@Override
	protected String getBizType() {
		return "operation";
	}

	/**
	 * 操作列不显示字段值，不排序、不过滤
	 */
	@Override
	public Map<String, Object> createColumn(MainEntityType entityType) {
		Map<String, Object> column = super.createColumn(entityType);
		// Set after the call to super so they replace whatever the base column chose.
		column.put("sort", false);
		column.put(FILTER, false);
		return column;
	}

	/**
	 * 操作列不取数：只记下所属实体（主实体）
	 */
	@Override
	public void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean withoutDetailEntry,
			boolean isListShowParameter, boolean isLookUp) {
		setHeaderField(true);
		setEntityName(entityType.getName());
	}
}
