/*
 * Keeps a list form's state as strings in a page cache: setters serialize values (JSON, base64 or
 * plain text) into a working map read from IPageCache, getters parse them back, and savePageCache
 * writes only the entries that differ from what was read. Most keys carry preKey so two lists on
 * one page stay apart, though several fixed keys are shared by every instance on the page. Some
 * getters also hold the parsed object in a field, so a get after a set on the same instance sees
 * the new value without reparsing. Selected-row collections are split into batches of 1000 row
 * keys, each batch in its own entry, with an index entry listing the batch numbers. A few methods
 * read or write pageCache directly, bypassing the working map.
 */
package kd.bos.list;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.SummaryResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.form.ControlTypes;
import kd.bos.form.IPageCache;
import kd.bos.list.events.ListColumnFilterCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRules;
import kd.sdk.annotation.SdkInternal;

/**
 * 列表缓存
 */
@SdkInternal
public class ListCache {

	/**
	 * Rows per batch: a row key k goes to batch k / 1000 by integer division, so keys 0 to 999
	 * share batch 0 and key 2345 lands in batch 2.
	 */
	private static final int REDISBATCHSIZE = 1000;

	/**
	 * Fixed key for the flex-filter flag; it carries no preKey, so every ListCache on the same
	 * page cache shares it.
	 */
	private static final String LISTCACHE_HFF = "listcache_hff";

	/**
	 * Format for prefixed keys: preKey, an underscore, then a suffix, so preKey "list" and suffix
	 * "qt" give "list_qt", and an empty preKey gives "_qt".
	 */
	private static final String TWO_PLACEHOLDER = "%s_%s";

	/**
	 * Unprefixed key for the appending column filters, shared by all instances on the page.
	 */
	private static final String APPENDING_LIST_COLUMN_FILTERS = "appendingListColumnFilters";

	/**
	 * Unprefixed key for the card select flag.
	 */
	private static final String CARD_SELECT_STATUS = "cardSelectStatus";

	/**
	 * Working map that every setter writes into; null after savePageCache until getCacheMap
	 * reloads it.
	 */
	private Map<String, String> cacheMap = null;

	/** The page cache as cacheMap was loaded from it: only entries changed since then are saved. */
	private Map<String, String> loadedMap = null;

	/**
	 * Backing cache, read in full on load and written on save, plus the few direct reads and
	 * writes further down.
	 */
	private IPageCache pageCache;

	/**
	 * Prefix that keeps this list's entries apart from others on the same page; empty by default.
	 */
	private String preKey;

	public ListCache(IPageCache pageCache) {
		// With an empty prefix the "%s_%s" keys start with an underscore, while the bill entity,
		// bill form and Qing keys fall back to their bare suffixes.
		this(pageCache, "");
	}

	public ListCache(IPageCache pageCache, String preKey) {
		this.pageCache = pageCache;
		// Both maps are filled now, so the first save can tell which entries this instance
		// changed.
		this.cacheMap = pageCache.getAll();
		this.loadedMap = pageCache.getAll();
		this.preKey = preKey;
	}

	private Map<String, String> getCacheMap() {
		// Reload after savePageCache dropped the map; loadedMap is refreshed with it so later
		// saves compare against the new baseline.
		if (this.cacheMap == null) {
			this.cacheMap = pageCache.getAll();
			this.loadedMap = pageCache.getAll();
		}
		return this.cacheMap;
	}

	/**
	 * An empty map is not flushed and is kept. After a flush the map is dropped, so the next read
	 * fetches fresh values from pageCache. Only the entries changed here are written, so what
	 * others put in pageCache since it was read (a tree's focus, a plug-in's values) stays.
	 */
	public void savePageCache() {
		// A key absent from loadedMap compares against null, so any new non-null value counts as
		// changed; Objects.equals treats null on both sides as unchanged.
		if (this.cacheMap != null && !this.cacheMap.isEmpty()) {
			Map<String, String> changed = new java.util.LinkedHashMap<>();
			for (Map.Entry<String, String> entry : this.cacheMap.entrySet()) {
				if (!java.util.Objects.equals(entry.getValue(), this.loadedMap.get(entry.getKey()))) {
					changed.put(entry.getKey(), entry.getValue());
				}
			}
			// put runs even when every value matched, with an empty map.
			pageCache.put(changed);
			// loadedMap is kept until getCacheMap reloads both; the parsed fields of this instance
			// (filters, title, row sets) are not cleared, so their getters keep returning the
			// objects already held.
			this.cacheMap = null;
		}
	}

	/**
	 * Parsed form of the "lvf" entry, held after the first get so later gets skip the JSON parse.
	 */
	private FilterParameter listViewFilterParameter = null;

	private static final String LISTVIEWFILTERCACHEKEY = "lvf";

	public FilterParameter getListViewFilterParameter() {
		// The key is preKey followed directly by "lvf" with no underscore, unlike the "%s_%s"
		// keys, so preKey "list" gives "listlvf".
		if (this.listViewFilterParameter == null && getCacheMap().get(this.preKey + LISTVIEWFILTERCACHEKEY) != null) {
			this.listViewFilterParameter = ControlTypes
					.fromJsonStringToObj(getCacheMap().get(this.preKey + LISTVIEWFILTERCACHEKEY));
		}
		// A missing entry yields a fresh, empty FilterParameter that is held but not written to
		// the cache until the setter is called.
		if (this.listViewFilterParameter == null) {
			this.listViewFilterParameter = new FilterParameter();
		}
		return listViewFilterParameter;
	}

	public void setListViewFilterParameter(FilterParameter listViewFilterParameter) {
		this.listViewFilterParameter = listViewFilterParameter;
		// The held object and the cache entry are both replaced; later changes to the object reach
		// the cache only through another set call.
		getCacheMap().put(this.preKey + LISTVIEWFILTERCACHEKEY, ControlTypes.toJsonString(listViewFilterParameter));
	}

	private FilterParameter mobileSearchFilterParameter = null;

	/**
	 * Unprefixed key, so all lists on the page share the mobile search filter.
	 */
	private static final String MOBILESEARCHFILTERCACHEKEY = "ms";

	public FilterParameter getMobileSearchFilterParameter() {
		if (this.mobileSearchFilterParameter == null && getCacheMap().get(MOBILESEARCHFILTERCACHEKEY) != null) {
			this.mobileSearchFilterParameter = ControlTypes
					.fromJsonStringToObj(getCacheMap().get(MOBILESEARCHFILTERCACHEKEY));
		}
		if (this.mobileSearchFilterParameter == null) {
			this.mobileSearchFilterParameter = new FilterParameter();
		}
		return mobileSearchFilterParameter;
	}

	public void setMobileSearchFilterParameter(FilterParameter mobileSearchFilterParameter) {
		this.mobileSearchFilterParameter = mobileSearchFilterParameter;
		getCacheMap().put(MOBILESEARCHFILTERCACHEKEY, ControlTypes.toJsonString(mobileSearchFilterParameter));
	}

	private FilterParameter mobFilterSortFilterParameter = null;

	private static final String MOBFILTERSORTFILTERCACHEKEY = "mfs";

	public FilterParameter getMobFilterSortFilterParameter() {
		if (this.mobFilterSortFilterParameter == null && getCacheMap().get(MOBFILTERSORTFILTERCACHEKEY) != null) {
			this.mobFilterSortFilterParameter = ControlTypes
					.fromJsonStringToObj(getCacheMap().get(MOBFILTERSORTFILTERCACHEKEY));
		}
		if (this.mobFilterSortFilterParameter == null) {
			this.mobFilterSortFilterParameter = new FilterParameter();
		}
		return mobFilterSortFilterParameter;
	}

