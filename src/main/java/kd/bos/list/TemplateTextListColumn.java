/*
 * Defines a column whose text comes from a template rather than a query field. It reuses
 * AbstractListColumn's grid definition with sorting and filtering forced off. addFieldSet
 * registers no field and only marks it as a header column of the given entity.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;

/**
 * 文字模板列：按模板显示的说明文字，不对应查询字段。
 */
public class TemplateTextListColumn extends AbstractListColumn {

	private String templateTextItem;

	/**
	 * 文字模板，如"{billno}（{billstatus}）"：花括号中为本行的字段，显示时换成该字段的值
	 */
	@SimplePropertyAttribute(name = "TemplateTextItem")
	public String getTemplateTextItem() {
		return templateTextItem;
	}

	public void setTemplateTextItem(String templateTextItem) {
		this.templateTextItem = templateTextItem;
	}

	@Override
	protected String getFieldKey() {
		return getKey();
	}

	@Override
	protected String getBizType() {
		return "templateText";
	}

	/**
	 * 模板文字不排序、不过滤
	 */
	@Override
	public Map<String, Object> createColumn(MainEntityType entityType) {
		Map<String, Object> column = super.createColumn(entityType);
		// Set after the call to super so they replace the base column's values.
		column.put("sort", false);
		column.put(FILTER, false);
		return column;
	}

	/**
	 * 模板列不取数：只记下所属实体（主实体）
	 */
	@Override
	public void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean withoutDetailEntry,
			boolean isListShowParameter, boolean isLookUp) {
		setHeaderField(true);
		setEntityName(entityType.getName());
	}
}
