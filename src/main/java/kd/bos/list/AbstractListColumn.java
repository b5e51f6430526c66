/*
 * Implements the shared behaviour of a single list column: design properties with defaults,
 * per-user overrides read from userConfigColumnSettings, and the maps sent to the client or to the
 * column-setting page. createColumn, getListColumnConfigMap and isListColumnHidden resolve
 * visible, fixed and width through the static user* helpers, which prefer a user setting and fall
 * back to the design value. AbstractListContainerColumn calls the same helpers. Subclasses provide
 * getFieldKey and can widen createColumn.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

/**
 * 列表列的基类：标题、宽度、可见位、冻结、对齐等设计属性，用户列配置，以及发给前端的基本列定义。
 */
public abstract class AbstractListColumn extends Control implements IListColumn {

	/**
	 * Alignment value meaning no explicit alignment; createColumn emits "text-align" only when the
	 * setting differs from it.
	 */
	static final String DEFAULT_TEXT_ALIGN = "default";

	/**
	 * 列表、F7列表和其他界面都可见（1 | 2 | 8）
	 */
	static final int ALL_VISIBLE = 11;

	private LocaleString caption;
	private LocaleString width;
	private int visible = ALL_VISIBLE;
	private boolean fixed;
	private String textAlign = DEFAULT_TEXT_ALIGN;
	private int seq;
	private boolean headerField = true;
	private String entityName;
	private LocaleString entityCaption;
	private String parentViewKey;
	private Container parent;
	private ListColumnContext context;
	/**
	 * Null means getBlackFields falls back to the context's blacklist; an empty list set here
	 * overrides the context and blacklists nothing.
	 */
	private List<String> blackFields;
	/**
	 * Per-user overrides keyed by VISIBLE, FIXED and WIDTH; a null map or a missing key leaves the
	 * design value in force.
	 */
	private Map<String, Object> userConfigColumnSettings;

	/**
	 * 列值对应的字段标识（行数据的键）
	 */
	protected abstract String getFieldKey();

	/**
	 * 前端的业务类型，默认文本
	 */
	protected String getBizType() {
		return "text";
	}

	/**
	 * 列字段标识，默认即列值的字段标识
	 */
	@Override
	public String getListFieldKey() {
		return getFieldKey();
	}