	public void setMobFilterSortFilterParameter(FilterParameter mobFilterSortFilterParameter) {
		this.mobFilterSortFilterParameter = mobFilterSortFilterParameter;
		// A null argument clears the held object but leaves the cached JSON, so the next get on
		// this instance reparses the old entry.
		if (mobFilterSortFilterParameter != null) {
			getCacheMap().put(MOBFILTERSORTFILTERCACHEKEY, ControlTypes.toJsonString(mobFilterSortFilterParameter));
		}
	}

	private FilterParameter mobSchemeQueryFilterParameter = null;

	/**
	 * Unprefixed, like the other mobile keys.
	 */
	private static final String MOB_SCHEME_QUERY_FILTER_CACHE_KEY = "msqf";

	public FilterParameter getMobSchemeQueryFilterParameter() {
		if (this.mobSchemeQueryFilterParameter == null && getCacheMap().get(MOB_SCHEME_QUERY_FILTER_CACHE_KEY) != null) {
			this.mobSchemeQueryFilterParameter = ControlTypes
					.fromJsonStringToObj(getCacheMap().get(MOB_SCHEME_QUERY_FILTER_CACHE_KEY));
		}
		if (this.mobSchemeQueryFilterParameter == null) {
			this.mobSchemeQueryFilterParameter = new FilterParameter();
		}
		return mobSchemeQueryFilterParameter;
	}

	public void setMobSchemeQueryFilterParameter(FilterParameter mobSchemeQueryFilterParameter) {
		this.mobSchemeQueryFilterParameter = mobSchemeQueryFilterParameter;
		// Same null rule as the sort filter: the cache keeps the previous JSON.
		if (mobSchemeQueryFilterParameter != null) {
			getCacheMap().put(MOB_SCHEME_QUERY_FILTER_CACHE_KEY,
					ControlTypes.toJsonString(mobSchemeQueryFilterParameter));
		}
	}

	private FilterParameter treeListFilterParameter = null;

	/**
	 * Unprefixed tree filter key; "trlf" below holds the tree root's filter.
	 */
	private static final String TREELISTFILTERCACHEKEY = "tlf";

	public FilterParameter getTreeListFilterParameter() {
		if (this.treeListFilterParameter == null && getCacheMap().get(TREELISTFILTERCACHEKEY) != null) {
			this.treeListFilterParameter = ControlTypes
					.fromJsonStringToObj(getCacheMap().get(TREELISTFILTERCACHEKEY));
		}
		if (this.treeListFilterParameter == null) {
			this.treeListFilterParameter = new FilterParameter();
		}
		return treeListFilterParameter;
	}

	public void setTreeListFilterParameter(FilterParameter treeListFilterParameter) {
		this.treeListFilterParameter = treeListFilterParameter;
		getCacheMap().put(TREELISTFILTERCACHEKEY, ControlTypes.toJsonString(treeListFilterParameter));
	}

	private FilterParameter treeRootListFilterParameter = null;

	private static final String TREEROOTLISTFILTERCACHEKEY = "trlf";

	public FilterParameter getTreeRootListFilterParameter() {
		if (this.treeRootListFilterParameter == null && getCacheMap().get(TREEROOTLISTFILTERCACHEKEY) != null) {
			this.treeRootListFilterParameter = ControlTypes
					.fromJsonStringToObj(getCacheMap().get(TREEROOTLISTFILTERCACHEKEY));
		}
		if (this.treeRootListFilterParameter == null) {
			this.treeRootListFilterParameter = new FilterParameter();
		}
		return treeRootListFilterParameter;
	}

	public void setTreeRootListFilterParameter(FilterParameter treeRootListFilterParameter) {
		this.treeRootListFilterParameter = treeRootListFilterParameter;
		getCacheMap().put(TREEROOTLISTFILTERCACHEKEY, ControlTypes.toJsonString(treeRootListFilterParameter));
	}
	
	private LocaleString filterContainerTitle;

	public LocaleString getFilterContainerTitle() {
		// The held title wins; a null field means not loaded yet, so a missing entry is looked up
		// again on every call.
		if (this.filterContainerTitle != null) {
			return this.filterContainerTitle;
		}
		// "_fcTitle" is appended to preKey directly, so an empty preKey gives "_fcTitle".
		String cacheKey = preKey + "_fcTitle";
		if (getCacheMap().get(cacheKey) != null) {
			this.filterContainerTitle = SerializationUtils.fromJsonString(getCacheMap().get(cacheKey),
					LocaleString.class);
		}
		// Null when neither set nor cached; no default title is built.
		return this.filterContainerTitle;
	}

	public void setFilterContainerTitle(LocaleString filterContainerTitle) {
		this.filterContainerTitle = filterContainerTitle;
		getCacheMap().put(preKey + "_fcTitle", SerializationUtils.toJsonString(filterContainerTitle));
	}

	private FilterContainerFilterValues cachedFilterValues;

	public FilterContainerFilterValues getCachedFilterValues() {
		if (this.cachedFilterValues != null) {
			return this.cachedFilterValues;
		}
		String cacheKey = preKey + "_cachedFilterValues";
		if (getCacheMap().get(cacheKey) != null) {
			// The text comes from FilterContainerFilterValues.serialize in the setter and is read
			// back by its own deSerialize.
			this.cachedFilterValues = FilterContainerFilterValues.deSerialize(getCacheMap().get(cacheKey));
		}
		// A missing entry, or a parse that yields null, gives an empty set of values.
		if (this.cachedFilterValues == null) {
			this.cachedFilterValues = new FilterContainerFilterValues();
		}
		return this.cachedFilterValues;
	}

	public void setCachedFilterValues(FilterContainerFilterValues cachedFilterValues) {
		this.cachedFilterValues = cachedFilterValues;
		// cachedFilterValues must not be null here, since serialize is called on it.
		getCacheMap().put(preKey + "_cachedFilterValues", cachedFilterValues.serialize());
	}

	/**
	 * Package-visible; starts empty so the first get reads the base64 entry.
	 */
	Map<String, Object> selectedValues = new HashMap<>();

	public  Map<String, Object> getSelectedValues() {
		String cacheKey = preKey + "_sv";
		// An empty map counts as not loaded, so while it stays empty each call re-reads the "_sv"
		// entry; a map filled in memory is returned as is and reaches the cache only through the
		// setter.
		if (this.selectedValues.isEmpty() && getCacheMap().get(cacheKey) != null) {
			this.selectedValues = SerializationUtils.deSerializeFromBase64(getCacheMap().get(cacheKey));
		}
		return this.selectedValues;
	}

	public void setSelectedValues(Map<String, Object> selectedValues) {
		this.selectedValues = selectedValues;
		// Stored as base64 text, unlike the JSON entries around it.
		getCacheMap().put(preKey + "_sv", SerializationUtils.serializeToBase64(selectedValues));
	}

	private String getFieldMapKey() {
		return this.preKey + "_fk";
	}

	Map<String, String> getFieldKeyMap() {
		// Parsed afresh on each call, so edits to the returned map reach the cache only through
		// putFieldKeyMap.
		return getCacheMap().get(getFieldMapKey()) == null ? new HashMap<>()
				: SerializationUtils.fromJsonString(getCacheMap().get(getFieldMapKey()), Map.class);
	}

	void putFieldKeyMap(Map<String, String> fieldKeyMap) {
		getCacheMap().put(getFieldMapKey(), SerializationUtils.toJsonString(fieldKeyMap));
	}

