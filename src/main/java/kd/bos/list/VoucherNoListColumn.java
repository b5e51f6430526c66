/*
 * Defines the voucher number column. Its grid definition is AbstractListColumn's with "ln" set
 * true and sorting and filtering off, and addFieldSet adds nothing to the field set. getBizType is
 * not overridden, so the base class's value applies.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;

/**
 * 凭证号列：显示单据生成的凭证号，由总账按单据给出，不在列表查询的字段里。
 */
public class VoucherNoListColumn extends AbstractListColumn {

	@Override
	protected String getFieldKey() {
		return getKey();
	}

	/**
	 * 凭证号不在单据上，不排序、不过滤
	 */
	@Override
	public Map<String, Object> createColumn(MainEntityType entityType) {
		Map<String, Object> column = super.createColumn(entityType);
		column.put("ln", true);
		column.put("sort", false);
		column.put(FILTER, false);
		return column;
	}

	/**
	 * 凭证号列属于主实体，不登记查询字段
	 */
	@Override
	public void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean withoutDetailEntry,
			boolean isListShowParameter, boolean isLookUp) {
		setHeaderField(true);
		setEntityName(entityType.getName());
	}
}
