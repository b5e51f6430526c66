/*
 * Drives a list query panel whose child grids (fast search, common filter, scheme filter) turn
 * client requests into filter values, a shared ControlContext, cached ListCache state and client
 * metadata. bindData sets the panel up in a fixed order: reload stored metadata, configure the
 * grids and run init listeners, decide on OR queries, pick the entry entity, then load filters
 * from the page cache, a default scheme or grid defaults before rendering columns and the scheme
 * list. Search entry points such as commonSearch, schemeSearch, switchFilterMode and
 * setCommonFilterConfig rebuild the grids and pass the filter values to a fresh
 * FilterControlHelper, which parses them into the context and cache. F7 and text pickers open
 * forms whose close callbacks return through closedCallBack and are routed by a '$'-separated
 * action id. Several members are created lazily and reset by setters: setBillFormId drops the
 * entity type and filter model, and setCompareTypeConfig drops the compare-type map.
 */
package kd.bos.filter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityMetadataProvider;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterKeyValue;
import kd.bos.entity.filter.FilterKeyValueCollection;
import kd.bos.entity.filter.FilterKeyValueCollections;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.filter.FilterModelContext;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.SortObject;
import kd.bos.entity.filter.TypeChange;
import kd.bos.entity.param.ShowColumn;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.exception.XDBErrorCode;
import kd.bos.filter.events.CloseQueryByOrEvent;
import kd.bos.filter.events.CloseQueryByOrListener;
import kd.bos.filter.events.ExpandEvent;
import kd.bos.filter.events.ExpandListener;
import kd.bos.filter.events.SetFilterContainerBaseDataSearchClosedEvent;
import kd.bos.filter.events.SetFilterContainerBaseDataSearchClosedListener;
import kd.bos.filter.events.SetFilterContainerFlatEvent;
import kd.bos.filter.events.SetFilterContainerFlatListener;
import kd.bos.filter.model.NlpAnalysisHttpRequest;
import kd.bos.filter.model.NlpAnalysisHttpResponse;
import kd.bos.form.BindingContext;
import kd.bos.form.ClientControlTypes;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ControlTypes;
import kd.bos.form.CoreLicenseServiceFacade;
import kd.bos.form.FilterF7Helper;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageProxy;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.AfterSearchClickListener;
import kd.bos.form.control.events.BaseDataColumnDependFieldSetEvent;
import kd.bos.form.control.events.BaseDataColumnDependFieldSetListener;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.control.events.SwitchModeListener;
import kd.bos.form.events.AfterBindDataEvent;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.BillList;
import kd.bos.list.ControlContext;
import kd.bos.list.FilterControlContext;
import kd.bos.list.IListView;
import kd.bos.list.IMobileListView;
import kd.bos.list.ITemplateControl;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListCache;
import kd.bos.list.ListShowParameter;
import kd.bos.list.SelectedRowCondition;
import kd.bos.list.ViewCommonUtil;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.service.IUserService;
import kd.bos.service.KDDateUtils;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.xdb.ExceedShardingQueryLimit;
import kd.bos.xdb.mservice.ShardingMetadataService;
import kd.bos.xdb.mservice.ShardingMetadataServiceImpl;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 *
 * 列表查询面板
 * 		fastfilter：快速查询																<br/>
 * 		schemefilter：方案查询																<br/>
 * 		customfilter：条件查询																<br/>
 */
@SdkPublic
public class FilterContainer extends Container implements ITemplateControl, ICloseCallBack, IFilterControlCache {

	/**
	 * Key "value" is used to read a client combo item's value in getCompareTypeId and to send a
	 * text value back in closeCallBackForText; VALUE is a different key, the capitalised "Value"
	 * list inside a filter row.
	 */
	private static final String VALUE2 = "value";

	private static final Log log = LogFactory.getLog(FilterContainer.class);

	/**
	 * Key in searchValueMap whose values apply to every fast-search column at once; when it is
	 * present together with quickSearchAll, the fast defaults become one row that covers all
	 * column field names instead of one row per column.
	 */
	private static final String FASTFILTER_ALL_KEY = "quanbu_id_6ab82085_7ef3_4a6d_9ad9_b02e54bfb06f";

	/**
	 * Instantiated reflectively by getFilterModel through TypesContainer; a new name only takes
	 * effect once the cached model is cleared, which setBillFormId does.
	 */
	private String filterModelClassName = "kd.bos.filter.FilterModel";
	
	/**
	 * 是否默认折叠
	 */
	private boolean defCollapse = true;

	/**
	 * Used by convertDescToCompare to bring date, time and datetime words from NLP results into
	 * one text form; SimpleDateFormat keeps mutable state and is not thread-safe, so each
	 * container has its own instance.
	 */
	private DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Top-level keys of a filter-values map: fastfilter holds fast-search rows and customfilter
	 * holds common-filter rows, while the scheme paths use the literal "schemefilter"; FIEIDNAME
	 * and VALUE key the entries inside a single row.
	 */
	private static final String FASTFILTER = "fastfilter";
	private static final String CUSTOMFILTER = "customfilter";
	private static final String FIEIDNAME = "FieldName";
	private static final String VALUE = "Value";
	private static final String SCHEME = "scheme";
	private static final String ADVANCE = "advance";
	private static final String MAINFILTERCONTENT = "mainFilterContent";
	/**
	 * First part of the close-callback action id for reference-bill pickers; closedCallBack
	 * compares it case-insensitively to send the result to closeCallBackForRefBill.
	 */
	private static final String REF_BILL_CALLBACK_PREFIX = "RefBill";

	/**
	 * Source of fieldCompareTypeMap; getFieldCompareTypeMap only builds entries when this is
	 * non-null.
	 */
	private CompareTypeConfig compareTypeConfig;
	private String linkQueryDescription;
	/**
	 * Primary keys of a linked query; when non-empty, bindData skips default filters and restricts
	 * the query to these ids. It is loaded lazily from the list cache.
	 */
	private LinkQueryPkIdCollection linkQueryPkIdCollection;

	/**
	 * Field names the fast-search grid must offer; initFastSearchGridView adds a bare column for
	 * each name the grid lacks. An empty list puts getDefaultFastFilterValues and bindData into
	 * all-fields mode.
	 */
	private List<String> searchFields = new ArrayList<>();

	/**
	 * Default fast-search values keyed by field name or FASTFILTER_ALL_KEY, plus the smart-filter
	 * keys that buildSmartFilterContent reads; setFastSearchValueMap writes into it, and bindData
	 * may send the whole map to the client.
	 */
	Map<String, List<Object>> searchValueMap = new HashMap<>();

	/**
	 * Passed on to every grid view in initFilterGridViewPropeties, so these consumers apply to all
	 * grids.
	 */
	private List<Consumer<SetFilterEvent>> setFilterListeners = new ArrayList<>();

	/**
	 * Listener lists are either looped over here (flat mode in collectFilterMode, base-data search
	 * close in createClientConfig, bind around bindData, init in pluginInit, depend fields, OR
	 * query in initQueryBy, expand) or handed to FilterControlHelper (switch mode, F7 select,
	 * search click, after search); loops run in registration order.
	 */
	private List<SwitchModeListener> switchModeListeners = new ArrayList<>();
	private List<SetFilterContainerBaseDataSearchClosedListener> setFilterContainerBaseDataSearchClosedListeners = new ArrayList<>();
	private List<SetFilterContainerFlatListener> setFilterContainerFlatListeners = new ArrayList<>();
	private List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();
	private List<AfterBindDataListener> afterBindDataListeners = new ArrayList<>();
	private List<BeforeFilterF7SelectListener> beforeF7SelectListeners = new ArrayList<>();
	private List<SearchClickListener> searchClickListeners = new ArrayList<>();
	private List<AfterSearchClickListener> afterSearchClickListeners = new ArrayList<>();
	private List<FilterContainerInitListener> filterContainerInitListeners = new ArrayList<>();
	private List<BaseDataColumnDependFieldSetListener> baseDataColumnDependFieldSetListeners = new ArrayList<>();
	private List<CloseQueryByOrListener> queryByOrListeners = new ArrayList<>();
	private List<ExpandListener> expandListeners = new ArrayList<>(10);

	/**
	 * Created on first use from the view's page cache and keyed by this control's key, so several
	 * panels on one page keep separate state; the view must already be set.
	 */
	protected ListCache getListCache() {
		if (listCache == null) {
			IPageCache pageCache = (IPageCache) this.getView().getService(IPageCache.class);
			listCache = new ListCache(pageCache, this.getKey());
		}
		return listCache;
	}

	@ComplexPropertyAttribute
	@Deprecated
	@SdkInternal
	public CompareTypeConfig getCompareTypeConfig() {
		return compareTypeConfig;
	}

	@Deprecated
	@SdkInternal
	public void setCompareTypeConfig(CompareTypeConfig compareTypeConfig) {
		this.compareTypeConfig = compareTypeConfig;
		//比较类型配置变化后，fieldCompareTypeMap需要重新创建
		fieldCompareTypeMap = null;

	}

	public String getLinkQueryDescription() {
		return linkQueryDescription;
	}

	public void setLinkQueryDescription(String linkQueryDescription) {
		this.linkQueryDescription = linkQueryDescription;
	}

	/**
	 * The first access pulls the collection from the list cache and sets againLinkSearch, which
	 * renderControl sends to the client; later calls return the held instance without reading the
	 * cache again.
	 */
	public LinkQueryPkIdCollection getLinkQueryPkIdCollection() {
		if (linkQueryPkIdCollection == null) {
			linkQueryPkIdCollection = getListCache().getLinkQueryPkIdCollection();
			againLinkSearch = true;
		}
		return linkQueryPkIdCollection;
	}

	/**
	 * Keeps the field and the list cache in step; closeLinkQuery passes an empty collection here
	 * to end a linked query.
	 */
	public void putLinkQueryPkIdCollection(LinkQueryPkIdCollection linkQueryPkIdCollection) {
		this.linkQueryPkIdCollection = linkQueryPkIdCollection;
		getListCache().putLinkQueryPkIdCollection(linkQueryPkIdCollection);
	}

	/**
	 * Filter values from the last search or scheme, held in the list cache; most callers check
	 * isEmpty on the result to decide whether a cached state exists.
	 */
	public FilterContainerFilterValues getCachedFilterValues() {
		final ListCache listCache = getListCache();
		return listCache.getCachedFilterValues();
	}

	@Override
	@SdkInternal
	public void setCachedFilterValues(FilterContainerFilterValues cachedFilterValues) {
		getListCache().setCachedFilterValues(cachedFilterValues);
	}

	@SdkInternal
	public List<String> getSearchFields() {
		return searchFields;
	}

	@SdkInternal
	public void setSearchFields(List<String> searchFields) {
		this.searchFields = searchFields;
	}


	/**
	 * Returns the field itself, so changes made by callers affect the defaults this class reads
	 * later.
	 */
	public Map<String, List<Object>> getSearchValueMap() {
		return searchValueMap;
	}

	public void setSearchValueMap(Map<String, List<Object>> searchValueMap) {
		this.searchValueMap = searchValueMap;
	}

	public void addSetFilterListeners(Consumer<SetFilterEvent> setFilterListener) {
		setFilterListeners.add(setFilterListener);
	}

	public List<Consumer<SetFilterEvent>> getSetFilterListeners() {
		return setFilterListeners;
	}

	public void setSetFilterListeners(List<Consumer<SetFilterEvent>> setFilterListeners) {
		this.setFilterListeners = setFilterListeners;
	}

	@Deprecated
	@SdkInternal
	public List<Long> getSelectedMainOrgIds() {
		return selectedMainOrgIds;
	}

