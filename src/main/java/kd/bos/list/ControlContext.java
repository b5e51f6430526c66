/*
 * Holds mutable state shared by a list and its filter panel: identifiers, flags, the filter
 * parameters of each query kind, selected control filters, compare types per field, entries, a
 * field blacklist, expanded flex dimensions, init listeners and selected main orgs. The setters
 * for the compare-type map, entry DTOs, blacklist and selected org ids turn null into an empty
 * collection, so those getters do not return null. The filter-parameter and control-filter setters
 * store whatever they receive. Collection getters other than getControlFiltersMap return the held
 * objects themselves, so callers that add to them change this context.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.filter.FilterColumn;

/**
 * 列表与过滤面板共用的上下文：过滤面板写入的过滤参数、分录、主组织等，列表读取。
 */
public class ControlContext {

	/**
	 * Set only by a constructor; there is no setter.
	 */
	private FilterControlContext filterControlContext;

	private String filterControlKey;
	private String billFormId;
	private String billListEntityId;
	private String entryEntity;
	private String routeKey;
	private String archiveKey;

	private boolean lookup;
	/**
	 * True by default, unlike the other flags, which start false.
	 */
	private boolean initDefaultValues = true;
	private boolean clearSelection;
	private boolean mainOrgNoLimit;
	private boolean containMainOrg;
	private boolean containBillStatus;
	private boolean containUsedStatus;

	/**
	 * Each query parameter starts as its own empty FilterParameter, so its getter returns non-null
	 * until a setter passes null.
	 */
	private FilterParameter fastQueryFilterParameter = new FilterParameter();
	private FilterParameter clientQueryFilterParameter = new FilterParameter();

	/**
	 * Null until set; getControlFiltersMap covers that case.
	 */
	private ControlFilters controlFilters;

	private Map<String, List<CompareType>> fieldCompareTypeMap = new HashMap<>();

	private List<EntryEntityDto> entryEntityDtos = new ArrayList<>();

	private List<String> blackFields = new ArrayList<>();
	private boolean singleOrgMode;

	/**
	 * There is no setter; entries are added through putExtendedFlexDimensions or through the map
	 * the getter returns.
	 */
	private Map<String, ExtendedFlexDimensions> extendedFlexDimensionsList = new HashMap<>();

	public ControlContext() {
		// The no-argument form gives each context its own new FilterControlContext.
		this(new FilterControlContext());
	}

	public ControlContext(FilterControlContext filterControlContext) {
		// The context passed in is stored as is, including null.
		this.filterControlContext = filterControlContext;
	}

	public FilterControlContext getFilterControlContext() {
		return filterControlContext;
	}

	public String getFilterControlKey() {
		return filterControlKey;
	}

	public void setFilterControlKey(String filterControlKey) {
		this.filterControlKey = filterControlKey;
	}

	public String getBillFormId() {
		return billFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}

	/**
	 * 列表的实体（列表查询的是子单据时为其标识），未设置时为null
	 */
	public String getBillListEntityId() {
		return billListEntityId;
	}

	public void setBillListEntityId(String billListEntityId) {
		this.billListEntityId = billListEntityId;
	}

	public String getEntryEntity() {
		return entryEntity;
	}

	public void setEntryEntity(String entryEntity) {
		this.entryEntity = entryEntity;
	}

	public String getRouteKey() {
		return routeKey;
	}

	public void setRouteKey(String routeKey) {
		this.routeKey = routeKey;
	}

	public String getArchiveKey() {
		return archiveKey;
	}

	public void setArchiveKey(String archiveKey) {
		this.archiveKey = archiveKey;
	}

	public boolean isLookup() {
		return lookup;
	}

	public void setLookup(boolean lookup) {
		this.lookup = lookup;
	}

	public boolean isInitDefaultValues() {
		return initDefaultValues;
	}

	public void setInitDefaultValues(boolean initDefaultValues) {
		this.initDefaultValues = initDefaultValues;
	}

	public boolean isClearSelection() {
		return clearSelection;
	}

	public void setClearSelection(boolean clearSelection) {
		this.clearSelection = clearSelection;
	}

	public boolean isMainOrgNoLimit() {
		return mainOrgNoLimit;
	}

	public void setMainOrgNoLimit(boolean mainOrgNoLimit) {
		this.mainOrgNoLimit = mainOrgNoLimit;
	}

	public boolean isContainMainOrg() {
		return containMainOrg;
	}

	public void setContainMainOrg(boolean containMainOrg) {
		this.containMainOrg = containMainOrg;
	}

	public boolean isContainBillStatus() {
		return containBillStatus;
	}

	public void setContainBillStatus(boolean containBillStatus) {
		this.containBillStatus = containBillStatus;
	}

	public boolean isContainUsedStatus() {
		return containUsedStatus;
	}

