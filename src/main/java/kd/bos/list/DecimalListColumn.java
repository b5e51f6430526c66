/*
 * Numeric list column that adds display settings and a summary mode on top of ListColumn. Most
 * settings are plain bean properties bound to metadata through SimplePropertyAttribute.
 * createColumn copies them into the client column definition under short keys. addFieldSet pushes
 * a nonzero summary mode onto the ListField the parent registered, so the list query can build its
 * totals row.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;

/**
 * 数值列：在普通列之上带显示格式（零值显示、掩码、格式串、去掉末尾的零）和合计设置。
 * 格式放在列定义上（"sz"、"zs"、"mask"、"df"），生成编辑器时移入编辑器。
 */
public class DecimalListColumn extends ListColumn {

	/**
	 * Its getter carries no SimplePropertyAttribute, unlike the other display settings in this
	 * class.
	 */
	private boolean noDisplayScaleZero;
	private boolean zeroShow;
	private String mask;
	private String displayFormatString;
	/**
	 * Zero means no summary; any nonzero value is passed on unchanged by both addFieldSet and
	 * createColumn.
	 */
	private int summary;

	/**
	 * 是否不显示小数末尾的零（用户选项"显示零"的反面）
	 */
	public boolean isNoDisplayScaleZero() {
		return noDisplayScaleZero;
	}

	public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
		this.noDisplayScaleZero = noDisplayScaleZero;
	}

	/**
	 * 值为零时是否显示
	 */
	@SimplePropertyAttribute(name = "ZeroShow")
	public boolean isZeroShow() {
		return zeroShow;
	}

	public void setZeroShow(boolean zeroShow) {
		this.zeroShow = zeroShow;
	}

	@SimplePropertyAttribute(name = "Mask")
	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	@SimplePropertyAttribute(name = "DisplayFormatString")
	public String getDisplayFormatString() {
		return displayFormatString;
	}

	public void setDisplayFormatString(String displayFormatString) {
		this.displayFormatString = displayFormatString;
	}

	/**
	 * 合计方式：0 不合计，1 合计
	 */
	@SimplePropertyAttribute(name = "Summary")
	public int getSummary() {
		return summary;
	}

	public void setSummary(int summary) {
		this.summary = summary;
	}

	/**
	 * 登记的查询字段带上本列的合计方式，列表查询据此计算合计行
	 */
	@Override
	public void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean withoutDetailEntry,
			boolean isListShowParameter, boolean isLookUp) {
		super.addFieldSet(fieldSet, entityType, withoutDetailEntry, isListShowParameter, isLookUp);
		// Looked up only after super.addFieldSet, so the field the parent just registered under
		// this column's field key is the one that gets the summary. If the parent registered
		// nothing under that key, no summary is set.
		ListField field = fieldSet.get(getFieldKey());
		if (field != null && getSummary() != 0) {
			field.setSummary(getSummary());
		}
	}

	@Override
	public Map<String, Object> createColumn(MainEntityType entityType) {
		Map<String, Object> column = super.createColumn(entityType);
		// The two booleans are always sent, even when false. Mask, format and summary are sent
		// only when set; for example, a mask of "  " is blank and produces no "mask" key.
		column.put("sz", isNoDisplayScaleZero());
		column.put("zs", isZeroShow());
		if (StringUtils.isNotBlank(getMask())) {
			column.put("mask", getMask());
		}
		if (StringUtils.isNotBlank(getDisplayFormatString())) {
			column.put("df", getDisplayFormatString());
		}
		if (getSummary() != 0) {
			column.put("summary", getSummary());
		}
		return column;
	}
}
