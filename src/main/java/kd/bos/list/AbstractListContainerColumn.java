/*
 * Provides the same design and per-user column properties as AbstractListColumn for a column that
 * is also a Container of child controls. It reuses AbstractListColumn's static helpers for
 * visible, fixed, width and entity caption. createColumn builds this column's own map, with the
 * control key as data index and an empty editor. createColumns walks the children, wires each
 * IListColumn child to this column, builds its map and fills combo and decimal editors from the
 * field's property. The decimal format map set through setDecimalFieldMap is a field, while
 * createColumns takes its own map argument.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

/**
 * 含子列的列表列（如组合字段）：自身是一列，子列的定义放在 "items" 中一起发给前端。
 */
public abstract class AbstractListContainerColumn extends Container implements IListColumn {

	private LocaleString caption;
	private LocaleString width;
	/**
	 * Defaults come from AbstractListColumn's constants, so both column kinds start alike.
	 */
	private int visible = AbstractListColumn.ALL_VISIBLE;
	private boolean fixed;
	private String textAlign = AbstractListColumn.DEFAULT_TEXT_ALIGN;
	private int seq;
	private boolean headerField = true;
	private String entityName;
	private LocaleString entityCaption;
	private String parentViewKey;
	private Container parent;
	private ListColumnContext context;
	private List<String> blackFields;
	private Map<String, Object> userConfigColumnSettings;

	/**
	 * 小数字段的格式（按数据索引），由列表表格在生成列前传入
	 */
	protected Map<String, Map<String, Object>> decimalFieldMap = new HashMap<>();

	public void setDecimalFieldMap(Map<String, Map<String, Object>> decimalFieldMap) {
		// The field never holds null, because null is swapped for an empty map.
		this.decimalFieldMap = decimalFieldMap == null ? new HashMap<>() : decimalFieldMap;
	}

	/**
	 * 前端的业务类型，默认文本
	 */
	protected String getBizType() {
		return "text";
	}

	/**
	 * 容器列以控件标识作为字段标识
	 */
	@Override
	public String getListFieldKey() {
		// Unlike AbstractListColumn, the list field key is always the control key, so
		// setListFieldKey and getListFieldKey stay in step.
		return getKey();
	}

	@Override
	public void setListFieldKey(String listFieldKey) {
		setKey(listFieldKey);
	}

	@Override
	@SimplePropertyAttribute
	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	@Override
	@SimplePropertyAttribute(name = "Width")
	public LocaleString getWidth() {
		return width;
	}

	@Override
	public void setWidth(LocaleString width) {
		this.width = width;
	}

	@Override
	@SimplePropertyAttribute(name = "Visible")
	@DefaultValueAttribute("11")
	public int getVisible() {
		return visible;
	}

	@Override
	public void setVisible(int visible) {
		this.visible = visible;
	}

