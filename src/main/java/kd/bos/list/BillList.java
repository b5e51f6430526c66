package kd.bos.list;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.events.ActiveViewListener;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.AfterMobileListPushDownRefreshListener;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.bos.form.events.SetFilterListener;
import kd.bos.list.events.ChatEvent;
import kd.bos.list.events.CreateListColumnsListener;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.events.ListColumnSetListener;
import kd.bos.list.events.ListFieldsControlEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.ListRowDetailShowEvent;
import kd.bos.list.events.ListRowSelectAllEvent;
import kd.bos.list.events.SelectPageAllRowsListener;
import kd.bos.list.events.SetCellFieldValueListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * <p>
 * 列表控件的通用接口
 * </p>
 */
@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl, IConfirmCallBack {

	/**
	 * This holds the entry entities picked by setInnerSelectEntryEntity. It only grows.
	 */
	List<EntryEntityDto> detailGridEntityEntryEntities = new ArrayList<EntryEntityDto>();

	private static final int SCROLLPAGEROWS = 10000;

	private static final int SCROLLLIMIT = 1000;

	static Log logger = LogFactory.getLog(BillList.class);
	private static final String LIST_FIELD_KEY = "listFieldKey";
	private static final String BOS_FORM_CORE = "bos-form-core";
	private ListCache listCache;
	private static final String DATACOUNT = "datacount";
	private static final String IS_GETREALCOUNT = "isgetrealcount";
	private static final String DE_SELECT_ROWS = "deselectRows";
	BillListSelection billListSelection;
	static Method InteServiceHelper_getUserFormat = null;
	private EntityType entityType;
	private IListModel listModel;
	ListUserOption listUserOption;
	private String bindEntityId;
	private QFilter mainOrgQFilter;
	private static final String HAS_FILTER = "hasFilter";
	private Consumer<PackageDataEvent> innerPackageDataListener;
	private QFilter innerQFilter;
	private boolean isIndexMode = false;

	public boolean isIndexMode() {
		return isIndexMode;
	}

	public void setIndexMode(boolean isIndexMode) {
		this.isIndexMode = isIndexMode;
	}

	private String queryType = "0";

	@SimplePropertyAttribute
	@DefaultValueAttribute("0")
	public String getQueryType() {
		return queryType;
	}

	@SdkInternal
	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}

	private boolean selectedAll = true;

	@SimplePropertyAttribute(name = "SelectedAll")
	@DefaultValueAttribute("true")
	public boolean isSelectedAll() {
		return selectedAll;
	}

	@SdkInternal
	public void setSelectedAll(boolean selectedAll) {
		this.selectedAll = selectedAll;
	}

	private boolean defaultOrder = true;

	@SimplePropertyAttribute(name = "DefaultOrder")
	@DefaultValueAttribute("true")
	public boolean isDefaultOrder() {
		return defaultOrder;
	}

	@SdkInternal
	public void setDefaultOrder(boolean defaultOrder) {
		this.defaultOrder = defaultOrder;
	}

	private List<FieldSort> sortSetting = new ArrayList<>();
	private MulCurrencyFields mulCurrencyFields;

	@CollectionPropertyAttribute(name = "SortSetting", collectionItemPropertyType = FieldSort.class)
	public List<FieldSort> getSortSetting() {
		return sortSetting;
	}

	@SdkInternal
	public void setSortSetting(List<FieldSort> sortSetting) {
		this.sortSetting = sortSetting;
	}

	@ComplexPropertyAttribute
	public MulCurrencyFields getMulCurrencyFields() {
		return mulCurrencyFields;
	}

	public void setMulCurrencyFields(MulCurrencyFields mulCurrencyFields) {
		this.mulCurrencyFields = mulCurrencyFields;
	}

	/**
	 * 设置视图，并初始化列表缓存与选择状态
	 * 
	 */
	@SdkInternal
	@Override
	public void setView(IFormView view) {
		// The order matters here. The view must be set before its page cache can be fetched, and
		// listCache must exist before billListSelection restores the cached list fields from it.
		// Every getter that falls back to listCache fails if it runs before setView.
		super.setView(view);
		listCache = new ListCache((IPageCache) view.getService(IPageCache.class), getKey());
		billListSelection = new BillListSelection(this);
		// 从listcache中恢复已缓存的列表字段
		billListSelection.setCachedListFields(listCache.getCachedListFields());
		billListSelection.setCachedListKeyFields(listCache.getCachedListKeyFields());
	}

	@SdkInternal
	protected ListCache getListCache() {
		return listCache;
	}

	private FilterCondition filter;
	private String innerSelectEntryEntity;

	@SdkInternal
	@ComplexPropertyAttribute
	public FilterCondition getFilter() {
		return filter;
	}

	/**
	 * 注入filterSetting的属性值
	 */
	@SdkInternal
	public void setFilter(FilterCondition filter) {
		this.filter = filter;
	}

	protected void setInnerSelectEntryEntity(String innerSelectEntryEntity) {
		this.innerSelectEntryEntity = innerSelectEntryEntity;
		// innerSelectEntryEntity must not be null, because equalsIgnoreCase is called on it. Keys
		// match without regard to case, and only the first match is added. Each call appends to
		// detailGridEntityEntryEntities and never clears it, so calling twice with the same key
		// adds that entity twice.
		for (EntryEntityDto entryEntityDto : getSelectedEntryEntityDtos()) {
			if (this.innerSelectEntryEntity.equalsIgnoreCase(entryEntityDto.getKey())) {
				detailGridEntityEntryEntities.add(entryEntityDto);
				break;
			}
		}
	}

	/**
	 * 基本视图列表包括父单据
	 */
	private boolean isIncludeParent = true;
	private String summaryFieldId;
	private SummaryFieldIds summaryFieldIds;
	private Boolean enableCustomSum;

	@SdkInternal
	protected void setIncludeParent(boolean isIncludeParent) {
		this.isIncludeParent = isIncludeParent;
	}

	@SdkInternal
	boolean isIncludeParent() {
		return isIncludeParent;
	}

	/**
	 * <p>
	 * 获取SummaryFieldId属性值
	 * </p>
	 * 获取列表控件的SummaryFieldId属性值。
	 * 
	 * @return String，SummaryFieldId属性值
	 */
	@SdkInternal
	@SimplePropertyAttribute
	public String getSummaryFieldId() {
		return summaryFieldId;
	}

	/**
	 * <p>
	 * 设置列表控件SummaryFieldId属性值。
	 * </p>
	 * 
	 * @param summaryFieldId String，SummaryFieldId属性新值
	 */
	@SdkInternal
	public void setSummaryFieldId(String summaryFieldId) {
		this.summaryFieldId = summaryFieldId;
	}

	/***
	 * 获取合计字段集合，在列表设计中配置
	 * 
	 * @return
	 */
	@ComplexPropertyAttribute
	public SummaryFieldIds getSummaryFieldIds() {
		return summaryFieldIds;
	}

	public void setSummaryFieldIds(SummaryFieldIds summaryFieldIds) {
		this.summaryFieldIds = summaryFieldIds;
	}

	/**
	 * <p>
	 * 获取列表控件的EnableCustomSum属性值。
	 * </p>
	 * 用来标识是否开启用户自定义汇总。
	 * 
	 * @return Boolean。true代表开启用户自定义汇总，反之则不开启。
	 */
	public boolean isEnableCustomSum() {
		// The cached value is read only while the field is null. A null from the cache means
		// nothing was stored, so custom summing falls back to enabled. setEnableCustomSum then
		// writes true back to the cache, and the next lookup finds it there.
		if (enableCustomSum == null) {
			enableCustomSum = listCache.isEnableCustomSum();
		}
		if (enableCustomSum == null) {
			setEnableCustomSum(true);
		}
		return enableCustomSum;
	}

	/**
	 * <p>
	 * 设置列表控件的EnableCustomSum属性值。
	 * </p>
	 * 用来标识是否开启用户自定义汇总。
	 * 
	 * @param enableCustomSum Boolean。true代表开启用户自定义汇总，反之则不开启。
	 */
	public void setEnableCustomSum(boolean enableCustomSum) {
		// The field and the list cache are always written together, so a later lookup that reads
		// the cache sees the same value.
		this.enableCustomSum = enableCustomSum;
		listCache.setEnableCustomSum(enableCustomSum);
	}

	private boolean hasFilter = false;
	private Tips ctlTips;
	private QFilter specialDataPermQFilter;
	private List<QFilter> dataPermQFilters;
	private String defaultView;
	private List<Map<String, Object>> listFieldsControlColumns;
	private List<String> userSummaryFields;
	private List<Long> selectedMainOrgIds;

	@SdkInternal
	@SimplePropertyAttribute(name = "HasFilter")
	@DefaultValueAttribute("false")
	public boolean isHasFilter() {
		return hasFilter;
	}

	@SdkInternal
	public void setHasFilter(boolean hasFilter) {
		this.hasFilter = hasFilter;
	}

	@SdkInternal
	@ComplexPropertyAttribute
	public Tips getCtlTips() {
		return ctlTips;
	}

	@SdkInternal
	public void setCtlTips(Tips ctlTips) {
		this.ctlTips = ctlTips;
	}

	@SdkInternal
	public QFilter getMainOrgQFilter() {
		// A null field means "not loaded yet", so a filter that is really null is looked up in the
		// cache again on every call. The getters below that read from listCache behave the same
		// way.
		if (mainOrgQFilter == null) {
			mainOrgQFilter = listCache.getMainOrgQFilter();
		}
		return mainOrgQFilter;
	}

	@SdkInternal
	public void setMainOrgQFilter(QFilter mainOrgQFilter) {
		this.mainOrgQFilter = mainOrgQFilter;
		listCache.setMainOrgQFilter(mainOrgQFilter);
	}

	@SdkInternal
	public QFilter getSpecialDataPermQFilter() {
		if (specialDataPermQFilter == null) {
			specialDataPermQFilter = listCache.getSpecialDataPermQFilter();
		}
		return specialDataPermQFilter;
	}

	@SdkInternal
	public void setSpecialDataPermQFilter(QFilter specialDataPermQFilter) {
		this.specialDataPermQFilter = specialDataPermQFilter;
		listCache.setSpecialDataPermQFilter(specialDataPermQFilter);
	}

	@SdkInternal
	public List<QFilter> getDataPermQFilters() {
		// A null list is loaded from the cache on each call until a non-null value is set or
		// cached.
		if (dataPermQFilters == null) {
			dataPermQFilters = listCache.getDataPermQFilters();
		}
		return dataPermQFilters;
	}

	@SdkInternal
	public void setDataPermQFilters(List<QFilter> dataPermQFilters) {
		this.dataPermQFilters = dataPermQFilters;
		listCache.setDataPermQFilters(dataPermQFilters);
	}

	@SdkInternal
	@SimplePropertyAttribute
	public String getDefaultView() {
		return defaultView;
	}

	@SdkInternal
	public void setDefaultView(String defaultView) {
		this.defaultView = defaultView;
	}

	@SdkInternal
	public void setListFieldsControlColumns(List<Map<String, Object>> listFieldsControlColumns) {
		this.listFieldsControlColumns = listFieldsControlColumns;
	}

	private String getListFieldsControlColumnsKey() {
		// The bill form or entity id is preferred as the settings key. Only when it is blank is a
		// composite key built as entityTypeId.entityName.controlKey. Changing this format makes
		// settings already saved under the old key unreachable.
		return StringUtils.isNotBlank(getBillFormOrEntityId()) ? getBillFormOrEntityId()
				: getView().getFormShowParameter().getFormConfig().getEntityTypeId() + "." + getEntityType().getName()
				        + "." + this.getKey();
	}

	@SdkInternal
	public List<Map<String, Object>> getListFieldsControlColumns() {
		// The user setting is read only once per instance. A blank setting, or JSON that yields
		// null, leaves an empty list. That empty list is kept, so this method never returns null.
		if (listFieldsControlColumns == null) {
			String setting = this.getModel().getCurrUserSetting(getListFieldsControlColumnsKey());
			if (StringUtils.isNotBlank(setting)) {
				listFieldsControlColumns = SerializationUtils.fromJsonStringToList(setting, Map.class);
			}
		}
		if (listFieldsControlColumns == null) {
			listFieldsControlColumns = new ArrayList<Map<String, Object>>();
		}
		return listFieldsControlColumns;
	}

	@SdkInternal
	public void setUserSummaryFields(List<String> userSummaryFields) {
		this.userSummaryFields = userSummaryFields;
	}

	private String getUserSummaryFieldsKey() {
		// This uses the same key rule as the list field control columns, with ".userSummaryFields"
		// appended. For example, "bill01" becomes "bill01.userSummaryFields".
		return StringUtils.isNotBlank(getBillFormOrEntityId()) ? getBillFormOrEntityId() + ".userSummaryFields"
				: getView().getFormShowParameter().getFormConfig().getEntityTypeId() + "." + getEntityType().getName()
				        + "." + this.getKey() + ".userSummaryFields";
	}

	private List<String> getUserSummaryFields() {
		// When custom summing is off, a new empty list is returned and not stored, and the cached
		// userSummaryFields are ignored. Calling isEnableCustomSum may itself write the default
		// true into the list cache.
		if (!isEnableCustomSum()) {
			return new ArrayList<>(0);
		}
		if (userSummaryFields == null) {
			String setting = this.getModel().getCurrUserSetting(getUserSummaryFieldsKey());
			if (StringUtils.isNotBlank(setting)) {
				userSummaryFields = SerializationUtils.fromJsonStringToList(setting, String.class);
			} else {
				// A missing setting is stored as an empty list, so the user setting is not read
				// again.
				userSummaryFields = new ArrayList<String>(0);
			}
		}
		return userSummaryFields;
	}

	private List<String> designerSummaryFields() {
		List<String> designerSummaryFields = new ArrayList<>();
		// The single SummaryFieldId takes precedence, and the SummaryFieldIds collection is used
		// only when it is blank. If neither is set, the result is empty.
		if (StringUtils.isNotBlank(this.summaryFieldId)) {
			designerSummaryFields.add(this.summaryFieldId);
		} else if (this.summaryFieldIds != null) {
			for (SummaryFieldId summaryFieldId : this.summaryFieldIds.getSummaryFieldIds()) {
				designerSummaryFields.add(summaryFieldId.getFieldName());
			}
		}
		return designerSummaryFields;
	}

	@SdkInternal
	protected Map<String, Boolean> getUserListColumnsVisibleMap() {
		Map<String, Boolean> userListColumnsVisibleMap = new HashMap<>(16);
		for (Map<String, Object> listFieldsControlColumn : this.getListFieldsControlColumns()) {
			// Every entry must hold a "visible" value that parses as an int and a non-null
			// listFieldKey. Otherwise parseInt or toString throws. When two entries share a key,
			// the later one wins.
			int visibleValue = Integer.parseInt(listFieldsControlColumn.get("visible").toString());
			userListColumnsVisibleMap.put(listFieldsControlColumn.get(LIST_FIELD_KEY).toString(), ViewCommonUtil
			        .getListColumnVisible(getView().getFormShowParameter() instanceof ListShowParameter, isLookUp(),
			                visibleValue));
		}
		return userListColumnsVisibleMap;
	}

	public List<Long> getSelectedMainOrgIds() {
		if (selectedMainOrgIds == null) {
			selectedMainOrgIds = listCache.getSelectedMainOrgIds();
		}
		return selectedMainOrgIds;
	}

	@SdkInternal
	public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
		// The field and the list cache are written together, so getSelectedMainOrgIds can restore
		// the ids from the cache.
		this.selectedMainOrgIds = selectedMainOrgIds;
		listCache.setSelectedMainOrgIds(selectedMainOrgIds);
	}

	private BeforeCreateListColumnsArgs beforeCreateListColumnsArgs = null;

	@SdkInternal
	public BeforeCreateListColumnsArgs getBeforeCreateListColumnsArgs() {
		return beforeCreateListColumnsArgs;
	}

	@SdkInternal
	public void setBeforeCreateListColumnsArgs(BeforeCreateListColumnsArgs beforeCreateListColumnsArgs) {
		this.beforeCreateListColumnsArgs = beforeCreateListColumnsArgs;
	}

	List<Consumer<ChatEvent>> chatListeners = new ArrayList<>();

	public List<Consumer<ChatEvent>> getChatListeners() {
		return chatListeners;
	}

	/**
	 * Replacing the list drops every listener added before. addChatListener appends to whichever
	 * list is current, so passing null here makes the next add throw. The other set...Listeners
	 * methods behave the same way.
	 */
	public void setChatListeners(List<Consumer<ChatEvent>> chatListeners) {
		this.chatListeners = chatListeners;
	}

	public void addChatListener(Consumer<ChatEvent> chatListener) {
		this.chatListeners.add(chatListener);
	}

	private List<Consumer<EventObject>> clearSelectionListeners = new ArrayList<>();

	public List<Consumer<EventObject>> getClearSelectionListeners() {
		return clearSelectionListeners;
	}

	public void setClearSelectionListeners(List<Consumer<EventObject>> clearSelectionListeners) {
		// This replaces the whole list, so clear-selection listeners added before this call are
		// dropped.
		this.clearSelectionListeners = clearSelectionListeners;
	}

	public void addClearSelectionListener(Consumer<EventObject> clearSelectionListener) {
		this.clearSelectionListeners.add(clearSelectionListener);
	}

	private ControlContext context = null;

	@SdkInternal
	public void setContext(ControlContext context) {
		this.context = context;
	}

	@SdkInternal
	public ControlContext getContext() {
		// The context is created on first access and captures the bill form id at that moment. A
		// later change to the id does not reach an existing context.
		if (context == null) {
			context = new ControlContext();
			context.setBillFormId(this.getBillFormOrEntityId());
		}
		return context;
	}

	FieldControlRules fieldControlRules;

	public void setFieldControlRules(FieldControlRules fieldControlRules) {
		this.fieldControlRules = fieldControlRules;
		// The rules are mirrored into the list cache, so getFieldControlRules can restore them
		// when the field is null.
		listCache.setFieldControlRules(fieldControlRules);
	}

	public FieldControlRules getFieldControlRules() {
		if (fieldControlRules == null) {
			fieldControlRules = this.listCache.getFieldControlRules();
		}
		return fieldControlRules;
	}

	private boolean isClearSelection;

	public boolean isClearSelection() {
		return isClearSelection;
	}

	public void setClearSelection(boolean isClearSelection) {
		this.isClearSelection = isClearSelection;
	}

	private boolean isMultiKeySearch = false;
	private String orderBy;
	private String entryEntity;
	private String listFilter;

	@Deprecated
	@SimplePropertyAttribute(name = "MultiKeySearch")
	public boolean isMultiKeySearch() {
		return isMultiKeySearch;
	}

	@Deprecated
	public void setMultiKeySearch(boolean isMultiKeySearch) {
		this.isMultiKeySearch = isMultiKeySearch;
	}

	/**
	 * 获得列表的排序字段
	 * 
	 */
	public String getOrderBy() {
		return orderBy;
	}

	/**
	 * 
	 * 设置列表的排序字段
	 * 
	 * @param orderBy
	 */
	@KSMethod
	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	/**
	 * <p>
	 * 获取列表控件EntryEntity属性值
	 * </p>
	 * 
	 * @return String,列表控件的EntryEntity属性值
	 */
	public String getEntryEntity() {
		// The entry entity is read from the list cache only while the field is null.
		if (entryEntity == null) {
			entryEntity = this.listCache.getEntryEntity();
		}
		return entryEntity;
	}

	/**
	 * <p>
	 * 设置列表控件EntryEntity属性值，非空时同时写入列表缓存
	 * </p>
	 * 
	 * @param entryEntity String，EntryEntity属性新值
	 */
	public void setEntryEntity(String entryEntity) {
		this.entryEntity = entryEntity;
		// A null value clears only the field and leaves the cache as it was. The next
		// getEntryEntity call then reloads the previously cached entry entity instead of returning
		// null.
		if (entryEntity != null) {
			this.listCache.setEntryEntity(this.entryEntity);
		}
	}

	/**
	 * @see #setFilter(QFilter)
	 */
	@Deprecated
	public void setListFilter(String listFilter) {
		this.listFilter = listFilter;
	}

	@Deprecated
	public void setFilter(String filter, Object... params) {
		// A blank filter string is ignored, and the previous listFilter stays in place. The filter
		// is kept only in its serialized form.
		if (StringUtils.isNotBlank(filter)) {
			QFilter qFilter = QFilter.of(filter, params);
			this.listFilter = qFilter.toSerializedString();
		}
	}

	/**
	 * 以QFilter设置过滤条件
	 * 
	 * @param qFilter
	 */
	public void setFilter(QFilter qFilter) {
		// A null QFilter leaves the current listFilter unchanged. Only setListFilter can replace
		// it with null.
		if (qFilter != null) {
			this.listFilter = qFilter.toSerializedString();
		}
	}

	private List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners = new ArrayList<>();

	public void addListColumnCompareTypesSetListener(
	        ListColumnCompareTypesSetListener listColumnCompareTypesSetListener) {
		this.listColumnCompareTypesSetListeners.add(listColumnCompareTypesSetListener);
	}

	public List<ListColumnCompareTypesSetListener> getListColumnCompareTypesSetListeners() {
		return listColumnCompareTypesSetListeners;
	}

	public void setListColumnCompareTypesSetListeners(
	        List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners) {
		// The list is replaced rather than merged, so listeners registered earlier are lost.
		this.listColumnCompareTypesSetListeners = listColumnCompareTypesSetListeners;
	}

	private List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<Consumer<PackageDataEvent>>();

	public void addPackageDataListener(Consumer<PackageDataEvent> packageDataListener) {
		this.packageDataListeners.add(packageDataListener);
	}

	private List<BeforePackageDataListener> beforePackageDataListeners = new ArrayList<BeforePackageDataListener>();

	public void addBeforePackageDataListener(BeforePackageDataListener beforePackageDataListener) {
		this.beforePackageDataListeners.add(beforePackageDataListener);
	}

	private List<Consumer<ListFieldsControlEvent>> listFieldsControlListeners = new ArrayList<Consumer<ListFieldsControlEvent>>();

	public void addListFieldsControlListeners(Consumer<ListFieldsControlEvent> listFieldsControlListener) {
		this.listFieldsControlListeners.add(listFieldsControlListener);
	}

	private List<Consumer<ListRowDetailShowEvent>> listRowDetailShowListeners = new ArrayList<Consumer<ListRowDetailShowEvent>>();

	public void addListRowDetailShowListeners(Consumer<ListRowDetailShowEvent> listRowDetailShowListener) {
		this.listRowDetailShowListeners.add(listRowDetailShowListener);
	}

	private List<Consumer<ListRowSelectAllEvent>> listRowSelectAllListeners = new ArrayList<Consumer<ListRowSelectAllEvent>>();

	public void addListRowSelectAllListeners(Consumer<ListRowSelectAllEvent> listRowSelectAllListener) {
		this.listRowSelectAllListeners.add(listRowSelectAllListener);
	}

	private List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();

	public void addBeforeBindDataListener(BeforeBindDataListener listener) {
		this.beforeBindDataListeners.add(listener);
	}

	private List<AfterBindDataListener> afterBindDataListeners = new ArrayList<>();

	public void addAfterBindDataListener(AfterBindDataListener listener) {
		this.afterBindDataListeners.add(listener);
	}

	private List<SetFilterListener> setFilterListeners = new ArrayList<>();

	public void addSetFilterListener(SetFilterListener listener) {
		this.setFilterListeners.add(listener);
	}

	private List<ListColumnSetListener> listColumnSetFilterListeners = new ArrayList<>(10);

	public void addListColumnSetFilterListener(ListColumnSetListener listener) {
		this.listColumnSetFilterListeners.add(listener);
	}

	private List<SelectPageAllRowsListener> selectPageAllRowsListeners = new ArrayList<>(10);

	/**
	 * @KDOC.Ignore 添加列表页面全选事件监听
	 */
	@KSMethod
	public void addSelectPageAllRowsListener(SelectPageAllRowsListener listener) {
		this.selectPageAllRowsListeners.add(listener);
	}

	private List<ListRowClickListener> listRowClickListeners = new ArrayList<>();

	/**
	 * @KDOC.Ignore 添加列表行点击事件，当列表行点击时触发
	 */
	@KSMethod
	public void addListRowClickListener(ListRowClickListener listener) {
		this.listRowClickListeners.add(listener);
	}

	private List<ListRowClickListener> listRowDoubleClickListeners = new ArrayList<>();

	/**
	 * @KDOC.Ignore 添加列表行点击事件，当列表行双击时触发
	 */
	public void addListRowDoubleClickListener(ListRowClickListener listener) {
		this.listRowDoubleClickListeners.add(listener);
	}

	private List<CreateListDataProviderListener> createListDataProviderListeners = new ArrayList<>();
	private List<AfterMobileListPushDownRefreshListener> mobileListPushDownRefreshListeners = new ArrayList<>();

	/**
	 * @KDOC.Ignore 添加创建列表数据事件，当创建列表数据时触发
	 */
	@KSMethod
	public void addCreateListDataProviderListener(CreateListDataProviderListener listener) {
		this.createListDataProviderListeners.add(listener);
	}

	private List<CreateListColumnsListener> createListColumnsListenerListeners = new ArrayList<>();

	/**
	 * @KDOC.Ignore 添加创建列表列事件，当创建列表列时触发
	 */
	@KSMethod
	public void addCreateListColumnsListener(CreateListColumnsListener listener) {
		this.createListColumnsListenerListeners.add(listener);
	}

	private List<ActiveViewListener> activeViewListeners = new ArrayList<>();

	/**
	 * @KDOC.Ignore 添加活动视图事件
	 */
	public void addActiveViewListener(ActiveViewListener listener) {
		this.activeViewListeners.add(listener);
	}

	@KSMethod
	public void addMobileListPushDownRefreshistener(AfterMobileListPushDownRefreshListener listener) {
		this.mobileListPushDownRefreshListeners.add(listener);
	}

	public List<CreateListColumnsListener> getCreateListColumnsListenerListeners() {
		return createListColumnsListenerListeners;
	}

	public void setCreateListColumnsListenerListeners(
	        List<CreateListColumnsListener> createListColumnsListenerListeners) {
		// This replaces the column-creation listeners registered so far.
		this.createListColumnsListenerListeners = createListColumnsListenerListeners;
	}

	private List<SetCellFieldValueListener> setCellFieldValueListeners = new ArrayList<>();

	public void addSetCellFieldValueListener(SetCellFieldValueListener setCellFieldValueListener) {
		this.setCellFieldValueListeners.add(setCellFieldValueListener);
	}

}