	public void setContainUsedStatus(boolean containUsedStatus) {
		this.containUsedStatus = containUsedStatus;
	}

	/**
	 * 快速查询的过滤参数
	 */
	private FilterParameter schemeQueryFilterParameter = new FilterParameter();

	/**
	 * 方案查询的过滤条件与排序
	 */
	public FilterParameter getSchemeQueryFilterParameter() {
		// The held parameter itself is returned, so conditions added to it change the query state
		// this context carries.
		return schemeQueryFilterParameter;
	}

	public void setSchemeQueryFilterParameter(FilterParameter schemeQueryFilterParameter) {
		this.schemeQueryFilterParameter = schemeQueryFilterParameter;
	}

	public FilterParameter getFastQueryFilterParameter() {
		return fastQueryFilterParameter;
	}

	public void setFastQueryFilterParameter(FilterParameter fastQueryFilterParameter) {
		this.fastQueryFilterParameter = fastQueryFilterParameter;
	}

	/**
	 * 常用/方案查询的过滤参数
	 */
	public FilterParameter getClientQueryFilterParameter() {
		return clientQueryFilterParameter;
	}

	public void setClientQueryFilterParameter(FilterParameter clientQueryFilterParameter) {
		this.clientQueryFilterParameter = clientQueryFilterParameter;
	}

	public ControlFilters getControlFilters() {
		return controlFilters;
	}

	public void setControlFilters(ControlFilters controlFilters) {
		this.controlFilters = controlFilters;
	}

	/**
	 * 面板上已选的过滤值，按字段名；未设置过滤值时为空
	 */
	public Map<String, ControlFilter> getControlFiltersMap() {
		if (controlFilters == null) {
			// With no control filters, a new map is returned on each call, so entries put into it
			// are not kept.
			return new HashMap<>();
		}
		return controlFilters.getControlFilters();
	}

	public Map<String, List<CompareType>> getFieldCompareTypeMap() {
		return fieldCompareTypeMap;
	}

	public void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap) {
		this.fieldCompareTypeMap = fieldCompareTypeMap == null ? new HashMap<>() : fieldCompareTypeMap;
	}

	public List<EntryEntityDto> getEntryEntityDtos() {
		return entryEntityDtos;
	}

	public void setEntryEntityDtos(List<EntryEntityDto> entryEntityDtos) {
		this.entryEntityDtos = entryEntityDtos == null ? new ArrayList<>() : entryEntityDtos;
	}

	/**
	 * 字段黑名单：不在列表、过滤面板中出现的字段标识
	 */
	public List<String> getBlackFields() {
		return blackFields;
	}

	public void setBlackFields(List<String> blackFields) {
		this.blackFields = blackFields == null ? new ArrayList<>() : blackFields;
	}

	/**
	 * 是否单组织模式（单组织时隐藏组织相关的列与过滤项）
	 */
	public boolean isSingleOrgMode() {
		return singleOrgMode;
	}

	public void setSingleOrgMode(boolean singleOrgMode) {
		this.singleOrgMode = singleOrgMode;
	}

	/**
	 * 已展开的弹性域维度，按弹性域列的字段标识
	 */
	public Map<String, ExtendedFlexDimensions> getExtendedFlexDimensionsList() {
		return extendedFlexDimensionsList;
	}

	/**
	 * 记下展开的弹性域维度（按其弹性域列的字段标识）；没有展开的（null）不记
	 */
	public void putExtendedFlexDimensions(ExtendedFlexDimensions extendedFlexDimensions) {
		if (extendedFlexDimensions != null) {
			// Keyed by getKey(), so a second set with the same key replaces the first.
			extendedFlexDimensionsList.put(extendedFlexDimensions.getKey(), extendedFlexDimensions);
		}
	}

	/**
	 * 过滤列创建空白属性后通知的监听（插件初始化过滤列）
	 */
	private List<Consumer<FilterColumn>> filterColumnInitListeners = new ArrayList<>();

	/**
	 * 过滤面板选定且有权限的主业务组织
	 */
	private List<Long> selectedMainOrgIds = new ArrayList<>();

	public List<Consumer<FilterColumn>> getFilterColumnInitListeners() {
		// The live list is returned, with listeners in the order addFilterColumnInitListener
		// appended them.
		return filterColumnInitListeners;
	}

	public void addFilterColumnInitListener(Consumer<FilterColumn> listener) {
		// No null or duplicate check is made, so a listener added twice is stored twice.
		filterColumnInitListeners.add(listener);
	}

	public List<Long> getSelectedMainOrgIds() {
		return selectedMainOrgIds;
	}

	public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
		this.selectedMainOrgIds = selectedMainOrgIds == null ? new ArrayList<>() : selectedMainOrgIds;
	}
}
