/*
 * Describes one column made by expanding a flex field and turns it into the maps the list needs: a
 * config map carrying user column settings, a factory map of key, visibility and sequence, and a
 * grid column definition. Every key is built from getListFieldKey, so flexFieldKey and name
 * together identify the column in all three maps. Visibility and width pass through
 * AbstractListColumn helpers together with the user's column settings, with the stored visible
 * value handed in alongside them.
 */
package kd.bos.list;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;

/**
 * 弹性域列展开后的一个维度列：如 "dim1.value"（普通维度）或 "dim2.basedata.name"（基础资料维度的名称）。
 */
public class ListFlexDimension implements IListColumnConfig {

	/**
	 * Set once in the constructor; only seq, visible, headerField and the user settings change
	 * afterwards.
	 */
	private final String flexFieldKey;
	private final String name;
	private final String entityName;
	private final LocaleString displayName;
	private final String type;
	private int seq;
	/**
	 * Starts at the all-visible value shared with AbstractListColumn.
	 */
	private int visible = AbstractListColumn.ALL_VISIBLE;
	private boolean headerField = true;
	/**
	 * Null until the user's column settings are set; the helpers receive it exactly as stored.
	 */
	private Map<String, Object> userConfigColumnSettings;

	/**
	 * @param flexFieldKey 弹性域字段标识
	 * @param name         维度在弹性域实体上的字段路径
	 * @param entityName   弹性域字段所在实体
	 * @param displayName  列标题
	 * @param type         维度类型："text" 或 "basedata"
	 */
	public ListFlexDimension(String flexFieldKey, String name, String entityName, LocaleString displayName, String type) {
		this.flexFieldKey = flexFieldKey;
		this.name = name;
		this.entityName = entityName;
		this.displayName = displayName;
		this.type = type;
	}

	/**
	 * 维度在弹性域实体上的字段路径，即维度过滤字段的名称
	 */
	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getEntityName() {
		return entityName;
	}

	/**
	 * 弹性域字段标识加维度路径，如 "flexfield.dim1.value"
	 */
	@Override
	public String getListFieldKey() {
		return flexFieldKey + "." + name;
	}

	@Override
	public LocaleString getCaption() {
		return displayName;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	@Override
	public int getVisible() {
		return visible;
	}

	@Override
	public void setVisible(int visible) {
		this.visible = visible;
	}

	@Override
	public boolean isFixed() {
		return false;
	}

	@Override
	public String getTextAlign() {
		return AbstractListColumn.DEFAULT_TEXT_ALIGN;
	}

	@Override
	public boolean isHeaderField() {
		return headerField;
	}

	public void setHeaderField(boolean headerField) {
		this.headerField = headerField;
	}

	@Override
	public LocaleString getEntityCaption() {
		return null;
	}

	@Override
	public Map<String, Object> getUserConfigColumnSettings() {
		return userConfigColumnSettings;
	}

	@Override
	public void setUserConfigColumnSettings(Map<String, Object> userConfigColumnSettings) {
		this.userConfigColumnSettings = userConfigColumnSettings;
	}

	@Override
	public Map<String, Object> getListColumnConfigMap(MainEntityType entityType) {
		// Unlike getFactoryConfigColumnSetting, this map routes visibility and width through the
		// user settings and also carries the caption, header flag and class name.
		Map<String, Object> map = new HashMap<>(8);
		map.put(LIST_FIELD_KEY, getListFieldKey());
		map.put(CAPTION, getCaption());
		map.put(VISIBLE, AbstractListColumn.userVisible(userConfigColumnSettings, visible));
		map.put(WIDTH, AbstractListColumn.userWidth(userConfigColumnSettings, null));
		map.put(SEQ, getSeq());
		map.put(IS_HEADER_FIELD, isHeaderField());
		map.put(CLASS, getClass().getSimpleName());
		return map;
	}

	@Override
	public Map<String, Object> getFactoryConfigColumnSetting() {
		Map<String, Object> map = new HashMap<>(4);
		map.put(LIST_FIELD_KEY, getListFieldKey());
		map.put(VISIBLE, getVisible());
		map.put(SEQ, getSeq());
		return map;
	}

	/**
	 * 维度列的定义。"fieldName" 是维度过滤字段的名称（表头过滤时据此取过滤字段），过滤开启时按维度字段给出比较符
	 *
	 * @param entityType          列表的主实体
	 * @param filterFields        维度的过滤字段，按名称
	 * @param columnFilter        弹性域列是否允许过滤
	 * @param fieldCompareTypeMap 按字段指定的比较符
	 */
	public Map<String, Object> createColumn(MainEntityType entityType, Map<String, FilterField> filterFields,
			boolean columnFilter, Map<String, List<CompareType>> fieldCompareTypeMap) {
		Map<String, Object> column = new HashMap<>(16);
		// The grid data index uses underscores, so "flexfield.dim1.value" becomes
		// "flexfield_dim1_value", while "key" keeps the dotted form.
		column.put("dataIndex", getListFieldKey().replace('.', '_'));
		column.put("key", getListFieldKey());
		column.put("fieldName", name);
		column.put("header", getCaption());
		column.put("entity", entityName);
		column.put("bizType", type);
		column.put("vi", AbstractListColumn.userVisible(userConfigColumnSettings, visible));
		String width = AbstractListColumn.userWidth(userConfigColumnSettings, null);
		// Width is added only when the helper yields one; otherwise the grid keeps its own
		// default.
		if (width != null) {
			column.put("w", width);
		}
		// The editor is always plain text, even for basedata dimensions.
		Map<String, Object> editor = new HashMap<>(4);
		editor.put("type", "text");
		column.put(EDITOR, editor);
		// Looked up by the dimension path, not by the full list key. It is null when no filter
		// fields were given or none has this name.
		FilterField filterField = filterFields == null ? null : filterFields.get(name);
		// With filtering on, the helper picks comparison operators from the filter field and the
		// per-field compare types. Otherwise both sorting and filtering are switched off.
		if (columnFilter) {
			ListColumnCompareHelper.setColumnCompareOperators(filterField, column, fieldCompareTypeMap, name, null, null);
		} else {
			column.put("sort", false);
			column.put(FILTER, false);
		}
		return column;
	}
}