	private String getSelectedMainOrgIdsKey() {
		// preKey "list" gives the key "list_soids".
		return String.format(TWO_PLACEHOLDER, this.preKey, "soids");
	}

	public List<Long> getSelectedMainOrgIds() {
		String selectedMainOrgIds = getSelectedMainOrgIdsKey();
		if (getCacheMap().get(selectedMainOrgIds) != null) {
			// A new list is parsed on every call; nothing is held in a field.
			return SerializationUtils.deSerializeFromBase64(getCacheMap().get(selectedMainOrgIds));
		}
		return new ArrayList<>(0);
	}

	public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
		getCacheMap().put(getSelectedMainOrgIdsKey(), SerializationUtils.serializeToBase64(selectedMainOrgIds));
	}

	private String getQueryTypeKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "qt");
	}

	String getQueryType() {
		String queryTypeKey = getQueryTypeKey();
		if (getCacheMap().get(queryTypeKey) != null) {
			return getCacheMap().get(queryTypeKey);
		}
		// Empty string, not null, when no query type was stored.
		return "";
	}

	void setQueryType(String queryType) {
		getCacheMap().put(getQueryTypeKey(), queryType);
	}

	private String isMultiString = null;

	private String getIsMultiKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "im");
	}

	/**
	 * Set-once flag: the first call with no stored value records the argument and returns it, and
	 * later calls return the recorded value whatever they pass.
	 */
	boolean isMulti(boolean isMulti) {
		String isMultiKey = getIsMultiKey();

		// isMultiString is the per-instance memory; the cache entry covers an instance built after
		// another one stored the flag.
		if (null == isMultiString && getCacheMap().get(isMultiKey) == null) {
			isMultiString = Boolean.toString(isMulti);
			// Written straight to pageCache, so it lands without savePageCache; the working map
			// does not receive it, so a save does not send it again.
			this.pageCache.put(getIsMultiKey(), isMultiString);
			return isMulti;
		}

		if (null != isMultiString) {
			// Example: isMulti(true) stores "true"; a later isMulti(false) on the same instance
			// still returns true.
			return Boolean.parseBoolean(isMultiString);
		}

		return Boolean.parseBoolean(getCacheMap().get(isMultiKey));
	}

	private String isDefaultOrderString = null;

	private String getIsDefaultOrderKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "do");
	}

	/**
	 * Same set-once rule as isMulti, but the first value goes into the working map and reaches
	 * pageCache only when savePageCache runs.
	 */
	boolean isDefaultOrder(boolean isDefaultOrder) {
		String isDefaultOrderKey = getIsDefaultOrderKey();
		if (null == isDefaultOrderString && getCacheMap().get(isDefaultOrderKey) == null) {
			isDefaultOrderString = Boolean.toString(isDefaultOrder);
			getCacheMap().put(getIsDefaultOrderKey(), isDefaultOrderString);
			return isDefaultOrder;
		}
		if (null != isDefaultOrderString) {
			return Boolean.parseBoolean(isDefaultOrderString);
		}

		return Boolean.parseBoolean(getCacheMap().get(isDefaultOrderKey));
	}

	private String getHasFlexFilterKey() {
		return ListCache.LISTCACHE_HFF;
	}

	public void setHasFlexFilter(boolean hasFlexFilter) {
		getCacheMap().put(getHasFlexFilterKey(), Boolean.toString(hasFlexFilter));
	}

	/**
	 * A missing entry reads as false; parseBoolean also gives false for any text other than
	 * "true", ignoring case.
	 */
	public boolean hasFlexFiler() {
		String hasFlexFilterKey = getHasFlexFilterKey();
		if (getCacheMap().get(hasFlexFilterKey) == null) {
			return false;
		}
		return Boolean.parseBoolean(getCacheMap().get(hasFlexFilterKey));
	}

	private String getFieldControlRulesKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "fcr");
	}

	FieldControlRules getFieldControlRules() {
		String fieldControlRulesKey = getFieldControlRulesKey();
		if (getCacheMap().get(fieldControlRulesKey) != null) {
			// Parsed anew on each call; an absent entry yields rules from the no-argument
			// constructor.
			return SerializationUtils.fromJsonString(getCacheMap().get(fieldControlRulesKey), FieldControlRules.class);
		}
		return new FieldControlRules();
	}

	void setFieldControlRules(FieldControlRules fieldControlRules) {
		getCacheMap().put(getFieldControlRulesKey(), SerializationUtils.toJsonString(fieldControlRules));
	}

	private String getMainOrgQFilterKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "mo");
	}

	QFilter getMainOrgQFilter() {
		String mainOrgQFilterKey = getMainOrgQFilterKey();
		if (getCacheMap().get(mainOrgQFilterKey) != null) {
			String s = getCacheMap().get(mainOrgQFilterKey);
			// "1" marks a stored null filter, so both that and a missing entry return null.
			if (!"1".equals(s)) {
				return QFilter.fromSerializedString(s);
			}
		}
		return null;
	}

	/**
	 * A null filter is stored as "1" rather than left out, so the entry always exists after this
	 * call.
	 */
	void setMainOrgQFilter(QFilter mainOrgQFilter) {
		if (mainOrgQFilter != null) {
			getCacheMap().put(getMainOrgQFilterKey(), mainOrgQFilter.toSerializedString());
		}
		else {
			getCacheMap().put(getMainOrgQFilterKey(), "1");
		}
	}

	private String getSpecialDataPermQFilterKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "sdpq");
	}

	QFilter getSpecialDataPermQFilter() {
		String specialDataPermQFilterKey = getSpecialDataPermQFilterKey();
		if (getCacheMap().get(specialDataPermQFilterKey) != null) {
			String s = getCacheMap().get(specialDataPermQFilterKey);
			// Same "1" marker for a stored null as the main-org filter.
			if (!"1".equals(s)) {
				return QFilter.fromSerializedString(s);
			}
		}
		return null;
	}

	void setSpecialDataPermQFilter(QFilter specialDataPermQFilter) {
		if (specialDataPermQFilter != null) {
			getCacheMap().put(getSpecialDataPermQFilterKey(), specialDataPermQFilter.toSerializedString());
		}
		else {
			getCacheMap().put(getSpecialDataPermQFilterKey(), "1");
		}
	}

	private String getDataPermQFiltersKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "dpq");
	}

	/**
	 * Entries are serialized filter strings inside a JSON array; each is rebuilt with
	 * QFilter.fromSerializedString in stored order.
	 */
	List<QFilter> getDataPermQFilters() {
		List<QFilter> dataPermQFilters = new ArrayList<>();
		String dataPermQFiltersKey = getDataPermQFiltersKey();
		if (getCacheMap().get(dataPermQFiltersKey) != null) {
			List<String> qFilterSerialList = SerializationUtils.fromJsonStringToList(
					getCacheMap().get(dataPermQFiltersKey), String.class);
			for (String qFilterSerial : qFilterSerialList) {
				dataPermQFilters.add(QFilter.fromSerializedString(qFilterSerial));
			}
		}
		return dataPermQFilters;
	}

	void setDataPermQFilters(List<QFilter> dataPermQFilters) {
		List<String> qFilterSerialList = new ArrayList<>();
		for (QFilter dataPermQFilter : dataPermQFilters) {
			// Null filters are dropped, so [f1, null, f2] is stored and read back as two filters.
			if (dataPermQFilter != null) {
				qFilterSerialList.add(dataPermQFilter.toSerializedString());
			}
		}
		getCacheMap().put(getDataPermQFiltersKey(), SerializationUtils.toJsonString(qFilterSerialList));
	}

	private String getBillEntityIdKey() {
		// With a blank preKey the key is plain "be", not "_be" as the "%s_%s" keys would give.
		return StringUtils.isNotBlank(this.preKey) ? String.format(TWO_PLACEHOLDER, this.preKey, "be") : "be";
	}

	public String getBillEntityId() {
		String billEntityIdKey = getBillEntityIdKey();
		if (getCacheMap().get(billEntityIdKey) != null) {
			return getCacheMap().get(billEntityIdKey);
		}
		return null;
	}

	public void setBillEntityId(String billFormId) {
		// The argument is stored under the entity key, which getBillEntityId reads.
		getCacheMap().put(getBillEntityIdKey(), billFormId);
	}

	private String getBillFormIdKey() {
		// Same blank-preKey rule: plain "bf".
		return StringUtils.isNotBlank(this.preKey) ? String.format(TWO_PLACEHOLDER, this.preKey, "bf") : "bf";
	}

	public String getBillFormId() {
		String billFormIdKey = getBillFormIdKey();
		if (getCacheMap().get(billFormIdKey) != null) {
			return getCacheMap().get(billFormIdKey);
		}
		return null;
	}

	public void setBillFormId(String billFormId) {
		getCacheMap().put(getBillFormIdKey(), billFormId);
	}

	private String getIsQingViewAddedKey() {
		// Same rule: plain "isqa" when preKey is blank.
		return StringUtils.isNotBlank(this.preKey) ? String.format(TWO_PLACEHOLDER, this.preKey, "isqa") : "isqa";
	}

	public boolean getIsQingViewAdded() {
		String isQingViewAddedKey = getIsQingViewAddedKey();
		if (getCacheMap().get(isQingViewAddedKey) != null) {
			return Boolean.parseBoolean(getCacheMap().get(isQingViewAddedKey));
		}
		return false;
	}

	public void setIsQingViewAdded(boolean isQingViewAdded) {
		getCacheMap().put(getIsQingViewAddedKey(), Boolean.toString(isQingViewAdded));
	}

	private String getEntryEntityKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "ee");
	}

	private String getBillEntryEntityKey() {
		// Fixed key without preKey, so the last setEntryEntity call from any instance on the page
		// decides what getBillEntryEntity returns.
		return "blee";
	}

	public String getEntryEntity() {
		String entryEntityKey = getEntryEntityKey();
		if (getCacheMap().get(entryEntityKey) != null) {
			return getCacheMap().get(entryEntityKey);
		}
		return null;
	}

	public String getBillEntryEntity() {
		String entryEntityKey = getBillEntryEntityKey();
		if (getCacheMap().get(entryEntityKey) != null) {
			return getCacheMap().get(entryEntityKey);
		}
		return null;
	}

	void setEntryEntity(String entryEntity) {
		getCacheMap().put(getEntryEntityKey(), entryEntity);
		// The same entity goes to both the prefixed key and the shared one.
		getCacheMap().put(getBillEntryEntityKey(), entryEntity);
	}

	private String getFilterParameterKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "fp");
	}

	FilterParameter getFilterParameter() {
		String filterParameterKey = getFilterParameterKey();
		if (getCacheMap().get(filterParameterKey) != null) {
			// Each call parses a new FilterParameter; changes to it must be written back with
			// setFilterParameter.
			return ControlTypes.fromJsonStringToObj(getCacheMap().get(filterParameterKey));
		}
		return new FilterParameter();
	}

	void setFilterParameter(FilterParameter filterParameter) {
		getCacheMap().put(getFilterParameterKey(), ControlTypes.toJsonString(filterParameter));
	}

	private String getClientQueryFilterParameterKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "cqfp");
	}

	/**
	 * Same pattern as getFilterParameter, under "cqfp".
	 */
	FilterParameter getClientQueryFilterParameter() {
		String filterParameterKey = getClientQueryFilterParameterKey();
		if (getCacheMap().get(filterParameterKey) != null) {
			return ControlTypes.fromJsonStringToObj(getCacheMap().get(filterParameterKey));
		}
		return new FilterParameter();
	}

	void setClientQueryFilterParameter(FilterParameter queryFilterParameter) {
		getCacheMap().put(getClientQueryFilterParameterKey(), ControlTypes.toJsonString(queryFilterParameter));
	}

	private Set<String> headerSelectFields = null;

	private String getHeaderSelectFieldsKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "hsf");
	}

	Set<String> getHeaderSelectFields() {
		// The held set wins, so a set changed in memory is returned as changed though the cache
		// keeps the old text until the setter runs.
		if (this.headerSelectFields != null) {
			return this.headerSelectFields;
		}

		String headerSelectFieldsKey = getHeaderSelectFieldsKey();
		if (getCacheMap().get(headerSelectFieldsKey) != null) {
			// Stored as one comma-joined string; "a,b,c" reads back as the set {a, b, c} in no
			// fixed order.
			this.headerSelectFields = new HashSet<>(Arrays.asList(getCacheMap().get(headerSelectFieldsKey).split(",")));
		} else {
			this.headerSelectFields = new HashSet<>(0);
		}

		return this.headerSelectFields;
	}

	void setHeaderSelectFields(Set<String> headerSelectFields) {
		this.headerSelectFields = headerSelectFields;
		// Joined with commas in the set's iteration order; the getter splits it back.
		getCacheMap().put(getHeaderSelectFieldsKey(), String.join(",", headerSelectFields));
	}

	private Set<String> headerSelectFieldsWithNotCompare = null;

	private String getHeaderSelectFieldsWithNotCompareKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "hsfwnc");
	}

	Set<String> getHeaderSelectFieldsWithNotCompare() {
		if (this.headerSelectFieldsWithNotCompare != null) {
			return this.headerSelectFieldsWithNotCompare;
		}

		String headerSelectFieldsWithNotCompareKey = getHeaderSelectFieldsWithNotCompareKey();
		// Same comma format as getHeaderSelectFields.
		if (getCacheMap().get(headerSelectFieldsWithNotCompareKey) != null) {
			this.headerSelectFieldsWithNotCompare = new HashSet<>(
					Arrays.asList(getCacheMap().get(headerSelectFieldsWithNotCompareKey).split(",")));
		} else {
			this.headerSelectFieldsWithNotCompare = new HashSet<>(0);
		}

		return this.headerSelectFieldsWithNotCompare;
	}

	/**
	 * The cache entry is written and the in-memory set replaced, so a later get on this instance
	 * returns the new fields.
	 */
	void setHeaderSelectFieldsWithNotCompare(Set<String> headerSelectFieldsWithNotCompare) {
		this.headerSelectFieldsWithNotCompare = headerSelectFieldsWithNotCompare;
		getCacheMap().put(getHeaderSelectFieldsWithNotCompareKey(), String.join(",", headerSelectFieldsWithNotCompare));
	}

	private String getQueryFilterParameterKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "qfp");
	}

	FilterParameter getQueryFilterParameter() {
		String filterParameterKey = getQueryFilterParameterKey();
		if (getCacheMap().get(filterParameterKey) != null) {
			// Parsed fresh on each call, under "qfp".
			return ControlTypes.fromJsonStringToObj(getCacheMap().get(filterParameterKey));
		}
		return new FilterParameter();
	}

	void setQueryFilterParameter(FilterParameter queryFilterParameter) {
		getCacheMap().put(getQueryFilterParameterKey(), ControlTypes.toJsonString(queryFilterParameter));
	}

	private String getListFieldsKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "lf");
	}

	List<String> getCachedListFields() {
		List<String> listFields = new ArrayList<>();
		String cacheKey = getListFieldsKey();
		if (getCacheMap().get(cacheKey) != null) {
			// JSON array of field keys; a missing entry gives an empty ArrayList.
			listFields = SerializationUtils.fromJsonStringToList(getCacheMap().get(cacheKey), String.class);
		}
		return listFields;
	}

	void putCachedListFields(List<String> listFields) {
		String cacheKey = getListFieldsKey();
		getCacheMap().put(cacheKey, SerializationUtils.toJsonString(listFields));
	}

	private String getListKeyFieldsKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "lkf");
	}

	Map<String, String> getCachedListKeyFields() {
		Map<String, String> listFields = new HashMap<>();
		String cacheKey = getListKeyFieldsKey();
		if (getCacheMap().get(cacheKey) != null) {
			// Read as a raw Map from the JSON that putCachedListKeyFields wrote.
			listFields = SerializationUtils.fromJsonString(getCacheMap().get(cacheKey), Map.class);
		}
		return listFields;
	}

	void putCachedListKeyFields(Map<String, String> keyFieldsMap) {
		String cacheKey = getListKeyFieldsKey();
		getCacheMap().put(cacheKey, SerializationUtils.toJsonString(keyFieldsMap));
	}

	private String getMultiSortFieldsKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "msf");
	}

	public Collection<String> getMultiSortFields() {
		Collection<String> listFields = new ArrayList<>();
		String cacheKey = getMultiSortFieldsKey();
		// Order in the returned list follows the JSON array written by putMultiSortFields.
		if (getCacheMap().get(cacheKey) != null) {
			listFields = SerializationUtils.fromJsonStringToList(getCacheMap().get(cacheKey), String.class);
		}
		return listFields;
	}

	public void putMultiSortFields(Collection<String> multiSortFields) {
		String cacheKey = getMultiSortFieldsKey();
		getCacheMap().put(cacheKey, SerializationUtils.toJsonString(multiSortFields));
	}

	private String getFieldSortConfigKey() {
		// Unprefixed key shared by all lists on the page.
		return "fsc";
	}

	public List<FieldSort> getFieldSortConfig() {
		List<FieldSort> fieldSorts = new ArrayList<>();
		String cacheKey = getFieldSortConfigKey();
		if (getCacheMap().get(cacheKey) != null) {
			fieldSorts = SerializationUtils.fromJsonStringToList(getCacheMap().get(cacheKey), FieldSort.class);
		}
		return fieldSorts;
	}

	public void putFieldSortConfig(List<FieldSort> fieldSorts) {
		String cacheKey = getFieldSortConfigKey();
		getCacheMap().put(cacheKey, SerializationUtils.toJsonString(fieldSorts));
	}

	private String getCurrentListAllRowCollectionKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "clarc");
	}

	ListSelectedRowCollection currentListAllSelectedRows;

	/**
	 * Held rows win; otherwise the batches under "clarc" are merged into one collection.
	 */
	ListSelectedRowCollection getCurrentListAllRowCollection() {
		if (this.currentListAllSelectedRows != null) {
			return this.currentListAllSelectedRows;
		}

		this.currentListAllSelectedRows = getListSelectedRowCollectionByPart(getCurrentListAllRowCollectionKey());

		return this.currentListAllSelectedRows;
	}

	private ListSelectedRowCollection getListSelectedRowCollectionByPart(String cacheKey) {
		// Starts empty so an absent index returns no rows rather than null.
		ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();

		String batchstr = getCacheMap().get(cacheKey);
		if (batchstr == null) {
			return listSelectedRowCollection;
		}

		// The index entry holds comma-separated batch numbers, e.g. "0,2"; the rows of "<key>_0"
		// and "<key>_2" are concatenated in that order.
		String[] batchArray = batchstr.split("\\,");
		for (String batchKey : batchArray) {
			String collectionString = getCacheMap().get(cacheKey + "_" + batchKey);
			// A batch listed in the index but missing from the map is skipped.
			if (collectionString != null) {
				listSelectedRowCollection.addAll(ListSelectedRowCollection.deSerialize(collectionString));
			}
		}
		return listSelectedRowCollection;
	}

	void putCurrentListAllRowCollection(ListSelectedRowCollection listSelectedRowCollection) {
		// A null collection writes nothing but still clears the held rows, so the next get reloads
		// from the cache.
		if (listSelectedRowCollection != null) {
			putListSelectedRowCollectionByPart(listSelectedRowCollection, getCurrentListAllRowCollectionKey());
		}
		this.currentListAllSelectedRows = listSelectedRowCollection;
	}

	private void putListSelectedRowCollectionByPart(ListSelectedRowCollection listSelectedRowCollection,
			String cacheKey) {
		// ALL replaces the whole stored collection.
		putListSelectedRowCollectionByPart(listSelectedRowCollection, cacheKey, ModifyType.ALL);
	}

	private void putListSelectedRowCollectionByPart(ListSelectedRowCollection listSelectedRowCollection,
			String cacheKey, ModifyType modifyType) {

		// Batch number to the rows that batch holds after this call; only these batches are
		// written.
		Map<String, ListSelectedRowCollection> batchMap = new HashMap<>(16);

		List<String> batchList = new ArrayList<>(10);

		String batchStr = getCacheMap().get(cacheKey);
		// For ADD and UPDATE the old index is kept so batches not touched stay listed.
		if (StringUtils.isNotBlank(batchStr) && modifyType != ModifyType.ALL) {
			batchList.addAll(Arrays.asList(batchStr.split("\\,")));
		}

		// For ALL each old batch is blanked to "[]" and batchList starts empty, so the index ends
		// up listing only the new batches; with no new rows the old index stays but every batch it
		// names now reads as empty.
		if (StringUtils.isNotBlank(batchStr) && modifyType == ModifyType.ALL) {
			for (String batchKey : batchStr.split("\\,")) {
				getCacheMap().put(cacheKey + "_" + batchKey, "[]");
			}
		}

		// Fills batchMap; under ADD each touched batch first gets its stored rows.
		collectBatchData(listSelectedRowCollection, cacheKey, modifyType, batchMap);

		for (Map.Entry<String, ListSelectedRowCollection> entry : batchMap.entrySet()) {
			// Every touched batch is rewritten whole; under UPDATE that batch then holds only the
			// rows passed in, and its earlier rows are gone.
			getCacheMap().put(cacheKey + "_" + entry.getKey(), entry.getValue().serialize());
			// Keeps each batch number once in the index.
			if (!batchList.contains(entry.getKey())) {
				batchList.add(entry.getKey());
			}
		}

		// An empty list would write an empty index, so nothing is written and any existing index
		// entry stays.
		if (!batchList.isEmpty()) {
			getCacheMap().put(cacheKey, String.join(",", batchList));
		}

	}

	/**
	 * How putListSelectedRowCollectionByPart treats stored batches: ALL blanks them all, ADD
	 * merges into the touched ones, UPDATE overwrites the touched ones.
	 */
	enum ModifyType {
		ALL, ADD, UPDATE
	}

	private Set<ListSelectedRow> getListSelectedRowSet(
			ListSelectedRowCollection currentListSelectedRowCollection) {
		// Hashing follows ListSelectedRow's equals and hashCode, which decide what counts as a
		// duplicate row.
		Set<ListSelectedRow> currentPkSet = new HashSet<>(16);
		for (ListSelectedRow listSelectedRow : currentListSelectedRowCollection) {
			currentPkSet.add(listSelectedRow);
		}
		return currentPkSet;
	}

	private void collectBatchData(ListSelectedRowCollection listSelectedRowCollection, String cacheKey,
			ModifyType modifyType, Map<String, ListSelectedRowCollection> batchMap) {
		// the rows each batch holds, to keep a row once in its batch
		Map<String, Set<ListSelectedRow>> batchRowSets = new HashMap<>(16);
		for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
			// Example: row key 2345 gives batch 2, written to the entry "<cacheKey>_2".
			Integer indexKey = listSelectedRow.getRowKey() / REDISBATCHSIZE;
			ListSelectedRowCollection listSelectedRowCollection2 = batchMap.get(indexKey.toString());
			if (listSelectedRowCollection2 == null) {
				// The stored batch is read only the first time a batch number is met in this call.
				String collectionString = getCacheMap().get(cacheKey + "_" + indexKey);
				listSelectedRowCollection2 = new ListSelectedRowCollection();
				// Only ADD starts from the stored rows; UPDATE and ALL start each touched batch
				// empty.
				if (collectionString != null && modifyType == ModifyType.ADD) {
					listSelectedRowCollection2.addAll(ListSelectedRowCollection.deSerialize(collectionString));
				}
				// The set tracks the batch's current rows so neither a stored row nor a repeat in
				// the input is added twice.
				batchRowSets.put(indexKey.toString(), getListSelectedRowSet(listSelectedRowCollection2));
				batchMap.put(indexKey.toString(), listSelectedRowCollection2);
			}
			// Set.add returns false for a row already present, so each row keeps the position of
			// its first appearance in the batch.
			if (batchRowSets.get(indexKey.toString()).add(listSelectedRow)) {
				listSelectedRowCollection2.add(listSelectedRow);
			}
		}
	}

	private String getListSeletedRowCollectionKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "lsrc");
	}

	/**
	 * The rows of the batches the row keys fall into, each batch once: keys 5, 1500 and 20 read
	 * batches 0 and 1.
	 */
	ListSelectedRowCollection getCachedSelectedRowsByPart(Integer... pks) {
		return getSelectedRowsByPart(getListSeletedRowCollectionKey(), pks);
	}

	private ListSelectedRowCollection getSelectedRowsByPart(String cacheKey, Integer... pks) {
		ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();
		// Linked set: each batch is read once, in the order its first key appears.
		Set<Integer> batchKeys = new LinkedHashSet<>(16);
		for (Integer pk : pks) {
			// Integer division: keys 5 and 20 both map to batch 0.
			batchKeys.add(pk / REDISBATCHSIZE);
		}
		for (Integer batchKey : batchKeys) {
			String collectionString = getCacheMap()
					.get(cacheKey + "_" + batchKey);
			// Missing batches add nothing.
			if (collectionString != null) {
				listSelectedRowCollection.addAll(ListSelectedRowCollection.deSerialize(collectionString));
			}
		}

		return listSelectedRowCollection;
	}

	void removeCachedSelectedRowsByPart(Integer... pks) {
		removeSelectRowsByPart(getListSeletedRowCollectionKey(), pks);
		// Held rows are dropped so the next getCachedSelectedRows rebuilds from the cache.
		this.cachedSelectedRows = null;
	}

	void removeCurrentCachedSelectedRowsByPart(Integer... pks) {
		removeSelectRowsByPart(getCurrentListSeletedRowCollectionKey(), pks);
		this.currentCachedSelectedRows = null;
	}

	/**
	 * Removes whole batches, not single rows. The batch of each key is blanked with "[]" and
	 * dropped from the index.
	 */
	void removeSelectRowsByPart(String cacheKey, Integer... pks) {
		List<String> batchList = new ArrayList<>(10);
		String batchStr = getCacheMap().get(cacheKey);
		if (StringUtils.isNotBlank(batchStr)) {
			batchList.addAll(Arrays.asList(batchStr.split("\\,")));
		}
		for (Integer pk : pks) {
			Integer indexKey = pk / REDISBATCHSIZE;
			String indexKeyStr = indexKey.toString();
			// Every occurrence of the batch number leaves the index.
			batchList.removeIf(t -> t.equals(indexKeyStr));

			// The batch is blanked even when it was not in the index; key 1500 blanks
			// "<cacheKey>_1", taking every row with keys 1000 to 1999 with it.
			getCacheMap().put(cacheKey + "_" + indexKey, "[]");
		}

		// Always rewritten, so removing the last batch leaves an empty index string rather than no
		// entry.
		getCacheMap().put(cacheKey, String.join(",", batchList));
	}

	void putCachedSelectedRowsByPart(ListSelectedRowCollection listSelectedRowCollection, ModifyType modifyType) {
		// A null argument writes nothing; either way the held rows are dropped so the next get
		// reads the merged state from the cache.
		if (listSelectedRowCollection != null) {
			putListSelectedRowCollectionByPart(listSelectedRowCollection, getListSeletedRowCollectionKey(), modifyType);
		}
		this.cachedSelectedRows = null;
	}

	/**
	 * Held merge of all "lsrc" batches; null means reload on the next get.
	 */
	ListSelectedRowCollection cachedSelectedRows;

	ListSelectedRowCollection getCachedSelectedRows() {
		if (this.cachedSelectedRows != null) {
			return this.cachedSelectedRows;
		}
		this.cachedSelectedRows = getListSelectedRowCollectionByPart(getListSeletedRowCollectionKey());

		return this.cachedSelectedRows;
	}

	void putCachedSelectedRows(ListSelectedRowCollection listSelectedRowCollection) {
		if (listSelectedRowCollection != null) {
			putListSelectedRowCollectionByPart(listSelectedRowCollection, getListSeletedRowCollectionKey());
		}
		// Unlike the ByPart put, the given collection becomes the held value directly.
		this.cachedSelectedRows = listSelectedRowCollection;
	}

	private String getListNotSeletedRowCollectionKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "lnsrc");
	}

	ListSelectedRowCollection cachedNotSelectedRows;

	ListSelectedRowCollection getCachedNotSelectedRows() {
		if (this.cachedNotSelectedRows != null) {
			return this.cachedNotSelectedRows;
		}
		this.cachedNotSelectedRows = new ListSelectedRowCollection();
		String cacheKey = getListNotSeletedRowCollectionKey();
		// Not batched: the whole not-selected collection is one entry.
		if (getCacheMap().get(cacheKey) != null) {
			this.cachedNotSelectedRows = ListSelectedRowCollection.deSerialize(getCacheMap().get(cacheKey));
		}
		return this.cachedNotSelectedRows;
	}

	void putCachedNotSelectedRows(ListSelectedRowCollection listSelectedRowCollection) {
		String cacheKey = getListNotSeletedRowCollectionKey();
		if (listSelectedRowCollection != null) {
			// A null argument leaves the cached entry but sets the held value to null, so the next
			// get reparses the old entry.
			getCacheMap().put(cacheKey, listSelectedRowCollection.serialize());
		}
		this.cachedNotSelectedRows = listSelectedRowCollection;
	}

	private String getLinkQueryPkIdCollectionKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "linkQueryPkIdCollection");
	}

	public LinkQueryPkIdCollection getLinkQueryPkIdCollection() {
		LinkQueryPkIdCollection linkQueryPkIdCollection = new LinkQueryPkIdCollection();
		String cacheKey = getLinkQueryPkIdCollectionKey();
		if (getCacheMap().get(cacheKey) != null) {
			// Parsed anew per call; an absent entry gives an empty collection.
			linkQueryPkIdCollection = LinkQueryPkIdCollection.deSerialize(getCacheMap().get(cacheKey));
		}
		return linkQueryPkIdCollection;
	}

	public void putLinkQueryPkIdCollection(LinkQueryPkIdCollection linkQueryPkIdCollection) {
		String cacheKey = getLinkQueryPkIdCollectionKey();
		// Null is ignored, keeping whatever was stored.
		if (linkQueryPkIdCollection != null) {
			getCacheMap().put(cacheKey, linkQueryPkIdCollection.serialize());
		}
	}

    private String getRouteInfoKey() {
		// Unprefixed route key, shared across the page.
		return "rk";
	}

	public String getRouteKey() {
		String cacheKey = getRouteInfoKey();
		if (getCacheMap().get(cacheKey) != null) {
			return getCacheMap().get(cacheKey);
		}
		return "";
	}

	public void putRouteKey(String routeKey) {
		// Null is ignored; an empty string is stored as given.
		if (routeKey != null) {
			getCacheMap().put(getRouteInfoKey(), routeKey);
		}
	}

	private String getArchiveInfoKey() {
		// Unprefixed, like the route key.
		return "ak";
	}

	public String getArchiveKey() {
		String cacheKey = getArchiveInfoKey();
		if (getCacheMap().get(cacheKey) != null) {
			return getCacheMap().get(cacheKey);
		}
		return "";
	}

	public void putArchiveKey(String archiveKey) {
		if (archiveKey != null) {
			getCacheMap().put(getArchiveInfoKey(), archiveKey);
		}
	}

    private String getDataCountKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "dc");
	}

	int getDataCount() {
		String cacheKey = getDataCountKey();
		String value = getCacheMap().get(cacheKey);
		if (value == null) {
			return 0;
		}
		// Parsed as int; text that is not a decimal integer throws NumberFormatException.
		return Integer.parseInt(value);
	}

	void putDataCount(int dataCount) {
		String cacheKey = getDataCountKey();
		// Goes to the working map and reaches pageCache at savePageCache.
		getCacheMap().put(cacheKey, String.valueOf(dataCount));
	}
	
	void putDataCountImdediately(int dataCount) {
        String cacheKey = getDataCountKey();
        // Written straight to pageCache; the working map is not updated, so getDataCount on this
        // instance returns the map's old value until the map is reloaded.
        this.pageCache.put(cacheKey, String.valueOf(dataCount));
    }

	private String getBillDataCountKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "bdc");
	}

	int getBillDataCount() {
		String cacheKey = getBillDataCountKey();
		String value = getCacheMap().get(cacheKey);
		if (value == null) {
			return 0;
		}
		// Same parsing and default as getDataCount, under "bdc".
		return Integer.parseInt(value);
	}

	void putBillDataCount(int billDataCount) {
		String cacheKey = getBillDataCountKey();
		getCacheMap().put(cacheKey, String.valueOf(billDataCount));
	}
	
	void putBillDataCountImdediately(int billDataCount) {
        String cacheKey = getBillDataCountKey();
        // Direct write, with the same effect on the working map as putDataCountImdediately.
        this.pageCache.put(cacheKey, String.valueOf(billDataCount));
    }

	String getFloatBottomDataKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "fbd");
	}

	List<SummaryResult> getFloatBottomData() {
		String cacheKey = getFloatBottomDataKey();
		// Read from pageCache, not the working map, matching putFloatBottomData, which writes
		// there directly.
		String floatBottomDataStr = this.pageCache.get(cacheKey);
		if (floatBottomDataStr == null) {
			return new ArrayList<>();
		} else {
			List<SummaryResult> results = SerializationUtils.fromJsonStringToList(floatBottomDataStr,
					SummaryResult.class);
			if (results != null) {
				// Every result gets the current user's number format; the user id must be numeric
				// text for Long.valueOf.
				String userId = RequestContext.get().getUserId();
				FormatObject formatObject = FormatFactory.getFormat(Long.valueOf(userId));
				for (SummaryResult summaryResult : results) {
					summaryResult.getNumberPrecision().setFormatObject(formatObject);
				}
			}
			// A stored "[]" gives an empty list.
			return results;
		}
	}

    void putFloatBottomData(List<SummaryResult> floatBottomData) {
        String cacheKey = getFloatBottomDataKey();
        if (floatBottomData != null) {
            // An empty list still overwrites the stored data, as "[]"; null writes nothing.
            this.pageCache.put(cacheKey,
                floatBottomData.isEmpty() ? "[]" : SerializationUtils.toJsonString(floatBottomData));
        }
    }

	String getTotalFloatBottomDataKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "tfbd");
	}

	void putTotalFloatBottomData(List<SummaryResult> floatBottomData) {
		String cacheKey = getTotalFloatBottomDataKey();
		if (floatBottomData != null) {
			// Same rule as putFloatBottomData, under "tfbd".
			this.pageCache.put(cacheKey,
					floatBottomData.isEmpty() ? "[]" : SerializationUtils.toJsonString(floatBottomData));
		}
	}

	private String getFieldSumDataKey() {
		// Prefix for per-field sums built without "%s_%s": preKey "list" and field "amount" give
		// "list_FieldSumData_amount".
		return preKey + "_FieldSumData_";
	}

	void clearCachedSumData(List<String> groupBySumFields) {
		// Both summary lists are reset to "[]" and each grouped field's sum entry set to "", all
		// directly in pageCache, so no savePageCache is needed for them.
		putTotalFloatBottomData(new ArrayList<>());
		putFloatBottomData(new ArrayList<>());
		for (String groupBySumField : groupBySumFields) {
			pageCache.put(getFieldSumDataKey() + groupBySumField, "");
		}
	}

	private String getShowTipsKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "stk");
	}

    Map<String, Object> getCachedShowTips() {
        String tips = getCacheMap().get(getShowTipsKey());
        // Missing or empty text gives null, not an empty map.
        if (tips != null && !"".equals(tips)) {
            return SerializationUtils.deSerializeFromBase64(tips);
        }
        return null;
    }

    void putCachedShowTips(Map<String, Object> tipsInfo) {
        String cacheKey = getShowTipsKey();
        if (tipsInfo != null) {
            // Null is ignored, keeping any older tips.
            getCacheMap().put(cacheKey, SerializationUtils.serializeToBase64(tipsInfo));
        }
    }

	private String getCurrentListSeletedRowCollectionKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "clsrc");
	}

	/**
	 * Same batch lookup as getCachedSelectedRowsByPart, under the "clsrc" key.
	 */
	ListSelectedRowCollection getCurrentCachedSelectedRowsByPart(Integer... pks) {
		return getSelectedRowsByPart(getCurrentListSeletedRowCollectionKey(), pks);
	}

	void putCurrentCachedSelectedRowsByPart(ListSelectedRowCollection listSelectedRowCollection,
			ModifyType modifyType) {
		// The collection must not be null: it is iterated here without the check the other put
		// methods make.
		putListSelectedRowCollectionByPart(listSelectedRowCollection, getCurrentListSeletedRowCollectionKey(),
				modifyType);
		// Held rows are dropped; the next get merges the batches again.
		this.currentCachedSelectedRows = null;
	}

	private ListSelectedRowCollection currentCachedSelectedRows;

	ListSelectedRowCollection getCurrentCachedSelectedRows() {
		if (this.currentCachedSelectedRows != null) {
			return this.currentCachedSelectedRows;
		}
		this.currentCachedSelectedRows = getListSelectedRowCollectionByPart(getCurrentListSeletedRowCollectionKey());

		return this.currentCachedSelectedRows;
	}

	void putCurrentCachedSelectedRows(ListSelectedRowCollection listSelectedRowCollection) {
		if (listSelectedRowCollection != null) {
			putListSelectedRowCollectionByPart(listSelectedRowCollection, getCurrentListSeletedRowCollectionKey());
		}
		this.currentCachedSelectedRows = listSelectedRowCollection;
	}

	private String getAppendListSeletedRowCollectionKey() {
		return String.format(TWO_PLACEHOLDER, this.preKey, "alsrc");
	}

	ListSelectedRowCollection appendCachedSelectedRows;

	ListSelectedRowCollection getAppendCachedSelectedRows() {
		if (this.appendCachedSelectedRows != null) {
			return this.appendCachedSelectedRows;
		}
		// Batches under "alsrc"; clearSelectedRows does not touch them.
		this.appendCachedSelectedRows = getListSelectedRowCollectionByPart(getAppendListSeletedRowCollectionKey());

		return this.appendCachedSelectedRows;
	}

	void putAppendCachedSelectedRows(ListSelectedRowCollection listSelectedRowCollection) {
		if (listSelectedRowCollection != null) {
			putListSelectedRowCollectionByPart(listSelectedRowCollection, getAppendListSeletedRowCollectionKey());
		}
		// The held value is replaced even by null, which forces a reload on the next get.
		this.appendCachedSelectedRows = listSelectedRowCollection;
	}

	public final void setAppendingListColumnFilters(
			Map<String, ListColumnFilterCollection> listColumnFilterMap) {
		// A null or empty map is ignored, so earlier filters remain in the cache.
		if (listColumnFilterMap != null && !listColumnFilterMap.isEmpty()) {
			getCacheMap().put(APPENDING_LIST_COLUMN_FILTERS,
					SerializationUtils.toJsonString(listColumnFilterMap));
		}
	}

	/**
	 * Date format for reading the appending filters back; its parse takes date-time text, or a
	 * yyyy-MM-dd date when the text has at most ten characters.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {

		private static final long serialVersionUID = 1L;

		// Second format for short values, held per instance.
		private SimpleDateFormat shortSDF = new SimpleDateFormat("yyyy-MM-dd");

		@Override
		public Date parse(String source) throws ParseException {
			// Null text yields a null date instead of an exception.
			if (source == null) {
				return null;
			}
			// Ten characters is the length of a yyyy-MM-dd date; any shorter text also takes this
			// path and is parsed as a date alone.
			if (source.length() <= 10) {
				return shortSDF.parse(source);
			}
			return super.parse(source);
		}
	};

	public final Map<String, ListColumnFilterCollection> getAppendingListColumnFilters() {
		Object object = getCacheMap().get(APPENDING_LIST_COLUMN_FILTERS);
		Map<String, ListColumnFilterCollection> listColumnFilterMap = new HashMap<>();
		// A new mapper per call, set up with the date format above.
		ObjectMapper lomap = new ObjectMapper();
		lomap.setDateFormat(this.sdf);
		// Unknown JSON properties are ignored rather than failing the read.
		lomap.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// Floating-point numbers become BigDecimal, so filter values keep their decimal digits.
		lomap.configure(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS, true);
		if (object != null) {
			try {
				listColumnFilterMap = lomap.readValue(object.toString(),
						new TypeReference<Map<String, ListColumnFilterCollection>>() {
						});
			} catch (JsonProcessingException e) {
				// A parse failure becomes a KDException with code DESERIALIZEERROR, keeping the
				// Jackson error as its cause.
				throw new KDException(e,
						new ErrorCode("DESERIALIZEERROR",
								"Deserialize error for getAppendingListColumnFilters"));
			}
		}
		// Empty map when nothing is stored.
		return listColumnFilterMap;
	}

	void clearSelectedRows() {
		// The "lsrc" and "clsrc" batches are blanked to "[]" and the not-selected rows stored as
		// an empty collection; appended rows stay.
		putCachedSelectedRows(new ListSelectedRowCollection());
		putCurrentCachedSelectedRows(new ListSelectedRowCollection());
		this.putCachedNotSelectedRows(new ListSelectedRowCollection());
		// Flushes now, so the empties reach pageCache at once and the working map is dropped.
		this.savePageCache();
	}

	private String getIsNewFilterKey() {
		return "inf";
	}

	/**
	 * Empty means not yet read; once read or set, the value is held for this instance.
	 */
	private Optional<Boolean> isNewFitler = Optional.empty();

	public void setNewFilter(boolean isNewFilter) {
		this.isNewFitler = Optional.of(isNewFilter);
		getCacheMap().put(getIsNewFilterKey(), Boolean.toString(isNewFilter));
	}

	public Optional<Boolean> isNewFilter() {
		if (isNewFitler.isPresent()) {
			return isNewFitler;
		}

		String isNewFilterKey = getIsNewFilterKey();
		String isNewFilterString = getCacheMap().get(isNewFilterKey);

		if (isNewFilterString == null) {
			// Empty Optional rather than false, so callers can tell never set from false; the
			// empty result is not held, so later calls look again.
			return Optional.empty();
		}

		isNewFitler = Optional.of(Boolean.parseBoolean(isNewFilterString));

		return isNewFitler;
	}

	private String getFilterModeKey() {
		return "fm";
	}

	/**
	 * Same tri-state scheme as isNewFitler.
	 */
	private Optional<Integer> filterMode = Optional.empty();

	public void setFilterMode(int filterMode) {
		this.filterMode = Optional.of(Integer.valueOf(filterMode));
		getCacheMap().put(getFilterModeKey(), String.valueOf(filterMode));
	}

	public Optional<Integer> getFilterMode() {
		if (this.filterMode.isPresent()) {
			return this.filterMode;
		}

		String filterModeKey = getFilterModeKey();
		String filterModeString = getCacheMap().get(filterModeKey);

		if (filterModeString == null) {
			return Optional.empty();
		}

		// Integer.valueOf throws on non-numeric text.
		this.filterMode = Optional.of(Integer.valueOf(filterModeString));

		return this.filterMode;
	}

	/**
	 * Last non-null value given to putCardSelectStatus, starting false; only the put reads it.
	 */
	private boolean cardSelectStatus;

	public boolean getCardSelectStatus() {
		// Read from the cache, not the field; blank or absent text means false.
		String cardSelectStatus = getCacheMap().get(CARD_SELECT_STATUS);
		if (StringUtils.isNotBlank(cardSelectStatus)) {
			return Boolean.parseBoolean(cardSelectStatus);
		}
		return false;
	}

	public void putCardSelectStatus(Boolean cardSelectStatus) {
		if (cardSelectStatus != null) {
			// A null argument keeps the previous value, so on a fresh instance
			// putCardSelectStatus(null) stores "false".
			this.cardSelectStatus = cardSelectStatus;
		}
		getCacheMap().put(CARD_SELECT_STATUS, Boolean.toString(this.cardSelectStatus));
	}

	private String getIsEnableCustomSumKey() {
		return "iecs";
	}

	void setEnableCustomSum(boolean enableCustomSum) {
		getCacheMap().put(getIsEnableCustomSumKey(), Boolean.toString(enableCustomSum));
	}

	boolean isEnableCustomSum() {
		String isEnableCustomSumKey = getIsEnableCustomSumKey();

		if (getCacheMap().get(isEnableCustomSumKey) == null) {
			// Custom sums count as enabled until set otherwise.
			return true;
		}

		return Boolean.parseBoolean(getCacheMap().get(isEnableCustomSumKey));
	}
}
