/*
 * Common view of columns, groups and flex dimensions in the column-settings dialog. The string
 * constants are the keys of the config maps exchanged with the client. getListColumnConfigMap
 * yields the map including user changes, and getFactoryConfigColumnSetting yields the designed
 * one. User settings are attached as a raw map through setUserConfigColumnSettings and read back
 * by the config methods.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;

/**
 * 列的个性化配置：列表列、列分组和弹性域维度在列设置（显示、顺序、宽度、冻结）中的共同部分。
 * <p>
 * 用户配置是一个 Map，键有 "listFieldKey"、"visible"（可见位）、"width"、"seq"、"fixed"，分组另有
 * "items"（子项配置）。
 */
public interface IListColumnConfig {

	/**
	 * Key that ListColumnGroupConfigUtil reads to index child settings by field key.
	 */
	String LIST_FIELD_KEY = "listFieldKey";
	String CAPTION = "caption";
	String VISIBLE = "visible";
	String WIDTH = "width";
	String SEQ = "seq";
	String FIXED = "fixed";
	String TEXT_ALIGN = "textAlign";
	String IS_HEADER_FIELD = "isHeaderField";
	String ENTITY_NAME = "entityName";
	String CLASS = "class";
	String ITEMS = "items";
	String EDITOR = "editor";
	String FILTER = "filter";

	/**
	 * 列对应的字段标识，分组为分组标识
	 */
	String getListFieldKey();

	LocaleString getCaption();

	/**
	 * 设计的可见位：1 列表、2 F7 列表、8 其他（见 ViewCommonUtil.getListColumnVisible）
	 */
	int getVisible();

	void setVisible(int visible);

	/**
	 * Designed freeze setting; IListColumnGroupConfig prefers the user's "fixed" value over it.
	 */
	boolean isFixed();

	String getTextAlign();

	/**
	 * 是否单据头字段
	 */
	boolean isHeaderField();

	/**
	 * 所属实体（单据或分录）的名称
	 */
	LocaleString getEntityCaption();

	/**
	 * 用户保存的本列配置，没有时为 null
	 */
	Map<String, Object> getUserConfigColumnSettings();

	void setUserConfigColumnSettings(Map<String, Object> userConfigColumnSettings);

	/**
	 * 列设置界面使用的本列配置（含用户的修改）
	 */
	Map<String, Object> getListColumnConfigMap(MainEntityType entityType);

	/**
	 * 设计时（出厂）的本列配置，用于恢复默认
	 */
	Map<String, Object> getFactoryConfigColumnSetting();
}
