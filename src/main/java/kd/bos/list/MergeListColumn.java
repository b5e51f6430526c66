/*
 * Describes a list column that combines several child columns into one. createColumn pushes the
 * container's zero-scale setting and compare-type listeners down to its children, then emits the
 * children together with the sort and filter flags driven by sortFilterField. addFieldSet lets
 * each child register its fields and takes the container's entity name and header flag from them
 * before adding the combined entry. isCanNotRead treats the whole column as unreadable when any
 * child field is blocked.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DynamicTextListField;
import kd.bos.entity.datamodel.ListField;
import kd.bos.form.control.Control;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.bos.permission.api.FieldControlRule;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 组合字段容器
 */
@SdkPublic
public class MergeListColumn extends AbstractListContainerColumn {
	private String parentViewKey;
	private LocaleString caption;
	private boolean noDisplayScaleZero;
	// 组合字段设置参与过滤排序的字段
	private String sortFilterField;
	//自定义自己控制过滤排序参与的字段和规则
	private List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners = new ArrayList<>();

	public List<ListColumnCompareTypesSetListener> getListColumnCompareTypesSetListeners() {
		return listColumnCompareTypesSetListeners;
	}

	public void setListColumnCompareTypesSetListeners(List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners) {
		this.listColumnCompareTypesSetListeners = listColumnCompareTypesSetListeners;
	}

	@SdkInternal
	@SimplePropertyAttribute
	public String getSortFilterField() {
		return sortFilterField;
	}

	@SdkInternal
	public void setSortFilterField(String sortFilterField) {
		this.sortFilterField = sortFilterField;
	}

	@Override
	public String getParentViewKey() {
		return parentViewKey;
	}

	@Override
	public void setParentViewKey(String parentViewKey) {
		this.parentViewKey = parentViewKey;
	}

	@Override
	@SimplePropertyAttribute
	public LocaleString getCaption() {
		return caption;
	}

	/**
	 * 小数位数为0时，是否不显示小数位的点，即不显示浮点，默认显示
	 */
	public boolean isNoDisplayScaleZero() {
		return noDisplayScaleZero;
	}

	/**
	 * 设置小数位数为0时，是否不显示小数位的点
	 */
	public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
		this.noDisplayScaleZero = noDisplayScaleZero;
	}

	@Override
	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	@Override
	public Map<String, Object> createColumn(MainEntityType entityType) {
		Map<String, Object> ctl = super.createColumn(entityType);
		List<Control> columns = getItems();
		// Decimal children receive the container's noDisplayScaleZero, and any other ListColumn
		// receives the listener list only when its field key equals sortFilterField; because of
		// the else-if, a decimal child never gets the listeners.
		for (Control col : columns) {
			if (col instanceof DecimalListColumn) {
				((DecimalListColumn) col).setNoDisplayScaleZero(this.isNoDisplayScaleZero());
			} else if (col instanceof ListColumn && ((ListColumn) col).getListFieldKey().equals(this.getSortFilterField())) {
				((ListColumn) col).setListColumnCompareTypesSetListeners(listColumnCompareTypesSetListeners);
			}
		}
		ctl.put("items", createColumns(entityType, this.decimalFieldMap));
		// 组合字段支持过滤排序配置
		ctl.put("sff", StringUtils.isNotBlank(getSortFilterField()) ? getSortFilterField().replace('.', '_') : "");
		ctl.put("filter", StringUtils.isNotBlank(getSortFilterField()));
		ctl.put("sort", StringUtils.isNotBlank(getSortFilterField()));
		return ctl;
	}

	@Override
	public void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean withoutDetailEntry,
			boolean isListShowParameter, boolean isLookUp) {
		// Each child gets the container's context before adding its fields. The first child that
		// reports a non-blank entity name fixes the container's entity name and header flag, and
		// later children no longer change them.
		for (Control item : getItems()) {
			IListColumn listColumn = (IListColumn) item;
			listColumn.setContext(getContext());
			listColumn.addFieldSet(fieldSet, entityType, withoutDetailEntry, isListShowParameter, isLookUp);
			if (StringUtils.isBlank(getEntityName())) {
				setHeaderField(listColumn.isHeaderField());
				setEntityName(listColumn.getEntityName());
			}
		}
		// When no child names an entity, the container falls back to being a header field of the
		// list's entity.
		if (StringUtils.isBlank(getEntityName())) {
			setHeaderField(true);
			setEntityName(entityType.getName());
		}

		List<ListField> listFields = new ArrayList<>();
		// The container itself is registered under its own key as a dynamic text field made of its
		// children's fields.
		for (Control item : getItems()) {
			// Fields are taken in item order, and a child whose key is not in fieldSet contributes
			// a null entry.
			listFields.add(fieldSet.get(((IListColumn) item).getListFieldKey()));
		}
		DynamicTextListField dynamicTextListField = new DynamicTextListField(this.getKey(), listFields, "");
		fieldSet.put(this.getKey(), dynamicTextListField);
	}


	/**
	 * Only the first segment of each child's key is checked, e.g. entry.qty is tested as entry.
	 * Items that are not list columns are skipped, and an empty container counts as readable.
	 */
	public boolean isCanNotRead(FieldControlRule fieldControlRule) {
		for (Control mergeControl : this.getItems()) {
			if (mergeControl instanceof IListColumn) {
				IListColumn mergeColumn = (IListColumn) mergeControl;
				if (fieldControlRule.getCanNotReadFields().contains(mergeColumn.getListFieldKey().split("\\.")[0])) {
					// 包含不可读字段，直接返回true
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected String getBizType() {
		return "combinedField";
	}
}