	@Deprecated
	@SdkInternal
	public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
		this.selectedMainOrgIds = selectedMainOrgIds;
	}

	@Deprecated
	public Map<String, Object> getSelectedValues() {
		return getListCache().getSelectedValues();
	}

	/**
	 * Stamps this control's key into the supplied context so the list and grids know which panel
	 * owns it; a null argument fails at this step.
	 */
	@SdkInternal
	public void setContext(ControlContext context) {
		this.context = context;
		this.context.setFilterControlKey(this.getKey());
	}

	/**
	 * Creates a default context with its own FilterControlContext on first access, so callers
	 * never receive null.
	 */
	@SdkInternal
	public ControlContext getContext() {
		if (context == null) {
			context = new ControlContext(new FilterControlContext());
			context.setFilterControlKey(this.getKey());
		}
		return context;
	}

	@SimplePropertyAttribute(name = "QuickSearchAll")
	@SdkInternal
	public boolean isQuickSearchAll() {
		return quickSearchAll;
	}

	@SdkInternal
	public void setQuickSearchAll(boolean quickSearchAll) {
		this.quickSearchAll = quickSearchAll;
	}

	public String getSchemeId() {
		return schemeId;
	}

	@KSMethod
	public void setSchemeId(String schemeId) {
		this.schemeId = schemeId;
	}

	@SimplePropertyAttribute
	@SdkInternal
	public int getVisible() {
		return visible;
	}

	@Override
	@SdkInternal
	public void setVisible(int visible) {
		this.visible = visible;
	}

	@ComplexPropertyAttribute
	@SdkInternal
	public Tips getCtlTips() {
		return ctlTips;
	}

	@SdkInternal
	public void setCtlTips(Tips ctlTips) {
		this.ctlTips = ctlTips;
	}

	public void addSwitchModeListener(SwitchModeListener listener) {
		this.switchModeListeners.add(listener);
	}

	public void addSetFilterContainerBaseDataSearchClosedListener(SetFilterContainerBaseDataSearchClosedListener listener) {
		this.setFilterContainerBaseDataSearchClosedListeners.add(listener);
	}

	@Deprecated
	@SdkInternal
	public void addSetFilterContainerFlatListener(SetFilterContainerFlatListener listener) {
		this.setFilterContainerFlatListeners.add(listener);
	}

	public void addBeforeBindDataListener(BeforeBindDataListener listener) {

		this.beforeBindDataListeners.add(listener);
	}

	public void addAfterBindDataListener(AfterBindDataListener listener) {

		this.afterBindDataListeners.add(listener);
	}

	public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
		this.beforeF7SelectListeners.add(listener);
	}

	public void addSearchClickListener(SearchClickListener listener) {
		this.searchClickListeners.add(listener);
	}

	public void addAfterSearchClickListener(AfterSearchClickListener listener) {
		this.afterSearchClickListeners.add(listener);
	}

	public void addFilterContainerInitListener(FilterContainerInitListener listener) {
		this.filterContainerInitListeners.add(listener);
	}

	public void addBaseDataColumnDependFieldSetListener(BaseDataColumnDependFieldSetListener listener) {
		this.baseDataColumnDependFieldSetListeners.add(listener);
	}

	public void addQueryByOrListener(CloseQueryByOrListener listener) {
		this.queryByOrListeners.add(listener);
	}

	public void addExpandListener(ExpandListener listener) {
		this.expandListeners.add(listener);
	}

	@KSMethod
	@SimplePropertyAttribute(name = "DefCollapse")
	@SdkInternal
	@DefaultValueAttribute("true")
	public boolean isDefCollapse() {
		return defCollapse;
	}

	@KSMethod
	@SdkInternal
	public void setDefCollapse(boolean defCollapse) {
		this.defCollapse = defCollapse;
	}

	/**
	 * Builds the metadata map sent to the client. "vi" carries visibility and is forced to 0 when
	 * the control is invisible; "defaultCollapse" is only sent when it differs from the default of
	 * true.
	 */
	@Override
	@SdkInternal
	public Map<String, Object> createClientConfig() {
		Map<String, Object> map = super.createClientConfig();
		map.put("type", ClientControlTypes.ListQueryPanel);
		if (isInvisible()) {
			map.put("vi", 0);
		} else {
			map.put("vi", getVisible());
		}
		if (getCtlTips() != null) {
			map.put("tips", getCtlTips());
		}
		if (!isDefCollapse()) {
			map.put("defaultCollapse", isDefCollapse());
		}

		// Listeners add field names to one shared event; any names collected are sent under
		// closeBaseDataFieldsSearch, and nothing is sent when the set is empty.
		final SetFilterContainerBaseDataSearchClosedEvent setFilterContainerBaseDataSearchClosedEvent = new SetFilterContainerBaseDataSearchClosedEvent(this);
		for (SetFilterContainerBaseDataSearchClosedListener searchClosedListener : setFilterContainerBaseDataSearchClosedListeners) {
			searchClosedListener.setFilterContainerBaseDataSearchClosed(setFilterContainerBaseDataSearchClosedEvent);
		}
		Collection<String> fieldNames = setFilterContainerBaseDataSearchClosedEvent.getFieldNames();
		if (!fieldNames.isEmpty()) {
			map.put("closeBaseDataFieldsSearch", fieldNames);
		}
		collectFilterMode(map);

		// 判断是否需要勾选方案分享
		if (this.isNeedShareScheme) {
			if (FilterSchemeUIProxy.isNeedShareScheme()) {
				map.put("isNeedShareScheme", true);
			}

		}
		// 高级过滤在F7中 判断是否需要增加方案分享
		if (this.getView() instanceof IListView) {
			if (this.isLookUp()) {
				if (FilterSchemeUIProxy.isNeedShareScheme()) {
					// 方案分享开关
					Object enableForScheme = ListBillParameterLoader.load(getEntityName(), "enablescheme");
					map.put("enablescheme", enableForScheme == null ? true : enableForScheme);

				}
			}
		}
		// 是否触发查询
		Object listtriggersearch = ListSysPublicParameter.option("listtriggersearch");
		if (this.getView() instanceof IListView) {
			if (listtriggersearch != null && listtriggersearch.equals("0")) {
				map.put("triggersearch", false);
			}
		}
		return map;
	}

	/**
	 * 高级过滤和初级过滤切换
	 */
	private void collectFilterMode(Map<String, Object> map) {
		// Only list views support mode switching; other views get neither key.
		if (!(this.getView() instanceof IListView)) {
			return;
		}
		FilterGridView filterGridView = this.getFilterGridView();
		SetFilterContainerFlatEvent setFilterContainerFlatEvent = new SetFilterContainerFlatEvent(this);
		Optional<Integer> filterMode = getListCache().getFilterMode();
		// 获取入参切换模式
		boolean isnewfilter = filterMode.isPresent() ? filterMode.get() == 1 :
				filterGridView != null && filterGridView.isNewFilter();
		//初始化时只关注用户是否存在过缓存，以及运行设置
		Optional<Boolean> newFilter = getListCache().isNewFilter();
		if (!newFilter.isPresent()) {
			//未保存用户设置
			for (SetFilterContainerFlatListener setFilterContainerFlatListener : setFilterContainerFlatListeners) {
				setFilterContainerFlatListener.setFilterContainerFlat(setFilterContainerFlatEvent);
			}
			if (!setFilterContainerFlatEvent.isNewFilter()) {
				//未设置启用，将切换入口隐藏
				getListCache().setNewFilter(false);
				map.put("newfilter", false);
			}//否则以入参为准
		} else {
			//显式关闭切换入口
			map.put("newfilter", false);
		}
		map.put("switchfiltermode", isnewfilter ? 1 : 0);
	}

	/**
	 * The new mode is stored first so the grid setup that follows reads it. A scheme view with an
	 * empty scheme id only clears the cached filter values; any other case rebuilds the container,
	 * parses the target view's values (grid defaults for "common", the stored scheme rows
	 * otherwise), caches them and re-renders.
	 */
	@SdkInternal
	public void switchFilterMode(int filterMode, String filterView, String schemeId) {
		FilterContainerFilterValues cachedFilterValues = this.getCachedFilterValues();
		this.getListCache().setFilterMode(filterMode);
		if ("scheme".equals(filterView) && schemeId.isEmpty()) {
			this.setCachedFilterValues(new FilterContainerFilterValues());
		} else {
			// Read before the grids are rebuilt so the new filters target the same entry entity
			// the user was viewing.
			String entryEntity = cachedFilterValues.getEntryEntity();
			this.clearSelection();
			this.setMetadata();
			this.initFilterGridView();
			this.pluginInit();
			FilterControlHelper filterControlHelper = createFilterControlHelper();
			filterControlHelper.setSwitchModeListeners(this.switchModeListeners);
			if ("common".equals(filterView)) {
				this.isCommonSearch = true;
				filterControlHelper.parseFilterValues(this.buildDefaultFilter(entryEntity), entryEntity, null);
			} else {
				// An unknown scheme id gives null; nothing is parsed, but the panel still
				// re-renders with the rebuilt grids.
				FilterScheme filterScheme = getFilterModel().getScheme(schemeId);
				if (filterScheme != null) {
					Map<String, List<Map<String, List<Object>>>> filterValues =
							buildSchemeFilterValues(null, (List<Map<String, List<Object>>>) SerializationUtils.deSerializeFromBase64(filterScheme.getScheme()), filterScheme.getEntryEntity());
					filterControlHelper.parseFilterValues(filterValues, entryEntity, null);
				}
			}
			this.savePageCache();
			renderControl(this.getFixedEntryEntityDtos());
		}
	}

	/**
	 * Returns the first FilterGridView child, or null when the panel has none.
	 */
	private FilterGridView getFilterGridView() {
		for (Control item : this.getItems()) {
			if (item instanceof FilterGridView) {
				return (FilterGridView) item;
			}
		}
		return null;
	}

	/**
	 * 设置已选信息
	 */
	public void setPinnedCondition(PinnedConditionCollection pinnedConditionCollection) {
		// Sends the collection's client data straight to the client control; no server-side state
		// is kept.
		clientViewProxy.invokeControlMethod(getKey(), "setPinnedCondition", new Object[]{pinnedConditionCollection.createClientData()});
	}


	/**
	 * Packs the fast rows and common rows under the fastfilter and customfilter keys; it also
	 * writes them into the filter cache through a new helper, so building the map has a caching
	 * side effect.
	 */
	private Map<String, List<Map<String, List<Object>>>> buildCommonFilterValues(List<Map<String, List<Object>>> fastFilter,
																				 List<Map<String, List<Object>>> filter, String entryEntity) {
		Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap<>();
		filterValues.put("fastfilter", fastFilter);
		filterValues.put("customfilter", filter);
		createFilterControlHelper().cacheFilterValues(fastFilter, filter, entryEntity);
		return filterValues;
	}

	/**
	 * Collects default rows from the fast and common grids and copies the fast defaults into
	 * searchValueMap. setFilterMode runs before the common defaults are read so the grid has the
	 * user's mode and layout config. If a grid type appears twice, the last one wins. The result
	 * is also cached through buildCommonFilterValues.
	 */
	private Map<String, List<Map<String, List<Object>>>> buildDefaultFilter(String entryEntity) {
		List<Map<String, List<Object>>> fasetFilterValues = new ArrayList<>(10);
		List<Map<String, List<Object>>> filterValues = new ArrayList<>(10);
		for (Control item : this.getItems()) {
			if (item instanceof FastSearchGridView) {
				fasetFilterValues = ((FastSearchGridView) item).getDefaultFilterValues();
				setFastSearchValueMap(fasetFilterValues);
			} else if (item instanceof FilterGridView) {
				setFilterMode(item);
				filterValues = ((FilterGridView) item).getDefaultFilterValues();
			}
		}
		return buildCommonFilterValues(fasetFilterValues, filterValues, entryEntity);
	}

	/**
	 * 获取commonFilterColumn中的比较类型id
	 *
	 * @param commonFilterColumn 普通过滤面板字段
	 * @return compareID
	 */
	private String getCompareTypeId(CommonFilterColumn commonFilterColumn) {
		// No defaults means no compare type. Defaults are scanned in order and the first client
		// item whose value text matches one and has a compare entry wins. Example: defaults [A]
		// with items [{value:B},{value:A,compare:"eq"}] returns "eq"; no match returns null.
		if (commonFilterColumn.getDefaultValues().isEmpty()) {
			return null;
		}
		List<Map<String, Object>> clientItems = commonFilterColumn.getClientItems();
		for (Object defaultValue : commonFilterColumn.getDefaultValues()) {
			for (Map<String, Object> clientItem : clientItems) {
				//如果clientItem的value等于defaultValue，说明当前clientItems是默认普通查询默认字段，返回compare。
				if (defaultValue.toString().equals(clientItem.get(VALUE2).toString()) && clientItem.get("compare") != null) {
					return clientItem.get("compare").toString();
				}
			}
		}

		return null;
	}

	/**
	 * 高级面板字段默认字段
	 *
	 * @param commonFilterColumn  普通查询中的字段
	 * @param schemeFilterColumn  方案中的字段
	 * @return                    默认 === true | 非默认 === false
	 */
	private boolean isDefaultFilterColumn(CommonFilterColumn commonFilterColumn, FilterColumn schemeFilterColumn) {
		// A common column counts as a default for a scheme column only when it is must-input and
		// the field names match; a custom base-data scheme column with an empty field name is
		// matched on its key instead.
		boolean isFieldNameEqual = commonFilterColumn.getFieldName().equals(schemeFilterColumn.getFieldName());
		// 自定义基础资料相等比较方式
		if (schemeFilterColumn instanceof CustomBaseDataSchemeFilterColumn) {
			CustomBaseDataSchemeFilterColumn filterColumn = (CustomBaseDataSchemeFilterColumn) schemeFilterColumn;
			if (filterColumn.isFieldNameEmpty()) {
				isFieldNameEqual = commonFilterColumn.getFieldName().equals(schemeFilterColumn.getKey());
			}
		}
		return commonFilterColumn.isMustInput() && isFieldNameEqual;
	}

	/**
	 * 将普通过滤面板默认值放置到【高级】方案面板中
	 * @param commonFilterColumn  普通面板中的字段
	 * @param schemeFilterColumn  【高级】面板中的字段
	 */
	private void convertDefaultValues(CommonFilterColumn commonFilterColumn, SchemeFilterColumn schemeFilterColumn) {
		// For base-data columns, only defaults that equal a non-blank combo item value are kept as
		// ids. Those records are loaded in one batch, and each is turned into the display value of
		// the scheme column's field: localized text for multi-language props, toString otherwise,
		// and "" for null. The ids go to idValues as strings. Other column kinds copy their
		// defaults unchanged.
		if (commonFilterColumn.isBaseDataProp()) {

			List<Object> defaultValues = new ArrayList<>();

			List<Object> ids = new ArrayList<>();
			for (ComboItem comboItem : commonFilterColumn.getComboItems()) {
				if (StringUtils.isNotBlank(comboItem.getValue()) && commonFilterColumn.getDefaultValues().contains(comboItem.getValue())) {
					ids.add(comboItem.getValue());
				}
			}

			// 获取基础资料数据
			if (!ids.isEmpty()) {
				IDataEntityProperty latestParent = commonFilterColumn.getLatestParent();
				IBasedataField prop = (IBasedataField) latestParent;
				DynamicObjectType dynamicComplexPropertyType = (DynamicObjectType) prop.getComplexType();
				List<Object> rpkList = TypeChange.getRealPkList(dynamicComplexPropertyType, ids);
				Map<Object, DynamicObject> dataMap = this.getModel().loadReferenceDataBatch(dynamicComplexPropertyType, rpkList.toArray());

				for (Map.Entry<Object, DynamicObject> data : dataMap.entrySet()) {
					IDataEntityProperty refProp = schemeFilterColumn.getFilterField().getFieldProp();

					if (refProp instanceof MuliLangTextProp) {
						defaultValues.add(data.getValue().getString(refProp.getName()));
					} else {
						Object defaultValueObj = data.getValue().get(refProp);
						defaultValues.add(defaultValueObj == null ? "" : defaultValueObj.toString());
					}
				}
			}
			// 基础资料需要转化id
			schemeFilterColumn.setIdValues(ids.stream().map(Object::toString).collect(Collectors.toList()));
			schemeFilterColumn.setDefaultValues(defaultValues);
		} else {
			// 非基础数据直接赋值即可
			schemeFilterColumn.setDefaultValues(commonFilterColumn.getDefaultValues());
		}
	}

	/**
	 * 高级查询面板中字段默认值初始化
	 *
	 * @param commonFilterColumn  普通查询字段
	 * @param schemeFilterColumn  【高级】方案字段
	 */
	private void initDefaultValues(CommonFilterColumn commonFilterColumn, SchemeFilterColumn schemeFilterColumn) {
		// A compare type found on the common column's client items wins, and in that case no
		// values are copied. Otherwise: more than one default selects the field's multi compare
		// type, a primary-key "id" field takes the parent's first pk compare type, and anything
		// else takes the field default; then the values are converted. Example: two defaults on a
		// text field give the multi compare type id.
		String defaultCompareTypeId = getCompareTypeId(commonFilterColumn);
		if (defaultCompareTypeId != null) {
			schemeFilterColumn.setDefaultCompareType(defaultCompareTypeId);
		} else {
			IFieldHandle fieldProp = (IFieldHandle) schemeFilterColumn.getFilterField().getSrcFieldProp();
			if (commonFilterColumn.getDefaultValues().size() > 1) {
				schemeFilterColumn.setDefaultCompareType(fieldProp.getDefaultMultiCompareTypeId());
			} else if ("id".equals(schemeFilterColumn.getFilterField().getFieldProp().getName())) {
				//设置默认值时，如有主键id比较类型特殊处理
				schemeFilterColumn.setDefaultCompareType(((IFieldHandle) schemeFilterColumn.
						getFilterField().getLatestParent()).getPkPropCompareTypeIds().get(0));
			} else {
				schemeFilterColumn.setDefaultCompareType(fieldProp.getDefaultCompareTypeId());
			}
			//将默认值放置到方案中
			convertDefaultValues(commonFilterColumn, schemeFilterColumn);
		}
	}

	/**
	 * 将普通过滤面板默认值放置到【高级】方案面板中
	 *
	 * @param commonFilterColumns 普通查询面板字段
	 * @param schemeFilterColumns 高级查询面板字段
	 */
	private List<FilterColumn> getDefaultSchemeFilterColumns(List<FilterColumn> commonFilterColumns, List<FilterColumn> schemeFilterColumns) {

		// Every scheme column is checked against every common column; each match initialises that
		// scheme column's defaults and appends it to the result. An empty list on either side
		// returns an empty list. Each common column is cast to CommonFilterColumn.
		List<FilterColumn> defaultSchemeFilterColumns = new ArrayList<>();

		// Short-circuit so no casts or metadata loads happen when there is nothing to pair.
		if (schemeFilterColumns.isEmpty() || commonFilterColumns.isEmpty()) {
			return defaultSchemeFilterColumns;
		}
		for (FilterColumn schemeFilterColumn : schemeFilterColumns) {
			for (FilterColumn filterColumn : commonFilterColumns) {
				CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
				if(this.isDefaultFilterColumn(commonFilterColumn,schemeFilterColumn)){
					// 初始化默认值
					this.initDefaultValues(commonFilterColumn,(SchemeFilterColumn) schemeFilterColumn);
					defaultSchemeFilterColumns.add(schemeFilterColumn);
				}
			}
		}
		return defaultSchemeFilterColumns;
	}

	@Deprecated
	@KSMethod
	@SdkInternal
	public void addSearchClickListener(String billListId) {
		// Ties a bill list to this panel: the list shares this context, and a search listener
		// rebuilds the context from the clicked values, fires the list plugin's filter-container
		// search event, clears the event's filter parameter, copies the selected main orgs into a
		// list view and rebinds the list. Nothing happens when no control has that id.
		BillList list = (BillList) this.getView().getControl(billListId);
		if (list == null) {
			return;
		}
		list.setContext(this.getContext());
		addSearchClickListener(searchClickEvent -> {
			this.createFilterControlHelper().buildContext(searchClickEvent.getFilterValues(), false);
			FilterContainerSearchClickArgs filterContainerSearchClickArgs = new FilterContainerSearchClickArgs(
					searchClickEvent);
			FormViewPluginProxy formViewPluginProxy = (FormViewPluginProxy)this.getView().getService(FormViewPluginProxy.class);
			if (formViewPluginProxy instanceof ListViewPluginProxy) {
				((ListViewPluginProxy) formViewPluginProxy).fireFilterContainerSearchClick(filterContainerSearchClickArgs);
			}
			searchClickEvent.setFilterParameter(null);
			if (this.getView() instanceof IListView) {
				IListView listView = (IListView) this.getView();
				// filterModel is non-null here because createFilterControlHelper, called at the
				// start of the listener, goes through getFilterModel.
				listView.setSelectedMainOrgIds(filterModel.getSelectedMainOrgIds());
			}
			list.bindData(new BindingContext(searchClickEvent.getSource(), 0));
		});
	}

	/**
	 * 获取快速查询默认值
	 */
	private List<Map<String, List<Object>>> getDefaultFastFilterValues() {
		// All-fields mode (quickSearchAll with an all-key entry, or no searchFields at all) builds
		// one row whose FieldName list holds every fast column's field name, whose Value is the
		// all-key values and whose Compare list is empty; no values means no row. Otherwise one
		// row per column comes from the column defaults and is copied into searchValueMap.
		List<FilterColumn> fastFilterColumns = new ArrayList<>();
		for (Control item : this.getItems()) {
			if (item instanceof FastSearchGridView) {
				fastFilterColumns = ((FastSearchGridView) item).getFilterColumns();
			}
		}
		List<Map<String, List<Object>>> defaultFastFilterValues;
		// && binds tighter than ||, so an empty searchFields list selects all-fields mode by
		// itself, whatever quickSearchAll says.
		if (isQuickSearchAll() && this.searchValueMap.containsKey(FASTFILTER_ALL_KEY) || this.getSearchFields().isEmpty()) {
			defaultFastFilterValues = new ArrayList<>();
			List<Object> defValues = new ArrayList<>();
			if (this.searchValueMap.get(FASTFILTER_ALL_KEY) != null) {
				defValues = this.searchValueMap.get(FASTFILTER_ALL_KEY);
			}
			if (!defValues.isEmpty()) {
				List<Object> fieldNames = new ArrayList<>(10);
				for (FilterColumn filterColumn : fastFilterColumns) {
					fieldNames.add(filterColumn.getFilterField().getFieldName());
				}
				initDefaultFastFilterValues(defaultFastFilterValues, fieldNames, defValues);
			}
		} else {
			defaultFastFilterValues = AbstractFilterGridView.getFilterValues(fastFilterColumns, getEntityType());
			setFastSearchValueMap(defaultFastFilterValues);
		}
		return defaultFastFilterValues;
	}

	/**
	 * 组装智能过滤条件
	 */
	private void buildSmartFilterContent() {
		// A mainFilterContent entry switches the smart filter on and keeps its content. A
		// "mainFilters" entry is parsed as an NLP response whose values are converted from
		// captions to query values through the matching scheme column. renderControl sends the
		// result in its "smart" block.
		if (searchValueMap.containsKey(MAINFILTERCONTENT)) {
			mainFilterFlag = true;
			mainFilterContent = searchValueMap.get(MAINFILTERCONTENT);
			Object mainFilters = searchValueMap.get("mainFilters");
			if (mainFilters != null) {
				NlpAnalysisHttpResponse response = SerializationUtils.fromJsonString(String.valueOf(mainFilters), NlpAnalysisHttpResponse.class);
				List<NlpAnalysisHttpResponse.DataBean.FilterBean> filter = response.getData().getFilter();
				Map<String, FilterColumn> columnMap = getColumnName();
				filter.forEach(filterBean -> {
					List<String> valueList = filterBean.getValue();
					String fieldName = filterBean.getField();
					FilterColumn filterColumn = columnMap.get(fieldName);
					// A field with no matching scheme column gives a null column, and
					// convertDescToCompare then returns each word unchanged.
					List<String> convertList = valueList.stream().map(word -> convertDescToCompare(word, filterColumn)).collect(Collectors.toList());
					filterBean.setValue(convertList);
				});
				mainFilter = response.getData();
			}
		}
	}

	private void initDefaultFastFilterValues(List<Map<String, List<Object>>> defaultFastFilterValues, List<Object> fieldNames, List<Object> defValues) {
		// Builds one row with parallel FieldName, Compare and Value lists; Compare stays empty, so
		// the compare type is left to the code that parses the row.
		Map<String, List<Object>> filter = new HashMap<>();
		List<Object> compares = new ArrayList<>();
		filter.put("FieldName", fieldNames);
		filter.put("Compare", compares);
		filter.put("Value", defValues);
		defaultFastFilterValues.add(filter);
	}

	private void setFastSearchValueMap(List<Map<String, List<Object>>> defaultFastFilterValues) {
		// Each row is keyed by the first entry of its FieldName list; a later row with the same
		// first name overwrites an earlier one.
		for (Map<String, List<Object>> map : defaultFastFilterValues) {
			this.searchValueMap.put(map.get("FieldName").get(0).toString(), map.get("Value"));
		}
	}
	
	private String getIsOrQueryKey() {
		// Page-cache key for the OR-query flag.
		return "ioq";
	}
	
	private void cacheIsOrQuery(boolean isOrQuery) {
		// The flag is kept in the page cache as text and also mirrored in the field, so later
		// reads in this instance skip the cache.
		IPageCache pageCache = (IPageCache)this.getView().getService(IPageCache.class);
		pageCache.put(this.getIsOrQueryKey(), Boolean.toString(isOrQuery));
		this.isOrQuery = isOrQuery;
	}
	
	private boolean isOrQuery() {
		// Reads the field first, then the page cache; when neither holds a value it returns false
		// and remembers false.
		if (this.isOrQuery != null) {
			return this.isOrQuery.booleanValue();
		}
		IPageCache pageCache = (IPageCache)this.getView().getService(IPageCache.class);
		String isOrQueryStr = pageCache.get(this.getIsOrQueryKey());
		if (isOrQueryStr != null) {
			boolean isOrQuery = Boolean.parseBoolean(isOrQueryStr);
			this.isOrQuery = Boolean.valueOf(isOrQuery);
			return isOrQuery;
		}
		this.isOrQuery = false;
		return false;
	}

	boolean isLookUp() {
		// Reads the field directly rather than calling getContext, so it returns false without
		// creating a context when none exists yet.
		return context != null ? context.isLookup() : false;
	}

	@Override
	public void bindData(BindingContext bctx) {
		// Before-bind listeners run ahead of metadata loading, so they can still change settings
		// such as billFormId or searchFields that the later steps read.
		BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
		for (BeforeBindDataListener beforeBindDataListener : this.beforeBindDataListeners) {
			beforeBindDataListener.beforeBindData(beforeBindDataEvent);
		}
		setMetadata();
		initContextControlFilters();
		// Default values are requested only when no linked-query ids are present; with ids, the
		// context later filters by those ids alone.
		getContext().setInitDefaultValues(getLinkQueryPkIdCollection().isEmpty());
		this.isOrQuery = this.initQueryBy();
		initFilterGridView();
		pluginInit();
		List<EntryEntityDto> fixedEntryEntityDtos = getFixedEntryEntityDtos();
		// metStr collects form and entity identifiers and property names; it is only used in the
		// error log written when loading default filters fails with a missing-variable error.
		String metStr = "FilterContainer.bindData log:";
		if (this.entityType == null) {
			metStr += " entityType is null. ";
		}
		if (StringUtils.isNotBlank(this.billFormId)) {
			metStr += " billFormId = " + this.billFormId + ", entityid = " + FormMetadataCache.getFormConfig(this.billFormId)
					.getEntityTypeId();
		} else if (StringUtils.isNotBlank(this.entityId)) {
			metStr += " billFormId is null , entityid = " + this.entityId;
		}
		// getEntityType throws metaNotFound when no entity can be resolved, so binding stops here
		// for a panel without an entity.
		MainEntityType met = this.getEntityType();
		metStr += String.format(".  getEntityType: formid=%s, entityid=%s, propnames=%s", billFormId, entityId,
				met.getProperties().toString());
		String billListEntityId = this.getBillListEntityId();
		ShardingMetadataService shardingMetadataService = new ShardingMetadataServiceImpl();
		// OR queries are turned off for entities with XDB sharding enabled, and the final value is
		// written to the page cache so later requests read it through isOrQuery.
		if ((this.isOrQuery) && shardingMetadataService.isXDBEnableByEntity(billListEntityId)) {
			this.isOrQuery = false;
		}
		this.cacheIsOrQuery(this.isOrQuery);
		String firstEntryEntity = getFirstEntryEntity(fixedEntryEntityDtos, met, billListEntityId);
		IFilterModel schemeFilterModel = getFilterModel();
		schemeFilterModel.setFormId(this.getBillFormId() == null ? this.getEntityId() : this.getBillFormId());
		List<FilterScheme> allSchemeList = new ArrayList<>();
		List<FilterScheme> filterSchemes = new ArrayList<>();
		List<FilterScheme> sharedSchemeList = new ArrayList<>();
		// Lookup (F7) panels use the F7 own and shared scheme lists, and none at all when the
		// entity's enablescheme parameter parses to false; other panels use the normal lists.
		if (isLookUp()) {
			boolean isEnableForScheme = true;
			Object enableForScheme = ListBillParameterLoader.load(getEntityName(), "enablescheme");
			if (enableForScheme != null) {
				isEnableForScheme = Boolean.parseBoolean(enableForScheme.toString());
			}
			if (isEnableForScheme) {
				filterSchemes = schemeFilterModel.getF7SchemeList();
				sharedSchemeList = schemeFilterModel.getF7SharedSchemeList();
			}
		} else if (!isLookUp()) {
			filterSchemes = schemeFilterModel.getSchemeList();
			sharedSchemeList = schemeFilterModel.getSharedSchemeList();
		}
		allSchemeList.addAll(filterSchemes);
		allSchemeList.addAll(sharedSchemeList);
		// A requested entry entity in the context is only adopted as firstEntryEntity when it is
		// one of the fixed entry entities; when it is not, firstEntryEntity stays as computed and
		// the context keeps the requested value.
		if (!StringUtils.isBlank(getContext().getEntryEntity())) {
			String entryEntity = getContext().getEntryEntity();
			for (EntryEntityDto entryEntityDto : fixedEntryEntityDtos) {
				if (entryEntity.equals(entryEntityDto.getKey())) {
					firstEntryEntity = entryEntity;
					getContext().setEntryEntity(firstEntryEntity);
					break;
				}
			}
		} else {
			getContext().setEntryEntity(firstEntryEntity);
		}

		// With linked ids, the cached filters are reset to an empty customfilter set on the first
		// entry, the fast filter is empty, the client filter is a QFilter over the ids, the
		// main-org limit is lifted, the selected orgs are cleared and no scheme stays marked as
		// default.
		if (!getLinkQueryPkIdCollection().isEmpty()) {
			FilterContainerFilterValues cachedFilterValues = new FilterContainerFilterValues(new ArrayList<>(),
					"customfilter", new ArrayList<>(), firstEntryEntity);
			setCachedFilterValues(cachedFilterValues);

			getContext().setFastQueryFilterParameter(new FilterParameter());
			getContext().setClientQueryFilterParameter(new FilterParameter(getLinkQueryPkIdCollection().toQFilter(), ""));
			getContext().setMainOrgNoLimit(true);
			selectedMainOrgIds = new ArrayList<>();
			renderControl(fixedEntryEntityDtos);
			// 初始化方案数据
			FilterSchemeService.initFilterSchemesToDefaultToFalse(allSchemeList);
		} else {
			// Only the missing-variable error code triggers the extra log, which records property
			// lists from the metadata provider and from the local cache plus the diagnostics in
			// sb; the exception is rethrown in every case.
			try {
				loadDefaultFilters(allSchemeList, fixedEntryEntityDtos, firstEntryEntity);
			} catch (KDBizException e) {
				if (e.getErrorCode().equals(BosErrorCode.variableNameNotFound)) {
					EntityMetadataProvider provider = new EntityMetadataProvider();
					StringBuilder errorMsg = new StringBuilder();
					errorMsg.append(
							String.format("dt:name=%s, props=%s, setEntityType:%s", met.getName(), metStr, sb.toString()))
							.append("entityid:")
							.append(entityId)
							.append("; redis props:")
							.append(provider.getDataEntityType(entityId).getProperties().toString())
							.append("entityid:")
							.append(entityId)
							.append("; local props:")
							.append(EntityMetadataCache.getDataEntityType(entityId)
									.getProperties()
									.toString());
					log.error(fillAppid(errorMsg.toString()), e);
				}
				throw e;
			}
		}

		// An explicit false for the entity's searchorforfast parameter sends a "u" action with
		// useOrReplaceBlank=false for this control; an unset parameter sends nothing.
		Object searchorforfast = ListBillParameterLoader.load(this.getEntityName(), "searchorforfast");
		if (searchorforfast != null && !Boolean.parseBoolean(searchorforfast.toString())) {
			IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
			Map<String, Object> dataMap = new HashMap<>(8);
			dataMap.put("k", this.getKey());
			dataMap.put("useOrReplaceBlank", false);
			proxy.addAction("u", dataMap);
		}

		// The same all-fields test as getDefaultFastFilterValues; in that mode the whole
		// searchValueMap is sent as the fast condition.
		if (isQuickSearchAll() && this.searchValueMap.containsKey(FASTFILTER_ALL_KEY) || this.getSearchFields().isEmpty()) {
			clientViewProxy.invokeControlMethod(this.getKey(), "setFastCondition", new Object[]{this.searchValueMap});
		}

		// 设置归档信息
		ArchiveUIProxy archiveUIProxy = new ArchiveUIProxy(this, getEntityType().getDBRouteKey(), getEntityType().getName());
		archiveUIProxy.setArchiveInfo();
		FilterSchemeUIProxy filterSchemeUIProxy = createFilterSchemeUIProxy();

		// 加载方案（方案列表只发一次）
		filterSchemeUIProxy.loadSchemeList(filterSchemes, sharedSchemeList, false, SchemeCodeType.BASE64);
		super.bindData(bctx);
		AfterBindDataEvent afterBindDataEvent = new AfterBindDataEvent(this);
		for (AfterBindDataListener afterBindDataListener : this.afterBindDataListeners) {
			afterBindDataListener.afterBindData(afterBindDataEvent);
		}

		// The link-query banner is built after the after-bind listeners run, so a description they
		// set replaces the default count text.
		if (!getLinkQueryPkIdCollection().isEmpty()) {
			setLinkQuery();
		}

		//通知前端是否开启智能过滤
		requestOpenNlpSearch();

		// Persists the list-cache changes made while binding so the next request sees them.
		this.savePageCache();
	}

	private String getEntityName() {
		// Query entity types report their underlying entity name, other types their own name; list
		// parameters are loaded with this name.
		MainEntityType mainEntityType = getEntityType();
		String entityName = mainEntityType instanceof QueryEntityType ? ((QueryEntityType) mainEntityType).getEntityName() : mainEntityType.getName();
		return entityName;
	}

	private boolean initQueryBy() {
		// Only desktop list views, not mobile ones, can use OR queries. They are enabled by the
		// system property orm.crossdb.enable="true", by the tenant property orquery.enable, or by
		// license model type 4. Listeners are only consulted when OR is already on, so they can
		// turn it off but never on.
		boolean queryByOr = false;
		if (this.getView() instanceof IListView && !(this.getView() instanceof IMobileListView)) {
			String orQueryMcPara = SystemPropertyUtils.getProptyByTenant("orquery.enable", RequestContext.get().getTenantId());
			queryByOr = StringUtils.equals(System.getProperty("orm.crossdb.enable"), "true") ||
					Boolean.parseBoolean(orQueryMcPara) ||
					CoreLicenseServiceFacade.getModelType() == 4;
			CloseQueryByOrEvent setQueryByOrEvent = new CloseQueryByOrEvent(this);
			setQueryByOrEvent.setQueryByOr(queryByOr);
			if (queryByOr) {
				for (CloseQueryByOrListener queryByOrListener : queryByOrListeners) {
					queryByOrListener.setQueryByOr(setQueryByOrEvent);
				}
			}
			queryByOr = setQueryByOrEvent.isQueryByOr();
		}
		return queryByOr;
	}

	private String getFirstEntryEntity(List<EntryEntityDto> fixedEntryEntityDtos, MainEntityType met, String billListEntityId) {
		// The entity name is the root when billListEntityId is blank or equals the main entity;
		// otherwise billListEntityId is the root.
		return ViewCommonUtil.getFirstEntryEntity(StringUtils.isBlank(billListEntityId) || met.getName().equals(billListEntityId) ? met.getName() : billListEntityId, fixedEntryEntityDtos);
	}

	private void initContextControlFilters() {
		// With an empty cache this does nothing, so any filters already in the context stay.
		if (!getCachedFilterValues().isEmpty()) {
			ControlFilters controlFilters = new ControlFilters(getCachedFilterValues()
					.getFastFilterValues(),
					getCachedFilterValues().getOtherFilterValues());
			getContext().setControlFilters(controlFilters);
		}
	}

	private void requestOpenNlpSearch() {
		// The form id is billFormId when set, else entityId; the client is told whether NLP search
		// is open for it.
		String entityNumber = getBillFormId() == null ? this.getEntityId() : this.getBillFormId();
		clientViewProxy.invokeControlMethod(this.getKey(), "nlpFunctionOpen", new Object[]{ViewCommonUtil.checkOpenNlp(entityNumber)});
	}

	private void loadDefaultFilters(List<FilterScheme> filterSchemes, List<EntryEntityDto> fixedEntryEntityDtos,
									String firstEntryEntity) {
		// Priority: cached values (which also restore the entry entity and unmark every default
		// scheme), then the default scheme (which also sets the flex-filter flag), then grid
		// defaults for non-lookup panels. A lookup with nothing found falls back to the fast
		// defaults alone. The main-org check is on when a cache exists; otherwise it comes from
		// the bos.filter.isNeedCheckMainOrgs system property, default false.
		FilterControlHelper filterControlHelper = this.createFilterControlHelper();
		boolean isNeedCheckMainOrgs = false;
		if (!getCachedFilterValues().isEmpty()) {
			isNeedCheckMainOrgs = true;
		} else {
			isNeedCheckMainOrgs = Boolean.parseBoolean(System.getProperty("bos.filter.isNeedCheckMainOrgs", "false"));
		}

		Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap<>();
		if (!getCachedFilterValues().isEmpty()) {
			filterValues = getCachedFilterValues().createMapFilterValues();
			getContext().setEntryEntity(getCachedFilterValues().getEntryEntity());
		}

		if (filterValues.isEmpty()) {
			filterValues = loadSchemeList(filterSchemes, fixedEntryEntityDtos, firstEntryEntity);
			getListCache().setHasFlexFilter(this.checkFlexPropFieldsExists(filterValues));
		} else {
			FilterSchemeService.initFilterSchemesToDefaultToFalse(filterSchemes);
		}

		if (filterValues.isEmpty()) {
			if (!getContext().isLookup()) {
				// Lookup panels skip the grid defaults here and take the fast-only branch below
				// instead.
				filterValues = buildDefaultFilter(firstEntryEntity);
			}
			FilterSchemeService.initFilterSchemesToDefaultToFalse(filterSchemes);
		}

		if (getContext().isLookup() && filterValues.isEmpty()) {
			filterControlHelper.buildContext(this.buildCommonFilterValues(getDefaultFastFilterValues(),
					new ArrayList<>(),
					firstEntryEntity),
					isNeedCheckMainOrgs);
		} else {

			filterControlHelper.buildContext(filterValues, isNeedCheckMainOrgs);
		}
		//组装智能过滤条件
		buildSmartFilterContent();
		this.renderControl(fixedEntryEntityDtos);

	}

	private void setLinkQuery() {
		Map<String, Object> clientMeta = new HashMap<>();
		// The default text is a localized count of the linked ids; a non-blank description
		// replaces it.
		String description = String.format(ResManager.loadKDString("联查：%s条", "FilterContainer_17", "bos-form-core", new Object[0]), getLinkQueryPkIdCollection().size());
		if (StringUtils.isNotBlank(getLinkQueryDescription())) {
			description = getLinkQueryDescription();
		}
		clientMeta.put("content", description);
		this.clientViewProxy.invokeControlMethod(this.getKey(), "setLinkQuery", new Object[]{clientMeta});
	}

	@Deprecated
	public void closeLinkQuery() {
		putLinkQueryPkIdCollection(new LinkQueryPkIdCollection());
		FilterContainerFilterValues cachedFilterValues = getCachedFilterValues();
		fireFilterSearchClickByCache(cachedFilterValues.createMapFilterValues(), cachedFilterValues.getEntryEntity(), null);
	}

	public void expand(boolean isExpand) {
		// Only notifies listeners; no expanded state is kept here.
		ExpandEvent expandEvent = new ExpandEvent(this, isExpand);
		for (ExpandListener expandListener : expandListeners) {
			expandListener.expand(expandEvent);
		}
	}

	// 排除子单据数据
	private List<EntryEntityDto> getFixedEntryEntityDtos() {
		// Keeps the bill-list entity itself, its direct children and their direct children, so
		// deeper levels are dropped. Example: list entity bill with e1 (parent bill), s1 (parent
		// e1) and x (parent s1) gives bill, e1, s1. The first kept DTO with an empty parent key is
		// renamed to the localized basic-information caption, which changes the shared DTO.
		String billListEntityId = this.getBillListEntityId();
		List<EntryEntityDto> entryEntityDtos = this.getEntryEntityDtos();
		List<EntryEntityDto> finalEntryEntityDtos = new ArrayList<>();
		for (EntryEntityDto entryEntityDto : entryEntityDtos) {
			if (entryEntityDto.getKey().equals(billListEntityId)) {
				finalEntryEntityDtos.add(entryEntityDto);
			} else if (entryEntityDto.getParentKey().equals(billListEntityId)) {
				finalEntryEntityDtos.add(entryEntityDto);
				for (EntryEntityDto entryEntityDto1 : entryEntityDtos) {
					if (entryEntityDto.getKey().equals(entryEntityDto1.getParentKey())) {
						finalEntryEntityDtos.add(entryEntityDto1);
					}
				}
			}
		}
		for (EntryEntityDto entryEntityDto : finalEntryEntityDtos) {
			if (StringUtils.isEmpty(entryEntityDto.getParentKey())) {
				entryEntityDto.setName(new LocaleString(ResManager.loadKDString("基本信息", "FilterContainer_2", "bos-form-core", new Object[0])));
				break;
			}
		}
		return finalEntryEntityDtos;
	}

	private String getBillListEntityId() {
		// The context's bill-list entity id when set, else the main entity name.
		return this.getContext().getBillListEntityId() != null ? this.getContext().getBillListEntityId() : this
				.getEntityType()
				.getName();
	}

	private void setMetadata() {
		// Without billFormId this only pushes the current config to the client. With one, stored
		// panel meta is loaded and deserialized into a FilterContainer; title and compare config
		// are copied only if not yet set, while visibility, tips, quickSearchAll and collapse are
		// overwritten and the children are replaced. Callers then re-run initFilterGridView and
		// pluginInit to configure the fresh grids. If no stored meta exists, nothing is pushed.
		if (StringUtils.isBlank(billFormId)) {
			this.updateControlMeta();
			return;
		}
		Map<String, Object> meta = FormMetadataCache.getFilterMeta(billFormId);
		if (meta != null && meta.containsKey(FilterContainer.class.getSimpleName())) {
			String strFilterContainer = (String) meta.get(FilterContainer.class.getSimpleName());
			FilterContainer filterContainer = (FilterContainer) ControlTypes.fromJsonString(strFilterContainer);
			if (StringUtils.isBlank(title)) {
				title = filterContainer.getTitle();
				getListCache().setFilterContainerTitle(title);
			}
			if (getCompareTypeConfig() == null) {
				this.setCompareTypeConfig(filterContainer.getCompareTypeConfig());
			}
			// The compare-type map is built here, after the config may have been filled in, and
			// handed to the context.
			getContext().setFieldCompareTypeMap(getFieldCompareTypeMap());
			setVisible(filterContainer.getVisible());
			if (filterContainer.getCtlTips() != null) {
				setCtlTips(filterContainer.getCtlTips());
			}
			this.quickSearchAll = filterContainer.isQuickSearchAll();
			setDefCollapse(filterContainer.isDefCollapse());
			this.getItems().clear();
			this.getItems().addAll(filterContainer.getItems());
			updateControlMeta();
		}
	}

	/**
	 * @deprecated 请直接调用无参数的方法
	 */
	@Deprecated
	@KSMethod
	public void setColumns(boolean isInit) {
		initFilterGridView();
		pluginInit();
		List<EntryEntityDto> fixedEntryEntityDtos = getFixedEntryEntityDtos();
		renderControl(fixedEntryEntityDtos);
	}

	@KSMethod
	public void setColumns() {
		initFilterGridView();
		pluginInit();
		List<EntryEntityDto> fixedEntryEntityDtos = getFixedEntryEntityDtos();
		renderControl(fixedEntryEntityDtos);
	}

	public void refresh() {
		// Reloads metadata and reconfigures the grids, but neither runs the init listeners nor
		// renders.
		setMetadata();
		initFilterGridView();
	}

	private void initFilterGridView() {
		// Context filters come from the cache first so the grids see them. For each grid: the
		// scheme grid's base-data control follows the OR flag (off when OR is on); the fast grid
		// gets the searchFields columns; the common grid turns base-data control on and receives
		// depend fields and the last F7 selection; then the shared properties are set. The common
		// grid's plugin QFilters are stored in the page cache last.
		FilterContainerFilterValues cachedFilterValues = getCachedFilterValues();
		if (!cachedFilterValues.isEmpty()) {
			ControlFilters controlFilters = new ControlFilters(cachedFilterValues.getFastFilterValues(),
					cachedFilterValues.getOtherFilterValues());
			this.getContext().setControlFilters(controlFilters);
		}
		for (Control item : getItems()) {
			if (item instanceof AbstractFilterGridView) {
				AbstractFilterGridView abstractFilterGridView = (AbstractFilterGridView) item;

				if (abstractFilterGridView instanceof SchemeFilterView) {
					abstractFilterGridView.setBaseDataControl(!this.isOrQuery());
				}
				if (item instanceof FastSearchGridView && !searchFields.isEmpty()) {
					initFastSearchGridView(abstractFilterGridView);
				}
				if (item instanceof FilterGridView) {
					abstractFilterGridView.setBaseDataControl(true);
					initCommonFilterGridView(item);
				}
				initFilterGridViewPropeties(abstractFilterGridView);

				if (item instanceof FilterGridView) {
					Map<String, List<QFilter>> pluginQFilterMap = ((FilterGridView) item).getPluginQFilterMap();
					FieldPluginQFilterMapCache fieldPluginQFilterMapCache = new FieldPluginQFilterMapCache((IPageCache) this.getView().getService(IPageCache.class));
					fieldPluginQFilterMapCache.cache(pluginQFilterMap);
				}
			}
		}
	}

	private void initFilterGridViewPropeties(AbstractFilterGridView abstractFilterGridView) {
		// View, context, entity type and set-filter listeners are assigned before initProperties
		// is called.
		abstractFilterGridView.setView(this.getView());
		abstractFilterGridView.setContext(this.getContext());
		abstractFilterGridView.setEntityType(getEntityType());
		abstractFilterGridView.setSetFilterListeners(getSetFilterListeners());
		abstractFilterGridView.initProperties();
	}

	private void initCommonFilterGridView(Control item) {
		// Passes the last common-grid F7 selection captured in the close callbacks, so the grid
		// can show it.
		FilterGridView filterGridView = (FilterGridView) item;
		final Map<String, List<DependField>> dependFieldMap = invokeBaseDataColumnDependFieldSetListeners();

		filterGridView.setDependFieldMap(dependFieldMap);
		filterGridView.setSelectedCommomFilterFieldName(selectedCommomFilterFieldName);
		filterGridView.setSelectedCommomFilterFieldValues(selectedCommomFilterFieldValues);
	}

	private Map<String, List<DependField>> invokeBaseDataColumnDependFieldSetListeners() {
		// Every listener adds to one event, and the accumulated depend-field map is returned.
		BaseDataColumnDependFieldSetEvent commonBaseDataColumnDependFieldSetEvent = new BaseDataColumnDependFieldSetEvent(this);
		for (BaseDataColumnDependFieldSetListener commonBaseDataColumnDependFieldSetListener : this.baseDataColumnDependFieldSetListeners) {
			commonBaseDataColumnDependFieldSetListener.dependFieldSet(commonBaseDataColumnDependFieldSetEvent);
		}
		return commonBaseDataColumnDependFieldSetEvent.getDependField();
	}

	private void initFastSearchGridView(AbstractFilterGridView abstractFilterGridView) {
		// Existing columns are indexed by field name; Collectors.toMap throws
		// IllegalStateException if two columns share one. Each missing search field gets a bare
		// column, and searchValueMap values become column defaults when present.
		Map<String, FilterColumn> orgFilterColumns = abstractFilterGridView
				.getFilterColumns()
				.stream()
				.collect(Collectors.toMap(FilterColumn::getFieldName,
						item -> item));
		for (String searchField : searchFields) {
			FilterColumn filterColumn = orgFilterColumns.get(searchField);
			if (filterColumn == null) {
				filterColumn = new FilterColumn();
				filterColumn.setFieldName(searchField);
				abstractFilterGridView.addFilterColumn(filterColumn);
			}
			if (searchValueMap.get(searchField) != null) {
				filterColumn.setDefaultValues(this.searchValueMap.get(searchField));
			}
		}
	}

	private void pluginInit() {
		// Gathers the three grids and their column lists and fires the init listeners with those
		// live lists, so listeners can change the columns before fixContext runs on each grid. The
		// common grid's displayed values then come either from the context filters after a common
		// search, or from column defaults for fields that have no value yet. The depend columns
		// are initialised last.
		List<FilterColumn> fastFilterColumns = new ArrayList<>();
		List<FilterColumn> commonFilterColumns = new ArrayList<>();
		List<FilterColumn> schemeFilterColumns = new ArrayList<>();
		FastSearchGridView fastSearchGridView = null;
		FilterGridView filterGridView = null;
		SchemeFilterView schemeFilterView = null;
		for (Control item : getItems()) {
			if (item instanceof FastSearchGridView) {
				fastSearchGridView = (FastSearchGridView) item;
				fastFilterColumns = ((FastSearchGridView) item).getFilterColumns();
			} else if (item instanceof FilterGridView) {
				filterGridView = (FilterGridView) item;
				commonFilterColumns = ((FilterGridView) item).getFilterColumns();
			} else if (item instanceof SchemeFilterView) {
				schemeFilterView = (SchemeFilterView) item;
				schemeFilterColumns = ((SchemeFilterView) item).getFilterColumns();
			}
		}
		FilterContainerInitEvent evt = new FilterContainerInitEvent(this, fastSearchGridView,
				filterGridView, schemeFilterView,
				fastFilterColumns,
				commonFilterColumns,
				schemeFilterColumns);
		for (FilterContainerInitListener filterContainerInitListener : this.filterContainerInitListeners) {
			filterContainerInitListener.filterContainerInit(evt);
		}

		for (Control item : getItems()) {
			if (item instanceof AbstractFilterGridView) {
				((AbstractFilterGridView) item).fixContext();
			}
		}

		// 过滤视图上显示的默认值
		if (filterGridView != null) {

			if (isCommonSearch && !this.getContext().getControlFiltersMap().isEmpty()) {

				// LinkedHashSet keeps the column order and drops duplicate columns before values
				// are matched to them.
				Set<FilterColumn> filterColumnsSet = new LinkedHashSet<>(16);

				Iterator<FilterColumn> iterator = commonFilterColumns.iterator();
				while (iterator.hasNext()) {
					final FilterColumn filterColumn = iterator.next();

					filterColumnsSet.add(filterColumn);

				}

				Map<String, List<Object>> commonFilters = filterGridView.getCommonFilters(filterColumnsSet, this.getContext().getControlFiltersMap());

				filterGridView.setCommonFilters(commonFilters);

			} else {
				Map<String, List<Object>> commonFilters = filterGridView.getCommonFilters();
				for (FilterColumn filterColumn : commonFilterColumns) {
					if (!filterColumn.getDefaultValues().isEmpty() && !commonFilters.containsKey(filterColumn.getFilterFieldName())) {
						commonFilters.put(filterColumn.getFieldName(), filterColumn.getDefaultValues());
					}
				}
			}

			filterGridView.initDependFilterColumns(commonFilterColumns);
		}
	}

	private void fullfillClientMeta(Map<String, Object> clientMeta) {
		// Ensures the four grid keys exist: "advance" gets a list and the others get maps, so
		// renderControl can read the scheme entry as a map even when no scheme grid supplied one.
		List<String> filterGridViewKeys = new ArrayList<>();
		filterGridViewKeys.add("fast");
		filterGridViewKeys.add("common");
		filterGridViewKeys.add(SCHEME);
		filterGridViewKeys.add(ADVANCE);
		for (String key : filterGridViewKeys) {
			if (!clientMeta.containsKey(key)) {
				if ("advance".equalsIgnoreCase(key)) {
					clientMeta.put(key, new ArrayList<>());
				} else {
					clientMeta.put(key, new HashMap<String, Object>());
				}
			}
		}
	}

	private List<EntryEntityDto> getEntryEntityDtos() {
		// When the list entity is the main entity, the context's DTOs come first, followed by
		// valid entries derived from the filter columns, with duplicates skipped by equals;
		// otherwise only the context's DTOs are used.
		List<EntryEntityDto> entryEntityDtos = new ArrayList<>();
		List<EntryEntityDto> finalEntryEntityDtos = new ArrayList<>();
		String billListEntityId = this.getContext().getBillListEntityId();
		if (StringUtils.isBlank(billListEntityId) || this.getEntityType()
				.getName().equals(billListEntityId)) {
			entryEntityDtos.addAll(ViewCommonUtil.getValidEntryListByFilterColumn(this.getEntityType(), new ArrayList<>(this.getFilterColumns())));
		}
		if (!entryEntityDtos.isEmpty()) {
			for (EntryEntityDto entryEntityDto : this.getContext().getEntryEntityDtos()) {
				if (finalEntryEntityDtos.contains(entryEntityDto)) {
					continue;
				}
				finalEntryEntityDtos.add(entryEntityDto);
			}
			for (EntryEntityDto entryEntityDto : entryEntityDtos) {
				if (finalEntryEntityDtos.contains(entryEntityDto)) {
					continue;
				}
				finalEntryEntityDtos.add(entryEntityDto);
			}
		} else {
			finalEntryEntityDtos.addAll(this.getContext().getEntryEntityDtos());
		}
		return finalEntryEntityDtos;
	}

	private void renderControl(List<EntryEntityDto> entryEntityDtos) {
		// Builds the createFilterColumns payload: the title (the cached title first, seeded from
		// the field), quickSearchAll only when false, each grid's column meta, advanced default
		// columns taken from must-input common defaults (empty for lookups), depend fields, the
		// selected entry, link-query and OR flags and the smart block.
		List<FilterColumn> commonFilterColumns = new ArrayList<>();
		List<FilterColumn> schemeFilterColumns = new ArrayList<>();
		Map<String, Object> clientMeta = new HashMap<>();
		Map<String, Object> smart = new HashMap<>();
		if (getListCache().getFilterContainerTitle() == null) {
			getListCache().setFilterContainerTitle(title);
		}
		clientMeta.put("title", getListCache().getFilterContainerTitle());

		if (!this.isQuickSearchAll()) {
			clientMeta.put("quickSearchAll", this.isQuickSearchAll());
		}
		clientMeta.putAll(this.collectFilterColumnsClientMeta());

		this.fullfillClientMeta(clientMeta);

		// fullfillClientMeta puts an empty map here when no grid supplied one.
		Map<String, Object> schemeMeta = (Map<String, Object>) clientMeta.get(SCHEME);
		if (!getContext().isLookup()) {
			AbstractFilterGridView schemeFilterGridView = null;
			for (Control item : getItems()) {
				item.setView(this.getView());
				if (item instanceof AbstractFilterGridView) {
					AbstractFilterGridView abstractFilterGridView = (AbstractFilterGridView) item;
					if (item instanceof FilterGridView) {
						setFilterMode(item);
						commonFilterColumns = abstractFilterGridView.getFilterColumns();
					} else if (item instanceof SchemeFilterView) {
						schemeFilterColumns = abstractFilterGridView.getFilterColumns();
						schemeFilterGridView = abstractFilterGridView;
					}
				}
			}

			// Default scheme columns come from pairing must-input common columns with scheme
			// columns, which also copies the common defaults into them.
			List<FilterColumn> defaultSchemeFilterColumns = getDefaultSchemeFilterColumns(commonFilterColumns, schemeFilterColumns);
			schemeMeta.put(ADVANCE, AbstractFilterGridView.createFilterColumns(defaultSchemeFilterColumns, getEntityType()));
			if (schemeFilterGridView != null) {
				schemeFilterGridView.setDependFieldMap();
				Map<String, Set<String>> beDependFieldNameMap = schemeFilterGridView.getBeDependFieldNameMap();
				if (!beDependFieldNameMap.isEmpty()) {
					schemeMeta.put("fieldsDependent",
							schemeFilterGridView.getBeDependFieldNameMap());
				}
			}
		} else {
			schemeMeta.put(ADVANCE, new ArrayList<>());
		}


		// Only the first DTO whose key matches the current entry entity is flagged as selected.
		String entryEntity = this.getEntryEntity();
		for (EntryEntityDto entryEntityDto : entryEntityDtos) {
			if (entryEntityDto.getKey().equals(entryEntity)) {
				entryEntityDto.setSelected(true);
				break;
			}
		}
		// multiFilter is false while a linked query is active.
		schemeMeta.put("multiFilter", this.getLinkQueryPkIdCollection().isEmpty() ? true : false);
		schemeMeta.put("entryenties", entryEntityDtos);
		schemeMeta.put("showComplexSchema", false);
		schemeMeta.put("againLinkSearch", againLinkSearch);
		// OR mode also shows the complex scheme editor and sends orquery.enable.
		if (this.isOrQuery()) {
			schemeMeta.put("showComplexSchema", true);
			schemeMeta.put("orquery.enable", true);
		}
		if (mainFilterFlag) {
			smart.put("mainFilterFlag", mainFilterFlag);
			smart.put("mainFilterContent", mainFilterContent);
			smart.put("mainFilter", mainFilter);
			clientMeta.put("smart", smart);
		}
		this.clientViewProxy.invokeControlMethod(this.getKey(), "createFilterColumns", new Object[]{clientMeta});
	}

	void setFilterMode(Control item) {
		// Passes three inputs to the common grid: the user's mode (1 becomes true, empty Optional
		// when the user never switched), the plugin newFilter choice cached by collectFilterMode,
		// and the user's layout config, which is loaded on first use here.
		Optional<Integer> filterMode = getListCache().getFilterMode();
		FilterGridView filterGridView = (FilterGridView) item;
		Boolean usersNewFilter = Boolean.FALSE;
		if (filterMode.isPresent()) {
			usersNewFilter = filterMode.get() == 1 ? Boolean.TRUE : Boolean.FALSE;
		}
		filterGridView.setUsersIsNewFilter(filterMode.isPresent() ? Optional.of(usersNewFilter) : Optional.empty());
		filterGridView.setPluginsIsNewFilter(getListCache().isNewFilter());
		filterGridView.setUserCommonFilterConfig(getUserCommonFilterConfig());
	}

	private Map<String, Object> collectFilterColumnsClientMeta() {
		// Each grid's columns are sent under its client key. The common grid also adds
		// commonLayoutType, taken from the user config's "type" or else from the system
		// listfilterlayout option (0 when unset), and hasCommon, taken from its visible columns.
		Map<String, Object> clientMeta = new HashMap<>();
		for (Control item : getItems()) {
			item.setView(this.getView());
			if (item instanceof AbstractFilterGridView) {
				AbstractFilterGridView abstractFilterGridView = (AbstractFilterGridView) item;
				if (item instanceof FilterGridView) {
					setFilterMode(item);
					// setFilterMode has just loaded userCommonFilterConfig, so the field is
					// non-null here.
					if (!userCommonFilterConfig.isEmpty()) {
						clientMeta.put("commonLayoutType", userCommonFilterConfig.get("type"));
					} else {
						Object listfilterlayout = ListSysPublicParameter.option("listfilterlayout");
						clientMeta.put("commonLayoutType", listfilterlayout == null ? 0 : Integer.parseInt(listfilterlayout.toString()));
					}
					clientMeta.put("hasCommon", !abstractFilterGridView.getShowFilterColumns(true).isEmpty());
				}
				clientMeta.put(abstractFilterGridView.getClientKey(), abstractFilterGridView.createFilterColumns());
			}
		}
		return clientMeta;
	}

	/**
	 * Loaded lazily by getUserCommonFilterConfig and reused for the life of this instance.
	 */
	Map<String, Object> userCommonFilterConfig;

	private Map<String, Object> getUserCommonFilterConfig() {
		// The key is the context's billFormId plus "_commonfilter"; a user who never saved a
		// setting gets an empty map.
		if (userCommonFilterConfig == null) {
			userCommonFilterConfig = new HashMap<>(16);
			String setting = this.getModel().getCurrUserSetting(getContext().getBillFormId() + "_commonfilter");
			if (StringUtils.isNotBlank(setting)) {
				userCommonFilterConfig = SerializationUtils.fromJsonString(setting, Map.class);
			}
		}
		return userCommonFilterConfig;
	}

	private void updateControlMeta() {
		// Queues an updateControlMetadata action carrying this key and a fresh config, so
		// createClientConfig runs its listeners again each time.
		List<Object> list = new ArrayList<>();
		list.add(this.getKey());
		list.add(this.createClientConfig());
		this.clientViewProxy.addAction("updateControlMetadata", list);
	}

	/**
	 * Built on the first call from the children of every grid in grid order, then reused.
	 */
	Set<FilterColumn> filterColumns = null;

	protected Set<FilterColumn> getFilterColumns() {
		if (filterColumns != null) {
			return filterColumns;
		}
		filterColumns = new LinkedHashSet<>(16);
		for (Control item : getItems()) {
			if (item instanceof AbstractFilterGridView) {
				for (Control childitem : ((AbstractFilterGridView) item).getFilterColumns()) {
					FilterColumn filterColumn = (FilterColumn) childitem;
					filterColumns.add(filterColumn);
				}
			}
		}
		return filterColumns;
	}

	private IFilterModel getFilterModel() {
		// The instance is created once, but every call reapplies the compare map, a new
		// SortObject, the form id, entity type, user service and OR context, so callers get a
		// model that matches the current state.
		if (filterModel == null) {
			filterModel = (IFilterModel) TypesContainer.createInstance(this.getFilterModelClassName());
		}
		filterModel.setFieldCompareTypeMap(getFieldCompareTypeMap());
		filterModel.setSortObject(new SortObject());
		filterModel.setFormId(this.getBillFormId() == null ? this.getEntityId() : this.getBillFormId());
		filterModel.setDataType(getEntityType());
		filterModel.getFilterObject()
				.setUserService((IUserService) this.getView().getService(IUserService.class));
		filterModel.getFilterObject().setDataType(getEntityType());
		filterModel.setFilterModelContext(new FilterModelContext(this.isOrQuery()));
		return filterModel;
	}

	private void clearSelection() {
		// Sets the context's clear-selection flag; getContext creates a context when none exists.
		if (this.getContext() == null) {
			return;
		}
		this.getContext().setClearSelection(true);
	}

	private String getCommFilterConfigKey() {
		return getBillFormId() + "_commonfilter";
	}

	@SdkInternal
	public void getCommonFilterConfig() {
		refresh();
		this.pluginInit();
		Map<String, Object> myuserCommonFilterConfig = getMyuserCommonFilterConfig();
		Map<String, Object> factoryCommonFilterConfig = new HashMap<>(16);
		for (Control item : this.getItems()) {
			if (item instanceof FilterGridView) {
				factoryCommonFilterConfig = ((FilterGridView) item).createCommonFilterConfig();
			}
		}
		Map<String, Object> commonFilterConfig = new HashMap<>(16);
		commonFilterConfig.put("user", myuserCommonFilterConfig);
		commonFilterConfig.put("factory", factoryCommonFilterConfig);
		this.clientViewProxy.invokeControlMethod(this.getKey(), "setCommonFilterConfig", new Object[]{commonFilterConfig});
	}

	private Map<String, Object> getMyuserCommonFilterConfig() {
		String setting = this.getModel().getCurrUserSetting(this.getCommFilterConfigKey());
		Map<String, Object> myuserCommonFilterConfig = new HashMap<>(16);
		if (StringUtils.isNotBlank(setting)) {
			myuserCommonFilterConfig = SerializationUtils.fromJsonString(setting, Map.class);
		}
		return myuserCommonFilterConfig;
	}

	@SdkInternal
	public void setCommonFilterConfig(Map<String, Object> commonFilterConfig, List<Map<String, List<Object>>> fastFilter, List<Map<String, List<Object>>> filter, String entryEntity) {
		String setting = SerializationUtils.toJsonString(commonFilterConfig);
		long currUserId = RequestContext.getOrCreate().getCurrUserId();

		Map<String, Object> myuserCommonFilterConfig = getMyuserCommonFilterConfig();
		if (!this.getModel().setCurrUserSetting(currUserId, this.getCommFilterConfigKey(), setting)) {
			log.error(String.format("setCommonFilterConfig has failed,key:%s,userId:%s,setting:%s", this.getCommFilterConfigKey(), currUserId, setting));
		}

		List<String> preHiddenFields = getPredicateFields(myuserCommonFilterConfig, p -> (int) p.get("v") == 0);

		List<String> hiddenCommonFilterNames = getPredicateFields(commonFilterConfig, p -> (int) p.get("v") == 0);

		List<String> showUpFields =getPredicateFields(commonFilterConfig, p -> (int) p.get("v") == 1 && preHiddenFields.contains(p.get("n")));

		final FilterContainerFilterValues cachedFilterValues = new FilterContainerFilterValues(fastFilter, "customfilter", filter, entryEntity);

		final FilterKeyValueCollections otherFilterValues = cachedFilterValues.getOtherFilterValues();
		final FilterKeyValueCollections finalOtherFilterValues = new FilterKeyValueCollections();

		// The list is copied into the new collection, but the FilterKeyValue entries inside it are
		// the ones emptied below.
		final List<FilterKeyValueCollection> filterValueCollectionList = new ArrayList<>(otherFilterValues.getFilterValueCollection());

		finalOtherFilterValues.setFilterKey(otherFilterValues.getFilterKey());
		finalOtherFilterValues.setFilterValueCollection(filterValueCollectionList);

		final FilterContainerFilterValues finalCachedFilterValues =
				new FilterContainerFilterValues(cachedFilterValues.getFastFilterValues(), finalOtherFilterValues);



		filterValueCollectionList.stream().forEach(t -> {
			// The first entry whose key is contained in "FieldName" gives the row's field; when
			// that field is hidden, the row's Value entry is replaced with an empty list.
			Optional<FilterKeyValue> name = t.getFilterKeyValues().stream().filter(u -> FIEIDNAME.contains(u.getKey())).findFirst();
			if (name.isPresent() && hiddenCommonFilterNames.contains(name.get().getValue().get(0))) {
				Optional<FilterKeyValue> value = t.getFilterKeyValues().stream().filter(u -> "Value".contains(u.getKey())).findFirst();
				if(value.isPresent()) value.get().setValue(new ArrayList<>());
			}
		});

		Map<String, List<Map<String, List<Object>>>> mapFilterValues = finalCachedFilterValues.createMapFilterValues();


		if (showUpFields.isEmpty()) {
			this.createFilterControlHelper().cacheFilterValues(mapFilterValues.get(FASTFILTER), mapFilterValues.get(CUSTOMFILTER), entryEntity);
			this.savePageCache();
		}

		// Inserted at index 0 so it runs before the other search listeners.
		searchClickListeners.add(0,new SearchClickListener() {
			@Override
			public void click(SearchClickEvent evt) {

				if(!showUpFields.isEmpty()){
					createFilterControlHelper().cacheFilterValues((List<Map<String, List<Object>>>) evt.getFilterValues().get(FASTFILTER),
							(List<Map<String, List<Object>>>) evt.getFilterValues().get(CUSTOMFILTER), entryEntity);
					savePageCache();
				}

			}
		});
		this.fireFilterSearchClickByCache(mapFilterValues, cachedFilterValues.getEntryEntity(),
				columns -> {
					// 排除需要隐藏的
					List<FilterColumn> filterColumnList = new ArrayList<>(columns.size());
					for (FilterColumn filterColumn : columns) {
						if (!hiddenCommonFilterNames.contains(filterColumn.getFieldName())) {
							filterColumnList.add(filterColumn);
						}
					}
					return filterColumnList;

				});
		this.renderControl(this.getFixedEntryEntityDtos());
	}

	/**
	 * 通过给定的map条件，收集对应的值
	 * @param myuserCommonFilterConfig map集合
	 * @param predicate                过滤条件
	 * @return                         返回名称
	 */
	private List<String> getPredicateFields(Map<String, Object> myuserCommonFilterConfig, Predicate<Map<String,Object>> predicate) {
		// Reads the config's "rows" list and returns the n value, as a string, of every row that
		// passes the predicate; an empty config gives an empty list.
		List<String> predicateCommonFilterNames = new ArrayList<>(10);
		if (!myuserCommonFilterConfig.isEmpty()) {
			List<Map<String, Object>> preConfig = (List<Map<String, Object>>) myuserCommonFilterConfig.get("rows");
			for (Map<String, Object> map : preConfig) {
				if (predicate.test(map)) {
					predicateCommonFilterNames.add(map.get("n").toString());
				}
			}
		}
		return predicateCommonFilterNames;
	}

	/**
	 * Set to true by commonSearch, by the common branch of switchFilterMode and by
	 * initFilterGridViewF7Context, and never reset in this class; once true, pluginInit takes the
	 * common grid's displayed values from the context filters.
	 */
	private boolean isCommonSearch = false;
	/**
	 * Maps field names to their configured compare types; it is built lazily and nulled whenever
	 * the compare config changes.
	 */
	private Map<String, List<CompareType>> fieldCompareTypeMap;

	@SdkInternal
	public void commonSearch(List<Map<String, List<Object>>> fastFilter, List<Map<String, List<Object>>> filter, String entryEntity) {
		isCommonSearch = true;
		this.clearSelection();
		this.setMetadata();
		Map<String, List<Map<String, List<Object>>>> filterValues = this.buildCommonFilterValues(fastFilter, filter, entryEntity);
		try {
			try (
					ExceedShardingQueryLimit es = ExceedShardingQueryLimit.create()
			) {
				filterSearchClick(filterValues, entryEntity, null);
			}
		} catch (KDException e) {
			if (e.getErrorCode() == XDBErrorCode.exceedShardingTableQueryLimit) {
				throw new KDBizException(e.getErrorCode(),
						new Object[]{
								ResManager.loadKDString("查询数据范围过大，请尝试缩小查询范围。",
										"ExceedShardingTableQueryLimit_0",
										"bos-business-dao",
										new Object[0])
						});
			}
			throw e;
		}
		renderControl(this.getFixedEntryEntityDtos());
	}

	/**
	 * 构建方案面板的过滤参数
	 */
	private Map<String, List<Map<String, List<Object>>>> buildSchemeFilterValues(List<Map<String, List<Object>>> fastFilter,
																				 List<Map<String, List<Object>>> filter, String entryEntity) {

		// fastFilter may be null, as on scheme-load paths. Stores the values in the cache as
		// schemefilter values and pushes them and the entry entity into the context before
		// returning the map.
		Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap<>();
		filterValues.put("fastfilter", fastFilter);
		filterValues.put("schemefilter", filter);

		final FilterContainerFilterValues cachedFilterValues = new FilterContainerFilterValues(fastFilter, "schemefilter", filter, entryEntity);

		setCachedFilterValues(cachedFilterValues);

		ControlFilters controlFilters = new ControlFilters(cachedFilterValues.getFastFilterValues(),
				cachedFilterValues.getOtherFilterValues());

		getContext().setControlFilters(controlFilters);
		getContext().setEntryEntity(entryEntity);

		return filterValues;
	}

	public void schemeSearch(List<Map<String, List<Object>>> fastFilter, List<Map<String, List<Object>>> filter, String entryEntity) {
		// Same limit handling as commonSearch, but it leaves isCommonSearch unchanged and does not
		// re-render.
		this.clearSelection();
		this.setMetadata();
		Map<String, List<Map<String, List<Object>>>> filterValues = buildSchemeFilterValues(fastFilter, filter, entryEntity);
		try (
				ExceedShardingQueryLimit es = ExceedShardingQueryLimit.create()
		) {
			this.filterSearchClick(filterValues, entryEntity, null);
		} catch (KDException e) {
			if (e.getErrorCode() == XDBErrorCode.exceedShardingTableQueryLimit) {
				throw new KDBizException(e.getErrorCode(),
						new Object[]{
								ResManager.loadKDString("查询数据范围过大，请尝试缩小查询范围。",
										"ExceedShardingTableQueryLimit_0",
										"bos-business-dao",
										new Object[0])
						});
			}
			throw e;
		}
	}

	private void filterSearchClick(Map<String, List<Map<String, List<Object>>>> filterValues, String entryEntity,
								   Function<List<FilterColumn>, List<FilterColumn>> filterColumnFilterFunction) {
		this.initFilterGridView();
		this.pluginInit();
		getListCache().setHasFlexFilter(checkFlexPropFieldsExists(filterValues));
		FilterControlHelper filterControlHelper = this.createFilterControlHelper();
		filterControlHelper.setSearchClickListeners(this.searchClickListeners);
		filterControlHelper.setAfterSearchClickListeners(this.afterSearchClickListeners);
		filterControlHelper.setLinkQueryPkIdCollection(getLinkQueryPkIdCollection());
		filterControlHelper.parseFilterValues(filterValues, entryEntity, filterColumnFilterFunction);
		String routeKey = getListCache().getRouteKey();
		if (!"".equals(routeKey)) {
			this.getContext().setRouteKey(routeKey);
			this.getContext().setArchiveKey(getListCache().getArchiveKey());
		}
		this.savePageCache();
	}

	private boolean checkFlexPropFieldsExists(Map<String, List<Map<String, List<Object>>>> filterValues) {
		// Returns true when the first field name of any scheme row belongs to a flex-prop column
		// of the last scheme grid; it returns false when there are no scheme rows or no scheme
		// grid. Example: rows on amount and flexAux, with flexAux a flex column, give true.
		List<Map<String, List<Object>>> schemeFilter = filterValues.get("schemefilter");
		if (schemeFilter == null) {
			return false;
		}
		SchemeFilterView schemeFilterView = null;
		for (Control control : getItems()) {
			if (control instanceof SchemeFilterView) {
				schemeFilterView = (SchemeFilterView) control;
			}
		}
		if (schemeFilterView == null) {
			return false;
		}

		List<String> filterNames = new ArrayList<>(schemeFilter.size());
		for (Map<String, List<Object>> map : schemeFilter) {
			filterNames.add(map.get("FieldName").get(0).toString());
		}

		List<String> flexFilterNames = new ArrayList<>();
		for (FilterColumn filterColumn : schemeFilterView.getFilterColumns()) {
			if (filterColumn instanceof FlexPropSchemeFilterColumn) {
				flexFilterNames.add(filterColumn.getFieldName());
			}
		}

		for (String filterName : filterNames) {
			if (flexFilterNames.contains(filterName)) {
				return true;
			}
		}
		return false;
	}

	private Map<String, List<CompareType>> getFieldCompareTypeMap() {
		// Built on the first call; when no config is set the map stays empty. Each configured
		// field is resolved against all compare-type models.
		if (fieldCompareTypeMap == null) {
			fieldCompareTypeMap = new HashMap<>();
			if (this.getCompareTypeConfig() != null) {
				CompareTypeModelCollection compareTypeModelCollection = CompareTypeQuery.getCompareTypeModelCollection();
				for (CompareTypeField compareTypeField : this.getCompareTypeConfig().getCompareTypeFields()) {
					putCompareTypeField(compareTypeModelCollection, compareTypeField);
				}
			}
		}
		return fieldCompareTypeMap;
	}

	private void putCompareTypeField(CompareTypeModelCollection compareTypeModelCollection, CompareTypeField compareTypeField) {
		// The last model with a matching id wins. Each name in the comma-separated list gets the
		// compare type appended to its list. Example: "a,b" gives a:[ct] and b:[ct]; a second
		// entry for a appends to it. Names are not trimmed, so "a, b" gives the key " b".
		CompareType compareType = null;
		for (CompareTypeModel compareTypeModel : compareTypeModelCollection) {
			if (compareTypeModel.getId().equals(compareTypeField.getId())) {
				compareType = compareTypeModel.createCompareType();
			}
		}
		if (compareType != null) {
			String[] fieldNames = compareTypeField.getFieldNames().split(",");
			for (String fieldName : fieldNames) {
				List<CompareType> compareTypes = new ArrayList<>();
				if (fieldCompareTypeMap.containsKey(fieldName)) {
					compareTypes = fieldCompareTypeMap.get(fieldName);
				}
				compareTypes.add(compareType);
				fieldCompareTypeMap.put(fieldName, compareTypes);
			}
		}
	}

	@SdkInternal
	public void f7Click(String fieldName, boolean isMulti, List<String> selectedIds) {
		// Delegates with a null search value.
		f7Click(fieldName, isMulti, selectedIds, null);
	}

	@SdkInternal
	public void f7Click(String fieldName, boolean isMulti, List<String> selectedIds, String searchValue) {
		// The context is rebuilt from the cache first. Reference-bill columns open the list picker
		// with the setCommonF7Value callback; other columns open an F7 with the selections, multi
		// flag, must-input flag and search value.
		this.initFilterGridViewF7Context();
		FilterControlHelper filterControlHelper = this.createFilterControlHelper();
		FilterColumn filterColumn = filterControlHelper.getFilterColumn(fieldName, FilterGridView.class);
		if (filterColumn.getLatestParent() instanceof RefBillProp) {
			showRefBillF7Form(fieldName, isMulti, true, selectedIds, "setCommonF7Value", -1, -1, filterColumn);
		} else {
			FilterF7Helper filterF7Helper = filterControlHelper.createF7FormShowParameter(fieldName, "setCommonF7Value", filterColumn, "");
			filterF7Helper.setMulti(isMulti);
			filterF7Helper.setSelectedIds(selectedIds.toArray(new String[0]));
			filterF7Helper.setBillFormId(this.getBillFormId());
			filterF7Helper.setF7ClickByFilter(true);
			if (filterColumn instanceof CommonFilterColumn) {
				filterF7Helper.setMustInput(((CommonFilterColumn) filterColumn).isMustInput());
			}
			filterF7Helper.setSearchValue(searchValue);
			ShowFormHelper.showF7Form(filterF7Helper, this.getView(), this.getKey());
		}
	}

	private void showRefBillF7Form(String fieldName, boolean isMulti, boolean isLookUP, List<String> selectedIds, String clientMethodName, int clientType, int rowIndex, FilterColumn filterColumn) {
		// Opens bos_listf7 over the referenced bill entity; lookup mode shows it as a 960x580
		// modal. For long primary keys, blank ids become 0. The action id holds seven
		// '$'-separated parts: prefix, entity id, client type, row index, ref prop key, client
		// method and field name, which closeCallBackForRefBill reads back by index.
		RefBillProp refBillProp = (RefBillProp) filterColumn.getLatestParent();
		RefEntityType refEntityType = (RefEntityType) refBillProp.getComplexType();
		String refEntityId = refEntityType.getName();

		ListShowParameter para = new ListShowParameter();
		para.setBillFormId(refEntityId);
		if (isLookUP) {
			para.setLookUp(true);
			para.getOpenStyle().setShowType(ShowType.Modal);
			StyleCss css = new StyleCss();
			css.setWidth("960px");
			css.setHeight("580px");
			para.getOpenStyle().setInlineStyleCss(css);
			para.setF7Style(2);
		}
		para.setFormId("bos_listf7");
		FormConfig listFormConfig = FormMetadataCache.getListFormConfig(refEntityId);
		para.setCaption(listFormConfig.getCaption().toString());
		para.setMultiSelect(isMulti);
		para.setShowTitle(false);
		para.setHasRight(true);
		para.setShowUsed(false);
		para.setShowApproved(true);

		// Only columns that are not limited to audited bills mark the picker as opened from a
		// filter.
		if (!refBillProp.isShowOnlyAudited()) {
			para.setF7ClickByFilter(true);
		}

		if (selectedIds != null && selectedIds.size() > 0) {
			if (refEntityType.getPrimaryKey() instanceof LongProp) {
				List<Object> pkIds = new ArrayList<>(selectedIds.size());
				for (String selectedId : selectedIds) {
					long pkId = StringUtils.isBlank(selectedId) ? 0 : Long.parseLong(selectedId);
					pkIds.add(pkId);
				}
				para.setSelectedRows(pkIds.toArray());
			} else {
				para.setSelectedRows(selectedIds.toArray());
			}
		}

		CloseCallBack closeCallBack = new CloseCallBack();
		closeCallBack.setControlKey(this.getKey());
		String refPropKey = filterColumn.getFilterField().getRefPropKey();
		closeCallBack.setActionId(REF_BILL_CALLBACK_PREFIX + "$" + refEntityId + "$" + clientType + "$" + rowIndex
				+ "$" + refPropKey + "$" + clientMethodName + "$" + fieldName);
		para.setCloseCallBack(closeCallBack);
		getView().showForm(para);
	}

	private void closeCallBackForRefBill(ClosedCallBackEvent e, String[] actionIds) {
		// Any return data other than a ListSelectedRowCollection is ignored. A clear flag sends
		// empty ids and values. For the common grid the selection is remembered for
		// initCommonFilterGridView and a ref-bill value action is sent. Otherwise the selected
		// bills are loaded and their pk ids are sent with the values of the fieldKey property,
		// falling back to the bill-number property when fieldKey is not found.
		if (!(e.getReturnData() instanceof ListSelectedRowCollection)) {
			return;
		}
		int clientType = Integer.parseInt(actionIds[2]);
		int rowIndex = Integer.parseInt(actionIds[3]);
		String fieldKey = actionIds[4];
		String clientMethodName = actionIds[5];
		String fieldName = actionIds[6];
		ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
		List<Object> selectedIds = new ArrayList<>();
		if (rows != null) {
			for (ListSelectedRow listSelectedRow : rows) {
				selectedIds.add(listSelectedRow.getPrimaryKeyValue().toString());
			}

			if (rows.isClearFlag()) {
				MessageProxy.sendBaseDataSetValueAction(getKey(), fieldName, getView(), clientType, rowIndex, clientMethodName, new ArrayList<>(), new ArrayList<>());
				return;
			}

			BillEntityType billEntityType = (BillEntityType) EntityMetadataCache.getDataEntityType(actionIds[1]);
			if ("setCommonF7Value".equals(clientMethodName)) {
				selectedCommomFilterFieldName = fieldName;
				selectedCommomFilterFieldValues = selectedIds;
				MessageProxy.sendRefBillSetValueAction(getKey(), fieldKey, fieldName, billEntityType, rows, this.getView(), clientType, rowIndex, clientMethodName);
			} else {
				List<Object> pkValues = new ArrayList<>();
				if (!rows.isEmpty()) {
					for (ListSelectedRow row : rows) {
						pkValues.add(row.getPrimaryKeyValue());
					}
				}
				Map<Object, DynamicObject> mapObjects = getModel().loadReferenceDataBatch(
						billEntityType, pkValues.toArray(new Object[0]));

				List<String> ids = new ArrayList<>(10);
				for (DynamicObject entry : mapObjects.values()) {
					ids.add(entry.getPkValue().toString());
				}

				IDataEntityProperty property = billEntityType.findProperty(fieldKey);
				if (property == null) {
					property = billEntityType.getProperty(billEntityType.getBillNo());
				}
				List<Object> values = new ArrayList<>();
				if (property != null) {
					for (DynamicObject entry : mapObjects.values()) {
						Object value = property.getValue(entry);
						if (value != null) {
							values.add(value.toString());
						}
					}
				}
				MessageProxy.sendBaseDataSetValueAction(getKey(), fieldName, this.getView(), clientType, rowIndex, clientMethodName, ids, values);
			}
		}
	}

	private void initFilterGridViewF7Context() {
		// Sets isCommonSearch. When the cache holds scheme values, the context is not loaded from
		// them; the container is rebuilt and common defaults are built for the cached entry.
		// Otherwise the context filters come from the cache before the rebuild.
		FilterContainerFilterValues cachedFilterValues = getCachedFilterValues();
		isCommonSearch = true;
		// 仅仅用于初始化参数，不纳入缓存
		if ("schemefilter".equals(cachedFilterValues.getOtherFilterValues().getFilterKey())) {
			this.initContainer();
			this.buildDefaultFilter(cachedFilterValues.getEntryEntity());
		} else {
			this.initContextControlFilters();
			this.initContainer();
		}
	}


	@SdkInternal
	public void f7Click(String entityId, String fieldName, String compareTypeId,
						int clientType, int rowIndex, List<Object> filter) {

		// filter holds two items: the scheme rows and the entry entity. Reference-bill columns
		// open a multi-select list picker; others get an F7 with depend filters, the row's current
		// values preselected, multi taken from the compare type when one is given, and the client
		// type and row index set.
		List<Map<String, List<Object>>> filterListMap = initF7ClickContext(filter);
		FilterControlHelper filterControlHelper = this.createFilterControlHelper();
		FilterColumn filterColumn = filterControlHelper.getFilterColumn(fieldName, SchemeFilterView.class);
		if (filterColumn != null && filterColumn.getLatestParent() instanceof RefBillProp) {
			showRefBillF7Form(fieldName, true, true, null, "setF7Value", -1, -1, filterColumn);
		} else {

			FilterF7Helper filterF7Helper = createFilterF7Helper(entityId, fieldName, filterControlHelper);
			setSelectedValues(fieldName, rowIndex, filterListMap, filterF7Helper);
			if (StringUtils.isNotBlank(compareTypeId) && filterF7Helper.getFilterColumn().getFilterField() != null) {
				CompareType compareType = filterF7Helper.getFilterColumn().getFilterField().getCompareType(compareTypeId);
				filterF7Helper.setMulti(compareType.isMulti());
			}
			filterF7Helper.setClientType(clientType);
			filterF7Helper.setRowIndex(rowIndex);
			filterF7Helper.setBillFormId(this.getBillFormId());
			filterF7Helper.setF7ClickByFilter(true);
			ShowFormHelper.showF7Form(filterF7Helper, this.getView(), this.getKey());
		}
	}

	private void setSelectedValues(String fieldName, int rowIndex, List<Map<String, List<Object>>> filterListMap,
								   FilterF7Helper filterF7Helper) {
		// Only the row at rowIndex whose first field name equals fieldName is read. An "Id" list
		// becomes selected ids; otherwise "Value" becomes a row condition on the ref prop key.
		// Null and empty entries are dropped. Example: rowIndex 1 and Id ["10","",null] select
		// ["10"].
		int i = 0;
		List<Object> filterValues = new ArrayList<>(10);
		boolean isSelectedId = false;
		for (Map<String, List<Object>> filterMap : filterListMap) {
			if (i == rowIndex && fieldName.equals(filterMap.get("FieldName").get(0))) {
				if (filterMap.containsKey("Id")) {
					isSelectedId = true;
					for (Object object : filterMap.get("Id")) {
						if (object != null && StringUtils.isNotEmpty(object.toString())) {
							filterValues.add(object);
						}
					}
				} else {
					for (Object object : filterMap.get("Value")) {
						if (object != null && StringUtils.isNotEmpty(object.toString())) {
							filterValues.add(object);
						}
					}
				}
			}
			i++;
		}

		if (!filterValues.isEmpty()) {
			if (isSelectedId) {
				filterF7Helper.setSelectedIds(filterValues.toArray(new Object[0]));
			} else {
				filterF7Helper.setSelectedRowCondition(new SelectedRowCondition(filterValues, filterF7Helper.getRefPropKey()));
			}
		}

	}

	private FilterF7Helper createFilterF7Helper(String entityId, String fieldName, FilterControlHelper filterControlHelper) {
		// The scheme grid's depend map is prepared first, and entity-field scheme columns also get
		// depend filters from the listeners.
		filterControlHelper.setDependFieldMap(SchemeFilterView.class);
		final FilterColumn filterColumn = filterControlHelper.getFilterColumn(fieldName, SchemeFilterView.class);
		if (filterColumn instanceof SchemeFilterColumn) {
			if (filterColumn.isEntityField()) {
				((SchemeFilterColumn) filterColumn).addDependFilter(this.invokeBaseDataColumnDependFieldSetListeners());
			}
		}
		return filterControlHelper.createF7FormShowParameter(fieldName, "setF7Value", filterColumn, entityId);
	}

	private FilterControlHelper createFilterControlHelper() {
		// A new helper on every call, bound to the current model, entity, context and cache; only
		// the F7 listeners are attached here, and callers attach the rest.
		FilterControlHelper filterControlHelper = new FilterControlHelper(this, getFilterModel(), getEntityType(), this.getContext(), getListCache());
		filterControlHelper.setBeforeF7SelectListeners(this.beforeF7SelectListeners);
		return filterControlHelper;
	}

	private List<Map<String, List<Object>>> initF7ClickContext(List<Object> filter) {
		// The cached fast values are combined with the client's rows as a scheme filter, cached
		// and saved, and the container is rebuilt so the F7 sees these values.
		FilterContainerFilterValues cachedFilterValues = getCachedFilterValues();
		List<Map<String, List<Object>>> filterListMap = (List<Map<String, List<Object>>>) filter.get(0);
		List<Map<String, List<Object>>> createFilterValuesList = cachedFilterValues.getFastFilterValues().createFilterValuesList();
		buildSchemeFilterValues(createFilterValuesList, filterListMap, filter.get(1).toString());
		this.initContainer();
		this.savePageCache();
		return filterListMap;
	}

	@SdkInternal
	public void getBaseDataItems(String fieldName, String searchKey) {
		this.initFilterGridViewF7Context();
		FilterControlHelper filterControlHelper = this.createFilterControlHelper();
		FilterColumn filterColumn = filterControlHelper.getFilterColumn(fieldName, FilterGridView.class);
		if (filterColumn.getLatestParent() instanceof RefBillProp) {
			setLookUpListValueForRefBill(fieldName, searchKey, filterColumn);
		} else {
			FilterF7Helper filterF7Helper = filterControlHelper.createF7FormShowParameter(fieldName, "setLookUpListValue", filterColumn, "");
			filterF7Helper.setBillFormId(this.getBillFormId());
			filterF7Helper.setSearchKey(searchKey);
			filterF7Helper.setControlKey(this.getKey());
			ShowFormHelper.sendLookupData(filterF7Helper, this.view, q -> ((CommonFilterColumn) filterColumn).queryBaseDataCollections(q));
		}
	}

	private void setLookUpListValueForRefBill(String fieldName, String searchKey, FilterColumn filterColumn) {
		// A blank key sends nothing. Otherwise at most 20 bills whose bill number contains the key
		// are queried, e.g. "SO01" becomes like "%SO01%", and sent as a hidden pk column and a
		// bill-number column captioned like the filter column, with next=false. The DataSet is
		// closed by try-with-resources.
		if (StringUtils.isBlank(searchKey)) {
			return;
		}
		RefBillProp refBillProp = (RefBillProp) filterColumn.getLatestParent();
		RefEntityType refEntityType = (RefEntityType) refBillProp.getComplexType();
		String billEntityId = refBillProp.getBillEntityId();
		List<QFilter> listFilters = new ArrayList<>();
		QFilter searchFilter = new QFilter(refEntityType.getBillNo(), "like", "%" + searchKey + "%");
		listFilters.add(searchFilter);

		ORM orm = ORM.create();
		try (DataSet ds = orm.queryDataSet(CommonFilterColumn.class.getName() + "." + billEntityId, billEntityId,
				refEntityType.getPrimaryKey().getName() + "," + refEntityType.getBillNo(),
				listFilters.toArray(new QFilter[0]), null, 20)
		) {
			DynamicObjectCollection dynamicObjectCollection = orm.toPlainDynamicObjectCollection(ds);

			Map<String, Object> data2Client = new HashMap<>();
			List<ShowColumn> showColumns = new ArrayList<>();
			ShowColumn idCol = new ShowColumn();
			idCol.setId(refEntityType.getPrimaryKey().getName());
			idCol.setCaption(refEntityType.getPrimaryKey().getName());
			idCol.setVisible(false);
			showColumns.add(idCol);
			ShowColumn idBillNo = new ShowColumn();
			idBillNo.setId(refEntityType.getBillNo());
			idBillNo.setCaption(filterColumn.getCaption().toString());
			idBillNo.setVisible(true);
			showColumns.add(idBillNo);
			data2Client.put("columns", showColumns);

			List<Object> data = new ArrayList<>();
			for (DynamicObject dynamicObject : dynamicObjectCollection) {
				List<Object> rowData = new ArrayList<>();
				String pkId = dynamicObject.getString(refEntityType.getPrimaryKey().getName());
				rowData.add(pkId);
				String billNo = dynamicObject.getString(refEntityType.getBillNo());
				rowData.add(billNo);
				data.add(rowData);
			}
			data2Client.put("data", data);
			data2Client.put("next", false);
			data2Client.put("k", fieldName);
			data2Client.put("size", 20);
			IClientViewProxy viewProxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
			viewProxy.invokeControlMethod(this.getKey(), "setLookUpListValue", new Object[]{data2Client});
		}
	}

	@SdkInternal
	public void fieldValueClick(String entityId, String fieldName,
	                            String compareTypeId, int clientType,
	                            int rowIndex, List<Map<String, List<Object>>> filter) {
		// Without an entity id, bos_multitext is used as the editor form.
		String showEntityId = entityId;
		if (showEntityId == null) {
			showEntityId = "bos_multitext";
		}
		this.initContainer();
		FilterControlHelper filterControlHelper = this.createFilterControlHelper();
		FilterColumn filterColumn = filterControlHelper.getFilterColumn(fieldName, SchemeFilterView.class);
		if (filterColumn == null) {
			throw new KDBizException(BosErrorCode.fieldNotExist, new Object[]{this.getEntityType()
					.getName(),
					String.format(ResManager.loadKDString("%1$s，错误代码: %2$s", "FilterColumn_1",
							"bos-form-core",
							new Object[0]), fieldName, "FIELDNOTEXISTS000007")});
		}
		// Only text columns open an editor, and a flex-prop text column always uses bos_multitext;
		// other column types do nothing. The current value is read from the row, and the callback
		// id is "text$clientType$rowIndex$fieldName".
		if ("text".equals(filterColumn.getFilterControlType()) || (filterColumn instanceof FlexPropSchemeFilterColumn && "text".equals(filterColumn.getType()))) {
			if (filterColumn instanceof FlexPropSchemeFilterColumn && "text".equals(filterColumn.getType())) {
				showEntityId = "bos_multitext";
			}

			Object value = getValueByFieldName(fieldName, filter, rowIndex);
			FormShowParameter lsp = new FormShowParameter();
			lsp.setFormId(showEntityId);
			lsp.getOpenStyle().setShowType(ShowType.Modal);
			lsp.setCustomParam("params", value);
			lsp.setCaption(filterColumn.getCaption().toString());
			CloseCallBack closeCallBack = new CloseCallBack();
			closeCallBack.setControlKey(this.getKey());
			closeCallBack.setActionId("text$" + clientType + "$" + rowIndex + "$" + fieldName);
			lsp.setCloseCallBack(closeCallBack);
			view.showForm(lsp);
		}
	}

	private void initContainer() {
		// Standard rebuild: metadata first, because it may replace the grids, then grid setup,
		// then the init listeners.
		this.setMetadata();
		this.initFilterGridView();
		this.pluginInit();
	}

	private Object getValueByFieldName(String fieldName, List<Map<String, List<Object>>> filter, int rowindex) {
		// filter.get(0) is the row list, cast through Object because the declared element type is
		// a map. Returns the row's Value list when its first field name matches, and "" otherwise;
		// a rowindex outside the list throws.
		Object value = "";
		List<Map<String, List<Object>>> filterRows = (List<Map<String, List<Object>>>) (Object) filter.get(0);
		if (filterRows != null) {
			Map<String, List<Object>> row = filterRows.get(rowindex);
			if (row.get(FIEIDNAME).get(0).equals(fieldName)) {
				value = row.get(VALUE);
			}
		}
		return value;
	}

	@SdkInternal
	public void closedCallBack(ClosedCallBackEvent e) {
		// Routed by the first '$' part. shareScheme$id with an optional third part switches to
		// that form and rebuilds before the updated scheme is sent; text and RefBill have their
		// own handlers. Anything else is treated as a base-data callback whose fifth part is the
		// client method.
		String[] actionIds = e.getActionId().split("\\$");
		if ("shareScheme".equals(actionIds[0])) {
			if (actionIds.length > 2) {
				this.setBillFormId(actionIds[2]);
				initContainer();
			}

			FilterScheme filterScheme = getFilterModel().getScheme(actionIds[1]);
			FilterSchemeUIProxy.checkFilterSchemeNull(filterScheme);
			clientViewProxy.invokeControlMethod(getKey(), "updateScheme", new Object[]{FilterSchemeService.createSchemeMap(filterScheme, false, SchemeCodeType.BASE64)});

		} else if ("text".equals(actionIds[0])) {
			closeCallBackForText(e, actionIds);
		} else if (REF_BILL_CALLBACK_PREFIX.equalsIgnoreCase(actionIds[0])) {
			closeCallBackForRefBill(e, actionIds);
		} else {
			FilterControlHelper filterControlHelper = this.createFilterControlHelper();
			final String clientMethodName = actionIds[4];
			if("setCommonF7Value".equals(clientMethodName)) {
				// The helper's remembered selection is read before it processes the callback.
				selectedCommomFilterFieldName = filterControlHelper.getSelectedCommomFilterFieldName();
				selectedCommomFilterFieldValues = filterControlHelper.getSelectedCommomFilterFieldValues();
			}
			filterControlHelper.closeCallBackForBaseData(e, actionIds);
		}
	}

	private void closeCallBackForText(ClosedCallBackEvent e, String[] actionIds) {
		// Parts after "text" are the client type, row index and field name; the value goes back
		// through setF7Value after being split into lines.
		Object value = e.getReturnData();
		int clientType = Integer.parseInt(actionIds[1]);
		int rowIndex = Integer.parseInt(actionIds[2]);
		String fieldName = actionIds[3];
		IClientViewProxy viewProxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
		Map<String, Object> clientMeta = new HashMap<>();
		clientMeta.put("fieldName", fieldName);
		clientMeta.put("clientType", clientType);
		clientMeta.put("rowIndex", rowIndex);
		value = convertMultiValueToArray(value);
		clientMeta.put(VALUE2, value);
		viewProxy.invokeControlMethod(this.key, "setF7Value",
				new Object[]{clientMeta});
	}

	private Object convertMultiValueToArray(Object value) {
		// Null or blank gives ""; otherwise commas become newlines and the text is split, e.g.
		// "a,b\nc" gives ["a","b","c"] and "a,,b" keeps an empty middle entry.
		if (value == null || "".equals(value.toString().trim())) {
			return "";
		}
		String s = value.toString().trim();
		s = s.replaceAll(",", "\n");
		String[] array = s.split("\n");
		return array;
	}

	/**
	 * Last F7 selection on the common grid, set by the close callbacks and passed to the grid by
	 * initCommonFilterGridView.
	 */
	private String selectedCommomFilterFieldName = "";
	private List<Object> selectedCommomFilterFieldValues = new ArrayList<>();

	private void fireFilterSearchClickByCache(Map<String, List<Map<String, List<Object>>>> filterValues, String entryEntity,
											  Function<List<FilterColumn>, List<FilterColumn>> filterColumnFilterFunction) {
		this.clearSelection();
		this.setMetadata();
		this.filterSearchClick(filterValues, entryEntity, filterColumnFilterFunction);
	}

	private Map<String, List<Map<String, List<Object>>>> loadSchemeList(List<FilterScheme> filterSchemes,
			List<EntryEntityDto> fixedEntryEntityDtos, String firstEntryEntity) {
		Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap<>();
		FilterScheme defaultScheme = FilterSchemeService.getDefaultScheme(filterSchemes, this.schemeId);
		if (defaultScheme != null) {
			FilterSchemeService.initFilterSchemesToDefaultToFalseById(filterSchemes, defaultScheme);
			if (fixedEntryEntityDtos.size() <= 2 || !fixedEntryEntityDtos.contains(new EntryEntityDto(defaultScheme.getEntryEntity()))) {
				getContext().setEntryEntity(firstEntryEntity);
				defaultScheme.setEntryEntity(firstEntryEntity);
			}
			filterValues = buildSchemeFilterValues(null,
					(List<Map<String, List<Object>>>) SerializationUtils.deSerializeFromBase64(defaultScheme.getScheme()),
					defaultScheme.getEntryEntity());
		}
		return filterValues;
	}

	@Deprecated
	@SdkInternal
	public void clearFast() {
		this.clientViewProxy.invokeControlMethod(this.getKey(), "clearFast", new Object[0]);
	}

	private String getFormId() {
		// Form id used for schemes: billFormId when set, else entityId.
		return getBillFormId() == null ? getEntityId() : getBillFormId();
	}

	/**
	 * 加载方案
	 *
	 * @param schemeId 方案id
	 */
	@SdkInternal
	public void loadScheme(String schemeId) {
		FilterScheme filterScheme = getFilterModel().load(schemeId);
		FilterSchemeUIProxy.checkFilterSchemeNull(filterScheme);
		Map<String, Object> scheme = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(filterScheme),
				Map.class);
		List<Map<String, List<Object>>> schemeRows = (List<Map<String, List<Object>>>) SerializationUtils
				.deSerializeFromBase64(scheme.get(SCHEME).toString());
		this.schemeSearch(null, schemeRows, filterScheme.getEntryEntity());
		this.clientViewProxy.invokeControlMethod(this.getKey(), "loadScheme", new Object[]{scheme});
	}

	@SdkInternal
	public void setDefaultScheme(String schemeId, boolean isDefault) {
		FilterSchemeUIProxy filterSchemeUIProxy = createFilterSchemeUIProxy();
		if (isLookUp()) {
			filterSchemeUIProxy.setF7DefaultScheme(schemeId, isDefault);
		} else {
			filterSchemeUIProxy.setDefaultScheme(schemeId, isDefault);
		}
	}

	private FilterSchemeUIProxy createFilterSchemeUIProxy() {
		// A fresh proxy on every call, built from the current filter model, form ids and compare
		// map.
		FilterSchemeUIProxy filterSchemeUIProxy = new FilterSchemeUIProxy(this.getView(), this.getFilterModel(), this.getFormId(), this.getKey(),
				this.getFieldCompareTypeMap(), this.getBillFormId());
		filterSchemeUIProxy.setLookUp(this.isLookUp());
		return filterSchemeUIProxy;
	}

	@SdkInternal
	public void saveScheme(Map<String, Object> filterSchemeMap) {
		FilterSchemeUIProxy filterSchemeUIProxy = createFilterSchemeUIProxy();
		// Adds the lookup flag to the caller's map before saving.
		filterSchemeMap.put("f7", isLookUp());
		filterSchemeUIProxy.saveScheme(filterSchemeMap, null, null);
	}

	@SdkInternal
	public void deleteScheme(String schemeId) {
		FilterSchemeUIProxy filterSchemeUIProxy = createFilterSchemeUIProxy();
		filterSchemeUIProxy.deleteScheme(schemeId);
	}

	@SdkInternal
	public void shareScheme(String schemeId) {
		FilterSchemeUIProxy filterSchemeUIProxy = createFilterSchemeUIProxy();
		if (isLookUp()) {
			filterSchemeUIProxy.shareF7Scheme(schemeId);
		} else {
			filterSchemeUIProxy.shareScheme(schemeId);
		}
	}

	@SdkInternal
	public void updateShareScheme(String schemeId) {
		FilterSchemeUIProxy filterSchemeUIProxy = createFilterSchemeUIProxy();
		if (isLookUp()) {
			filterSchemeUIProxy.updateF7ShareScheme(schemeId);
		} else {
			filterSchemeUIProxy.updateShareScheme(schemeId);
		}

	}

	@SdkInternal
	public void nlpSearch(String searchContent) {
		this.setMetadata();
		this.initFilterGridView();
		this.pluginInit();
		String url = null;
		Map<String, Object> params = new HashMap();
		String result = null;

		try {
			result = ViewCommonUtil.analysisSearch2Sql(this.getBillFormId(), searchContent);

			NlpAnalysisHttpResponse analysisHttpResponse = SerializationUtils.fromJsonString(result, NlpAnalysisHttpResponse.class);
			List<NlpAnalysisHttpResponse.DataBean.FilterBean> filterResultBeanList = null;
			if (Objects.nonNull(analysisHttpResponse) && analysisHttpResponse.getErrcode() == 0) {
				//数据结果集
				Map<String, FilterColumn> columnNames = this.getColumnName();
				Map<String, CompareType> allCustomFields = getAllCustomFields();
				filterResultBeanList = analysisHttpResponse.getData().getFilter();
				for (NlpAnalysisHttpResponse.DataBean.FilterBean filterBean : filterResultBeanList) {
					List<String> valueList = new ArrayList(10);
					List<String> wordList = filterBean.getValue();

					if (!wordList.isEmpty() && StringUtils.isNotEmpty(wordList.get(0))) {
						wordList.forEach(word -> {
							String convertValue = this.convertDescToCompare(word, columnNames.get(filterBean.getField()));
							valueList.add(convertValue);
						});
					} else if ("$".equalsIgnoreCase(filterBean.getCp())) {
						String id = filterBean.getId();
						filterBean.setCp(id);
						CompareType type = allCustomFields.get(id);
						if (type != null) {
							valueList.add(id);
						}
					}
					filterBean.setValue(valueList);

				}
				analysisHttpResponse.getData().setSearchContent(searchContent);
				this.clientViewProxy.invokeControlMethod(this.getKey(), "nlpSearch", new Object[]{analysisHttpResponse.getData()});
				return;
			}
			if (Objects.nonNull(analysisHttpResponse) && analysisHttpResponse.getErrcode() == 20001) {
				log.info(String.format("nlp分词结果异常, url:%1$s, 用户输入:%2$s, result:%3$s", url, searchContent, result));
			} else {
				log.info(String.format("nlp分词请求异常, url:%1$s, 用户输入:%2$s, result:%3$s", url, searchContent, result));
			}
		} catch (Exception e) {
			String errorMsg = String.format("NLP分词异常: 请求URL:%1$s, params:%2$s, result:%3$s", url, SerializationUtils.toJsonString(params), result);
			log.warn(fillAppid(errorMsg), e);
		}

		this.clientViewProxy.invokeControlMethod(this.getKey(), "nlpSearch", new Object[]{""});
	}

	// 转换描述值为可以查询的值
	private String convertDescToCompare(String word, FilterColumn filterColumn) {
		if (word != null && filterColumn != null) {
			String[] result = new String[1];
			List<ComboItem> comboItems = ((SchemeFilterColumn) filterColumn).getComboItems();
			String type = filterColumn.getType();
			if (comboItems != null && comboItems.size() > 0) {
				comboItems.forEach(comboItem -> {
					if (comboItem.getCaption().getLocaleValue().equals(word)) {
						result[0] = comboItem.getValue();
					}

				});
			} else if (!"date".equalsIgnoreCase(type) && !"time".equalsIgnoreCase(type) && !"dateTime".equalsIgnoreCase(type)) {
				result[0] = word;
			} else {
				String format = this.sdf.format(KDDateUtils.parseDate(word));
				result[0] = format;
			}

			return result[0];
		} else {
			return word;
		}
	}

	private Map<String, CompareType> getMetaCompareType() {
		// Keys are the compare id and operate joined, e.g. id "eq" with operate "=" gives "eq=".
		Map<String, CompareType> result = new HashMap<>();
		FilterMetadata.get().getCompareCategories().stream()
				.flatMap(compareCategory -> compareCategory.getCompareTypes().stream())
				.forEach(compareType -> {
					result.put(String.format("%s%s", compareType.getId(), compareType.getOperate()), compareType);

				});
		return result;
	}

	private Map<String, FilterColumn> getColumnName() {
		// The third child is read as the scheme grid; field names map to columns and the first one
		// wins on duplicates. Any failure is logged and gives an empty map.
		Map<String, FilterColumn> result = new HashMap<>();
		try {
			SchemeFilterView filterView = (SchemeFilterView) this.getItems().get(2);
			result = filterView.getFilterColumns().stream().collect(Collectors.toMap(FilterColumn::getFieldName, (value) -> {
				return value;
			}, (filterColumn, filterColumn2) -> {
				return filterColumn;
			}));
		} catch (Exception e) {
			log.error(this.fillAppid(e.getMessage()));
		}

		return result;
	}

	private Map<String, CompareType> getAllCustomFields() {
		// Custom compare types from every column, keyed by id, with later ones overwriting earlier
		// ones; a failing column is logged and skipped.
		Map<String, CompareType> customField = new HashMap<>(16);
		Set<FilterColumn> thisFilterColumns = this.getFilterColumns();
		if (thisFilterColumns != null) {
			for (FilterColumn filterColumn : thisFilterColumns) {
				try {
					Set<CompareType> customCompareTypes = filterColumn.getCustomCompareTypes();
					if (customCompareTypes != null) {
						for (CompareType compareType : customCompareTypes) {
							customField.put(compareType.getId(), compareType);
						}
					}
				} catch (Exception e) {
					log.error(e);
				}
			}
		}
		return customField;
	}


	@SdkInternal
	public NlpAnalysisHttpRequest.EntityMeta buildEntityMeta(Map<String, Object> clientMeta, boolean needCompareType) {
		Map<String, Object> columns = (Map<String, Object>) clientMeta.get(SCHEME);
		ArrayList<Map<String, Object>> conditions = (ArrayList) columns.get("conditions");
		NlpAnalysisHttpRequest.EntityMeta entityMeta = new NlpAnalysisHttpRequest.EntityMeta();
		entityMeta.setFieldCaption(this.entityId);
		if (StringUtils.isBlank(title)) {
			entityMeta.setName(FormMetadataCache.getFormConfig(this.getBillFormId()).getCaption().getLocaleValue());
		} else {
			entityMeta.setName(title.getLocaleValue());
		}

		List<NlpAnalysisHttpRequest.EntityMeta.FieldBean> fieldBeanList = new ArrayList(20);
		Iterator iterator = conditions.iterator();

		while (iterator.hasNext()) {
			Object condition = iterator.next();
			if (condition instanceof HashMap) {
				HashMap<String, Object> conditionMap = (HashMap) condition;
				String metaDataType = (String) conditionMap.get("type");
				String metaDataEntityId = (String) conditionMap.get("entityId");
				String metaType;
				if (metaDataType != null && "basedata".contains(metaDataType)) {
					metaType = metaDataEntityId;
				} else if ("user".equals(metaDataType)) {
					metaType = metaDataEntityId;
				} else {
					metaType = metaDataType;
				}

				NlpAnalysisHttpRequest.EntityMeta.FieldBean fieldBean = new NlpAnalysisHttpRequest.EntityMeta.FieldBean((String) conditionMap.get("fieldName"), (LocaleString) conditionMap.get("fieldCaption"), metaType, (ArrayList) conditionMap.get("items"), needCompareType ? (ArrayList) conditionMap.get("compareTypes") : null);
				fieldBeanList.add(fieldBean);
			}
		}

		entityMeta.setField(fieldBeanList);
		return entityMeta;
	}

	private String fillAppid(String data) {
		// Prefixes log text with the view's app id.
		String appid = this.getView().getFormShowParameter().getAppId();
		return String.format("appid:%s, %s", appid, data);
	}

	void savePageCache() {
		getListCache().savePageCache();
	}

	@Override
	@SdkInternal
	public void postBack(Object value) {
		Map<String, Object> state = (Map<String, Object>) value;
		if (state.get("archiveKey") != null) {
			String archiveKey = state.get("archiveKey").toString();
			getContext().setArchiveKey(state.get("archiveKey").toString());
			getListCache().putArchiveKey(archiveKey);
			savePageCache();
		}
		if (state.get("triggerSearch") != null) {
			getContext().getFilterControlContext()
					.setTriggerSearch(Boolean.parseBoolean(state.get("triggerSearch").toString()));
		}
	}

	/**
	 * Smart-filter state set by buildSmartFilterContent and sent by renderControl only when
	 * mainFilterFlag is true.
	 */
	private Object mainFilterContent = null;
	private boolean mainFilterFlag = false;
	private Object mainFilter;
	/**
	 * Set when the link ids are first loaded from the cache, and sent to the client as
	 * againLinkSearch.
	 */
	private boolean againLinkSearch = false;

	/**
	 * 方案ID
	 */
	private String schemeId;
	/**
	 * 是否需要方案分享
	 */
	private boolean isNeedShareScheme = false;
	/**
	 * 标题
	 */
	private LocaleString title;
	/**
	 * 是否可见
	 */
	private int visible;
	/**
	 * 提示信息
	 */
	private Tips ctlTips;

	/**
	 * 实体类型
	 */
	private MainEntityType entityType;

	private String billFormId;
	private String entityId;

	/**
	 * 过滤模型
	 */
	private IFilterModel filterModel;

	/**
	 * 上下文
	 */
	private ControlContext context = null;

	/**
	 * 快速查询是否在查询全部
	 */
	private boolean quickSearchAll;

	/**
	 * Main-org ids that the context-free path copies into a list view; a linked query clears them.
	 */
	List<Long> selectedMainOrgIds = new ArrayList<>();

	/**
	 * Created lazily by getListCache.
	 */
	private ListCache listCache = null;

	/**
	 * Diagnostics added by setEntityType and included in bindData's error log.
	 */
	private StringBuilder sb = new StringBuilder();


	/**
	 * Null until first computed, so isOrQuery can tell "not read yet" apart from false.
	 */
	private Boolean isOrQuery;

	public boolean isNeedShareScheme() {
		return isNeedShareScheme;
	}

	/**
	 * 设置方案分享
	 *
	 * @param isNeedShareScheme true/false
	 */
	public void setNeedShareScheme(boolean isNeedShareScheme) {
		this.isNeedShareScheme = isNeedShareScheme;
	}

	@SimplePropertyAttribute
	public LocaleString getTitle() {
		return title;
	}

	public void setTitle(LocaleString title) {
		this.title = title;
	}

	public void setBillFormId(String billFormId) {
		// Drops the cached entity type and filter model so the next access reloads them for the
		// new form; entityId is kept, and getEntityType only derives it from the form when it is
		// blank.
		this.billFormId = billFormId;
		this.entityType = null;
		this.filterModel = null;
	}

	public String getBillFormId() {
		return billFormId;
	}

	public String getFilterModelClassName() {
		return filterModelClassName;
	}

	public void setFilterModelClassName(String filterModelClassName) {
		this.filterModelClassName = filterModelClassName;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getEntityId() {
		return entityId;
	}

	public MainEntityType getEntityType() {
		// entityId is derived from the form config only when it is missing; metaNotFound is thrown
		// when it is still blank or the entity cannot be loaded. The entity is cached afterwards.
		if (StringUtils.isNotBlank(billFormId) && StringUtils.isBlank(entityId)) {
			entityId = FormMetadataCache.getFormConfig(billFormId).getEntityTypeId();
		}
		if (StringUtils.isBlank(getEntityId())) {
			throw new KDException(BosErrorCode.metaNotFound, new Object[]{
					String.format(ResManager.loadKDString("%s实体标识不能为空。", "FilterContainer_0", "bos-form-core", new Object[0]),
							this.getKey())});
		}
		if (this.entityType == null) {
			this.entityType = EntityMetadataCache.getDataEntityType(entityId);
		}
		if (this.entityType == null) {
			throw new KDException(BosErrorCode.metaNotFound, new Object[]{
					String.format(ResManager.loadKDString("%s实体元数据不存在。", "FilterContainer_1", "bos-form-core", new Object[0]),
							this.entityId)});
		}
		return this.entityType;
	}

	public void setEntityType(MainEntityType entityType) {
		// When a set entity is replaced by one with a different property count, both property
		// lists and the current call stack are appended to sb for later logging.
		if (this.entityType != null && entityType != null) {
			if (this.entityType.getProperties().size() != entityType.getProperties().size()) {
				sb.append(" ---- this.entityType:=").append(this.entityType.getProperties().toString());
				sb.append(";; entityType:=").append(entityType.getProperties().toString()).append(System.lineSeparator());
				sb.append("stack:");
				StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
				for (StackTraceElement stackTraceElement : stackTrace) {
					String className = stackTraceElement.getClassName();
					String methodName = stackTraceElement.getMethodName();
					sb.append(className).append(",").append(methodName).append(System.lineSeparator());
				}
			}
		}
		this.entityType = entityType;
	}

	/*
	 * 获取当前分录实体标识
	 */

	private String getEntryEntity() {
		// Looks in the context first, then the cache, then falls back to the first fixed entry
		// entity.
		if (StringUtils.isNotBlank(getContext().getEntryEntity())) {
			return getContext().getEntryEntity();
		}
		String entryEntity = getListCache().getBillEntryEntity();
		if (StringUtils.isNotBlank(entryEntity)) {
			return entryEntity;
		} else {
			return getFirstEntryEntity(getFixedEntryEntityDtos(), getEntityType(),
					getContext().getBillListEntityId());
		}
	}
}