	/**
	 * 没有单独字段的列，以控件标识作为字段标识
	 */
	@Override
	public void setListFieldKey(String listFieldKey) {
		// The setter writes the control key, while getListFieldKey reads getFieldKey(), so the two
		// agree only when a subclass derives its field key from the control key.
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
	@DefaultValueAttribute(DEFAULT_TEXT_ALIGN)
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

	/**
	 * 所属实体的名称，生成列配置（getListColumnConfigMap）时取得
	 */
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

	/**
	 * 字段黑名单：单独设置的优先，否则取列上下文的
	 */
	protected List<String> getBlackFields() {
		if (blackFields != null) {
			return blackFields;
		}
		// With neither its own list nor a context, a new empty list is returned and nothing is
		// blacklisted.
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

	/**
	 * 黑名单字段、以及按可见位（用户配置优先）在当前界面不可见的列都隐藏
	 */
	@Override
	public boolean isListColumnHidden(EntityType entityType, boolean isListShowParameter, boolean isLookUp) {
		String listFieldKey = getListFieldKey();
		// A null list field key skips the blacklist check, and the column is then judged by
		// visibility alone.
		if (listFieldKey != null && getBlackFields().contains(listFieldKey)) {
			return true;
		}
		// Visibility goes through getUserVisibleValue, so a user setting or a subclass override
		// changes the outcome here as well.
		return !ViewCommonUtil.getListColumnVisible(isListShowParameter, isLookUp, getUserVisibleValue());
	}

	/**
	 * 用户配置的可见位，没有配置时为设计的可见位
	 */
	protected int getUserVisibleValue() {
		return userVisible(userConfigColumnSettings, visible);
	}

	/**
	 * 用户配置的冻结，没有配置时为设计的冻结
	 */
	protected boolean getUserFixedValue() {
		return userFixed(userConfigColumnSettings, fixed);
	}

	/**
	 * 用户配置的列宽，没有配置时为设计的列宽，都没有时为 null
	 */
	protected String getUserWidthValue() {
		return userWidth(userConfigColumnSettings, width);
	}

	/**
	 * 基本列定义：数据索引（字段标识中的"."换为"_"）、标题、所属实体、业务类型、列宽、可见位、冻结、对齐和编辑器；
	 * 编辑器的类型先取业务类型，表头过滤据此给出比较符，之后按字段再细化（日期、下拉、数值）
	 */
	@Override
	public Map<String, Object> createColumn(MainEntityType entityType) {
		Map<String, Object> column = new HashMap<>(16);
		String fieldKey = getFieldKey();
		// Example: field key "entryentity.qty" gives dataIndex "entryentity_qty"; a blank field
		// key falls back to the control key unchanged.
		column.put("dataIndex", StringUtils.isBlank(fieldKey) ? getKey() : fieldKey.replace('.', '_'));
		column.put("header", getCaption());
		column.put("entity", getEntityName());
		column.put("isHeader", isHeaderField());
		column.put("bizType", getBizType());
		String userWidth = getUserWidthValue();
		// Width is left out when neither the user nor the design gives a non-blank value.
		if (StringUtils.isNotBlank(userWidth)) {
			column.put("w", userWidth);
		}
		// "vi" is always sent, unlike "w", "isFixed" and "text-align", which appear only when they
		// carry a non-default value.
		column.put("vi", getUserVisibleValue());
		if (getUserFixedValue()) {
			column.put("isFixed", true);
		}
		if (!DEFAULT_TEXT_ALIGN.equals(getTextAlign())) {
			column.put("text-align", getTextAlign());
		}
		// The editor starts with only the business type; callers such as
		// AbstractListContainerColumn.createColumns add to it through the EDITOR entry.
		Map<String, Object> editor = new HashMap<>(8);
		editor.put("type", getBizType());
		column.put(EDITOR, editor);
		return column;
	}

	/**
	 * 列设置界面使用的本列配置，反映用户的修改
	 */
	@Override
	public Map<String, Object> getListColumnConfigMap(MainEntityType entityType) {
		// Side effect: stores the caption that getEntityCaption returns, so that getter gives null
		// before the first call, and each call overwrites the value.
		entityCaption = findEntityCaption(entityType, getEntityName());
		Map<String, Object> map = new HashMap<>(16);
		map.put(LIST_FIELD_KEY, ListColumnGroupConfigUtil.getListFieldKey(this));
		map.put(CAPTION, getCaption());
		map.put(VISIBLE, getUserVisibleValue());
		map.put(WIDTH, getUserWidthValue());
		map.put(SEQ, getSeq());
		map.put(FIXED, getUserFixedValue());
		map.put(TEXT_ALIGN, getTextAlign());
		map.put(IS_HEADER_FIELD, isHeaderField());
		// ENTITY_NAME carries the entity's display caption, not the entityName identifier.
		map.put(ENTITY_NAME, entityCaption);
		map.put(CLASS, getClass().getSimpleName());
		return map;
	}

	/**
	 * 设计时的本列配置
	 */
	@Override
	public Map<String, Object> getFactoryConfigColumnSetting() {
		// Unlike getListColumnConfigMap, every value here is the design value, and user settings
		// are ignored.
		Map<String, Object> map = new HashMap<>(8);
		map.put(LIST_FIELD_KEY, ListColumnGroupConfigUtil.getListFieldKey(this));
		map.put(VISIBLE, getVisible());
		map.put(WIDTH, width == null ? null : width.toString());
		map.put(SEQ, getSeq());
		map.put(FIXED, isFixed());
		map.put(TEXT_ALIGN, getTextAlign());
		return map;
	}

	/**
	 * 从列配置的子项（"items"，逐层）中去掉黑名单字段
	 */
	@SuppressWarnings("unchecked")
	protected void hideBackFields(MainEntityType entityType, Map<String, Object> listColumnConfigMap) {
		Object items = listColumnConfigMap.get(ITEMS);
		if (!(items instanceof List)) {
			return;
		}
		List<String> black = getBlackFields();
		List<Object> list = (List<Object>) items;
		// Only map items with a non-null LIST_FIELD_KEY whose text is in the blacklist are
		// removed; other items, including non-map entries, stay. If a match is found, the list
		// must allow removal, or removeIf throws UnsupportedOperationException.
		list.removeIf(item -> item instanceof Map && ((Map<String, Object>) item).get(LIST_FIELD_KEY) != null
				&& black.contains(((Map<String, Object>) item).get(LIST_FIELD_KEY).toString()));
		// Recursion runs after removal, so the nested "items" of removed entries are not visited,
		// while each surviving map is cleaned at every depth.
		for (Object item : list) {
			if (item instanceof Map) {
				hideBackFields(entityType, (Map<String, Object>) item);
			}
		}
	}

	/**
	 * The stored value must be integer text: "8" gives 8, while "8.0" or "abc" throws
	 * NumberFormatException.
	 */
	static int userVisible(Map<String, Object> settings, int designVisible) {
		if (settings != null && settings.get(VISIBLE) != null) {
			return Integer.parseInt(settings.get(VISIBLE).toString());
		}
		return designVisible;
	}

	/**
	 * Any text other than "true" (ignoring case) gives false, so a stored "1" means not fixed.
	 */
	static boolean userFixed(Map<String, Object> settings, boolean designFixed) {
		if (settings != null && settings.get(FIXED) != null) {
			return Boolean.parseBoolean(settings.get(FIXED).toString());
		}
		return designFixed;
	}

	static String userWidth(Map<String, Object> settings, LocaleString designWidth) {
		// A blank user width counts as unset and falls back to the design width.
		if (settings != null && settings.get(WIDTH) != null && StringUtils.isNotBlank(settings.get(WIDTH).toString())) {
			return settings.get(WIDTH).toString();
		}
		return designWidth == null ? null : designWidth.toString();
	}

	/**
	 * 实体（单据或其分录，逐层）的名称；找不到时为 null
	 */
	static LocaleString findEntityCaption(EntityType entityType, String entityName) {
		if (entityType == null || StringUtils.isBlank(entityName)) {
			return null;
		}
		// Names match ignoring case. The search goes depth-first over entry properties whose item
		// type is an EntityType and returns the first match; for example, entityName "ENTRYENTITY"
		// on a bill whose entry is named "entryentity" returns that entry's display name.
		if (entityName.equalsIgnoreCase(entityType.getName())) {
			return entityType.getDisplayName();
		}
		for (IDataEntityProperty property : entityType.getProperties()) {
			if (property instanceof EntryProp && ((EntryProp) property).getItemType() instanceof EntityType) {
				LocaleString found = findEntityCaption((EntityType) ((EntryProp) property).getItemType(), entityName);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
