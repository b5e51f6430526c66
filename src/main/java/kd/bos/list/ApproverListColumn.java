/*
 * Defines a list column that shows approvers: its caption comes from approverColumnName and its
 * field key is the column's own key. addFieldSet registers an ApproverListField under that key.
 * When no entity name is set, addFieldSet also adopts the list's entity and marks the column as a
 * header field, so later calls keep that choice. createColumn marks the column as not sortable and
 * adds filter settings only when columnFilter is on.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ApproverListField;
import kd.bos.entity.datamodel.ListField;
import kd.bos.list.column.ListColumnComboItem;
import kd.bos.list.column.ListColumnCompare;
import kd.bos.list.column.ListColumnCompares;
import kd.bos.list.column.ListColumnMeta;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.FieldControlRule;

/**
 * 审批人列表列实体
 */
public class ApproverListColumn extends AbstractListColumn{
	
	/**
	 * Returned by getCaption, so the column has no caption until this is set.
	 */
	private LocaleString approverColumnName;
	
	/**
	 * Key under which getListColumnConfigMap stores the field key.
	 */
	private final static String LIST_FIELD_KEY = "listFieldKey";

	@SimplePropertyAttribute()
	public LocaleString getApproverColumnName() {
		return approverColumnName;
	}

	public void setApproverColumnName(LocaleString approverColumnName) {
		this.approverColumnName = approverColumnName;
	}

	/**
	 * When true, createColumn turns on filtering, flags the column as base data and attaches the
	 * compare operators.
	 */
	private boolean columnFilter = false;
	
	@SimplePropertyAttribute(name = "ColumnFilter")
	@DefaultValueAttribute(value = "false")
	public boolean isColumnFilter() {
		return columnFilter;
	}

	public void setColumnFilter(boolean columnFilter) {
		this.columnFilter = columnFilter;
	}
	
	/**
	 * The field is created with getFieldKey() but stored under getKey(), and Map.put replaces any
	 * earlier entry with that key.
	 */
	@Override
	public void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean withoutDetailEntry, boolean isListShowParameter,
			boolean isLookUp) {
		//处理新增审批人字段
		ApproverListField approverListField = new ApproverListField(this.getFieldKey());
		//设置主实体为底层实体
		if(StringUtils.isBlank(this.getEntityName())){
			// This changes the column itself, so on later calls the entity name is no longer blank
			// and this branch is skipped.
			this.setHeaderField(true);
			this.setEntityName(entityType.getName());
		}
		approverListField.setEntityName(this.getEntityName());
		fieldSet.put(this.getKey(), approverListField);
	}
	
	@Override
    public Map<String, Object> createColumn(MainEntityType entityType) {
        Map<String, Object> column = super.createColumn(entityType);
        column.put("ln", true);
        column.put("sort", false);
        column.put("filter", isColumnFilter());
		// With filtering off, the map gets filter=false and neither isBaseData nor filterItems.
		if (isColumnFilter()) {
			column.put("isBaseData", true);
			setColumnCompareOperators(column);
		}
        return column;
    }
	
	/**
	 * 列对应的v值
	 */
	@Override
	protected String getFieldKey() {
        // Uses the raw column key rather than a property of the entity.
        return this.key;
	}

	/**
	 * 提供给列集合中使用的listFieldKey值
	 */
	@Override
	public String getListFieldKey() {
		//返回生成ListField单独使用的key
		return this.getFieldKey();
    }

	@Override
	public LocaleString getCaption() {
		return this.getApproverColumnName();
	}

	/**
	 * Ignores the rule and always returns false, so field control rules never hide this column.
	 */
	public boolean isCanNotRead(FieldControlRule fcr) {
		return false;
	}
	
	@Override
	public Map<String, Object> getListColumnConfigMap(MainEntityType entityType) {
		Map<String, Object> listColumnConfigMap = super.getListColumnConfigMap(entityType);
		listColumnConfigMap.put(LIST_FIELD_KEY, getFieldKey());
		return listColumnConfigMap;
	}
	
	/**
	 * If the service returns null or no combo items, filterItems is left out even though filter is
	 * true. Otherwise each item is read as a ListColumnCompare and copied, in order, into a
	 * ListColumnCompareType with its id, name, value and input control type.
	 */
	private void setColumnCompareOperators(Map<String, Object> column){
		ListColumnCompares listColumnCompares = ListColumnCompareServiceHelper.getListColumnCompares(ListColumnMeta.ApproverListColumn);
		if (listColumnCompares != null && !CollectionUtils.isEmpty(listColumnCompares.getColumnComboItems())) {
			List<ListColumnCompareType> listColumnCompareTypes = new ArrayList<>(listColumnCompares.getColumnComboItems().size());
			for (ListColumnComboItem columnComboItem : listColumnCompares.getColumnComboItems()) {
				ListColumnCompare listColumnCompare = (ListColumnCompare) columnComboItem;
				listColumnCompareTypes.add(new ListColumnCompareType(listColumnCompare.getId(), listColumnCompare.getName(),
						listColumnCompare.getValue(), listColumnCompare.getInputCtlType()));
			}
			column.put("filterItems", listColumnCompareTypes);
		}
	}
	
}