	@Override
	@SimplePropertyAttribute(name = "Fixed")
	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	@Override
	@SimplePropertyAttribute(name = "TextAlign")
	@DefaultValueAttribute(AbstractListColumn.DEFAULT_TEXT_ALIGN)
	public String getTextAlign() {
		return textAlign;
	}

	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}

	@Override
	public int getSeq() {
		return seq;
	}

	@Override
	public void setSeq(int seq) {
		this.seq = seq;
	}

	@Override
	public SeqColumnType getSeqColType() {
		return SeqColumnType.NotSeq;
	}

	@Override
	public boolean isBlankFieldCanOrderAndFilter() {
		return false;
	}

	@Override
	public boolean isHeaderField() {
		return headerField;
	}

	@Override
	public void setHeaderField(boolean headerField) {
		this.headerField = headerField;
	}

	@Override
	public String getEntityName() {
		return entityName;
	}

	@Override
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	@Override
	public LocaleString getEntityCaption() {
		return entityCaption;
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
	public Container getParent() {
		return parent;
	}

	@Override
	public void setParent(Container parent) {
		this.parent = parent;
	}

	@Override
	public ListColumnContext getContext() {
		return context;
	}

	@Override
	public void setContext(ListColumnContext context) {
		this.context = context;
	}

	@Override
	public void setBlackFields(List<String> blackFields) {
		this.blackFields = blackFields;
	}

	protected List<String> getBlackFields() {
		if (blackFields != null) {
			return blackFields;
		}
		// Same fallback as single columns: this column's own list, then the context's list, then a
		// new empty list.
		return context == null ? new ArrayList<>() : context.getBlackFields();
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
	public boolean isListColumnHidden(EntityType entityType, boolean isListShowParameter, boolean isLookUp) {
		if (getBlackFields().contains(getListFieldKey())) {
			return true;
		}
		// User visibility is resolved with AbstractListColumn.userVisible, the same rule
		// createColumn uses for "vi".
		return !ViewCommonUtil.getListColumnVisible(isListShowParameter, isLookUp,
				AbstractListColumn.userVisible(userConfigColumnSettings, visible));
	}

	/**
	 * 容器列自身的列定义（数据索引为控件标识），子列由子类放入 "items"
	 */
	@Override
	public Map<String, Object> createColumn(MainEntityType entityType) {
		Map<String, Object> column = new HashMap<>(16);
		// The control key is used as the data index as is, without the '.' to '_' replacement that
		// single columns apply.
		column.put("dataIndex", getKey());
		column.put("key", getKey());
		column.put("header", getCaption());
		column.put("entity", getEntityName());
		column.put("isHeader", isHeaderField());
		column.put("bizType", getBizType());
		String userWidth = AbstractListColumn.userWidth(userConfigColumnSettings, width);
		// Same rule as the single-column createColumn, written with trim: width is sent only when
		// non-blank.
		if (userWidth != null && !userWidth.trim().isEmpty()) {
			column.put("w", userWidth);
		}
		column.put("vi", AbstractListColumn.userVisible(userConfigColumnSettings, visible));
		if (AbstractListColumn.userFixed(userConfigColumnSettings, fixed)) {
			column.put("isFixed", true);
		}
		if (!AbstractListColumn.DEFAULT_TEXT_ALIGN.equals(getTextAlign())) {
			column.put("text-align", getTextAlign());
		}
		// The editor map is empty, with no "type" entry, unlike single columns, whose editor
		// carries the business type.
		column.put(EDITOR, new HashMap<String, Object>(8));
		return column;
	}

	/**
	 * 子列的定义：每个子列带上本列的上下文，下拉、小数字段补上编辑器
	 */
	@SuppressWarnings("unchecked")
	protected List<Map<String, Object>> createColumns(MainEntityType entityType,
			Map<String, Map<String, Object>> decimalFieldMap) {
		List<Map<String, Object>> columns = new ArrayList<>();
		// Only the direct children from getItems are visited; non-column children are skipped, and
		// nested containers are not descended into here.
		for (Control item : getItems()) {
			if (!(item instanceof IListColumn)) {
				continue;
			}
			IListColumn col = (IListColumn) item;
			// Each child is wired to this column (parent view key, parent, context, view) before
			// its createColumn runs, so whatever that call reads from them is already in place.
			col.setParentViewKey(getKey());
			col.setParent(this);
			col.setContext(getContext());
			item.setView(getView());
			Map<String, Object> column = col.createColumn(entityType);
			Map<String, Object> editor = (Map<String, Object>) column.get(EDITOR);
			// When create gives null or the child's map has no editor, the map is kept as the
			// child built it.
			FilterField filterField = FilterField.create(entityType, col.getListFieldKey());
			if (filterField != null && editor != null && filterField.getFieldProp() instanceof ComboProp) {
				ViewCommonUtil.setComboListColumnEditor(col, (ComboProp) filterField.getFieldProp(), editor,
						filterField.getLatestParent());
			}
			if (filterField != null && editor != null && filterField.getFieldProp() instanceof DecimalProp) {
				// The editor is read from the column again after setDecimalColumnEditor, and a
				// null map argument is replaced by an empty one.
				ViewCommonUtil.setDecimalColumnEditor(col, filterField.getFieldProp(), column);
				ViewCommonUtil.createDecimalEditor(col, column, (Map<String, Object>) column.get(EDITOR),
						decimalFieldMap == null ? new HashMap<>() : decimalFieldMap);
			}
			// This is set after the editor steps, so the child's control key ends up under "key"
			// whatever its createColumn put there.
			column.put("key", item.getKey());
			columns.add(column);
		}
		return columns;
	}

	@Override
	public Map<String, Object> getListColumnConfigMap(MainEntityType entityType) {
		// As in single columns, this overwrites the caption that getEntityCaption returns, and
		// ENTITY_NAME holds that caption.
		entityCaption = AbstractListColumn.findEntityCaption(entityType, getEntityName());
		Map<String, Object> map = new HashMap<>(16);
		// The control key goes in directly rather than through ListColumnGroupConfigUtil, as
		// single columns do.
		map.put(LIST_FIELD_KEY, getListFieldKey());
		map.put(CAPTION, getCaption());
		map.put(VISIBLE, AbstractListColumn.userVisible(userConfigColumnSettings, visible));
		map.put(WIDTH, AbstractListColumn.userWidth(userConfigColumnSettings, width));
		map.put(SEQ, getSeq());
		map.put(FIXED, AbstractListColumn.userFixed(userConfigColumnSettings, fixed));
		map.put(TEXT_ALIGN, getTextAlign());
		map.put(IS_HEADER_FIELD, isHeaderField());
		map.put(ENTITY_NAME, entityCaption);
		map.put(CLASS, getClass().getSimpleName());
		return map;
	}

	@Override
	public Map<String, Object> getFactoryConfigColumnSetting() {
		// Design values only; user settings are ignored.
		Map<String, Object> map = new HashMap<>(8);
		map.put(LIST_FIELD_KEY, getListFieldKey());
		map.put(VISIBLE, getVisible());
		map.put(WIDTH, width == null ? null : width.toString());
		map.put(SEQ, getSeq());
		map.put(FIXED, isFixed());
		map.put(TEXT_ALIGN, getTextAlign());
		return map;
	}
}
