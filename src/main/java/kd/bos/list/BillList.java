/*
 * Drives a list grid of bills or basedata: it works out the entity type from a bill form id or
 * entity id, builds columns from list metadata and plugin listeners, assembles the query filter,
 * and asks an IListModel for page data, counts and sum rows, which it pushes to the client through
 * IClientViewProxy. State that must survive between requests lives in two places: ListCache, which
 * is keyed by page cache and control key and saved by savePageCache, and the grid's GridState.
 * Most getters read lazily from ListCache and most setters write through to it. setView must run
 * before anything else, because it creates listCache and billListSelection, on which almost every
 * method depends. A normal refresh runs bindData, then setPageCache, getListData, getData and
 * getModelData, then afterGetListData (number formats, selection restore, selected-row info), and
 * ends with savePageCache.
 */
package kd.bos.list;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import kd.bos.algo.DataSet;
import kd.bos.base.BasedataHelper;
import kd.bos.base.IBasedataController;
import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListModelContext;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.MulCurrencyField;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.TypeChange;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.list.column.PKColumnDesc;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.QtyProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.exception.XDBErrorCode;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ActiveViewEvent;
import kd.bos.form.control.events.ActiveViewListener;
import kd.bos.form.events.AfterBindDataEvent;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.AfterMobileListPushDownRefreshEvent;
import kd.bos.form.events.AfterMobileListPushDownRefreshListener;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.EntryHyperLinkClickEvent;
import kd.bos.form.events.EntryHyperLinkClickListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.ScrollListEvent;
import kd.bos.form.events.ScrollListListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.form.field.events.ListExpandEvent;
import kd.bos.form.field.events.ListExpandListener;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.column.ListTemplateTextColumnDesc;
import kd.bos.list.events.ChatEvent;
import kd.bos.list.events.CreateListColumnsListener;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.events.ListColumnFilterCollection;
import kd.bos.list.events.ListColumnSetListener;
import kd.bos.list.events.ListFieldsControlEvent;
import kd.bos.list.events.ListHyperLinkClickEvent;
import kd.bos.list.events.ListHyperLinkClickListener;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.ListRowClickType;
import kd.bos.list.events.ListRowDetailShowEvent;
import kd.bos.list.events.ListRowFilterEvent;
import kd.bos.list.events.ListRowSelectAllEvent;
import kd.bos.list.events.ListRowSortEvent;
import kd.bos.list.events.QueryBillDataCountEvent;
import kd.bos.list.events.QueryBillDataCountListener;
import kd.bos.list.events.QueryExceedMaxCountEvent;
import kd.bos.list.events.QueryExceedMaxCountListener;
import kd.bos.list.events.QueryRealCountEvent;
import kd.bos.list.events.QueryRealCountListener;
import kd.bos.list.events.QuerySumDataEvent;
import kd.bos.list.events.QuerySumDataListener;
import kd.bos.list.events.SelectPageAllRowsEvent;
import kd.bos.list.events.SelectPageAllRowsListener;
import kd.bos.list.events.SetCellFieldValueArgs;
import kd.bos.list.events.SetCellFieldValueEvent;
import kd.bos.list.events.SetCellFieldValueListener;
import kd.bos.list.events.SetCellsDataListener;
import kd.bos.list.query.ListBillParameter;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.list.query.QueryFactory;
import kd.bos.list.query.impl.BaseDataQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterReader;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.IUserService;
import kd.bos.utils.DbTypeConverter;
import kd.bos.utils.SortUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;
import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * 列表控件的通用接口
 * </p>
 */
@KSObject
@SdkPublic
@SuppressWarnings("deprecation")
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl, IConfirmCallBack {

	/**
	 * Entry entity DTOs that a detail-grid query is limited to. setInnerSelectEntryEntity and
	 * getDetailGridData add to it; getEntryEntitySet reads it when isIncludeParent is false, and
	 * the column parser receives it in decorateBillListColumnParser.
	 */
	List<EntryEntityDto> detailGridEntityEntryEntities = new ArrayList<EntryEntityDto>();

	/**
	 * A page size of exactly this many rows, with scroll loading on, switches the grid into scroll
	 * mode (see isPC1WPageRows). It is also the largest page size setPageRows accepts, and
	 * getRowData ignores scroll starts at or beyond it.
	 */
	private static final int SCROLLPAGEROWS = 10000;

	/**
	 * Default number of rows fetched per scroll batch; resetScrollState restores it each time
	 * paging or page size resets the scroll window.
	 */
	private static final int SCROLLLIMIT = 1000;

	/**
	 * Used by the static initializer to log a failed reflective lookup, and by
	 * generalFilterParameter to log filters before and after the SetFilter listeners run.
	 */
	static Log logger = LogFactory.getLog(BillList.class);
	/**
	 * Map key read from each stored user column entry in getUserListColumnsVisibleMap.
	 */
	private static final String LIST_FIELD_KEY = "listFieldKey";
	private static final String BOS_FORM_CORE = "bos-form-core";

	
	// 展示当前用户最后一次分录查询的结果行。用于页面刷新之后分录全选的选中操作
	private ListCache listCache;
	private static final String DATACOUNT = "datacount";
	private static final String IS_GETREALCOUNT = "isgetrealcount";
	private static final String DE_SELECT_ROWS = "deselectRows";
	/**
	 * Created in setView. Turns client row keys and row data into ListSelectedRowCollection
	 * instances and carries the cached list fields restored from listCache.
	 */
	BillListSelection billListSelection;
	/**
	 * Filled reflectively in the static block; it stays null when the class or method cannot be
	 * found.
	 */
	static Method InteServiceHelper_getUserFormat;
	/**
	 * Cached result of getEntityType. setBillFormId resets it to null so that the next call
	 * resolves the type again from the new form.
	 */
	private EntityType entityType;

    /**
     * 列表数据模型
     */
    private IListModel listModel;

    /**
     * 列表个人设置
     */
    ListUserOption listUserOption;
	/**
	 * Set only by setEntityId. collectPluginColumns compares it with the cached bill form id to
	 * decide whether list metadata of another form must be loaded.
	 */
	private String bindEntityId;
	/**
	 * Local copy of the main-organisation filter. The getter falls back to listCache when this is
	 * null and the setter writes through, so the value outlives this control instance within a
	 * page.
	 */
	private QFilter mainOrgQFilter;
	private static final String HAS_FILTER = "hasFilter";
	/**
	 * Created at most once, by getDetailGridData. It cancels packaging of primary key cells of the
	 * detail entry whose formatted value is "0".
	 */
	private Consumer<PackageDataEvent> innerPackageDataListener;
	/**
	 * Set by getDetailGridData to pin the query to one bill's primary key. generalFilterParameter
	 * adds it to both the query filters and notUsersQFilters.
	 */
	private QFilter innerQFilter;
	/**
	 * In index mode, getData neither marks a last page in Simplest page mode nor skips the
	 * real-count request, and createClientConfig sends isindexmode.
	 */
	private boolean isIndexMode = false;

	public boolean isIndexMode() {
		return isIndexMode;
	}

	public void setIndexMode(boolean isIndexMode) {
		this.isIndexMode = isIndexMode;
	}

	/**
	 * "1" selects the SQL-query path in isSqlQuery. getCachedQueryType stores the first value seen
	 * in listCache, and that cached value then wins over this field.
	 */
	private String queryType = "0";

	/**
	 * Designer-serialized property with default "0". Read through getCachedQueryType rather than
	 * directly, so a value already in listCache takes precedence.
	 */
	@SimplePropertyAttribute
	@DefaultValueAttribute("0")
	public String getQueryType() {
		return queryType;
	}

	@SdkInternal
	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}

	/**
	 * When false, createClientConfig sends suppressSelectAllRows so the client hides select-all.
	 */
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

	/**
	 * getListModel passes this through listCache.isDefaultOrder(...) as the default, so a value
	 * cached for the page can override the designer setting.
	 */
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

	/**
	 * Designer sort settings. setDesignerFilter turns each entry into "fullFieldName sortType" and
	 * joins the entries with commas into the order-by.
	 */
	private List<FieldSort> sortSetting = new ArrayList<>();
	/**
	 * Only enabled entries are used. getShowGroupSumFields keeps those whose field belongs to a
	 * loaded entity and is readable, and they become the group-sum columns.
	 */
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
		// super.setView must run first, because getKey() and the view's services are used next.
		// The ListCache is keyed by page cache and control key, so each list control on a page has
		// its own cached state.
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

	/**
	 * Designer filter condition. generalFilterParameter converts it with FilterBuilder against the
	 * view's data model and adds the result to the query.
	 */
	private FilterCondition filter;

	// 用于分录行查询的分录标志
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

	/**
	 * Stores the key first, because getSelectedEntryEntityDtos reads it through
	 * getSelectdEntryEntity. It then appends the first selected DTO whose key matches, ignoring
	 * case. A null key throws NullPointerException as soon as one DTO is compared.
	 */
	protected void setInnerSelectEntryEntity(String innerSelectEntryEntity) {
		this.innerSelectEntryEntity = innerSelectEntryEntity;
		for (EntryEntityDto entryEntityDto : getSelectedEntryEntityDtos()) {
			if (this.innerSelectEntryEntity.equalsIgnoreCase(entryEntityDto.getKey())) {
				detailGridEntityEntryEntities.add(entryEntityDto);
				break;
			}
		}
	}

    /**
     * True for a normal list. getDetailGridData sets it to false so that queries target only one
     * entry; bindData(bctx, clear) sets it back to true. It also affects maxLimit in getData and
     * the column parsing.
     */
    private boolean isIncludeParent = true;
	/**
	 * Single designer sum field. When it is not blank it takes precedence over summaryFieldIds in
	 * designerSummaryFields.
	 */
	private String summaryFieldId;
	private SummaryFieldIds summaryFieldIds;
	/**
	 * Boxed so that null means "not yet resolved"; isEnableCustomSum fills it from listCache or
	 * from the default.
	 */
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
		// Resolution order is the local field, then listCache, then a default of true. The default
		// is written back through setEnableCustomSum, so the cache holds true after the first call
		// on a fresh page.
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
		// Writes through to listCache, so the choice survives later requests on the same page.
		this.enableCustomSum = enableCustomSum;
		listCache.setEnableCustomSum(enableCustomSum);
	}

    /**
     * 列表是否有过滤条件
     */
    private boolean hasFilter = false;
	/**
	 * Tips sent to the client as "tips" by createClientConfig when not null.
	 */
	private Tips ctlTips;
	/**
	 * Lazily read from listCache like mainOrgQFilter. When set, generalFilterParameter passes it
	 * to SetFilterEvent and adds it to notUsersQFilters.
	 */
	private QFilter specialDataPermQFilter;
	/**
	 * Data-permission filters, cached the same way. generalFilterParameter adds every element to
	 * the event and to notUsersQFilters.
	 */
	private List<QFilter> dataPermQFilters;
	private String defaultView;
    /**
     * 列表自定义列数据
     */
    private List<Map<String, Object>> listFieldsControlColumns;
    /**
     * 合计字段
     */
    private List<String> userSummaryFields;
	/**
	 * When more than one org id is selected, queryAllData and initSelectFields attach the field
	 * control rules to the model.
	 */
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
		// A null from the cache is not remembered, so each call reads listCache again until a
		// value exists.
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
		// Key for per-user column settings. It is the bill form or entity id when one resolves;
		// otherwise it is the form config's entity type id, the entity name and the control key
		// joined by dots.
		return StringUtils.isNotBlank(getBillFormOrEntityId()) ? getBillFormOrEntityId()
				: getView().getFormShowParameter().getFormConfig().getEntityTypeId() + "." + getEntityType().getName()
				        + "." + this.getKey();
	}

	@SdkInternal
	public List<Map<String, Object>> getListFieldsControlColumns() {
		// Loaded once from the current user's JSON setting. The empty-list fallback is also kept,
		// so postColWidth and setListFieldControlColWidth can append to the returned list.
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
		// Same resolution as getListFieldsControlColumnsKey, with ".userSummaryFields" appended in
		// both branches.
		return StringUtils.isNotBlank(getBillFormOrEntityId()) ? getBillFormOrEntityId() + ".userSummaryFields"
				: getView().getFormShowParameter().getFormConfig().getEntityTypeId() + "." + getEntityType().getName()
				        + "." + this.getKey() + ".userSummaryFields";
	}

	private List<String> getUserSummaryFields() {
		// With custom sums disabled it returns a fresh empty list and leaves the field alone.
		// Otherwise the setting is deserialized once, and a blank setting is kept as an empty
		// list.
		if (!isEnableCustomSum()) {
			return new ArrayList<>(0);
		}
		if (userSummaryFields == null) {
			String setting = this.getModel().getCurrUserSetting(getUserSummaryFieldsKey());
			if (StringUtils.isNotBlank(setting)) {
				userSummaryFields = SerializationUtils.fromJsonStringToList(setting, String.class);
			} else {
				userSummaryFields = new ArrayList<String>(0);
			}
		}
		return userSummaryFields;
	}

	private List<String> designerSummaryFields() {
		// summaryFieldId wins when not blank; otherwise every field name in summaryFieldIds is
		// taken; with neither, the list is empty.
		List<String> designerSummaryFields = new ArrayList<>();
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
		// Each stored entry must carry "visible" as an integer string and listFieldKey. Visibility
		// is worked out by ViewCommonUtil from that value, whether the view shows a
		// ListShowParameter, and lookup mode.
		Map<String, Boolean> userListColumnsVisibleMap = new HashMap<>(16);
		for (Map<String, Object> listFieldsControlColumn : this.getListFieldsControlColumns()) {
			int visibleValue = Integer.parseInt(listFieldsControlColumn.get("visible").toString());
			userListColumnsVisibleMap.put(listFieldsControlColumn.get(LIST_FIELD_KEY).toString(), ViewCommonUtil
			        .getListColumnVisible(getView().getFormShowParameter() instanceof ListShowParameter, isLookUp(),
			                visibleValue));
		}
		return userListColumnsVisibleMap;
	}

	public List<Long> getSelectedMainOrgIds() {
		// Cached the first time listCache returns a value; a null result is fetched again on the
		// next call.
		if (selectedMainOrgIds == null) {
			selectedMainOrgIds = listCache.getSelectedMainOrgIds();
		}
		return selectedMainOrgIds;
	}

	@SdkInternal
	public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
		this.selectedMainOrgIds = selectedMainOrgIds;
		listCache.setSelectedMainOrgIds(selectedMainOrgIds);
	}

    /**
     * 创建列表字段事件，参数实体
     */
    private BeforeCreateListColumnsArgs beforeCreateListColumnsArgs = null;

	@SdkInternal
	public BeforeCreateListColumnsArgs getBeforeCreateListColumnsArgs() {
		return beforeCreateListColumnsArgs;
	}

	@SdkInternal
	public void setBeforeCreateListColumnsArgs(BeforeCreateListColumnsArgs beforeCreateListColumnsArgs) {
		this.beforeCreateListColumnsArgs = beforeCreateListColumnsArgs;
	}

	/**
	 * Holds chat listeners; addChatListener appends to whatever list setChatListeners last
	 * installed.
	 */
	List<Consumer<ChatEvent>> chatListeners = new ArrayList<>();

	public List<Consumer<ChatEvent>> getChatListeners() {
		return chatListeners;
	}

	public void setChatListeners(List<Consumer<ChatEvent>> chatListeners) {
		this.chatListeners = chatListeners;
	}

	public void addChatListener(Consumer<ChatEvent> chatListener) {
		this.chatListeners.add(chatListener);
	}

    /**
     * 监听清除选中
     */
    private List<Consumer<EventObject>> clearSelectionListeners = new ArrayList<>();

	public List<Consumer<EventObject>> getClearSelectionListeners() {
		return clearSelectionListeners;
	}

	public void setClearSelectionListeners(List<Consumer<EventObject>> clearSelectionListeners) {
		this.clearSelectionListeners = clearSelectionListeners;
	}

	public void addClearSelectionListener(Consumer<EventObject> clearSelectionListener) {
		this.clearSelectionListeners.add(clearSelectionListener);
	}

	/**
	 * Created lazily by getContext with the bill form or entity id. isLookUp reads the field
	 * directly and treats null as not lookup, without creating it.
	 */
	private ControlContext context = null;

	@SdkInternal
	public void setContext(ControlContext context) {
		this.context = context;
	}

	@SdkInternal
	public ControlContext getContext() {
		if (context == null) {
			// The context records the bill form id that is current at its first creation only.
			context = new ControlContext();
			context.setBillFormId(this.getBillFormOrEntityId());
		}
		return context;
	}

	/**
	 * Field permission rules, cached like the filters: set writes through to listCache, get falls
	 * back to it.
	 */
	FieldControlRules fieldControlRules;

	public void setFieldControlRules(FieldControlRules fieldControlRules) {
		this.fieldControlRules = fieldControlRules;
		listCache.setFieldControlRules(fieldControlRules);
	}

	public FieldControlRules getFieldControlRules() {
		if (fieldControlRules == null) {
			fieldControlRules = this.listCache.getFieldControlRules();
		}
		return fieldControlRules;
	}

	/**
	 * Checked with the context's own flag in setPageCache. closedCallBack sets it after the column
	 * settings dialog closes, so the next bind returns to page one.
	 */
	private boolean isClearSelection;

	public boolean isClearSelection() {
		return isClearSelection;
	}

	public void setClearSelection(boolean isClearSelection) {
		this.isClearSelection = isClearSelection;
	}

	private boolean isMultiKeySearch = false;
	/**
	 * Explicit order-by. generalFilterParameter uses it before the FilterParameter's order-by, and
	 * several later steps there may override it.
	 */
	private String orderBy;
	/**
	 * Read lazily from listCache. setBillFormId resets it to null so the next read takes the
	 * cached value for the new form.
	 */
	private String entryEntity;
	/**
	 * Serialized QFilter string set by setListFilter or either setFilter overload.
	 * generalFilterParameter deserializes it and adds it to the query and to notUsersQFilters.
	 */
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
		// A null argument only clears the local field. The cache keeps its old value, so the next
		// getEntryEntity reads that value back.
		this.entryEntity = entryEntity;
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
		// A blank filter leaves the previous listFilter unchanged. Otherwise the filter and its
		// parameters are built into a QFilter and stored in serialized form.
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
		// A null QFilter is ignored, so this overload cannot clear an existing filter;
		// setListFilter(null) can.
		if (qFilter != null) {
			this.listFilter = qFilter.toSerializedString();
		}
	}

	/**
	 * On a full bind these are handed to every ListGridView child in bindData(bctx, clear).
	 */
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
		this.listColumnCompareTypesSetListeners = listColumnCompareTypesSetListeners;
	}

    /**
     * 打包数据事件
     *
     */
    private List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<Consumer<PackageDataEvent>>();

	public void addPackageDataListener(Consumer<PackageDataEvent> packageDataListener) {
		this.packageDataListeners.add(packageDataListener);
	}

    /**
     * 打包数据前事件
     *
     */
    private List<BeforePackageDataListener> beforePackageDataListeners = new ArrayList<BeforePackageDataListener>();

	public void addBeforePackageDataListener(BeforePackageDataListener beforePackageDataListener) {
		this.beforePackageDataListeners.add(beforePackageDataListener);
	}

	/**
	 * Called by fireListFieldsControlEvent with the raw client column list before the column
	 * dialog opens and before column info or a width is saved.
	 */
	private List<Consumer<ListFieldsControlEvent>> listFieldsControlListeners = new ArrayList<Consumer<ListFieldsControlEvent>>();

	public void addListFieldsControlListeners(Consumer<ListFieldsControlEvent> listFieldsControlListener) {
		this.listFieldsControlListeners.add(listFieldsControlListener);
	}

	/**
	 * Called at the start of getDetailGridData with the bill's primary key.
	 */
	private List<Consumer<ListRowDetailShowEvent>> listRowDetailShowListeners = new ArrayList<Consumer<ListRowDetailShowEvent>>();

	public void addListRowDetailShowListeners(Consumer<ListRowDetailShowEvent> listRowDetailShowListener) {
		this.listRowDetailShowListeners.add(listRowDetailShowListener);
	}

	/**
	 * Called by selectAllRows after the select-all flags are set and before the selected rows are
	 * queried.
	 */
	private List<Consumer<ListRowSelectAllEvent>> listRowSelectAllListeners = new ArrayList<Consumer<ListRowSelectAllEvent>>();

	public void addListRowSelectAllListeners(Consumer<ListRowSelectAllEvent> listRowSelectAllListener) {
		this.listRowSelectAllListeners.add(listRowSelectAllListener);
	}

    /**
     * 绑定数据前事件
     */
    private List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<BeforeBindDataListener>();

	public void addBeforeBindDataListener(BeforeBindDataListener listener) {
		this.beforeBindDataListeners.add(listener);
	}

	/**
	 * Fired at the end of bindData(bctx, clear), just before the page cache is saved.
	 */
	private List<AfterBindDataListener> afterBindDataListeners = new ArrayList<>();

	public void addAfterBindDataListener(AfterBindDataListener listener) {
		this.afterBindDataListeners.add(listener);
	}

    /**
     * 设置过滤条件事件
     *
     */
    private List<SetFilterListener> setFilterListeners = new ArrayList<SetFilterListener>();

	public void addSetFilterListener(SetFilterListener listener) {
		this.setFilterListeners.add(listener);
	}

	/**
	 * 列过滤事件监听器
	 */
	private List<ListColumnSetListener> listColumnSetFilterListeners = new ArrayList<>(10);

	public void addListColumnSetFilterListener(ListColumnSetListener listener) {
		this.listColumnSetFilterListeners.add(listener);
	}

	/**
	 * Fired by selectPageAllRows and clearPageSelection, after the grid state changes and before
	 * the page rows are queried.
	 */
	private List<SelectPageAllRowsListener> selectPageAllRowsListeners = new ArrayList<>(10);

	/**
	 * @KDOC.Ignore 添加列表页面全选事件监听
	 */
	@KSMethod
	public void addSelectPageAllRowsListener(SelectPageAllRowsListener listener) {
		this.selectPageAllRowsListeners.add(listener);
	}

	/**
	 * Called by triggerRowClick, which all click and checkbox selection paths use.
	 */
	private List<ListRowClickListener> listRowClickListeners = new ArrayList<>();

	/**
	 * @KDOC.Ignore 添加列表行点击事件，当列表行点击时触发
	 */
	@KSMethod
	public void addListRowClickListener(ListRowClickListener listener) {
		this.listRowClickListeners.add(listener);
	}

	/**
	 * Called by entryRowDoubleClick and, once per listener with its own event, by doubleClickRow.
	 */
	private List<ListRowClickListener> listRowDoubleClickListeners = new ArrayList<>();

	/**
	 * @KDOC.Ignore 添加列表行点击事件，当列表行双击时触发
	 */
	public void addListRowDoubleClickListener(ListRowClickListener listener) {
		this.listRowDoubleClickListeners.add(listener);
	}

    /**
     * 列表创建ListDataProvider
     */
    private List<CreateListDataProviderListener> createListDataProviderListeners = new ArrayList<CreateListDataProviderListener>();
    /**
     * 移动端下拉刷新后的监听
     */
    private List<AfterMobileListPushDownRefreshListener> mobileListPushDownRefreshListeners = new ArrayList<>();

	/**
	 * @KDOC.Ignore 添加创建列表数据事件，当创建列表数据时触发
	 */
	@KSMethod
	public void addCreateListDataProviderListener(CreateListDataProviderListener listener) {
		this.createListDataProviderListeners.add(listener);
	}

	/**
	 * Fired by fireCreateListColumnsListenerListeners, where listeners may change the column set
	 * before contexts are attached.
	 */
	private List<CreateListColumnsListener> createListColumnsListenerListeners = new ArrayList<>();

	/**
	 * @KDOC.Ignore 添加创建列表列事件，当创建列表列时触发
	 */
	@KSMethod
	public void addCreateListColumnsListener(CreateListColumnsListener listener) {
		this.createListColumnsListenerListeners.add(listener);
	}

    /**
     * 多视图切换的监听列表
     */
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
		this.createListColumnsListenerListeners = createListColumnsListenerListeners;
	}

    /**
     * 监听强制设置列表可编辑单元格的值
     */
    private List<SetCellFieldValueListener> setCellFieldValueListeners = new ArrayList<>();

	public void addSetCellFieldValueListener(SetCellFieldValueListener setCellFieldValueListener) {
		this.setCellFieldValueListeners.add(setCellFieldValueListener);
	}

    List<SetCellsDataListener> setCellsDataListeners = new ArrayList<>();

    public void addSetCellsDataListener(SetCellsDataListener setCellsDataListener) {
        setCellsDataListeners.add(setCellsDataListener);
    }

	/**
	 * 数量超出最大值处理、获取准确数统计使用 <br>
	 */
	private List<QueryExceedMaxCountListener> queryExceedMaxCountListeners = new ArrayList<>();

    @KSMethod
    public void addQueryExceedMaxCountListener(QueryExceedMaxCountListener listener) {
        queryExceedMaxCountListeners.add(listener);
    }

    /**
     * Fired by queryRealCount; a cancelling listener's real count is returned instead of the
     * model's.
     */
    private List<QueryRealCountListener> queryRealCountListeners = new ArrayList<>();

    @KSMethod
    public void addQueryRealCountListener(QueryRealCountListener listener) {
        queryRealCountListeners.add(listener);
    }

    /**
     * Fired by queryBillDataCount; on cancel the listener's bill count is returned.
     */
    private List<QueryBillDataCountListener> queryBillDataCountListeners = new ArrayList<>();

    @KSMethod
    public void addQueryBillDataCountListener(QueryBillDataCountListener listener) {
        queryBillDataCountListeners.add(listener);
    }

	/**
	 * 单据列表汇总事件
	 */
	private List<QuerySumDataListener> querySumDataListeners = new ArrayList<>();

    @KSMethod
    public void addQuerySumDataListener(QuerySumDataListener listener) {
        querySumDataListeners.add(listener);
    }

    /**
     * 滚动加载数据的监听列表
     */
    private List<ScrollListListener> scrollListListeners = new ArrayList<>();

    public void addScrollListListener(ScrollListListener listener) {
        scrollListListeners.add(listener);
    }

    /**
     * Fired by entryHyperLinkClick with the converted primary keys.
     */
    private List<EntryHyperLinkClickListener> entryHyperLinkClickListeners = new ArrayList<>(10);

    public void addEntryHyperLinkClickListener(EntryHyperLinkClickListener entryHyperLinkClickListener) {
        entryHyperLinkClickListeners.add(entryHyperLinkClickListener);
    }

    /**
     * Base filter parameter. This and the client-query and query filter parameters below share one
     * pattern: the getter reads listCache while the field is null, and the setter writes to both
     * the field and the cache.
     */
    FilterParameter filterParameter = null;

    public FilterParameter getFilterParameter() {
        if (filterParameter == null) {
            filterParameter = listCache.getFilterParameter();
            return filterParameter;
        }
        return filterParameter;
    }

    @KSMethod
    public void setFilterParameter(FilterParameter filterParameter) {
        this.filterParameter = filterParameter;
        listCache.setFilterParameter(filterParameter);
    }

    /**
     * Client-side search parameter. Besides its QFilters it supplies extra select fields in
     * getListModel, and its order-by overrides the designer order-by in generalFilterParameter.
     */
    FilterParameter clientQueryFilterParameter = null;

    public FilterParameter getClientQueryFilterParameter() {
        if (clientQueryFilterParameter == null) {
            clientQueryFilterParameter = listCache.getClientQueryFilterParameter();
            return clientQueryFilterParameter;
        }
        return clientQueryFilterParameter;
    }

    @KSMethod
    public void setClientQueryFilterParameter(FilterParameter queryFilterParameter) {
        clientQueryFilterParameter = queryFilterParameter;
        listCache.setClientQueryFilterParameter(queryFilterParameter);
    }

    /**
     * Query-scheme parameter. generalFilterParameter leaves it out for a lookup that queries user
     * favourites unless the page cache says the query type is "fast".
     */
    FilterParameter queryFilterParameter = null;

    public FilterParameter getQueryFilterParameter() {
        if (queryFilterParameter == null) {
            queryFilterParameter = listCache.getQueryFilterParameter();
            return queryFilterParameter;
        }
        return queryFilterParameter;
    }

    @KSMethod
    public void setQueryFilterParameter(FilterParameter queryFilterParameter) {
        this.queryFilterParameter = queryFilterParameter;
        listCache.setQueryFilterParameter(queryFilterParameter);
    }

    /**
     * 设置基础资料id或单据id
     *
     * @param entityId 实体id
     */
    public void setEntityId(String entityId) {
        // The only place bindEntityId changes; both fields always receive the same value here.
        this.bindEntityId = entityId;
        this.entityId = entityId;
    }

    /**
     * 单据id
     */
    private String billFormId;

    /**
     * 展示的列
     */
    private List<IListColumn> showListColumns;

    public void setBillFormId(String formId) {
        // Blank ids are ignored. Otherwise the cached entity type, entry entity and list model are
        // dropped so they are rebuilt for the new form; listCache is not touched here, which
        // changeBillFormId handles.
        if (StringUtils.isBlank(formId)) {
            return;
        }
        this.billFormId = formId;


        this.entityType = null;
        this.entryEntity = null;
        this.listModel = null;
    }

    private String entityId;

    @SimplePropertyAttribute
    public String getEntityId() {
        return entityId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public EntityType getEntityType() {
        // Resolution: a cached bill form id that differs from entityId replaces entityId with that
        // form's entity type id; else a billFormId with a blank entityId supplies it.
        if (entityType != null) {
            return entityType;
        }
        if (StringUtils.isNotBlank(listCache.getBillFormId())
                && !listCache.getBillFormId().equalsIgnoreCase(getEntityId())) {
            entityId = FormMetadataCache.getFormConfig(listCache.getBillFormId()).getEntityTypeId();
        } else if (StringUtils.isNotBlank(billFormId) && StringUtils.isBlank(entityId))  {
            entityId = FormMetadataCache.getFormConfig(billFormId).getEntityTypeId();
        }
        // A still blank id, or an id without metadata, throws KDException with metaNotFound and a
        // message naming the control key or the id.
        if (StringUtils.isBlank(getEntityId())) {
            throw new KDException(BosErrorCode.metaNotFound,
                    String.format(ResManager.loadKDString("%s实体标识不能为空。", "BillList_0",
                            "bos-form-core", new Object[0]), getKey()));
        }

        entityType = EntityMetadataCache.getDataEntityType(entityId);
        if (entityType == null) {
            throw new KDException(BosErrorCode.metaNotFound,
                    String.format(ResManager.loadKDString("%s实体元数据不存在。", "BillList_1",
                            "bos-form-core", new Object[0]), entityId));
        }

        return entityType;
    }

    public void changeBillFormId(String formId) {
        // A blank form id throws, so the list is never switched to an unknown form.
        if (StringUtils.isBlank(formId)) {
            throw new KDException(BosErrorCode.metaNotFound,
                    String.format(ResManager.loadKDString("%s切换表单实体标识不能为空。", "BillList_2",
                            "bos-form-core", new Object[0]), getKey()));
        }
        // Order matters: setBillFormId drops the caches, and the cache then gets the new form id
        // so getEntityType resolves it.
        setBillFormId(formId);
        listCache.setBillFormId(formId);
        // The cache gets an empty string rather than null. The local entryEntity is already null,
        // so getEntryEntity reads "" and initEntryEntities then picks the new form's first entry.
        listCache.setEntryEntity("");// 变更灵活构型的时候，原明细分录清空
        getContext().getEntryEntityDtos().clear();
        // refresh clears the grid state and rebinds, which rebuilds columns and the model for the
        // new form.
        refresh();
    }

    public void closedCallBack(ClosedCallBackEvent e) {
        // For the "listFieldsControl" callback the next bind is forced back to page one, and the
        // dialog's returned columns and sum fields replace the cached copies directly.
        if (e.getActionId().equalsIgnoreCase("listFieldsControl")) {
            setClearSelection(true);
            if (e.getReturnData() != null) {
                Map<String, Object> objectMap = (Map<String, Object>) e.getReturnData();
                this.listFieldsControlColumns = (List<Map<String, Object>>) objectMap.get("listFieldControl");
                this.userSummaryFields = (List<String>) objectMap.get("userSummaryFields");
                Map<String, Object> map = (Map<String, Object>) objectMap.get("listOption");
                ListUserOption newListUserOption;
                // A returned "listOption" map becomes the current user option and is written into
                // the ListShowParameter, which is then re-cached so later requests see it.
                if (map != null) {
                    newListUserOption = createListUserOption(map);
                    this.listUserOption = newListUserOption;
                } else {
                    newListUserOption = createListUserOption();
                }
                if (map != null && getView().getFormShowParameter() instanceof ListShowParameter) {
                    ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
                    listShowParameter.setListUserOption(newListUserOption);
                    getView().cacheFormShowParameter();
                }
                // Rebinds with a null context, which does not reset the default view.
                bindData(null);
            } else if (e.getActionId().equalsIgnoreCase("stoprefreshlist")) {
                bindData(null);
            }
        }
    }

    @KSMethod
    public void refresh() {
        // The trace span wraps the whole refresh; try-with-resources closes it even when binding
        // throws.
        try (EntityTraceSpan ignored = EntityTracer.create("billlist", "BillList.refresh", EntityTraceHint.getHintLinkAPM())) {
            clearEntryState();
            bindData(null);
            // For detail-entry grids, empty expand and fold arrays with isOtherFold true ask the
            // client to fold every row detail.
            if (isDetailEntry()) {
                autoExpandOrCloseRowDetail(new int[0], new int[0], true);
            }
        }
    }

    /**
     * 把新加的列，放到平铺表格中，其他不动
     */
    void rearrangeListColumns(List<Control> permListColumns) {
        // Replaces the children of each ListGridView that is not a QingView with the permitted
        // columns, so columns removed by permissions disappear from the grid.
        for (Control item : this.getItems()) {
            if (!(item instanceof QingView) && item instanceof ListGridView) {
                Container container = (Container) item;
                container.getItems().clear();
                container.getItems().addAll(permListColumns);
            }
        }
    }


    private void collectPluginColumns() {

        // The fresh args are built on every call but only decide the first branch; they are never
        // stored.
        BeforeCreateListColumnsArgs createBeforeCreateListColumnArgs = ViewCommonUtil.createBeforeCreateListColumnArgs(this);
        // Branch one: no columns collected yet, the metadata gives none, and a bill form id
        // exists, so the form's list metadata is loaded.
        if (beforeCreateListColumnsArgs == null && createBeforeCreateListColumnArgs.getListColumns().isEmpty() && createBeforeCreateListColumnArgs.getListGroupColumns().isEmpty() && StringUtils.isNotBlank(getBillFormId())) {
            changeMetaData(getBillFormId());
        } else if (StringUtils.isNotBlank(listCache.getBillFormId())
                && !listCache.getBillFormId().equalsIgnoreCase(bindEntityId)) {
            changeMetaData(listCache.getBillFormId());
        } else if (beforeCreateListColumnsArgs == null) {
            fireCreateListColumnsListenerListeners(this);
            initEntryEntities();
        }
    }

    private void initEntryEntities() {
        // Needs beforeCreateListColumnsArgs to be non-null. The valid entries come from the
        // collected columns and are stored in the context.
        List<EntryEntityDto> entryEntityDtos = ViewCommonUtil.getValidEntryListByListColumn(getEntityType(), beforeCreateListColumnsArgs.getListColumns());
        getContext().setEntryEntityDtos(entryEntityDtos);

        // Only a blank selected entry is replaced by the entity's first entry, so an entry chosen
        // earlier survives column rebuilding.
        if (StringUtils.isBlank(getEntryEntity())) {
            setEntryEntity(ViewCommonUtil.getFirstEntryEntity(getEntityType(), entryEntityDtos));
        }
    }

    private void fireCreateListColumnsListenerListeners(BillList billList) {
        // The args are built from the given list, which changeMetaData supplies as a temporary
        // list, but they are always stored on this control.
        beforeCreateListColumnsArgs = ViewCommonUtil.createBeforeCreateListColumnArgs(billList);
        for (CreateListColumnsListener createListColumnsListener : createListColumnsListenerListeners) {
            createListColumnsListener.createListColumns(beforeCreateListColumnsArgs);
        }
        // One shared context carries the black-listed fields and single-org mode to every list,
        // merge and dynamic-text column that the listeners left in place.
        ListColumnContext listColumnContext = new ListColumnContext(getContext().getBlackFields(), getContext().isSingleOrgMode());
        for (IListColumn listColumn : beforeCreateListColumnsArgs.getListColumns()) {
            listColumn.setContext(listColumnContext);
        }
        for (IListColumn listColumn : beforeCreateListColumnsArgs.getMergeListColumns()) {
            listColumn.setContext(listColumnContext);
        }
        for (IListColumn listColumn : beforeCreateListColumnsArgs.getDynamicTextListColumns()) {
            listColumn.setContext(listColumnContext);
        }
    }

    private Map<String, Object> getListMetadata(String formId) {
        // Mobile views read the mobile list metadata; every other view reads the PC list metadata.
        if (getView() instanceof IMobileView) {
            return FormMetadataCache.getMobListMeta(formId);
        }
        return FormMetadataCache.getListMeta(formId);
    }

    private void changeMetaData(String formId) {
        // 获取FormConfig中缓存的表单列表元数据
        Map<String, Object> meta = getListMetadata(formId);
        // Items are cleared before the lookup, so missing metadata or metadata without a BillList
        // entry leaves this list without columns.
        this.getItems().clear();
        if (meta != null && meta.containsKey(BillList.class.getSimpleName())) {
            String strBillList = (String) meta.get(BillList.class.getSimpleName());
            // A temporary BillList is deserialized from the metadata only to read its designer
            // properties and items.
            BillList list = (BillList) ControlTypes.fromJsonString(strBillList);
            // setView gives the temporary list its own listCache and billListSelection; the shared
            // context lets its column listeners see this list's settings.
            list.setView(getView());
            list.setContext(getContext());
            fireCreateListColumnsListenerListeners(list);
            initEntryEntities();
            // Designer properties are copied one by one from the temporary list, then its items
            // are moved into this list.
            setPageRow(list.getPageRow());
            setDefaultView(list.getDefaultView());
            setEntityId(list.getEntityId());
            setCtlTips(list.getCtlTips());
            setHasFilter(list.isHasFilter());
            setSummaryFieldId(list.getSummaryFieldId());
            setFilter(list.getFilter());
            setMulti(list.isMulti());
            setQueryType(list.getQueryType());
            setSelectedAll(list.isSelectedAll());
            setDefaultOrder(list.isDefaultOrder());
            setSortSetting(list.getSortSetting());
            getItems().addAll(list.getItems());
            // Moved items that are IListChild get this view and this list as parent.
            for (Control control : this.getItems()) {
                if (control instanceof IListChild) {
                    control.setView(getView());
                    ((IListChild) control).setParent(this);
                }
            }
        }
    }


    @SdkInternal
    protected String buildCreateEntityName() {
        //列表实体
        String rootEntityName = this.getEntityType().getName();
        // Returns the entity whose rows the detail grid shows: an empty string means the root
        // entity or no usable entry.
        List<EntryEntityDto> entryEntityDtos = this.getContext().getEntryEntityDtos();
        String selectedEntryEntity = this.getEntryEntity();
        //创建分录实体默认使用第一个
        if (StringUtils.isBlank(selectedEntryEntity)) {
            // With no entry selected the first entry is used, and the root entity is reported as
            // "".
            String entryName = ViewCommonUtil.getFirstEntryEntity(this.getEntityType(), entryEntityDtos);
            if (rootEntityName.equalsIgnoreCase(entryName)) {//根实体
                return "";
            } else {
                return entryName;
            }
        }
        //通过分录实体的key获取到分录实体对象
        EntryEntityDto __entryEntityDto = null;//选中的分录实体
        for (EntryEntityDto entryEntityDto : entryEntityDtos) {
            if (selectedEntryEntity.equalsIgnoreCase(entryEntityDto.getKey())) {
                __entryEntityDto = entryEntityDto;
                break;
            }
        }
        // An unknown key or an entry without a parent gives "". A child of the root returns its
        // own key; a deeper entry returns its parent's key.
        if (__entryEntityDto == null || StringUtils.isBlank(__entryEntityDto.getParentKey())) {
            return "";
        }
        if (rootEntityName.equalsIgnoreCase(__entryEntityDto.getParentKey())) {
            return __entryEntityDto.getKey();//选中分录实体第一级是根实体
        } else {
            return __entryEntityDto.getParentKey();//实体的父实体
        }
    }

    private String getSelectdEntryEntity() {
        // A non-blank innerSelectEntryEntity overrides the entry chosen by the user.
        return StringUtils.isNotBlank(innerSelectEntryEntity) ? innerSelectEntryEntity : getEntryEntity();
    }

    /**
     * 获取当前分录实体选择以后所拥有后所有分录
     */
    @SdkInternal
    protected List<EntryEntityDto> getSelectedEntryEntityDtos() {
        // The selected entry plus the DTOs ViewCommonUtil links to it, taken from the context's
        // entry list.
        return ViewCommonUtil.getEntityEntryList(this.getEntityType(), getSelectdEntryEntity(), this.getContext().getEntryEntityDtos(), true);
    }

    /**
     * 获取显示的列表列集合
     */
    public List<IListColumn> getShowListColumns() {
        // A new parser is built on each call, which also runs collectPluginColumns and may change
        // innerSelectEntryEntity.
        BillListColumnParser billListColumnParser = createBillListColumnParser();
        return billListColumnParser.parseShowListColumns();
    }

    @NotNull
    private BillListColumnParser createBillListColumnParser() {
        // Detail-entry grids force the inner selection to the root entity, so the selected DTOs
        // start from the bill header.
        if (isDetailEntry()) {
            this.innerSelectEntryEntity = this.getEntityType().getName();
        }
        collectPluginColumns();
        // collectPluginColumns has set beforeCreateListColumnsArgs by now, through changeMetaData
        // or the listener branch.
        BillListColumnParser billListColumnParser = new BillListColumnParser(getListGridViewKey(), beforeCreateListColumnsArgs.getListColumns(), beforeCreateListColumnsArgs.getListGroupColumns());
        decorateBillListColumnParser(billListColumnParser);
        return billListColumnParser;
    }

    private void decorateBillListColumnParser(BillListColumnParser billListColumnParser) {
        // Passes the parser the user column settings, the grid view, the entry selections, the
        // entity type, and the context's black fields and compare types.
        billListColumnParser.setListFieldsControlColumns(getListFieldsControlColumns());
        billListColumnParser.setListGridView(getListGridView());
        billListColumnParser.setDetailGridEntityEntryEntities(detailGridEntityEntryEntities);
        billListColumnParser.setEntityType(getEntityType());
        billListColumnParser.setIncludeParent(isIncludeParent);
        billListColumnParser.setSelectedEntryEntityDtos(getSelectedEntryEntityDtos());
        billListColumnParser.setBlackFields(getContext().getBlackFields());
        billListColumnParser.setFieldCompareTypeMap(getContext().getFieldCompareTypeMap());
        billListColumnParser.setDetailEntry(isDetailEntry());
    }

    protected List<Control> getPermListColumns() {
        // Besides returning the permitted columns, this records the displayed columns that getData
        // hands to the header filter builder.
        BillListColumnParser billListColumnParser = createBillListColumnParser();
        List<Control> permListColumns = billListColumnParser.getPermListColumns();
        showListColumns = billListColumnParser.getShowListColumns();
        return permListColumns;
    }

    /**
     * 获取缓存的列表字段
     */
    public List<String> getCachedListFields() {
        // Reads the cache on every call; nothing is held locally.
        return this.listCache.getCachedListFields();
    }

    /**
     * 递归注册模板文本列监听
     */

    private void registerTemplateTextColumnListeners(Container parentControl, IListModel listModel) {
        // Depth-first over containers; each TemplateTextListColumn adds a listener to the model
        // that sets its column description.
        for (Control control : parentControl.getItems()) {
            if (control instanceof TemplateTextListColumn) {
                ListTemplateTextColumnDesc templateTextDesc = new ListTemplateTextColumnDesc(control.getKey(), null, null, ((TemplateTextListColumn) control).getTemplateTextItem());
                listModel.addTemplateTextColumnListeners(t -> t.setColumnDesc(templateTextDesc));
            } else if (control instanceof Container) {
                registerTemplateTextColumnListeners((Container) control, listModel);
            }
        }
    }

    /**
     * 获取列表与上下文相匹配的列表字段集合
     */
    public List<ListField> getListFields() {
        // Collecting sets view, parent and context on every column before the columns are turned
        // into list fields.
        List<Control> itemList = collectChildItems(this);
        for (Control control : itemList) {
            if (control instanceof IListColumn) {
                // Operation and template-text columns register their description listeners on the
                // list model, creating the model when needed.
                registerListColumnListeners(control);
            }
        }
        return createListColumnToListField().getListFields(itemList);
    }

    @NotNull
    private ListColumnToListField createListColumnToListField() {
        // Parent fields are included only for detail-entry grids in normal (include-parent) mode;
        // list mode, lookup mode and the loaded entity keys decide the rest.
        ListColumnToListField listColumnToListField = new ListColumnToListField(getEntityType(), isDetailEntry() && isIncludeParent, getView().getFormShowParameter() instanceof ListShowParameter, isLookUp(), getEntryEntitySet());
        return listColumnToListField;
    }

    /**
     * 递归收集列表列，并设置视图、父控件与上下文
     */
    private List<Control> collectChildItems(Container parentControl) {
        // Depth-first and in container order. Only direct children of this BillList get it as
        // parent; controls that are neither columns nor containers are skipped.
        List<Control> childItems = new ArrayList<>();
        for (Control control : parentControl.getItems()) {
            if (control instanceof IListColumn) {
                control.setView(getView());
                IListColumn listColumn = (IListColumn) control;
                setListColumnContext(parentControl, listColumn);
                childItems.add(control);
            } else if (control instanceof Container) {
                control.setView(getView());
                if (control instanceof IListChild && parentControl instanceof BillList) {
                    ((IListChild) control).setParent((BillList) parentControl);
                }
                childItems.addAll(collectChildItems((Container) control));
            }
        }
        return childItems;
    }

    private boolean isListGridView(Control control) {
        // QingView controls are excluded even when they are ListGridView instances.
        return control instanceof ListGridView && !(control instanceof QingView);
    }

    private void setListColumnContext(Container parentControl, IListColumn listColumn) {
        // An existing parent is kept; a column with no parent takes its container only when that
        // container is a grid view.
        if (listColumn.getParent() == null) {
            if (isListGridView(parentControl)) {
                listColumn.setParent(parentControl);
            }
        }
        // A new context is made for each column, carrying the context's current black fields and
        // single-org mode.
        listColumn.setContext(new ListColumnContext(getContext().getBlackFields(), getContext().isSingleOrgMode()));
    }

    /**
     * 获取加载列动态加载数据实体集合
     */
    private Set<String> getEntryEntitySet() {
        // Detail mode uses the detail DTOs plus the root DTO, found by entity name; normal mode
        // uses the selected DTOs. Only their keys are returned.
        List<EntryEntityDto> entryEntityDtos = new ArrayList<>();
        //列表的分录实体列表
        if (!isIncludeParent) {
            entryEntityDtos.addAll(detailGridEntityEntryEntities);
            for (EntryEntityDto entryEntityDto : getContext().getEntryEntityDtos()) {
                if (getEntityType().getName().equalsIgnoreCase(entryEntityDto.getKey())) {
                    //将主实体加进来
                    entryEntityDtos.add(entryEntityDto);
                    break;
                }
            }
        } else {
            entryEntityDtos.addAll(getSelectedEntryEntityDtos());
        }
        Set<String> entryEntitySet = new HashSet<>(16);
        for (EntryEntityDto entryEntityDto : entryEntityDtos) {
            entryEntitySet.add(entryEntityDto.getKey());
        }
        return entryEntitySet;

    }

    /**
     * 注册列动态检测监听器
     */
    private void registerListColumnListeners(Control control) {
        // Calls getListModel(), which creates the model the first time, before adding each
        // description listener.
        if (control instanceof ListOperationColumn) {
            ListOperationColumnDesc operationDesc = new ListOperationColumnDesc(control.getKey(), null, null, ((ListOperationColumn) control).getOperationColItems());
            this.getListModel().addOperationColumnListeners(t -> t.setColumnDesc(operationDesc));
        }
        if (control instanceof TemplateTextListColumn) {
            ListTemplateTextColumnDesc templateTextDesc = new ListTemplateTextColumnDesc(control.getKey(), null, null, ((TemplateTextListColumn) control).getTemplateTextItem());
            this.getListModel().addTemplateTextColumnListeners(t -> t.setColumnDesc(templateTextDesc));
        }
    }

    String pageId;

    private String getPageId() {
        // Cached once; later calls do not ask the view again.
        if (pageId == null) {
            pageId = getView().getPageId();
        }
        return pageId;
    }

    private void setPageCache(boolean clearPageRowCache) {
        // A full refresh drops this control's page-row cache and re-reads the bill parameter,
        // which is loaded even when neither setting below needs it.
        if (clearPageRowCache) {
            PageRowCacheUtils.clearPageRowcache(getPageId(), getKey());
            GridState entryState = this.getEntryState();
            Map<String, Object> billParam = loadBillParameterObjectFromCache();
            Integer loadMaxPageSize = loadMaxPageSize(billParam);
            // The parameter's max page size is used only when the grid state has none yet.
            if (getMaxPageSize() == null && loadMaxPageSize != null) {
                entryState.setMaxPageSize(loadMaxPageSize);
            }
            // Scroll loading is taken from the parameter only when the grid state has no value;
            // otherwise the earlier choice stays.
            if (isScrollLoad() == null) {
                entryState.setScrollLoad(isScrollLoad(billParam));
            }
            resetScrollState(entryState);
        }

        //需要清除已选数据时回到第一页并清除选择（查找模式除外），否则只清除表格状态
        if (getContext().isClearSelection() || isClearSelection()) {
            // Context or control clear flag: back to page one and, outside lookup, drop the whole
            // selection; otherwise only the grid state is cleared.
            GridState entryState = getEntryState();
            entryState.setCurrentPageIndex(1);
            // context is non-null here because getContext() in the condition above created it.
            if (!context.isLookup()) {
                this.clearSelection();
            }
        } else {
            this.clearEntryState();

        }
    }

    /**
     * When its filter values are not empty, getListShowParameterSelectedRows preselects the rows
     * whose field matches those values.
     */
    private SelectedRowCondition selectedRowCondition;

	/**
	 * 【单据列表】<br>
	 * 从单据列表缓存中获取单据参数值;
	 */
	interface IParameterReader {

		/**
		 * Returns the bill parameter map for the key, or null when none exists.
		 */
		Map<String, Object> loadBillParameterObjectFromCache(String key);
	}

    private Map<String, Object> loadBillParameterObjectFromCache() {
        // The anonymous reader delegates to ParameterReader and is keyed by the entity name.
        return new IParameterReader() {

            @Override
            public Map<String, Object> loadBillParameterObjectFromCache(String formId) {
                return ParameterReader.loadBillParameterObjectFromCache(formId);
            }
        }.loadBillParameterObjectFromCache(this.getEntityType().getName());
    }

    private Integer loadMaxPageSize(Map<String, Object> billParam) {
        // "maxpagesize" must be stored as a String; for example "50" gives 50. A missing key or a
        // missing map gives null.
        if (billParam != null) {
            Object mPageSize = billParam.get("maxpagesize");
            if (mPageSize != null) {
                return Integer.parseInt((String) mPageSize);
            }
            return null;
        }
        return null;
    }

    /**
     * Boolean.parseBoolean accepts only "true" in any case; a missing value or map means no scroll
     * loading.
     */
    private boolean isScrollLoad(Map<String, Object> billParam) {
        if (billParam != null) {
            Object isScrollLoad = billParam.get("isscrollload");
            if (isScrollLoad != null) {
                return Boolean.parseBoolean(isScrollLoad.toString());
            }
            return false;
        }
        return false;
    }

    public void clearData() {
        // Asks the client grid to drop all its rows; server-side caches stay as they are.
        IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
        clientViewProxy.invokeControlMethod(getKey(), "clear");
    }

    @KSMethod
    public void setCardScrollBarToTop() {
        // Uses the inherited clientViewProxy and key, unlike clearData, which looks up the proxy
        // service.
        clientViewProxy.invokeControlMethod(key, "setCardScrollBartoTop", true);
    }

    //过滤条件中没有当前用户的条件
    private List<QFilter> notUsersQFilters = new ArrayList<QFilter>();

    /**
     * 获取通用的过滤条件
     */
    public FilterParameter generalFilterParameter() {
        // Initialize telemetry at entry point
        try (final EntityTraceSpan span = EntityTracer.create("list", "BillList.generalFilterParameter")) {
            // Assembly order: base filters, show-parameter list filters, query-scheme filters,
            // client search filters, inner detail filter, plugin listFilter, designer filter, then
            // column header filters from GridState.
            List<QFilter> myQFilters = new ArrayList<QFilter>();
            myQFilters.addAll(this.getFilterParameter().getQFilters());
            // Filters that arrive with the show parameter go to both lists, so they also limit the
            // preselection query.
            if (this.getView().getFormShowParameter() instanceof ListShowParameter) {
                ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
                // The show parameter's list filter enters the query and notUsersQFilters.
                if (!listShowParameter.getListFilterParameter().getQFilters().isEmpty()) {
                    myQFilters.addAll(listShowParameter.getListFilterParameter().getQFilters());
                    notUsersQFilters.addAll(listShowParameter.getListFilterParameter().getQFilters());
                }
            }

            String isQueryUserFavorite = this.getView().getPageCache().get("isQueryUserFavorite");
            // Skip the query-scheme filters only for a lookup that queries user favourites, unless
            // queryFilterParameterType is "fast".
            boolean notAddQueryFiter = this.isLookUp() && isQueryUserFavorite != null && "true".equals(isQueryUserFavorite) && !"fast".equals(this.getView().getPageCache().get("queryFilterParameterType"));
            if (!notAddQueryFiter) {
                myQFilters.addAll(this.getQueryFilterParameter().getQFilters());
            }
            myQFilters.addAll(this.getClientQueryFilterParameter().getQFilters());
            // The inner detail filter limits every query to one bill while getDetailGridData runs.
            if (innerQFilter != null) {
                myQFilters.add(innerQFilter);
                notUsersQFilters.add(innerQFilter);
            }
            if (StringUtils.isNotBlank(listFilter)) {
                QFilter pluginQFilter = QFilter.fromSerializedString(listFilter);
                myQFilters.add(pluginQFilter);
                notUsersQFilters.add(pluginQFilter);
            }
            if (getFilter() != null) {
                IDataModel model = this.getView().getModel();
                FilterBuilder filterBuilder = new FilterBuilder((MainEntityType) this.getEntityType(), this.getFilter(),
                        model);
                filterBuilder.buildFilter();
                myQFilters.add(filterBuilder.getQFilter());
                notUsersQFilters.addAll(filterBuilder.getQFilters());
            }

            // Column header filters are stored in GridState as a Base64-serialized collection and
            // are restored here.
            GridState state = getEntryState();
            if (state.getColumnQFilter() != null) {
                Collection<QFilter> qfilters = (Collection<QFilter>) SerializationUtils.deSerializeFromBase64(state.getColumnQFilter());
                myQFilters.addAll(qfilters);
            }

            // Start of the order-by chain: the explicit orderBy, else the base FilterParameter's.
            // Designer sort, SetFilter listeners, the client search order-by and the grid sort
            // info may each replace it, the grid sort being last.
            String myOrderBy = this.orderBy;
            if (StringUtils.isBlank(myOrderBy)) {
                myOrderBy = this.getFilterParameter().getOrderBy();
            }
            // The event carries the user-level filters and the order-by; org, permission and
            // basedata filters are set on it as separate parts.
            SetFilterEvent setFilterEvent = new SetFilterEvent(this, myQFilters, myOrderBy);
            setFilterEvent.setMainOrgQFilter(this.getMainOrgQFilter());
            notUsersQFilters.add(this.getMainOrgQFilter());
            if (this.getSpecialDataPermQFilter() != null) {
                setFilterEvent.setSpecialDataPermQFilter(this.getSpecialDataPermQFilter());
                notUsersQFilters.add(this.getSpecialDataPermQFilter());
            }
            // Each data-permission filter also joins notUsersQFilters, keeping permissions in the
            // preselection query.
            setFilterEvent.setDataPermQFilters(this.getDataPermQFilters());
            notUsersQFilters.addAll(this.getDataPermQFilters());
            EntityType et = this.getEntityType();
            IListView listView = null;
            if (this.getView() instanceof IListView) {
                listView = (IListView) this.getView();
            }
            // Basedata core filters apply only to basedata entities shown in an IListView.
            if (et instanceof BasedataEntityType && listView != null) {
                BasedataEntityType dt = (BasedataEntityType) et;
                ListShowParameter param = null;
                FormShowParameter parameter = getView().getFormShowParameter();
                if (parameter instanceof ListShowParameter) {
                    param = (ListShowParameter) parameter;
                } else {
                    param = new ListShowParameter();
                }
                BaseDataCustomControllerEvent event = new BaseDataCustomControllerEvent(this, param,
                        BasedataControllerSourceEnum.LIST);
                // Lookups report source F7 instead of LIST, so controllers can build different
                // core filters for selection dialogs.
                if (this.isLookUp()) {
                    event = new BaseDataCustomControllerEvent(this, param, BasedataControllerSourceEnum.F7);
                }
                List<IBasedataController> controllers = BasedataHelper.createPlugin(dt.getBasedataControllersProp());
                for (IBasedataController controller : controllers) {
                    controller.buildBaseDataCoreFilter(event);
                }
                // Core filters are set only when some controller produced one.
                if (!event.getQfilters().isEmpty()) {
                    setFilterEvent.setBasedataCoreQFilters(event.getQfilters());
                    notUsersQFilters.addAll(event.getQfilters());
                }
            }
            // Designer sort settings are applied before the listeners run, so a listener can still
            // change the order-by.
            setDesignerFilter(setFilterEvent);

            // Logs every filter source before the listeners change anything.
            logger.info(String.format("kd.bos.list.BillList.generalFilterParameter():beforeSetFilter,FilterParameter:%s,ClientQueryFilterParameter:%s,MainOrgQFilter:%s,SpecialDataPermQFilter():%s,DataPermQFilters:%s,myQFilters:%s",
                    this.getFilterParameter().getQFilters(), this.getClientQueryFilterParameter().getQFilters(),
                    this.getMainOrgQFilter(), this.getSpecialDataPermQFilter(), this.getDataPermQFilters(), myQFilters));

            // Add "before setFilter" telemetry attributes
            if (span.isRealtime()) {
                // Tags are added only for realtime spans, so other spans skip building these
                // values.
                span.addLocaleTag("FilterParameter.filters", this.getFilterParameter().getQFilters());
                span.addLocaleTag("ClientQueryFilterParameter.filters", this.getClientQueryFilterParameter().getQFilters());
                span.addLocaleTag("MainOrgQFilter", this.getMainOrgQFilter());
                span.addLocaleTag("SpecialDataPermQFilter", this.getSpecialDataPermQFilter());
                span.addLocaleTag("DataPermQFilters", this.getDataPermQFilters());
                span.addLocaleTag("myQFilters", myQFilters);
            }

            // Listeners get the fully assembled event and may change its filters and order-by in
            // place.
            for (SetFilterListener setFilterListener : setFilterListeners) {
                setFilterListener.setFilter(setFilterEvent);
            }

            // For a preselection from a scheme filter column in a list without a tree view, the
            // listeners' filters also limit the preselection query.
            if (this.getView().getFormShowParameter() instanceof ListShowParameter && selectedRowCondition != null && !selectedRowCondition.getFilterValues().isEmpty()) {
                ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
                Object isFromSchemeFilterColumnObject = listShowParameter.getCustomParams().get("isFromSchemeFilterColumn");
                if (isFromSchemeFilterColumnObject != null && Boolean.parseBoolean(isFromSchemeFilterColumnObject.toString()) && listView != null && listView.getTreeListView() == null) {
                    notUsersQFilters.addAll(setFilterEvent.getQFilters());
                    notUsersQFilters.addAll(setFilterEvent.getCustomQFilters());
                }
            }
            // Logs the event after the listeners, so the log shows what plugins changed.
            logger.info(String.format("kd.bos.list.BillList.generalFilterParameter():afterSetFilter,MainOrgQFilter:%s,SpecialDataPermQFilter():%s,DataPermQFilters:%s,QFilters:%s,CustomQFilters:%s,BasedataCoreQFilters:%s,OrderBy:%s",
                    setFilterEvent.getMainOrgQFilter(), setFilterEvent.getSpecialDataPermQFilter(),
                    setFilterEvent.getDataPermQFilters(),
                    setFilterEvent.getQFilters(), setFilterEvent.getCustomQFilters(),
                    setFilterEvent.getBasedataCoreQFilters(), setFilterEvent.getOrderBy()));

            // Add "after setFilter" telemetry attributes
            if (span.isRealtime()) {
                span.addLocaleTag("MainOrgQFilter.after", setFilterEvent.getMainOrgQFilter());
                span.addLocaleTag("SpecialDataPermQFilter.after", setFilterEvent.getSpecialDataPermQFilter());
                span.addLocaleTag("DataPermQFilters.after", setFilterEvent.getDataPermQFilters());
                span.addLocaleTag("PlugCustom.filter.1", setFilterEvent.getQFilters());
                span.addLocaleTag("PlugCustom.filter.2", setFilterEvent.getCustomQFilters());
                span.addLocaleTag("BasedataCoreQFilters", setFilterEvent.getBasedataCoreQFilters());
                span.addLocaleTag("PlugCustom.orderBy", setFilterEvent.getOrderBy());
            }
            //场景依赖排序
            if (StringUtils.isNotBlank(this.getClientQueryFilterParameter().getOrderBy())) {
                // A client search order-by overrides the designer and listener order.
                setFilterEvent.setOrderBy(this.getClientQueryFilterParameter().getOrderBy());
            }
            //客户端或者服务端的排序规则生效
            if (StringUtils.isNotBlank(state.getSortInfo())) {
                // A sort chosen on a column header, stored in GridState by setRowSort, wins over
                // every other order-by.
                setFilterEvent.setOrderBy(state.getSortInfo());
            }

            //合并过滤条件后校验各过滤字段的权限
            List<QFilter> filters = setFilterEvent.getMergeQFilters();
            // Each distinct property in the merged filters, nested ones included, is checked;
            // checkFilterPermission throws on the first unreadable field.
            List<String> allPropertys = this.parseQFilters(filters);
            for (String property : allPropertys) {
                if (!StringUtils.isBlank(property)) {
                    this.checkFilterPermission(property);
                }
            }
            // Returns the merged filters with the final order-by; nothing in this method stores
            // them.
            return new FilterParameter(filters, setFilterEvent.getOrderBy());
        }
    }

    private List<String> parseQFilters(List<QFilter> filters) {
        // Collects distinct property names in order of first appearance; null filters and null
        // nests are skipped.
        List<String> all = new ArrayList<String>();
        for (QFilter qfilter : filters) {
            if (qfilter == null) {
                continue;
            }
            if (!all.contains(qfilter.getProperty())) {
                all.add(qfilter.getProperty());
            }
            // getNests(true) brings in the nested conditions, so fields inside OR/AND groups are
            // also permission-checked.
            List<QFilter.QFilterNest> nests = qfilter.getNests(true);
            for (QFilter.QFilterNest nest : nests) {
                if (nest.getFilter() == null || all.contains(nest.getFilter().getProperty())) {
                    continue;
                }
                all.add(nest.getFilter().getProperty());
            }
        }
        return all;
    }

    //设计师的字段索引设置带到列表的OrderBy
    private void setDesignerFilter(SetFilterEvent setFilterEvent) {
        //列表界面设置OrderBy
        List<FieldSort> mySortSetting = this.getSortSetting();
        // Example: sort settings on fields a and b become "fullName(a) typeA,fullName(b) typeB"
        // once the trailing comma is removed.
        if (!mySortSetting.isEmpty()) {
            StringBuilder orderBuilder = new StringBuilder();
            // Field names are turned into full field names against the entity metadata of the
            // current entity id.
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(this.getEntityId());
            for (FieldSort fieldSort : mySortSetting) {
                FilterField filterField = FilterField.create(dataEntityType, fieldSort.getFieldName());
                orderBuilder.append(filterField.getFullFieldName());
                orderBuilder.append(" ");
                orderBuilder.append(fieldSort.getSortType().toString());
                orderBuilder.append(",");
            }
            setFilterEvent.setOrderBy(StringUtils.removeEnd(orderBuilder.toString(), ","));
        }
        //设计器设置OrderBy
        List<FieldSort> fieldSortConfig = this.getListCache().getFieldSortConfig();
        // The sort configuration cached in the list cache is applied second, so when both exist it
        // replaces the designer setting; its names are used as stored.
        if (!fieldSortConfig.isEmpty()) {
            StringBuilder orderBuilder = new StringBuilder();
            for (FieldSort fieldSort : fieldSortConfig) {
                orderBuilder.append(fieldSort.getFieldName());
                orderBuilder.append(" ");
                orderBuilder.append(fieldSort.getSortType().toString());
                orderBuilder.append(",");
            }
            setFilterEvent.setOrderBy(StringUtils.removeEnd(orderBuilder.toString(), ","));
        }
    }

    private IListModel createListModel() {
        // The model class is created by name through TypesContainer and cast to IListModel.
        IListModel iListModel = (IListModel) TypesContainer.createInstance("kd.bos.mvc.list.ListModel");
        iListModel.setEntityId(this.getEntityType().getName());
        iListModel.setDataEntityType(this.getEntityType());
        iListModel.setPageId(this.getPageId());
        // The listener lists are given to the model here; later changes to them in this class go
        // through the same fields.
        iListModel.setBeforePackageDataListeners(beforePackageDataListeners);
        iListModel.setPackageDataListeners(packageDataListeners);
        iListModel.setLookup(this.getContext().isLookup());
        iListModel.setListUserOption(getListUserOption());
        iListModel.setMaxReturnData(getMaxReturnData());
        return iListModel;
    }

    private void fireCreateListDataProviderListeners(IListModel model) {
        // All listeners share one args object; when none sets a provider, the model keeps its own.
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        for (CreateListDataProviderListener createListDataProviderListener : createListDataProviderListeners) {
            createListDataProviderListener.createListDataProvider(args);
        }
        if (args.getListDataProvider() != null) {
            model.setProvider(args.getListDataProvider());
        }
    }

    public IListModel getListModel() {
        return this.getListModel(null);
    }

    private IListModel getListModel(Consumer<IListModel> initListModel) {
        // The model is created once per control, and its provider listeners fire only then;
        // setBillFormId sets the field to null to force a new model.
        if (listModel == null) {
            listModel = createListModel();
            fireCreateListDataProviderListeners(listModel);
        }
        // The init hook runs before the context and select fields are refreshed; initSelectFields
        // uses it to rearrange columns and fire count listeners.
        if (initListModel != null) {
            initListModel.accept(listModel);
        }
        // Every call gives the model a new context with the root page id and service app id of the
        // current show parameter.
        ListModelContext listModelContext = new ListModelContext();
        listModelContext.setRootPageId(this.getView().getFormShowParameter().getRootPageId());
        listModelContext.setAppId(this.getView().getFormShowParameter().getServiceAppId());
        listModel.setListModelContext(listModelContext);

        listModel.setRegisterPropertyListeners(this.getRegisterPropertyListeners());

        // Header filter select fields from the cache are combined with the client search fields,
        // then copied into new lists for the model.
        Set<String> selectFields = this.getListCache().getHeaderSelectFields();
        Set<String> selectFieldsWithNotCompare = this.getListCache().getHeaderSelectFieldsWithNotCompare();
        selectFields.addAll(this.getClientQueryFilterParameter().getSelectFields());
        selectFieldsWithNotCompare.addAll(this.getClientQueryFilterParameter().getSelectFieldsWithNotCompare());
        listModel.setSelectFields(new ArrayList<String>(selectFields));
        listModel.setSelectFieldsWithNotCompare(new ArrayList<String>(selectFieldsWithNotCompare));
        listModel.setDefaultOrder(listCache.isDefaultOrder(isDefaultOrder()));
        // A route key from the cache sends the query to a routed store; the archive key is taken
        // from the cache along with it.
        if (StringUtils.isNotEmpty(listCache.getRouteKey())) {
            listModel.setRouteKey(listCache.getRouteKey());
            listModel.setAchiveKey(listCache.getArchiveKey());
        }
        return listModel;
    }

    List<String> getShowGroupSumFields(List<ListField> listFields) {
        //打包数据,对于不存在子实体的单据形态，即使设置了合计,界面上也无法显示
        return this.<String>getShowGroupSumFields(MulCurrencyField::getFieldName, listFields);
    }

    @NotNull
    <T> List<T> getShowGroupSumFields(Function<MulCurrencyField, T> function, List<ListField> listFields) {
        // Only enabled multi-currency fields are considered; with none configured the result is
        // empty.
        List<MulCurrencyField> mulCurrencyFields = new ArrayList<MulCurrencyField>(10);
        if (getMulCurrencyFields() != null) {
            List<MulCurrencyField> mulCurrencyFieldsList = getMulCurrencyFields().getMulCurrencyFields();
            for (MulCurrencyField mulCurrencyField : mulCurrencyFieldsList) {
                if (mulCurrencyField.isEnabled()) {
                    mulCurrencyFields.add(mulCurrencyField);
                }
            }
        }

        List<T> showMulCurrecnyFields = new ArrayList<T>(mulCurrencyFields.size());

        // The unreadable-field set is fetched only when some field needs checking.
        Set<String> entryEntitySet = getEntryEntitySet();
        Set<String> lstCanNotReadFields = new HashSet<>(16);
        if (mulCurrencyFields.size() > 0) {
            lstCanNotReadFields = getListCanNotReadFields();
        }
        // A field is shown when its filter field resolves, its source field's parent entity is
        // loaded in this grid, and the user may read it.
        for (MulCurrencyField mulCurrencyField : mulCurrencyFields) {
            FilterField filterField = FilterField.create((MainEntityType) this.getEntityType(), mulCurrencyField.getFieldName());
            if (filterField != null && (entryEntitySet.contains(filterField.getSrcFieldProp().getParent().getName()) && !lstCanNotReadFields.contains(mulCurrencyField.getFieldName()))) {
                showMulCurrecnyFields.add(function.apply(mulCurrencyField));
            }
        }
        return showMulCurrecnyFields;
    }

    @NotNull
    private List<IRegisterPropertyListener> getRegisterPropertyListeners() {
        // Joins the register-property listeners of every extended flex dimension in the context.
        List<IRegisterPropertyListener> registerPropertyListeners = new ArrayList<IRegisterPropertyListener>(10);
        for (Map.Entry<String, ExtendedFlexDimensions> extendedFlexDimensionsEntry : this.getContext().getExtendedFlexDimensionsList().entrySet()) {
            registerPropertyListeners.addAll(extendedFlexDimensionsEntry.getValue().getRegisterPropertyListeners());
        }
        return registerPropertyListeners;
    }

    /**
     * 打包选中的数据行数据
     */
    @Deprecated
    @SdkInternal
    public QueryResult getSelectedGridDatas(List<ListField> listFields) {
        // Fires the before-bind listeners, then queries the selected rows for export with key
        // fields and without re-summing.
        BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
        for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
            beforeBindDataListener.beforeBindData(beforeBindDataEvent);
        }
        return this.getQueryResult(listFields, this.getSelectedRows(), true, generalFilterParameter(), true, false);
    }

    /**
     * 打包选中的数据行数据
     */
    @Deprecated
    @SdkInternal
    public QueryResult getSelectedRowDatas(List<ListField> listFields, ListSelectedRowCollection selectedRows) {
        BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
        for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
            beforeBindDataListener.beforeBindData(beforeBindDataEvent);
        }
        return this.getQueryResult(listFields, selectedRows, true, generalFilterParameter(), true, false);
    }

    /**
     * 根据主键id获取实体序列化后的数据
     */
    public QueryResult queryDataBySelectedRows(ListSelectedRowCollection selectedRows) {
        // Only the order-by of the general filter is kept. getQueryResult then filters by the
        // selected primary keys alone and, because the field list is empty, fills in the list
        // fields itself.
        FilterParameter generalFilterParameter1 = generalFilterParameter();
        FilterParameter filterParameter2 = new FilterParameter();
        if (StringUtils.isNotBlank(generalFilterParameter1.getOrderBy())) {
            filterParameter2.setOrderBy(generalFilterParameter1.getOrderBy());
        }

        return this.getQueryResult(new ArrayList<ListField>(), selectedRows, false, filterParameter2, true, false);
    }

    private Set<String> getListCanNotReadFields() {
        return ListPermissionService.getCanNotReadFields(ShowFormHelper.getBizAppId(getView().getFormShowParameter()), this.getEntityType().getName());
    }

    private QFilter getEntryFieldQfilter(Object[] entryPrimaryKeyValues, String fieldName) {
        // Entry keys that are null or equal to Long 0 count as missing; an Integer 0 does not
        // match Long 0.
        boolean entryHaveNull = false;
        List<Object> tmpEntryPrimaryKeyValues = new ArrayList<>();
        for (Object entryPrimaryKeyValue : entryPrimaryKeyValues) {
            if (entryPrimaryKeyValue != null && !Objects.equals(entryPrimaryKeyValue, (long) 0)) {
                tmpEntryPrimaryKeyValues.add(entryPrimaryKeyValue);
            } else {
                entryHaveNull = true;
            }
        }
        QFilter qFilter = null;
        // With no real entry keys the result is null; otherwise an IN filter on the field, OR'd
        // with an is-null test when some key was missing.
        if (tmpEntryPrimaryKeyValues.size() > 0) {
            qFilter = new QFilter(fieldName, "IN", entryPrimaryKeyValues);
        }
        if (qFilter != null && entryHaveNull) {
            qFilter.or(QFilter.isNull(fieldName));
        }
        return qFilter;
    }

    /**
     * Set by getGridDataByFilter; getData applies it to the displayed columns and flex fields to
     * compute header select fields.
     */
    private BiFunction<List<IListColumn>, Map<String, FilterField>, HeaderFilterParameter> builderHeaderQFilters;

    /**
     * 按选中行查询列表数据
     *
     * @param listFields      列表字段
     * @param selectedRows    选中行
     * @param forExport       是否用于导出
     * @param isNeedKeyFields 是否告知查询keyFields
     * @param isNeedResum     是否需要重新汇总
     * @return 查询结果
     */
    QueryResult getQueryResult(List<ListField> listFields, ListSelectedRowCollection selectedRows, boolean forExport,
        FilterParameter generalFilterParameter, boolean isNeedKeyFields, boolean isNeedResum) {
        // The control key adds the hash of the field list's string form, so this query's page-row
        // cache is separate from the grid's and is cleared first.
        String controlKey = getKey() + "_" + listFields.toString().hashCode();
        PageRowCacheUtils.clearPageRowcache(getPageId(), controlKey);
        PageRowCacheUtils.initTouch();
        PageRowCacheUtils.setPageId(getPageId());
        PageRowCacheUtils.setControlKey(controlKey);

        // 处理字段权限
        rearrangeAndExetendFlex();
        // Columns are rearranged and flex-extended before the model is read, so permission-hidden
        // columns do not become fields.
        IListModel model = getListModel();
        fireCreateListDataProviderListeners(model);
        // An empty list passed by the caller is filled in place with the list's fields.
        if (listFields.isEmpty()) {
            listFields.addAll(getListFields());
        }
        registerTemplateTextColumnListeners(this, model);
        model.setNeedKeyFields(isNeedKeyFields);
        model.setNeedResum(isNeedResum);
        // Taken before the provider is touched, so the primary-key filter uses the rows exactly as
        // selected.
        Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();

        model.setFilterParameter(generalFilterParameter);

        model.setListFields(listFields);
        if (isSqlQuery()) {
            model.getProvider().setForceSqlQuery(true);
        }
        List<QFilter> qFilters = new ArrayList<>();
        // The number of provider PK fields decides the levels: two adds an entry-key filter, three
        // also adds a sub-entry filter.
        qFilters.add(new QFilter(getEntityType().getPrimaryKey().getName(), "IN", primaryKeyValues));
        // 若单据体不为空，则加上单据体的过滤
        if (model.getProvider().getPKFields().size() >= 2) {
            // Uses the second PK field, which is the entry level, with the entry keys of the
            // selected rows.
            qFilters.add(getEntryFieldQfilter(selectedRows.getEntryPrimaryKeyValues(),
                model.getProvider().getPKFields().get(1).getFieldName()));
        }
        // 若二级单据体不为空，则加上二级单据体的过滤
        if (model.getProvider().getPKFields().size() >= 3) {
            // Uses the third PK field with the sub-entry keys of the selected rows.
            qFilters.add(getEntryFieldQfilter(selectedRows.getSubEntryPrimaryKeyValues(),
                model.getProvider().getPKFields().get(2).getFieldName()));
        }
        // The filters apply to this query only; they are taken out of the provider's list after it.
        model.getProvider().getQFilters().addAll(qFilters);
        // Export queries go straight to queryExportData; other queries go through getModelData,
        // which turns some errors into a notification.
        if (forExport) {
            model.queryExportData(0, getMaxReturnData());
        } else {
            getModelData(0, getMaxReturnData(), model);
        }
        // Removing the same filter objects returns the provider's filter list to its state before
        // this call, and re-summing is turned off again.
        model.getProvider().getQFilters().removeAll(qFilters);
        model.setNeedResum(false);
        return model.getQueryResult();
    }

    /**
     * deliver data to front-end
     *
     * @param start
     * @param limit
     * @param isNeedKeyFields 是否需要查找字段
     * @return Map
     */
    private Map<String, Object> getData(int start, int limit, boolean isNeedKeyFields) {
        try (EntityTraceSpan span = EntityTracer.create("list", "BillList.getData")) {
            // Compatible with flex list of permission bill list
            rearrangeAndExetendFlex();
            // Header filters from getGridDataByFilter update the cached select fields before
            // getListModel reads them.
            if (builderHeaderQFilters != null) {
                HeaderFilterParameter headerFilterParameter =
                    this.builderHeaderQFilters.apply(this.showListColumns, getFlexFilterFields());
                if (headerFilterParameter != null) {
                    this.getListCache().setHeaderSelectFields(headerFilterParameter.getSelectFields());
                    this.getListCache()
                        .setHeaderSelectFieldsWithNotCompare(headerFilterParameter.getSelectFieldsWithNotCompare());
                }
            }
            // Field control rules are set on each call; queryAllData sets them only for multi-org
            // selections.
            IListModel model = this.getListModel();
            model.setFieldCotnrolRules(this.getFieldControlRules());
            // set filterParameter

            FilterParameter generalFilterParameter = generalFilterParameter();

            // Each call rebuilds the full filter, so the SetFilter listeners fire on every page
            // load.
            model.setFilterParameter(generalFilterParameter);
            model.setNeedKeyFields(isNeedKeyFields);

            // getListFields also registers the column description listeners on the model.
            List<ListField> listFields = getListFields();
            model.setListFields(listFields);
            // 解析出显示的分组统计列
            List<String> showGroupSumFields = getShowGroupSumFields(listFields);
            // Group-sum columns are put on the model context before the query, so the query can
            // compute group sums.
            model.getListModelContext().setMulCurrencyFields(showGroupSumFields);
            this.listModel = model;
            // Page mode comes from the ListShowParameter; other views use PageMode.Default.
            PageMode pageMode = PageMode.Default;
            if (this.getView().getFormShowParameter() instanceof ListShowParameter) {
                ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
                pageMode = PageMode.valueOf(listShowParameter.getPageMode());
            }
            GridState entryState = getEntryState();
            // 若不加载数据
            if (!isLoadData()) {
                // With loading off, only the column-to-index map is returned, keyed with dots
                // replaced by underscores, such as "entry.qty" to "entry_qty", with no rows and a
                // count of zero.
                int colIndex = 0;
                Map<String, Integer> dataIndex = new LinkedHashMap<>(16);
                for (ListField listField : model.getProvider().getListFields()) {
                    dataIndex.put(listField.getListFieldKey().replace('.', '_'), colIndex++);
                }
                Map<String, Object> data = new HashMap<>(16);
                data.put("dataIndex", dataIndex);
                data.put("rows", new ArrayList<>());
                data.put("datacount", 0);

                data.put("pageindex", entryState.getCurrentPageIndex());
                data.put("pagerows", entryState.getPageRows());
                // Simplest page mode reports this empty page as the last one.
                if (pageMode == PageMode.Simplest && !isIndexMode()) {
                    data.put("islastpage", true);
                }
                return data;
            }
            if (isSqlQuery()) {
                // 走sql子查询
                model.getProvider().setForceSqlQuery(true);
            }
            // maxReturnData is the per-entity cap from ListBillParameter.
            int maxReturnData = getMaxReturnData();
            // Example: cap 10000 and limit 20000 in normal mode give 10000. Detail mode keeps the
            // requested limit and makes it the model's cap, so every entry row of the bill is
            // returned.
            int maxLimit = limit > maxReturnData && isIncludeParent ? maxReturnData : limit;
            if (!isIncludeParent) {
                model.setMaxReturnData(maxLimit);
            }
            Map<String, Object> data = getModelData(start, maxLimit, model);
            // The select and order-by clauses the provider actually used are written back into the
            // filter parameter before it is cached for the list view.
            if (model.getProvider().getQueryBuilder().getSelectFields() != null) {
                generalFilterParameter
                    .setSelectFields(Arrays.asList(model.getProvider().getQueryBuilder().getSelectFields().split("\\,")));
            }
            generalFilterParameter.setOrderBy(model.getProvider().getQueryBuilder().getOrderBys());
            cacheListViewFilterParameter(generalFilterParameter);
            QueryResult queryResult = model.getQueryResult();
            // The visible fields and key fields are cached only when key fields were requested;
            // getDetailGridData does not request them.
            if (isNeedKeyFields){
                cacheVisibleListFields(model.getProvider().getQueryBuilder().getVisibleSelectFieldList());
            }

            // In scroll mode the page-back logic below uses the page size, capped at the cap,
            // rather than the scroll batch.
            if (isPC1WPageRows(entryState)) {
                maxLimit = entryState.getPageRows() > maxReturnData ? maxReturnData : entryState.getPageRows();
            }
            // 处理当前页越界的问题
            boolean isBack = false;
            // 实际条数
            int dataCount = queryResult.getDataCount();
            // An empty result on a page after the first means the page index ran past the data;
            // the list falls back to an earlier page.
            if (queryResult.getCollection() != null && queryResult.getCollection().isEmpty()
                && getEntryState().getCurrentPageIndex() > 1) {
                isBack = true;
                // 越界返回最后一页
                int currentPageIndex = 1;
                boolean orderBy = false;
                // After a refresh or a larger page size the last page is recomputed only for
                // ordered non-SQL queries below the cap. Example: 45 rows, 20 per page gives page
                // 3. Otherwise page 1 is used.
                if (clearPageRowCache || isChangeToBigPageRows) {
                    if (!isSqlQuery() && !model.getProvider().isForceSqlQuery() && maxReturnData > dataCount
                        && model.getProvider().getQueryBuilder() != null
                        && StringUtils.isNotBlank(model.getProvider().getQueryBuilder().getOrderBys())) {
                        orderBy = true;
                    }
                    if (orderBy) {
                        // 按照实际条数计算出实际页数
                        currentPageIndex = getPageCount(entryState, dataCount >= maxReturnData ? maxReturnData : dataCount);
                    }
                } else {
                    // 取上一页数据
                    currentPageIndex = entryState.getCurrentPageIndex() - 1;
                }
                // The earlier page is loaded with start (index-1)*maxLimit, and its result
                // replaces the empty one.
                if (currentPageIndex > 0) {
                    entryState.setCurrentPageIndex(currentPageIndex);
                    data = getModelData((currentPageIndex - 1) * maxLimit, maxLimit, model);
                    queryResult = model.getQueryResult();
                }
            }
            int billDataCount = queryResult.getBillDataCount();
            if (clearPageRowCache) {
                // clear and refresh the sum data of the cache
                this.clearCachedSumData(showGroupSumFields);
                // A full refresh caches both counts, so paging can reuse them without counting
                // again.
                this.listCache.putDataCount(dataCount);
                listCache.putBillDataCount(billDataCount);
                // 当orderby条件不为空，且没走sql子查询，且条数小于最大返回条数时，不获取实际条数
                if (!isSqlQuery() && !model.getProvider().isForceSqlQuery() && !StringUtils.isEmpty(model.getProvider().getQueryBuilder().getOrderBys()) && data.get("iscustomquery") == null && dataCount < getMaxReturnData()) {
                    // No real count is needed when an ordered non-SQL query has fewer rows than
                    // the cap and no custom query ran; otherwise only Default page mode or index
                    // mode asks for it.
                    data.put("isgetrealcount",false);
                }else if (pageMode == PageMode.Default || isIndexMode()) {
                    data.put("isgetrealcount", true);
                }
            }else {
                // Paging reuses the counts cached at the last refresh.
                data.put("isgetrealcount", false);
                dataCount = this.listCache.getDataCount();
                billDataCount = this.listCache.getBillDataCount();
            }
            // The count is capped at the cap first. Example: 25000 rows, cap 10000, 50 per page
            // gives 200 pages.
            int pageCount = getPageCount(entryState, dataCount >= maxReturnData ? maxReturnData : dataCount);//总页数
            // The count is also kept in GridState for the client.
            entryState.put("dataCount", dataCount);
            data.put("pageindex", entryState.getCurrentPageIndex());
            data.put("pagecount", pageCount);

            data.put("pagerows", entryState.getPageRows());
            data.put("limitdatacount", maxReturnData);
            data.put("datacount", dataCount);
            data.put("billdatacount", billDataCount);
            data.put("realPageCount", pageCount);

            // True once the count reaches the cap, so the client shows that more data may exist.
            data.put("isOutMaxDataCount", dataCount >= maxReturnData);
            // Scroll mode tells the client where the returned rows start.
            if (isPC1WPageRows(entryState)) {
                data.put("startIndex", entryState.getScrollStart());
            }
            // simplest pagemode for islastpage
            if (pageMode == PageMode.Simplest && !isIndexMode()) {
                // The ternary binds first: after a page-back or on an empty page the check is size
                // <= maxLimit; otherwise size < limit. It also requires a page after the first or
                // a page-back. Example: page 3 with 7 rows and limit 20 is the last page.
                boolean isLastPage =
                    queryResult.getCollection() != null &&
                    (queryResult.getCollection().isEmpty() || isBack ? queryResult.getCollection().size() <= maxLimit
                        : queryResult.getCollection().size() < limit) &&
                    (getEntryState().getCurrentPageIndex() > 1 || isBack);
                if (isLastPage) {
                    data.put("islastpage", isLastPage);
                }
            }

            // Rows shown below the grid; the first is the total row.
            List<Map<String, Object>> floatBottomData = new ArrayList<>(10);
            // 如果需要总计行
            if (isNeedSum(model)) {
                // The same sumMap object is added to floatBottomData by putHeJi and may be filled
                // afterwards.
                Map<String, Object> sumMap = new HashMap<>(16);
                // 切换页码无需查询分组总计
                if (!clearPageRowCache) {
                    // When paging, the summary query runs now and the results are assembled with
                    // the cached group data. When nothing is assembled, an empty total row is
                    // shown.
                    List<SummaryResult> summaryResults = this.getSummaryResults(false);
                   if (!summaryResults.isEmpty()) {
                        List<Map<String, Object>> sumResultsList = SumDataViewHelper.assembleSumResults(summaryResults,
                            this.listCache.getFloatBottomData(), showGroupSumFields, this.getListCanNotReadFields(),
                            (MainEntityType) getEntityType());
                        if (!sumResultsList.isEmpty()) {
                            sumResultsList.get(0).put("fseq", SummaryType.SUM.getDesc());
                            floatBottomData.addAll(sumResultsList);
                        } else {
                            putHeJi(floatBottomData, sumMap);
                        }
                    } else {
                        putHeJi(floatBottomData, sumMap);
                    }
                } else {
                    // On a refresh the query's summary results are cached once, and the total row
                    // shows "<loading/>" for each group-sum field until the client asks
                    // getSumData.
                    List<SummaryResult> summaryResults;
                    if (listCache.getFloatBottomData().isEmpty()) {
                        summaryResults = queryResult.getSummaryResults();
                        listCache.putFloatBottomData(summaryResults);
                    }
                    putHeJi(floatBottomData, sumMap);
                    putLoading(showGroupSumFields, sumMap);
                }
            }

            // Asks the client to request the real sums after a full refresh.
            if (clearPageRowCache && isNeedSum(model)) {
                data.put("isgetsumdata", true);
            }

            if (!floatBottomData.isEmpty()) {
                data.put("floatBottomData", floatBottomData);
            }

            return data;
        }

    }

    private Map<String, Object> getModelData(int start, int maxLimit, IListModel model) {
        // 查询超时、超出分片表查询限制或表未定义时只提示，不中断
        Map<String, Object> data = new HashMap<>(16);
        // Query timeouts, sharding-limit errors and undefined tables are shown as an error
        // notification and give an empty map; other KDBizException codes are rethrown.
        try {
            data = model.getData(start, maxLimit);
        } catch (KDBizException e) {
            if (e.getErrorCode() == BosErrorCode.sQLRWTimeOut
                || e.getErrorCode() == XDBErrorCode.exceedShardingTableQueryLimit
                || e.getErrorCode() == BosErrorCode.tableNotDefined) {
                this.getView().showErrorNotification(e.getMessage());
            } else {
                throw e;
            }
        }
        return data;
    }

    /**
     * Marks every group-sum column of the total row as loading.
     */
    private static void putLoading(List<String> showGroupSumFields, Map<String, Object> sumMap) {
        for (String showGroupSumField : showGroupSumFields) {
            sumMap.put(showGroupSumField, "<loading/>");
        }
    }

    /**
     * The row is added before it is labelled, so callers can keep filling the same map.
     */
    private static void putHeJi(List<Map<String, Object>> floatBottomData, Map<String, Object> sumMap) {
        floatBottomData.add(sumMap);
        sumMap.put("fseq", SummaryType.SUM.getDesc());
    }

    /**
     * Sums are needed whenever the provider's query builder has any sum field.
     */
    private boolean isNeedSum(IListModel model) {
        return !model.getProvider().getQueryBuilder().getSumFields().isEmpty();
    }

    /**
     * <p>
     * Clearing sum data cache<br>
     * </p>
     *
     * @param showGroupSumFieldList Total data to show.
     */
    void clearCachedSumData(List<String> showGroupSumFieldList) {
        // Drops the cached sums of the given fields so the next sum query recomputes them.
        this.getListCache().clearCachedSumData(showGroupSumFieldList);
    }

    /**
     * 1、授权字段过滤<br>
     * 2、弹性域以字段对齐展示
     *
     * @return {@link List<Control>}
     */
    List<Control> rearrangeAndExetendFlex() {
        // Permitted columns are computed, placed into the grid view, then flex dimension columns
        // are added after them; the same list is returned.
        final List<Control> permListColumns = getPermListColumns();
        rearrangeListColumns(permListColumns);
        // 动态增加弹性域
        createFlexListColumnDecorater().setFlexListColumnFlexDimensions(permListColumns);
        return permListColumns;
    }

    /**
     * 创建弹性域列装饰器
     *
     * @return {@link FlexListColumnDecorater}
     */
    @NotNull
    private FlexListColumnDecorater createFlexListColumnDecorater() {
        // A new decorator on each call, built from the context, detail-entry mode and the entity
        // type.
        return new FlexListColumnDecorater(getContext(), isDetailEntry(), getEntityType());
    }

    private void cacheVisibleListFields(List<ListField> visibleSelectFieldList) {
        // Stores the visible select fields in cache form together with the main entity's key
        // fields, for later selection lookups.
        this.listCache.putCachedListFields(EntityTypeUtil.toCachedListFields(visibleSelectFieldList));
        this.listCache.putCachedListKeyFields(EntityTypeUtil.getKeyFields((MainEntityType) this.getEntityType()));
    }

    /**
     * 设置长按项的属性，供外部方法调用 setLongPressItemProp(0,"pageAttachment", true, true); // 设置为锁定
     * setLongPressItemProp(0,"pageAttachment", true, false); // 解锁 setLongPressItemProp(0,"pageAttachment", false,
     * true); // 设置为不可见
     * 
     * @param index 长按项索引
     * @param key 长按项标识
     * @param visible 可见性
     * @param lock 是否锁定，为true时不可拖动
     */
    public void setLongPressItemProp(int index, String key, boolean visible, boolean lock) {
        // A blank key sends nothing. Otherwise one item with key, visible and lock goes to the
        // client's setCustomProperties for the given index.
        if (StringUtils.isBlank(key)) {
            return;
        }

        List<Map<String, Object>> props = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("visible", visible ? Boolean.TRUE : Boolean.FALSE);
        map.put("lock", lock ? Boolean.TRUE : Boolean.FALSE);
        props.add(map);

        Map<String, Object> data = new HashMap<>();
        data.put("longPressInvokeAction", props);

        clientViewProxy.invokeControlMethod(this.getKey(), "setCustomProperties", new Object[] { index, data });
    }

    /**
     * 设置长按项的可见性
     * 
     * @param index 长按项索引
     * @param key 长按项标识
     * @param visible 可见性
     */
    public void setLongPressItemVisible(int index, String key, boolean visible) {
        // Same as setLongPressItemProp but without the lock entry, so the client keeps the item's
        // lock state.
        if (StringUtils.isBlank(key)) {
            return;
        }

        List<Map<String, Object>> props = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("visible", visible ? Boolean.TRUE : Boolean.FALSE);
        props.add(map);

        Map<String, Object> data = new HashMap<>();
        data.put("longPressInvokeAction", props);

        clientViewProxy.invokeControlMethod(this.key, "setCustomProperties", new Object[] { index, data });
    }

    /**
     * 设置长按项的锁定可拖动功能
     * 
     * @param index 长按项索引
     * @param key 长按项标识
     * @param lock 是否锁定，为true时不可拖动
     */
    public void setLongPressItemLock(int index, String key, boolean lock) {
        // Same as setLongPressItemProp but without the visible entry.
        if (StringUtils.isBlank(key)) {
            return;
        }

        List<Map<String, Object>> props = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("lock", lock ? Boolean.TRUE : Boolean.FALSE);
        props.add(map);

        Map<String, Object> data = new HashMap<>();
        data.put("longPressInvokeAction", props);

        clientViewProxy.invokeControlMethod(this.key, "setCustomProperties", new Object[] { index, data });
    }

    public void cardOperations(String id, String operationKey) {
        // Runs the operation only when its key is not blank.
        if (StringUtils.isNotBlank(operationKey)) {
            this.getView().invokeOperation(operationKey);
        }
    }

    int getStartLine() {
        // Page offset is (page-1)*pageRows; pages at or below 1 start at 0. Example: page 3 with
        // 20 rows starts at 40.
        GridState entryState = getEntryState();
        int startLine;
        if (entryState.getCurrentPageIndex() <= 1) {
            startLine = 0;
        } else {
            startLine = (entryState.getCurrentPageIndex() - 1) * entryState.getPageRows();
        }
        // In scroll mode the scroll start is added on top; for example page 1 with scroll start
        // 1000 starts at 1000.
        if (isPC1WPageRows(entryState)) {
            startLine = entryState.getScrollStart() + startLine;
        }
        return startLine;
    }

    @SdkInternal
    protected void setPager() {
        // Page indexes below one, which previous() can produce, are clamped to one.
        GridState myEntryState = getEntryState();
        if (myEntryState.getCurrentPageIndex() < 1) {
            myEntryState.setCurrentPageIndex(1);
        }
    }

    private boolean isIncludeEntry() {
        // True only when some visible field's source property belongs to an EntryType and the user
        // option merges rows.
        boolean isIncludeEntry = false;
        for (ListField listField : getListModel().getProvider().getVisibleSelectFieldList()) {
            if (listField.getSrcFieldProp() != null && listField.getSrcFieldProp().getParent() instanceof EntryType) {
                isIncludeEntry = true;
                break;
            }
        }
        return isIncludeEntry
            && this.getListUserOption().isMergeRow(getView().getFormShowParameter().getCustomParams());
    }
    /**
     * Copy of the last bindData flag. getData reads it to tell a full refresh from paging, and the
     * selected-rows parser receives it.
     */
    private boolean clearPageRowCache;

	/**
	 * "__selectByCheckBox__" means the last click came from the selection checkbox; it stays set
	 * until the next click that passes a field key.
	 */
	private String clickFieldKey;

	/**
	 * Set by setPageRows when the new page size is larger; getData then recomputes the last page
	 * after an overrun.
	 */
	private boolean isChangeToBigPageRows;
    /**
     * Loaded lazily from the cache, or a new empty collection when the cache has none.
     */
    ListSelectedRowCollection currentListAllRowCollection;
    /**
     * Last computed selection. getSelectedRows and restoreSelection set it; clearSelection sets it
     * to null.
     */
    private ListSelectedRowCollection selectedRowCollection;

    @SdkInternal
    public void getDetailGridData(Object pkId) {
        // Listeners run first, so they can change the list before the detail columns are
        // collected.
        ListRowDetailShowEvent listRowDetailShowEvent = new ListRowDetailShowEvent(this, pkId);
        for (Consumer<ListRowDetailShowEvent> listRowDetailShowListener : this.listRowDetailShowListeners) {
            listRowDetailShowListener.accept(listRowDetailShowEvent);
        }
        // The entry to show comes from buildCreateEntityName; a blank result, meaning root or no
        // entry, throws KDBizException.
        collectPluginColumns();
        String entryName = this.buildCreateEntityName();
        if (StringUtils.isBlank(entryName)) {
            throw new KDBizException(
                ResManager.loadKDString("没有配置单据体字段,请检查。", "BillList_3", "bos-form-core", new Object[0]));
        }
        // The select field is "entryEntityName.primaryKeyName", so the count below counts the
        // entry rows.
        String selectField = null;
        IDataEntityProperty entityProperty = getEntityType().findProperty(entryName);
        if (entityProperty instanceof EntryProp) {
            EntryProp entryProperty = (EntryProp) entityProperty;
            EntityType entryEntityType = (EntityType) entryProperty.getItemType();
            selectField = entryEntityType.getName() + "." + entryEntityType.getPrimaryKey().getName();
        }
        if (StringUtils.isBlank(selectField)) {
            throw new KDBizException(
                ResManager.loadKDString("单据体主键不存在,请检查。", "BillList_4", "bos-form-core", new Object[0]));
        }
        // Counts the bill's entry rows so getData can fetch all of them in one batch. Example:
        // three entry rows give getData(0, 3).
        int count = 0;
        // The client's primary key is converted to the key's database type before it is used in
        // filters.
        Object tId = DbTypeConverter.safeConvert(getEntityType().getPrimaryKey().getDbType(), pkId);
        try (DataSet ds =
            ORM.create().queryDataSet(this.getClass().getName() + "_getEntryData", getEntityType().getName(),
                selectField, new QFilter[] {new QFilter(getEntityType().getPrimaryKey().getName(), "=", tId)})) {
            while (ds.hasNext()) {
                count++;
                ds.next();
            }
        }
        // Adds the DTO of the shown entry, so getEntryEntitySet loads it in detail mode.
        for (EntryEntityDto entryEntityDto : getContext().getEntryEntityDtos()) {
            if (entryName.equalsIgnoreCase(entryEntityDto.getKey())) {
                detailGridEntityEntryEntities.add(entryEntityDto);
                break;
            }
        }
        // Detail mode: queries and column parsing cover only this entry plus the root, until the
        // next bindData sets the flag back.
        isIncludeParent = false;
        PageRowCacheUtils.initTouch();
        PageRowCacheUtils.setPageId(getPageId());
        // Each entry and bill pair gets its own page-row cache key.
        PageRowCacheUtils.setControlKey(getKey() + "_" + entryName + "_" + pkId);
        // Plugin package, before-package and provider listeners are removed from this control.
        packageDataListeners.clear();
        beforePackageDataListeners.clear();
        createListDataProviderListeners.clear();
        if (innerPackageDataListener == null) {
            // A primary key cell of the shown entry whose formatted value is "0" is not packaged.
            innerPackageDataListener = t -> {
                if (t.getSource() instanceof PKColumnDesc
                    && entryName.equalsIgnoreCase(((PKColumnDesc) t.getSource()).getSrcFieldProp().getParent().getName())
                    && "0".equals(t.getFormatValue())) {
                    t.setCancel(true);
                }
            };
            packageDataListeners.add(innerPackageDataListener);
        }
        // Limits the query to the clicked bill through generalFilterParameter.
        innerQFilter = new QFilter(getEntityType().getPrimaryKey().getName(), "=", tId);
        // Key fields are not requested, so the visible-field cache of the main grid is left
        // unchanged.
        Map<String, Object> data = getData(0, count, false);
        data.put("pkId", pkId);
        clientViewProxy.invokeControlMethod(getKey(), "setDetailGridData", new Object[] {data});
    }

    /**
     * deliver data to front-end
     *
     * @return Map
     */
    private Map<String, Object> getListData() {
        // setPager runs first, so a page index of 0 from previous() becomes 1 before the start
        // line is computed.
        setPager();
        GridState entryState = getEntryState();
        int startLine = getStartLine();

        // The page-row cache context is keyed by page and control for this request's queries.
        PageRowCacheUtils.initTouch();
        PageRowCacheUtils.setPageId(getPageId());
        PageRowCacheUtils.setControlKey(getKey());
        int pageRows = entryState.getPageRows();
        int realLimit = pageRows;
        // In scroll mode the limit is the scroll batch rather than the page size. Example: page 2
        // with 50 rows outside scroll mode gives getData(50, 50, true).
        if (isPC1WPageRows(entryState)) {
            realLimit = entryState.getScrollLimit();
        }
        return getData(startLine, realLimit, true);
    }

	/**
	 * 标识，数量监听器是否中断后续处理；<br>
	 * 返回底层应返回的数量；
	 */
	static class QueryCountListenerResult {
		/**
		 * Defaults to not cancelled; the fire methods copy the cancel flag and count from their
		 * events.
		 */
		private Boolean isCancel = false;
		private int dataCount;

		int getDataCount() {
			return dataCount;
		}

		void setDataCount(int dataCount) {
			this.dataCount = dataCount;
		}

		Boolean isCancel() {
			return isCancel;
		}

		void setCancel(Boolean isCancel) {
			this.isCancel = isCancel;
		}
	}

	/**
	 * 是否有分录控件
	 */
	@SdkInternal
	public boolean isDetailEntry() {
		// 当前单据存在分录
		boolean isDetailEntry = false;
		// Taken from the first non-Qing grid view; false when there is none.
		for (Control control : getItems()) {
			if (isListGridView(control)) {
				ListGridView listGridView = (ListGridView) control;
				isDetailEntry = listGridView.isDetailEntry();
				break;
			}
		}
		return isDetailEntry;
	}

	public Map<String, Object> getQingData(int startRow, int limit){
		// The total count is added only when startRow is 1.
		IListModel model = getListModel();
		Map<String,Object> data = model.getQingData(startRow, limit);
		if(startRow == 1){
			data.put("dataCount", model.getDataCount());
		}
		return data;
	}

	/**
	 * 获得真正的计数。调用成功后，页面记录真实计数的变量会被更新。 真实计数查询可能比较耗时，类似于查询过滤条件查询，调用时应在点击事件，grid加载等处按需调用。
	 * 
	 */
	public void getRealCount() {
		// Runs the real count, which may be replaced by a listener, caches it and sends the page
		// count and data count to the client.
		clientViewProxy.invokeControlMethod(getKey(), "setListRealPageCount",
				new Object[]{createSetListRealPageCountParams()});
	}

	/**
	 * 查询是否超出最大返回行数，并通知前端
	 */
	@SdkInternal
	public void queryExceedMaxCount() {

		// 系统属性 billList.hideCount 为 true 时不查询实际计数
		String hideCountKey = "billList.hideCount";
		// With the system property billList.hideCount set to true, no count query runs and the
		// list reports that the cap is not exceeded.
		if(Boolean.getBoolean(hideCountKey)){
			setExceedMaxCount(false,getMaxReturnData());
			return;
		}

		QueryCountListenerResult fireQueryRealCountListenerResult = new QueryCountListenerResult();
		// The listeners run inside model setup, before the filter parameter is set on the model.
		IListModel model = initQueryCountContext(fireQueryRealCountListenerResult,
				(t, f) -> {
					fireQueryExceedMaxCountListener(t, f);
				});
		// A cancelling listener has already sent its result through setExceedMaxCount in
		// fireQueryExceedMaxCountListener.
		if (fireQueryRealCountListenerResult.isCancel()) {
			return;
		}

		// The model's max count is compared with the cap; larger means the cap is exceeded.
		int maxCount = model.queryMaxCount();
		setExceedMaxCount(maxCount > getMaxReturnData(), maxCount);
	}

	private void setExceedMaxCount(boolean isExceedMaxCount, int dataCount) {
		// When exceeded, the cap is cached as the count. Otherwise the real count is cached and
		// the real page count is sent. The flag is sent in every case.
		if (isExceedMaxCount) {
			listCache.putDataCountImdediately(getMaxReturnData());
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("isExceedMaxCount", isExceedMaxCount);
		if (!isExceedMaxCount) {
			listCache.putDataCountImdediately(dataCount);
			clientViewProxy.invokeControlMethod(getKey(), "setListRealPageCount",
					new Object[]{createGetRealCountParams(dataCount)});
		}
		clientViewProxy.invokeControlMethod(getKey(), "setExceedMaxCount", new Object[]{params});
	}

	private Map<String, Object> createSetListRealPageCountParams() {
		// The real count is cached right away so later paging uses it.
		int realcount = queryRealCount();
		Map<String, Object> hm = createGetRealCountParams(realcount);
		listCache.putDataCountImdediately(realcount);
		return hm;
	}

	private Map<String, Object> createGetRealCountParams(int realcount) {
		// Example: 45 rows and 20 per page give pagecount 3 and datacount 45; counts above the cap
		// are capped for pagecount only.
		GridState entryState = getEntryState();
		Map<String, Object> hm = new HashMap<>();
		int maxReturnData = getMaxReturnData();
		hm.put("pagecount", getPageCount(entryState, realcount > maxReturnData ? maxReturnData : realcount));
		hm.put("datacount", realcount);
		return hm;
	}

	private int getPageCount(GridState entryState, int realcount) {
		// Ceiling division; page rows must be non-zero. Examples: 40 and 20 give 2, 41 gives 3, 0
		// gives 0.
		return realcount / entryState.getPageRows()
				+ (realcount % entryState.getPageRows() > 0 ? 1 : 0);
	}

	/**
	 * 获取单据总记录数，调用成功后，页面的billDataCount变量会自动被更新
	 */
	public void getBillDataCount() {
		// Cached right away and sent to the client.
		int billDataCount = queryBillDataCount();
		listCache.putBillDataCountImdediately(billDataCount);
		clientViewProxy.invokeControlMethod(getKey(), "setBillDataCount", new Object[]{billDataCount});
	}

	public int queryBillDataCount() {
		// A cancelling listener's bill count is returned instead of the model's.
		QueryCountListenerResult fireQueryRealCountListenerResult = new QueryCountListenerResult();
		IListModel model = initQueryCountContext(fireQueryRealCountListenerResult,
				(t, q) -> {
					fireQueryBillDataCountListener(t, q);
				});
		if (fireQueryRealCountListenerResult.isCancel()) {
			return fireQueryRealCountListenerResult.getDataCount();
		}
		return model.getBillDataCount();
	}

	private void fireQueryBillDataCountListener(IListModel model,
												final QueryCountListenerResult fireQueryRealCountListenerResult) {
		// All listeners share one event; the count and cancel flag it holds at the end are copied
		// out.
		QueryBillDataCountEvent queryBillDataCountEvent = new QueryBillDataCountEvent(model);
		for (QueryBillDataCountListener queryBillDataCountListener : queryBillDataCountListeners) {
			queryBillDataCountListener.queryBillDataCount(queryBillDataCountEvent);
		}
		fireQueryRealCountListenerResult.setDataCount(
				queryBillDataCountEvent.getBillDataCount());
		fireQueryRealCountListenerResult.setCancel(queryBillDataCountEvent.isCancel());
	}

	/**
	 * 获取ListGridViewKey
	 */
	@SdkInternal
	public String getListGridViewKey() {
		// 当前单据存在分录
		String parentViewKey = "";
		// Key of the first non-Qing grid view, or an empty string when none exists.
		for (Control control : getItems()) {
			if (isListGridView(control)) {
				ListGridView listGridView = (ListGridView) control;
				parentViewKey = listGridView.getKey();
				break;
			}
		}
		return parentViewKey;
	}

	protected List<Map<String, Object>> getBackListColumns(List<Map<String, Object>> listColumns) {
		// Builds a new column parser and flex decorator to turn client columns into stored
		// settings.
		ListFieldControlParser listFieldControlParser = new ListFieldControlParser(createBillListColumnParser(),
				createFlexListColumnDecorater());
		return listFieldControlParser.getBackListColumns(listColumns);
	}

	private void fireListFieldsControlEvent(List<Map<String, Object>> listColumns) {
		// Every listener gets the same event over the same list, so changes one listener makes are
		// seen by the next.
		ListFieldsControlEvent listFieldsControlEvent = new ListFieldsControlEvent(this, listColumns);
		for (Consumer<ListFieldsControlEvent> listFieldsControlListener : listFieldsControlListeners) {
			listFieldsControlListener.accept(listFieldsControlEvent);
		}
	}

	/**
	 * 页面列表宽度调整，回调函数
	 */
	public void saveGridViewWidth(Map<String, Object> setting) {
		// Given entries are merged over the stored map, so new keys override and other keys stay.
		String settingStr = getModel().getCurrUserSetting(getSettingKey());
		Map<String, Object> settingMap;
		if (StringUtils.isNotBlank(settingStr)) {
			settingMap = (Map<String, Object>) SerializationUtils.fromJsonString(settingStr, Map.class);
			settingMap.putAll(setting);
		} else {
			settingMap = new HashMap<String, Object>(setting);
		}

		// Saved for the current user under "<bill form or entity id>.ListSetting".
		getModel().setCurrUserSetting(RequestContext.get().getCurrUserId(), getSettingKey(),
				SerializationUtils.toJsonString(settingMap));
	}

	private String getSettingKey() {
		return this.getBillFormOrEntityId() + ".ListSetting";
	}

	@SdkInternal
	public void postColsInfo(List<Map<String, Object>> listColumns) {
		// The sequence column is dropped before listeners see the columns.
		this.removeSeqColums(listColumns);
		fireListFieldsControlEvent(listColumns);
		// Saved under the bill form or entity id.
		IUserService userService = (IUserService) getView().getService(IUserService.class);
		userService.setSetting(RequestContext.get().getCurrUserId(), this.getBillFormOrEntityId(),
				SerializationUtils.toJsonString(getBackListColumns(listColumns)));
	}

	/**
	 * 打开列表自定义页面
	 * 
	 * @param listColumns
	 *            列表列信息
	 */
	@SdkInternal
	public void listFieldsControl(List<Map<String, Object>> listColumns) {
		// Listeners see the client columns before the dialog is built.
		fireListFieldsControlEvent(listColumns);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("ide_listfieldscontrol");// 设置要打开的表单id
		parameter.getOpenStyle().setShowType(ShowType.Modal);// 设置打开方式为模态
		// The callback carries this control key and the "listFieldsControl" action id, which
		// closedCallBack looks for.
		CloseCallBack closeCallBack = new CloseCallBack();// 设置回调
		closeCallBack.setControlKey(this.getKey());
		closeCallBack.setActionId("listFieldsControl");// 设置回调时的标识，便于识别
		parameter.setCloseCallBack(closeCallBack);

		// The dialog gets the storage keys, the designer sum fields, lookup and list flags, and
		// the factory column set, so it can save and reset settings itself.
		parameter.setCustomParam("entityId", this.getBillFormOrEntityId());
		List<Map<String, Object>> backListColumns = getBackListColumns(listColumns);
		parameter.setCustomParam("listColumns", backListColumns);
		ListFieldControlParser listFieldControlParser = new ListFieldControlParser(createBillListColumnParser(),
				createFlexListColumnDecorater());
		// A second parser is built for the factory columns, so the defaults are computed apart
		// from the back columns above.
		parameter.setCustomParam("factorySetColumns", listFieldControlParser.createFactorySetColumnMap());
		parameter.setCustomParam("isLookup", isLookUp());
		parameter.setCustomParam("ListFieldsControlKey", getListFieldsControlColumnsKey());
		parameter.setCustomParam("UserSummaryFieldsKey", getUserSummaryFieldsKey());
		parameter.setCustomParam("SummaryFieldId", getSummaryFieldId());
		parameter.setCustomParam("SummaryFieldIds", getSummaryFieldIds());
		parameter.setCustomParam("isList", getView().getFormShowParameter() instanceof ListShowParameter);
		// 是否支持自定义合计
		parameter.setCustomParam("isEnableCustomSum", isEnableCustomSum());
		this.getView().showForm(parameter);
	}

	private String getBillFormOrEntityId() {
		// Order: a cached form id that differs from entityId, then billFormId, then entityId.
		if (StringUtils.isNotBlank(listCache)
				&& StringUtils.isNotBlank(listCache.getBillFormId())
				&& !listCache.getBillFormId()
				.equalsIgnoreCase(this.getEntityId())) {
			return listCache.getBillFormId();
		} else if(StringUtils.isNotBlank(this.billFormId)){
			return this.billFormId;
		} else {
			return this.entityId;
		}
	}

	boolean isLookUp() {
		// Null context means not lookup, and no context is created here.
		return context == null ? false : context.isLookup();
	}

	// 作为table的列使用时，找出对应的listField，并使用监听事件传来的列宽，后台处理完毕后放入到listFieldsControlColumns中
	private void setListFieldControlColWidth(List<Map<String, Object>> listColumns) {
		// Only columns of this grid view, or with no parent view, are matched against client keys.
		String parentViewKey = getListGridViewKey();
		int seq = 0;
		// The columns are collected first: a request that only sets a width has built none yet.
		collectPluginColumns();
		for (IListColumn showListColumn : beforeCreateListColumnsArgs.getListColumns()) {
			if (showListColumn.getListFieldKey() != null && (StringUtils.isEmpty(showListColumn.getParentViewKey())
					|| parentViewKey.equalsIgnoreCase(showListColumn.getParentViewKey()))) {
				for (Map<String, Object> map : listColumns) {
					// Client keys use underscores where list field keys use dots, so the key is
					// converted before comparing.
					if (map.get("k").toString().equalsIgnoreCase(showListColumn.getListFieldKey().replace('.', '_'))) {
						showListColumn.setWidth(new LocaleString(map.get("w").toString()));
						// The matched column gets the client width and its position; its config
						// map is appended to the user's column settings.
						showListColumn.setSeq(seq);
						this.getListFieldsControlColumns()
								.add(showListColumn.getListColumnConfigMap((MainEntityType) this.getEntityType()));
						break;
					}
				}
				// seq counts every eligible column, matched or not, so it records the column's
				// position in the grid.
				seq++;
			}
		}
	}

	/**
	 * 用户自定义列宽度时的后台处理，此处处理后将数据存入到用户配置的缓存里面
	 * 
	 * @param columnKey
	 *            列标识
	 * @param width
	 *            列宽
	 */
	@SdkInternal
	public void postColWidth(String columnKey, String width) {
		// Builds a one-entry column list in the same shape as postColsInfo input, keys "k" and
		// "w".
		List<Map<String, Object>> listColumns = new ArrayList<>();
		Map<String, Object> listColumn = new HashMap<>();
		listColumn.put("k", columnKey);
		listColumn.put("w", width);
		listColumns.add(listColumn);
		fireListFieldsControlEvent(listColumns);
		boolean isExist = false;
		// An existing saved column with the same key only has its width updated.
		if (!this.getListFieldsControlColumns().isEmpty()) {
			// 如果宽度调整过，取到的listfieldcontrolcolumns不为空，否则为空
			for (Map<String, Object> userConfigListColumn : this.getListFieldsControlColumns()) {
				// map包含宽度
				for (Map<String, Object> map : listColumns) {
					if (userConfigListColumn.get("listFieldKey") != null
							&& map.get("k").toString().equalsIgnoreCase(
									userConfigListColumn.get("listFieldKey").toString().replace('.', '_'))) {
						userConfigListColumn.put("width", map.get("w").toString());
						isExist = true;
						break;
					}
				}
			}
		}
		// With no saved entry, config entries are built from the designer columns so the width can
		// be stored.
		if (!isExist) {
			this.setListFieldControlColWidth(listColumns);
		}
		IUserService userService = (IUserService) getView().getService(IUserService.class);
		// These widths are stored under the key the columns are read back with
		// (getListFieldsControlColumnsKey), as postColsInfo stores under getBillFormOrEntityId.
		userService.setSetting(Long.parseLong(RequestContext.get().getUserId()), getListFieldsControlColumnsKey(),
				SerializationUtils.toJsonString(getListFieldsControlColumns()));
	}

	/**
	 * 设置默认显示视图
	 */
	@SdkInternal
	public void setListViewDefaultView() {
		// Only a non-blank default view is sent to the client.
		if(StringUtils.isNotBlank(defaultView)){
			clientViewProxy.invokeControlMethod(getKey(),"setListView",new Object[]{defaultView});
		}
	}

	/**
	 * 保存页面缓存
	 */
	private void savePageCache() {
		// Persists everything the ListCache holds for this page.
		listCache.savePageCache();
	}

	private void bindData() {
		// The page data goes to the grid's "data" property first, because afterGetListData uses
		// the model's query result.
		Map<String,Object> data = getListData();
		IClientViewProxy clientViewProxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
		clientViewProxy.setEntryProperty(getKey(), "data", data);
		afterGetListData();
	}

	private void afterGetListData(){
		// Number formats, restored selection, then the selected-row summary, in that order.
		setNumFmtInfoToClient();
		restoreSelectedRows();
		invokeSelectedRows();
	}

	private void restoreSelectedRows() {
		// Every row of the current query result is turned into a selectable row.
		ListSelectedRowCollection aListSelectedRows = createBillListSelectedRowsParser()
				.getAllListSelectedRow(getListModel().getQueryResult().getCollection());
		GridState entryState = getEntryState();
		// In scroll mode past the first batch, earlier batches are kept, so the cached rows cover
		// all loaded batches.
		if (isPC1WPageRows(entryState)
				&& entryState.getScrollStart() != 0) {
			aListSelectedRows.addAll(listCache.getCurrentListAllRowCollection());
		}
		// The collection is cached before restoreSelection, so later lookups see the current rows.
		listCache.putCurrentListAllRowCollection(aListSelectedRows);
		restoreSelection(aListSelectedRows);
	}

	boolean isPC1WPageRows(GridState entryState) {
		// Scroll mode needs scroll loading on, exactly 10000 rows per page, and a view that does
		// not use MobileListShowParameter.
		return entryState.isScrollLoad() != null && entryState.isScrollLoad()
				&& entryState.getPageRows() == SCROLLPAGEROWS
				&& !(getView().getFormShowParameter() instanceof MobileListShowParameter);
	}

	private void setNumFmtInfoToClient() {
		IClientViewProxy clientViewProxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
		// An empty format map is still sent when the query result has no number format provider.
		Map<String, Object> numFmtInfo = new HashMap<>();
		NumberFormatProvider numberFormatProvider = getListModel().getProvider().getQueryResult().getNumberFormatProvider();
		if(numberFormatProvider!=null){
			numFmtInfo.put("colfmt", numberFormatProvider.getColfmt());
			numFmtInfo.put("currencyfmt", numberFormatProvider.getCurrencyfmt());
			numFmtInfo.put("unitfmt", numberFormatProvider.getUnitfmt());
		}
		clientViewProxy.setEntryProperty(getKey(), "fmtinfo", numFmtInfo);
	}

	/**
	 * 页面绑定数据
	 * 
	 * @param bctx
	 *            绑定请求参数上下文
	 */
	@Override
	public void bindData(BindingContext bctx) {
		// A non-null binding context means the initial binding, the only time the default view is
		// applied.
		if (bctx != null) {
			// bctx不为空时设置默认显示视图
			this.setListViewDefaultView();
		}
		// Always a full refresh; the client metadata is then updated from the new state.
		this.bindData(bctx, true);
		updateControlMeta();
	}
	
	/**
	 * 页面绑定数据
	 *
	 * @param bctx
	 *            绑定请求参数上下文
	 * @param clearPageRowCache
	 * 			  是否清除缓存
	 */
	public void bindData(BindingContext bctx, boolean clearPageRowCache){
		// Before-bind listeners run first, so they can change filters or parameters before any
		// query.
		BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
		for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
			beforeBindDataListener.beforeBindData(beforeBindDataEvent);
		}
		// Detail mode from getDetailGridData ends here; every bind shows the full list.
		this.isIncludeParent = true;
		// 每次绑定数据时，设置缓存的是否清空标识。
		this.setPageCache(clearPageRowCache);
		// Assigned after setPageCache and before bindData(), whose getData reads it.
		this.clearPageRowCache = clearPageRowCache;
		bindData();

		// Column compare types and the base grid binding are refreshed only on a full refresh, and
		// the base binding only when data is loaded.
		if (clearPageRowCache){
			for (Control control : getItems()) {
				if (isListGridView(control)) {
					((ListGridView) control).setListColumnCompareTypesSetListeners(listColumnCompareTypesSetListeners);
				}
			}
			if(isLoadData()){
				super.bindData(bctx);
			}
		}
		
		// After-bind listeners run before the page cache is saved, so their cache changes are
		// saved with it.
		AfterBindDataEvent afterBindDataEvent = new AfterBindDataEvent(this);
		for (AfterBindDataListener afterBindDataListener : afterBindDataListeners) {
			afterBindDataListener.afterBindData(afterBindDataEvent);
		}
		this.savePageCache();
	}

	/**
	 * 分录双击事件
	 * 
	 * @param rowIndex
	 *            双击时候的行位置
	 */
	@SdkInternal
	public void entryRowDoubleClick(Integer rowIndex) {
		// The event carries the selection rebuilt from the client state.
		ListRowClickEvent evt = this.createListRowClickEvent(rowIndex);
		// 处理自定义监听事件的调用
		for (ListRowClickListener l : listRowDoubleClickListeners) {
			l.listRowDoubleClick(evt);
		}
		// 最后再执行chosedrows的监听事件
		this.invokeSelectedRows();

		// The selection info is sent first, then the cache is saved.
		this.savePageCache();
	}

	private void triggerRowClick(ListRowClickEvent evt) {
		// 后台事件
		for (ListRowClickListener l : listRowClickListeners) {
			l.listRowClick(evt);
		}
	}

	private ListSelectedRow getCurrentSelectedRow(
			ListSelectedRowCollection listSelectedRowCollection, Integer row) {
		// 查找当前行的ListSelectedRow
		ListSelectedRow currentListSelectedRow = null;
		// Returns the first row whose row key equals the index, or null when none does.
		for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
			if (listSelectedRow.getRowKey() == row) {
				currentListSelectedRow = listSelectedRow;
				break;
			}
		}
		return currentListSelectedRow;
	}

	private ListRowClickEvent createListRowClickEvent(Integer row) {
		GridState gridState = getEntryState();
		// An empty collection is passed in and the parser fills it with the current selection.
		ListSelectedRowCollection listSelectedRowCollection = createBillListSelectedRowsParser()
				.initSelectedRows(new ListSelectedRowCollection(), null, null);
		ListSelectedRow currentListSelectedRow = getCurrentSelectedRow(listSelectedRowCollection,
				row);
		return new ListRowClickEvent(this, row, gridState.getCurrentPageIndex(),
				listSelectedRowCollection, currentListSelectedRow);
	}

	/**
	 * hyperLinkClick
	 * 
	 * @param pkStr  pkStr
	 * @param entryPkStr   entryPkStr
	 * @param fieldName fieldName
	 */
	public void entryHyperLinkClick(String pkStr, String entryPkStr, String fieldName) {
		// Both keys are converted to the entity's key type before listeners see them.
		final Object realPk = TypeChange.getRealPk(getEntityType(), pkStr);
		final Object entryPkObject = TypeChange.getRealPk(getEntityType(), entryPkStr);
		EntryHyperLinkClickEvent entryHyperLinkClickEvent = new EntryHyperLinkClickEvent(realPk, entryPkObject, fieldName, this);
		for (EntryHyperLinkClickListener entryHyperLinkClickListener : entryHyperLinkClickListeners) {
			entryHyperLinkClickListener.hyperLinkClick(entryHyperLinkClickEvent);
		}
	}

	/**
	 * Grid row click.
	 * 
	 * @param row
	 *            the row
	 * @param fieldKey
	 *            the clicked field key
	 */
	public void entryRowClick(Integer row, String fieldKey) {
		// The field key stays set for later calls that pass no field key.
		this.clickFieldKey = fieldKey;
		this.entryRowClick(row);
	}
	
	/**
	 * 分录行点击事件
	 * 
	 * @param row
	 *            点击的行
	 */
	public void entryRowClick(Integer row) {
		ListRowClickEvent evt = this.createListRowClickEvent(row);
		// Checkbox clicks and cell clicks are reported as different click types.
		evt.setListRowClickType("__selectByCheckBox__".equals(this.clickFieldKey)?ListRowClickType.CHECKBOX:ListRowClickType.CELL);
		// 处理自定义监听事件的调用
		this.triggerRowClick(evt);
		// When ParameterHelper.isNeedOpenYzjClient() returns true, a ListYzjChat is started for
		// the clicked row.
		if (ParameterHelper.isNeedOpenYzjClient()) {
			new ListYzjChat(this).chat(evt.getCurrentListSelectedRow());
		}
		// 最后再执行chosedrows的监听事件
		this.invokeSelectedRows();

		// Selection info is sent before the cache is saved.
		this.savePageCache();
	}
	
	private ListGridView getListGridView() {
		// First non-Qing grid view, or null.
		ListGridView listGridView = null;
		for (Control control : getItems()) {
			if (isListGridView(control)) {
				listGridView = (ListGridView) control;
				break;
			}
		}
		return listGridView;
	}

	/**
	 * 获取参与合计的列表字段
	 */
	private List<ListField> getSummaryListFields(String entityName) {
		// Detail-entry grids set the inner entry to the root before the parser is built, like
		// createBillListColumnParser.
		ListGridView listGridView = getListGridView();
		boolean isDetailEntry = false;
		if (listGridView != null && listGridView.isDetailEntry()) {
			isDetailEntry = listGridView.isDetailEntry();
		}
		if (isDetailEntry) {
			this.innerSelectEntryEntity = this.getEntityType().getName();
		}
		BillListColumnParser billListColumnParser = createBillListColumnParser();
		// Only user and designer sum fields that are columns of this grid count.
		List<String> sumByRowFields = sumByRowFields(billListColumnParser);
		List<IListColumn> finalValidListColumns = billListColumnParser
				.getListGridViewColumns(new ArrayList<>(0));
		// Insertion order is kept and one ListField per key, so fields appear in column order.
		Map<String, ListField> fieldSet = new LinkedHashMap<>();
		for (IListColumn iListColumn : finalValidListColumns) {
			if (sumByRowFields.contains(iListColumn.getListFieldKey())) {
				iListColumn.addFieldSet(fieldSet, this.getEntityType(),
						this.isDetailEntry() && this.isIncludeParent,
						this.getView().getFormShowParameter() instanceof ListShowParameter,
						this.isLookUp());
			}
		}
		// The sum flags are set on the collected fields, so the returned list is also the set used
		// for summing.
		return this.getSumListFields(entityName, fieldSet.values(), isDetailEntry, sumByRowFields);
	}

	/**
	 * 用户合计字段与设计器合计字段中，属于当前列表列的字段
	 */
	@NotNull
	private List<String> sumByRowFields(BillListColumnParser billListColumnParser) {
		// A new parser over the entry columns supplies the column keys the sum fields are checked
		// against.
		List<String> listColumnKeys = new BillListColumnParser(getListGridViewKey(), billListColumnParser.getEntryListColumns(),
				beforeCreateListColumnsArgs.getListGroupColumns()).getListColumnKeys();
		List<String> myUserSummaryFields = getUserSummaryFields();
		List<String> designerSummaryFields = designerSummaryFields();
		List<String> sumByRowFields = new ArrayList<>(10);
		// User fields come first, then designer fields, each kept only if it is a column key.
		for (String userSummaryField : myUserSummaryFields) {
			if (listColumnKeys.contains(userSummaryField)) {
				sumByRowFields.add(userSummaryField);
			}
		}
		for (String designerSummaryField : designerSummaryFields) {
			if (listColumnKeys.contains(designerSummaryField)) {
				sumByRowFields.add(designerSummaryField);
			}
		}
		return sumByRowFields;
	}

	private ListSelectedRowCollection selectedRows;

	private List<ListField> getSumListFields(String entityName, Collection<ListField> listFields, boolean isDetailEntry,
			List<String> finalUserSummaryFields) {
		List<ListField> sumListFields = new ArrayList<>();
		for (ListField listField : listFields) {
			// A field is summed when its key is listed; in detail-entry mode its source entity
			// must also be the given entity; exchange rates are never summed.
			if ((!isDetailEntry && finalUserSummaryFields.contains(listField.getListFieldKey()) || isDetailEntry
					&& finalUserSummaryFields.contains(listField.getListFieldKey())
					&& entityName.equalsIgnoreCase(listField.getSrcFieldProp().getParent().getName()))
					&& !(listField.getSrcFieldProp() instanceof ExchangeRateProp)) {
				listField.setSummary(SummaryType.SUM.getValue());
				sumListFields.add(listField);
				// A field's control field, such as its currency, follows it so the sum can be
				// formatted.
				if (listField.getControlField() != null) {
					sumListFields.add(listField.getControlField());
				}
			} else {
				// Every other field is marked not summed, so earlier flags do not carry over.
				listField.setSummary(SummaryType.NOT.getValue());
			}
		}
		return sumListFields;
	}

	private void invokeSelectedRows() {
		// Default path: load missing selected rows and compute their sums.
		invokeSelectedRows(true);
	}

	private void invokeSelectedRows(boolean isLoadNotExistsSelectedRows) {
		Map<String, Object> selectedDataInfo = new HashMap<>();
		// Rows selected elsewhere but not yet loaded are loaded before the selection is read.
		if (isLoadNotExistsSelectedRows) {
			// 加载尚未加载的已选行数据
			createBillListSelectedRowsParser().loadNotExistsSelectedRows();
			selectedRowCollection = getSelectedRows();
			// No query result is passed, so the sums come from a fresh query over the selection.
			putSelectedSumData(selectedDataInfo, null);
		}
		// Distinct bills and selected rows differ when one bill contributes several entry rows.
		selectedDataInfo.put("billdatacount", selectedRowCollection.getPrimaryKeyValues().length);
		selectedDataInfo.put("selectedRowsCount", selectedRowCollection.size());

		IListView listView = null;
		if (getView() instanceof IListView) {
			listView = (IListView) getView();
		}
		// In a lookup with a tree view the current tree node is sent as well.
		if (listView != null && listView.getTreeListView() != null && getContext().isLookup()) {
			Object currentNodeId = listView.getTreeListView().getTreeModel().getCurrentNodeId();
			selectedDataInfo.put("currentNodeId", currentNodeId);
		}

		clientViewProxy.invokeControlMethod(getKey(), "setSelectedDataInfo", new Object[] { selectedDataInfo });
	}

	private void putSelectedSumData(Map<String, Object> selectedDataInfo, QueryResult queryResult) {
		// Sums are computed only when there are sum columns and at least one selected row.
		List<ListField> summaryListFields = getSummaryListFields(getEntityType().getName());
		if (!summaryListFields.isEmpty() && !selectedRowCollection.isEmpty()) {
			// 计算已选行的汇总数据
			packageDataListeners.clear();
			// The query covers the selected rows only, with no key fields and with re-summing,
			// over the general filter.
			if (queryResult == null) {
				selectedDataInfo.put("selectedSumData",
						getSummaryResultMap(getQueryResult(summaryListFields, selectedRowCollection, false,
								generalFilterParameter(), false, true)));
			} else {
				selectedDataInfo.put("selectedSumData", getSummaryResultMap(queryResult));
			}
		}
	}

	private List<Map<String, Object>> getSummaryResultMap(QueryResult queryResult) {
		// Only SUM results for this grid's sum fields are kept, numbered from 1.
		List<Map<String, Object>> summaryResultMapList = new ArrayList<>(10);
		if (queryResult != null) {
			// Fields the user may not read show "******" instead of a value.
			Set<String> lstCanNotReadFields = getListCanNotReadFields();
			List<String> sumByRowFields = sumByRowFields(createBillListColumnParser());
			int i = 1;
			for (SummaryResult summaryResult : queryResult.getSummaryResults()) {
				if (summaryResult.getSummary() == SummaryType.SUM.getValue()
						&& sumByRowFields.contains(summaryResult.getFieldName())) {
					summaryResultMapList.add(createSummaryResultMap(lstCanNotReadFields, i, summaryResult));
					i++;
				}
			}
		}
		return summaryResultMapList;
	}

	private Map<String, Object> createSummaryResultMap(Set<String> lstCanNotReadFields, int i,
			SummaryResult summaryResult) {
		Map<String, Object> summaryResultMap = new HashMap<>(16);
		// The summary's field name is looked up as a property of the main entity for its display
		// name.
		IDataEntityProperty findProperty = getEntityType().findProperty(summaryResult.getFieldName());
		summaryResultMap.put("key", summaryResult.getFieldName());
		if (lstCanNotReadFields.contains(summaryResult.getFieldName())) {
			summaryResultMap.put("value", "******");
		} else {
			// Quantities drop trailing zeros, so 5.000 shows as 5.
			if (findProperty instanceof QtyProp) {
				summaryResult.getNumberPrecision().setStripTrailingZeros(true);
			}
			summaryResultMap.put("value", summaryResult.toString());
		}
		summaryResultMap.put("name", ((DecimalProp) findProperty).getDisplayName().toString());
		summaryResultMap.put("seq", i);
		return summaryResultMap;
	}

	@SdkInternal
	public void itemClick(String itemKey, String operationKey) {
		// Runs the operation by key, whatever the item.
		getView().invokeOperation(operationKey);
	}

	@SdkInternal
	public void setPageIndex(int pageIndex) {
		// Resets the scroll window, sets the page, tells listeners, then binds without a full
		// refresh, so cached counts and sums are reused.
		GridState entryState = getEntryState();
		resetScrollState(entryState);
		entryState.setCurrentPageIndex(pageIndex);
		firePagerClick(pageIndex, entryState.getPageRows());
		bindData(null, false);
	}

	@SdkInternal
	public void setPageRows(int rows) {
		// Page sizes above 10000 are refused with a notification and nothing changes.
		if (rows > SCROLLPAGEROWS) {
			getView()
					.showErrorNotification(ResManager.loadKDString("最大显示数据为10000，请确认。", "BillList_9", "bos-form-core"));
			return;
		}
		GridState myEntryState = getEntryState();
		// Smaller page sizes reset the scroll window; exactly 10000 keeps it for scroll mode.
		if (rows < SCROLLPAGEROWS) {
			resetScrollState(myEntryState);
		}
		// 记录每页行数是否改大
		isChangeToBigPageRows = rows > myEntryState.getPageRows().intValue();
		// The size comparison above reads the old page size, so the new size is stored only after
		// it.
		myEntryState.setCurrentPageIndex(1);
		// Listeners get the new size before GridState is updated.
		firePagerClick(myEntryState.getCurrentPageIndex(), rows);
		myEntryState.setPageRows(rows);
		bindData(null, false);
	}

	protected int getSelectedRowsCount(int selectedRowsCount) {
		// Computes the selection when none is known yet and returns its size.
		if (selectedRowCollection == null) {
			selectedRowCollection = getSelectedRows();
		}
		return selectedRowCollection.size();
	}

	public void selectRows(int[] selectedRows) {
		// An empty selection clears the grid state; otherwise the focus row is the first selected
		// row, or -1 once scrolled past the first batch.
		if (selectedRows.length > 0) {
			GridState entryState = getEntryState();
			selectRows(selectedRows,
					isPC1WPageRows(entryState) && entryState.getScrollStart() > 0 ? -1 : selectedRows[0]);
		} else {
			clearEntryState();
		}
	}

	protected List<Object> getAppendRows() {
		// Used for scroll loading: fetch rows for the current window, restore selection, save the
		// cache and update the metadata.
		BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
		for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
			beforeBindDataListener.beforeBindData(beforeBindDataEvent);
		}
		Map<String, Object> data = getListData();
		afterGetListData();
		savePageCache();
		updateControlMeta();
		// Returns the "rows" entry of the page data, which is null when getModelData returned an
		// empty map.
		return (List) data.get("rows");
	}

	@SdkInternal
	public void next() {
		// Resets the scroll window, moves to the next page, tells listeners, then binds without a
		// full refresh.
		GridState entryState = getEntryState();
		resetScrollState(entryState);
		int currentPageIndex = entryState.getCurrentPageIndex().intValue() + 1;
		entryState.setCurrentPageIndex(currentPageIndex);
		firePagerClick(currentPageIndex, entryState.getPageRows());
		bindData(null, false);
	}

	void clearSelectedAllState() {
		// Only a select-all state is cleared, and the client is told to clear its grid state.
		GridState entryState = getEntryState();
		if (entryState.isSelectAllRows()) {
			entryState.setSelectAllRows(false);
			clientViewProxy.invokeControlMethod(getEntryKey(), "clearEntryState", new Object[0]);
		}
	}

	/**
	 * 按给定的已选行集合恢复选中状态。
	 *
	 * @param alListSelectedRows
	 */
	@SdkInternal
	public void restoreSelection(ListSelectedRowCollection alListSelectedRows) {
		// The preselection collection is reset so it is rebuilt from the show parameter on the
		// next read.
		selectedRows = null;
		selectedRowCollection = createBillListSelectedRowsParser().restoreSelection(alListSelectedRows);
	}

	@NotNull
	private BillListSelectedRowsParser createBillListSelectedRowsParser() {
		// A new parser on each call, with the merge-row option, multi-select mode and the current
		// refresh flag taken at that moment.
		BillListSelectedRowsParser billListSelectedRowsParser = new BillListSelectedRowsParser(getListCache(),billListSelection, getListUserOption().isMergeRow(getView().getFormShowParameter().getCustomParams()), isMultiSelect(), clearPageRowCache, this);
		return billListSelectedRowsParser;
	}

	@SdkInternal
	public void restoreSelection(String excludeItem) {
		// Keeps cached selections whose string form differs from the excluded item and re-selects
		// their row keys.
		List<Integer> pkRowKeys = createBillListSelectedRowsParser().cacheSelection((t) -> !excludeItem.equals(t.toString()));
		int[] selectedRowKeys = new int[pkRowKeys.size()];
		int i = 0;
		for (Integer rowKey : pkRowKeys) {
			selectedRowKeys[i++] = rowKey;
		}
		selectRows(selectedRowKeys);
	}

	// 只保留不可移除主键对应的选中行
	@SdkInternal
	public void restoreUnRemovablePks(List<String> unRemovablePks) {
		// Keeps only the rows whose string form is in the given list, re-selects them and saves
		// the cache.
		List<Integer> pkRowKeys = createBillListSelectedRowsParser().cacheSelection(t -> unRemovablePks.contains(t.toString()));
		int[] selectedRowKeys = new int[pkRowKeys.size()];
		int i = 0;
		for (Integer rowKey : pkRowKeys) {
			selectedRowKeys[i++] = rowKey;
		}
		selectRows(selectedRowKeys);
		listCache.savePageCache();
	}

	/**
	 * 按给定主键顺序对缓存的已选行排序并保存。
	 *
	 * @param sortKeys 排序用的主键
	 */
	@SdkInternal
	public ListSelectedRowCollection sortListSelectedRowsByKeys(List<String> sortKeys) {
		ListSelectedRowCollection cachedSelectedRows = listCache.getCachedSelectedRows();
		// The cached selection is reordered by the given keys, matched on each row's string form,
		// and stored back.
		ListSelectedRowCollection sortedNewListSelectRowCollection = SortUtil.getSortedNewListSelectRowCollection(cachedSelectedRows, sortKeys, (t) -> t.toString());
		listCache.putCachedSelectedRows(sortedNewListSelectRowCollection);
		return sortedNewListSelectRowCollection;
	}

	public void selectPageAllRows() {
		GridState entryState = getEntryState();
		// Works only with 10000-row pages; any other page size does nothing.
		if (entryState.getPageRows().intValue() < SCROLLPAGEROWS) {
			return;
		}
		entryState.setScrollStart(0);
		entryState.setSelectPageAllRows(true);
		SelectPageAllRowsEvent selectPageAllRowsEvent = new SelectPageAllRowsEvent(this);
		for (SelectPageAllRowsListener selectPageAllRowsListener : selectPageAllRowsListeners) {
			selectPageAllRowsListener.selectPageAllRows(selectPageAllRowsEvent);
		}
		// The whole current page, up to 10000 rows, becomes the selection and is passed to the
		// parser as the rows to select.
		ListSelectedRowCollection listSelectedRowCollection = queryFullScrollPageRows(entryState);
		selectedRowCollection = listSelectedRowCollection;
		createBillListSelectedRowsParser().initSelectedRows(listSelectedRowCollection, getCurrentListAllRowCollection(), null);
		listCache.savePageCache();
		invokeSelectedRows();
		// A checkbox click event for row key 0 lets row-click listeners react; no event is fired
		// when the page is empty.
		if (!listSelectedRowCollection.isEmpty()) {
			ListSelectedRow currentListSelectedRow = getCurrentSelectedRow(listSelectedRowCollection, 0);
			ListRowClickEvent listRowClickEvent = new ListRowClickEvent(this, 0, entryState.getCurrentPageIndex(),
					listSelectedRowCollection, currentListSelectedRow);
			listRowClickEvent.setListRowClickType(ListRowClickType.CHECKBOX);
			triggerRowClick(listRowClickEvent);
		}

	}

	private ListSelectedRowCollection queryFullScrollPageRows(GridState entryState) {
		int startLine;
		// Example: page 2 with 10000-row pages starts at 10000.
		if (entryState.getCurrentPageIndex().intValue() <= 1) {
			startLine = 0;
		} else {
			startLine = (entryState.getCurrentPageIndex().intValue() - 1) * entryState.getPageRows().intValue();
		}
		ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();
		// The select-all flag in GridState is passed to the query.
		querySelectedAllRowsBatchData(listSelectedRowCollection, startLine, SCROLLPAGEROWS, entryState.isSelectAllRows());
		return listSelectedRowCollection;
	}

	public void clearPageSelection() {
		GridState entryState = getEntryState();
		if (entryState.getPageRows().intValue() < SCROLLPAGEROWS) {
			return;
		}
		// Clears the page flag and passes the full page rows as the third argument, the rows to
		// deselect.
		entryState.setSelectPageAllRows(false);
		SelectPageAllRowsEvent selectPageAllRowsEvent = new SelectPageAllRowsEvent(this);
		for (SelectPageAllRowsListener selectPageAllRowsListener : selectPageAllRowsListeners) {
			selectPageAllRowsListener.selectPageAllRows(selectPageAllRowsEvent);
		}
		createBillListSelectedRowsParser().initSelectedRows(new ListSelectedRowCollection(), null, queryFullScrollPageRows(entryState));
		listCache.savePageCache();
		invokeSelectedRows();
		// The event uses the last known selection and no current row.
		ListRowClickEvent listRowClickEvent = new ListRowClickEvent(this, 0, entryState.getCurrentPageIndex(),
				selectedRowCollection, null);
		listRowClickEvent.setListRowClickType(ListRowClickType.CHECKBOX);
		triggerRowClick(listRowClickEvent);
	}

	public void addRowSelection(List<Integer> rowKeys, List<List<Object>> rowDatas, String fieldKey) {
		// The field key is kept so the click type can be worked out.
		clickFieldKey = fieldKey;
		addRowSelection(rowKeys, rowDatas);
	}

	public void addRowSelection(List<Integer> rowKeys, List<List<Object>> rowDatas) {
		// The row keys must not be empty, because the event takes the first key.
		ListSelectedRowCollection listSelectedRowCollection = billListSelection.getRowSelection(rowKeys, rowDatas);
		addSelectedRow(listSelectedRowCollection, c -> {
			ListSelectedRowCollection cachedSelectedRows = listCache.getCachedSelectedRows();
			// 触发行选择侦听
			ListRowClickEvent listRowClickEvent = new ListRowClickEvent(this, rowKeys.get(0),
					getEntryState().getCurrentPageIndex(), cachedSelectedRows,
					cachedSelectedRows.isEmpty() ? null : cachedSelectedRows.get(0));
			listRowClickEvent
					.setListRowClickType("__selectByCheckBox__".equals(clickFieldKey) ? ListRowClickType.CHECKBOX
							: ListRowClickType.CELL);
			triggerRowClick(listRowClickEvent);
		});

	}

	private void addSelectedRow(ListSelectedRowCollection listSelectedRowCollection, Consumer<Void> consumer) {
		// Multi-select adds to both the cached and the current-page selection; single select
		// replaces the cached selection.
		if (isMultiSelect()) {
			// 多选时追加到已选行缓存
			listCache.putCachedSelectedRowsByPart(listSelectedRowCollection, ListCache.ModifyType.ADD);
			listCache.putCurrentCachedSelectedRowsByPart(listSelectedRowCollection, ListCache.ModifyType.ADD);
		} else {
			listCache.putCachedSelectedRows(listSelectedRowCollection);
		}
		// The callback fires the row events after the cache is updated, so listeners see the new
		// selection.
		consumer.accept(null);
		invokeSelectedRows();
		listCache.savePageCache();

	}

	/**
	 * 取消(勾选)行
	 *
	 * @param rowKeys
	 */
	public void clearRowSelection(List<Integer> rowKeys, List<List<Object>> rowDatas, String fieldKey) {
		clickFieldKey = fieldKey;
		clearRowSelection(rowKeys, rowDatas);
	}

	public void clearRowSelection(List<Integer> rowKeys, List<List<Object>> rowDatas) {
		ListSelectedRowCollection listSelectedRowCollection = billListSelection.getRowSelection(rowKeys, rowDatas);
		// 构建keyString
		boolean isMergeRow = getListUserOption().isMergeRow(getView().getFormShowParameter().getCustomParams());
		// Rows are matched by primary key when rows are merged, else by full key string.
		Set<String> keyStringList = new HashSet<>(16);
		for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
			keyStringList.add(isMergeRow ? listSelectedRow.getPrimaryKeyValue().toString() : listSelectedRow.keyString());
		}
		// Mobile list views pass their roll-loading state to the parser.
		boolean isRollLoading = getView() instanceof IMobileListView;
		createBillListSelectedRowsParser().cacheScrolledSelection((t) -> !keyStringList.contains(isMergeRow ? t.getPrimaryKeyValue().toString() : t.keyString()), rowKeys, isRollLoading);
		// The event reflects the selection after removal.
		ListSelectedRowCollection cachedSelectedRows = listCache.getCachedSelectedRows();
		// 触发行选择侦听
		ListRowClickEvent listRowClickEvent = new ListRowClickEvent(this, rowKeys.get(0),
				getEntryState().getCurrentPageIndex(), cachedSelectedRows,
				cachedSelectedRows.isEmpty() ? null : cachedSelectedRows.get(0));
		listRowClickEvent.setListRowClickType(
				"__selectByCheckBox__".equals(clickFieldKey) ? ListRowClickType.CHECKBOX : ListRowClickType.CELL);
		triggerRowClick(listRowClickEvent);
		invokeSelectedRows();
		listCache.savePageCache();
	}

	/**
	 * 行双击事件
	 *
	 * @param rowKeys
	 */
	public void doubleClickRow(List<Integer> rowKeys, List<List<Object>> rowDatas) {
		// The double-clicked rows are added to the selection like a click.
		ListSelectedRowCollection listSelectedRowCollection = billListSelection.getRowSelection(rowKeys, rowDatas);
		addSelectedRow(listSelectedRowCollection, c -> {
			ListSelectedRowCollection cachedSelectedRows = listCache.getCachedSelectedRows();
			// 触发行双击侦听
			for (ListRowClickListener l : listRowDoubleClickListeners) {
				// Each double-click listener gets its own event with the updated selection.
				ListRowClickEvent listRowClickEvent = new ListRowClickEvent(this, rowKeys.get(0),
						getEntryState().getCurrentPageIndex(), cachedSelectedRows,
						cachedSelectedRows.isEmpty() ? null : cachedSelectedRows.get(0));
				l.listRowDoubleClick(listRowClickEvent);
			}
		});

	}

	/**
	 * 选中全部行
	 */
	@SdkInternal
	public void selectAllRows() {
		// hasAllRows false makes getSelectedRows query every row once; the unselected-row cache is
		// reset.
		GridState entryState = getEntryState();
		entryState.setSelectAllRows(true);
		entryState.setHasAllRows(false);
		listCache.putCachedNotSelectedRows(new ListSelectedRowCollection());
		ListRowSelectAllEvent listRowSelectAllEvent = new ListRowSelectAllEvent(this);
		for (Consumer<ListRowSelectAllEvent> listRowSelectAllListener : listRowSelectAllListeners) {
			listRowSelectAllListener.accept(listRowSelectAllEvent);
		}
		// This call runs the full select-all query and caches the result.
		ListSelectedRowCollection listSelectedRowCollection = getSelectedRows();
		// In lookup mode a click event with row -1 is fired with the full selection.
		if (getContext().isLookup()) {
			// 从当前列表全部行中取当前行
			ListSelectedRow currentListSelectedRow = getCurrentSelectedRow(getCurrentListAllRowCollection(),
					entryState.getCurrentPageIndex());
			ListRowClickEvent evt = new ListRowClickEvent(this, -1, entryState.getCurrentPageIndex(),
					listSelectedRowCollection, currentListSelectedRow);
			triggerRowClick(evt);
		}
		// The selection is already computed, so selected rows are not loaded again.
		invokeSelectedRows(false);
		savePageCache();
	}

	@SdkInternal
	public void previous() {
		// Index 0 is possible here; setPager in getListData raises it to 1.
		GridState entryState = getEntryState();
		resetScrollState(entryState);
		int currentPageIndex = entryState.getCurrentPageIndex().intValue() - 1;
		entryState.setCurrentPageIndex(currentPageIndex);
		firePagerClick(currentPageIndex, entryState.getPageRows());
		bindData(null, false);
	}

	private void resetScrollState(GridState entryState) {
		// Back to the first scroll batch of SCROLLLIMIT rows.
		entryState.setScrollStart(0);
		entryState.setScrollLimit(SCROLLLIMIT);
	}

	public ListSelectedRowCollection getCurrentListAllRowCollection() {
		// Read from the cache once, or an empty collection.
		if (currentListAllRowCollection == null) {
			currentListAllRowCollection = listCache.getCurrentListAllRowCollection();
			if (currentListAllRowCollection == null) {
				currentListAllRowCollection = new ListSelectedRowCollection();
			}
		}
		return currentListAllRowCollection;
	}

	static class PkFieldModel {
		private String pkKey;

		private ListField pkField;

		public PkFieldModel(String pkKey, ListField pkField) {
			this.pkKey = pkKey;
			this.pkField = pkField;
		}

		public String getPkKey() {
			return pkKey;
		}

		public ListField getPkField() {
			return pkField;
		}
	}

	@SdkInternal
	@Deprecated
	public QueryResult queryAllData() {
		// Queries from 0 up to the cached row count.
		return queryAllData(true, false, 0, listCache.getDataCount());
	}

	/**
	 * 批量查询数据
	 *
	 * @param start
	 * @param batchSize
	 * @return
	 */
	@SdkInternal
	public QueryResult queryBatchData(int start, int batchSize) {
		// Export flag on, select-all off.
		return queryAllData(true, false, start, batchSize);
	}

	/**
	 * 批量查询数据
	 *
	 * @param forExport
	 * 	是否用于导出
	 * @param start
	 * @param batchSize
	 * @return QueryResult 查询结果
	 */
	@SdkInternal
	public QueryResult queryBatchData(boolean forExport, int start, int batchSize) {
		return queryAllData(forExport, false, start, batchSize);
	}

    private List<Consumer<ListRowSortEvent>> listRowSortListeners = new ArrayList<>();

    private QueryResult queryAllData(boolean forExport, boolean isSelectedAllRows, int start, int batchSize) {
        //数据绑定前事件
        BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
        // Before-bind listeners run first, like a normal bind.
        for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
            beforeBindDataListener.beforeBindData(beforeBindDataEvent);
        }

        //初始化页面行缓存上下文
        PageRowCacheUtils.initTouch();
        PageRowCacheUtils.setPageId(getPageId());
        PageRowCacheUtils.setControlKey(getKey());

        // Columns are rearranged first, so only permitted and flex columns become fields.
        rearrangeAndExetendFlex();
        IListModel model = getListModel();
        if (this.getSelectedMainOrgIds().size() > 1) {
            model.setFieldCotnrolRules(this.getFieldControlRules());
        }
        // The filter is rebuilt, so SetFilter listeners run for every batch.
        model.setFilterParameter(this.generalFilterParameter());
        model.setNeedKeyFields(true);
        model.setSelectedAllRows(isSelectedAllRows);

        List<ListField> allListFields = new ArrayList<>();
        allListFields.addAll(this.getListFields());
        model.setListFields(allListFields);
        if (isSqlQuery()) {
            model.getProvider().setForceSqlQuery(true);
        }
        // The model is stored back, so later calls see this query's result.
        listModel = model;
        // Exports use queryExportData; other queries go through getModelData's error handling.
        if (forExport) {
            model.queryExportData(start, batchSize);
        } else {
            getModelData(start, batchSize, model);
        }
        QueryResult queryResult = model.getQueryResult();
        return queryResult;
    }

    void setSelectedRowCollection(ListSelectedRowCollection selectedRowCollection) {
        this.selectedRowCollection = selectedRowCollection;
    }

    /**
     * 获取所有已选择的行
     *
     * @return 选中的数据
     */
    @KSMethod
    public ListSelectedRowCollection getSelectedRows() {
        AbstractGrid.GridState entryState = getEntryState();
        ListSelectedRowCollection listSelectedRowCollection;
        // Select-all that has not been turned into rows yet: query up to the cached count. A count
        // of 0 is taken as the cap, and anything above the cap is capped. Examples with cap 10000:
        // 0 gives 10000, 300 gives 300, 25000 gives 10000.
        if (entryState.isSelectAllRows() && !entryState.isHasAllRows()) {
            listSelectedRowCollection = new ListSelectedRowCollection();
            int dataCount = listCache.getDataCount();
            int maxReturnData = getMaxReturnData();
            if (dataCount == 0) {
                dataCount = maxReturnData;
            }
            //查询的数据量不能大于最大返回数
            if (dataCount > maxReturnData) {
                dataCount = maxReturnData;
            }
            querySelectedAllRowsBatchData(listSelectedRowCollection, 0, dataCount, entryState.isSelectAllRows());
            //当前页缓存
            listCache.putCurrentCachedSelectedRows(getCurrentListAllRowCollection());
            //被选行
            listCache.putCachedSelectedRows(listSelectedRowCollection);
            // hasAllRows stops the query from running again; the cache is saved right away.
            entryState.setHasAllRows(true);
            listCache.savePageCache();
        } else {
            // Otherwise the cached selection is returned.
            listSelectedRowCollection = listCache.getCachedSelectedRows();
        }

        selectedRowCollection = listSelectedRowCollection;

        return listSelectedRowCollection;
    }

    private void querySelectedAllRowsBatchData(ListSelectedRowCollection listSelectedRowCollection, int start, int maxBatchSize, boolean isSelectedAllRows) {
        // This control's page-row cache is cleared so the batch is re-queried.
        PageRowCacheUtils.clearPageRowcache(getPageId(), getKey());
        // 重新查询
        QueryResult queryResult = queryAllData(false, isSelectedAllRows, start, maxBatchSize);

        // The result rows are appended to the given collection.
        ListSelectedRowCollection aListSelectedRows = createBillListSelectedRowsParser().getAllListSelectedRow(queryResult.getCollection());
        listSelectedRowCollection.addAll(aListSelectedRows);
    }

    /**
     * Preset rows from putSelectedRows, merged into getListShowParameterSelectedRows.
     */
    private ListSelectedRowCollection listShowParameterSelectedRowCollection = new ListSelectedRowCollection();

    public void putSelectedRows(ListSelectedRowCollection listSelectedRowCollection) {
        listShowParameterSelectedRowCollection = listSelectedRowCollection;
    }

    @SdkInternal
    public void setSelectedRowCondition(SelectedRowCondition selectedRowCondition) {
        this.selectedRowCondition = selectedRowCondition;
    }

    ListSelectedRowCollection getListShowParameterSelectedRows() {
        // Built once. The preset rows plus primary keys whose condition field matches the values,
        // filtered by notUsersQFilters, which leaves out the user's query and search filters.
        if (selectedRows == null) {
            selectedRows = new ListSelectedRowCollection();
            selectedRows.addAll(listShowParameterSelectedRowCollection);
            if (selectedRowCondition != null && !selectedRowCondition.getFilterValues().isEmpty()) {
                List<Object> pkIds = BaseDataQuery.queryPkIdsByField(entityId, this.selectedRowCondition.getFieldName(), selectedRowCondition.getValues(), notUsersQFilters.toArray(new QFilter[0]));
                for (Object pkId : pkIds) {
                    ListSelectedRow listSelectedRow = new ListSelectedRow(pkId);
                    selectedRows.add(listSelectedRow);
                }
            }
        }
        return selectedRows;
    }

    /**
     * 获取当前光标所在行记录信息<br>
     * 示例：listSelectedRow.getPrimaryKeyValue()； //获取选择行的内码值
     *
     * @return ListSelectedRow
     */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        // A new parser reads the focused row from the current state.
        return createBillListSelectedRowsParser().getCurrentSelectedRowInfo();
    }

    /**
     * 获取当前焦点所在数据行的内码值
     *
     * @return focusRow
     */
    @KSMethod
    public Object getFocusRowPkId() {
        // Null when no row has focus.
        ListSelectedRow listSelectedRow = getCurrentSelectedRowInfo();
        if (listSelectedRow != null) {
            return listSelectedRow.getPrimaryKeyValue();
        }
        return null;
    }

    /**
     * 清除选择
     */
    public void clearSelection() {
        // Select-all is turned off and the client cleared before the cache is emptied; listeners
        // run last.
        AbstractGrid.GridState entryState = getEntryState();
        if (entryState.isSelectAllRows()) {
            entryState.setSelectAllRows(false);
            clientViewProxy.invokeControlMethod(getEntryKey(), "clearEntryState", new Object[]{});
        }
        selectedRowCollection = null;
        listCache.clearSelectedRows();
        clearEntryState();
        for (Consumer<EventObject> clearSelectionListener : clearSelectionListeners) {
            clearSelectionListener.accept(new EventObject(this));
        }
    }

    /**
     * 获取列表是否多选
     *
     * @return 是否多选
     */
    private boolean isMultiSelect() {
        // Mobile lists in card select mode use the cached multi flag alone; list views also need
        // the show parameter to allow multi-select.
        if (getView().getFormShowParameter() instanceof MobileListShowParameter && listCache.getCardSelectStatus()) {
            return listCache.isMulti(isMulti());
        } else if (getView().getFormShowParameter() instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
            return listShowParameter.isMultiSelect() && listCache.isMulti(isMulti());
        } else {
            return listCache.isMulti(isMulti());
        }
    }

    private boolean isLoadData() {
        // Only a ListShowParameter can turn data loading off.
        if (getView().getFormShowParameter() instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
            return listShowParameter.isLoadData();
        }
        return true;
    }

    private boolean isSqlQuery() {
        String thisQueryType = getCachedQueryType();
        // SQL query when the list parameter asks for it, the query type is "1", or QueryFactory
        // says so globally.
        if (getView().getFormShowParameter() instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
            return listShowParameter.isSqlQuery() || "1".equals(thisQueryType) || QueryFactory.isSqlQuery();
        } else {
            if ("1".equals(thisQueryType)) {
                return true;
            }
        }
        return QueryFactory.isSqlQuery();
    }

    private String getCachedQueryType() {
        // First call stores the designer value in the cache; later calls use the cached value.
        // Example: designer "0" and cache "1" give "1".
        String thisQueryType = getQueryType();
        String cachedQueryType = listCache.getQueryType();
        if ("".equals(cachedQueryType)) {
            listCache.setQueryType(thisQueryType);
        } else {
            thisQueryType = cachedQueryType;
        }
        return thisQueryType;
    }

    /**
     * 是否多选，默认为true。<br>
     * * true    可选<br>
     * * false   不可选<br>
     */
    private boolean multi = true;

    /**
     * 是否一开始就加载汇总信息
     */
    private boolean isSumDataLoadOnFirst;

    /**
     * Computed on first use; later changes to billFormId do not update it.
     */
    String cachedBillFormId;

    @SimplePropertyAttribute(name = "Multi")
    @DefaultValueAttribute("true")
    @SdkInternal
    public boolean isMulti() {
        return multi;
    }

    // 是否多选
    @SdkInternal
    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    @SdkInternal
    public boolean isSumDataLoadOnFirst() {
        return isSumDataLoadOnFirst;
    }

    @SdkInternal
    public void setSumDataLoadOnFirst(boolean isSumDataLoadOnFirst) {
        this.isSumDataLoadOnFirst = isSumDataLoadOnFirst;
    }

    private String getCachedBillFormId() {
        if (cachedBillFormId == null) {
            cachedBillFormId = entityId;
            // Starts from entityId, replaced by a cached form id that differs from it, or by
            // billFormId when entityId is blank.
            if (StringUtils.isNotBlank(listCache.getBillFormId()) && !listCache.getBillFormId().equalsIgnoreCase(getEntityId())) {
                cachedBillFormId = listCache.getBillFormId();
            } else if (StringUtils.isNotBlank(billFormId) && StringUtils.isBlank(entityId)) {
                cachedBillFormId = billFormId;
            }
        }
        return cachedBillFormId;
    }

    /**
     * 获取列表个性化设置
     *
     * @return ListUserOptions
     */
    public ListUserOption getListUserOption() {
        // Cached after the first load; setListUserOption or closedCallBack replace it.
        if (listUserOption != null) {
            return listUserOption;
        }
        if (StringUtils.isEmpty(getCachedBillFormId())) {
            listUserOption = createListUserOption();
        }
        // Mobile views read the mobile list config; others the PC list config.
        FormConfig cfg = null;
        if (getView() instanceof IMobileView) {
            cfg = FormMetadataCache.getMobListFormConfig(getCachedBillFormId());
        } else {
            cfg = FormMetadataCache.getListFormConfig(getCachedBillFormId());
        }
        // Without a config a default option is used; otherwise the user's stored options are
        // merged with the config's defaults.
        if (cfg == null) {
            listUserOption = createListUserOption();
        } else {
            Map<String, Object> listUserOptions = ParameterHelper.getListOptions(Long.parseLong(RequestContext.get().getUserId()), getEntityId(), cfg.getListUserOption(), null);
            listUserOption = createListUserOption(listUserOptions);
        }
        return listUserOption;
    }

    protected ListUserOption createListUserOption() {
        // Factory hooks a subclass can override to supply its own option type.
        return new ListUserOption();
    }

    protected ListUserOption createListUserOption(Map<String, Object> listUserOptions) {
        return new ListUserOption(listUserOptions);
    }

    @SdkInternal
    public void setListUserOption(ListUserOption listUserOption) {
        this.listUserOption = listUserOption;
    }

    private void cacheListViewFilterParameter(FilterParameter filterParameter) {
        // Only list views cache the final filter parameter.
        if (getView().getFormShowParameter() instanceof ListShowParameter) {
            getListCache().setListViewFilterParameter(filterParameter);
        }
    }

    @SdkInternal
    public void refreshData() {
        // Back to page one with a full refresh; push-down listeners run after the data is bound.
        AbstractGrid.GridState entryState = getEntryState();
        entryState.setCurrentPageIndex(1);
        bindData(null, true);
        AfterMobileListPushDownRefreshEvent mobileListPushDownRefreshEvent = new AfterMobileListPushDownRefreshEvent(this);
        for (AfterMobileListPushDownRefreshListener mobileListPushDownRefreshListener : mobileListPushDownRefreshListeners) {
            mobileListPushDownRefreshListener.afterPushDownRefresh(mobileListPushDownRefreshEvent);
        }
    }

    @Override
    @SdkInternal
    public Map<String, Object> createClientConfig() {
        // Keys are added only when they apply, so the client keeps its defaults otherwise.
        Map<String, Object> map = new HashMap<>();
        if (getCtlTips() != null) {
            map.put("tips", getCtlTips());
        }
        if (hasFilter) {
            map.put("hasFilter", isHasFilter());
        }
        map.put("isIncludeEntry", isIncludeEntry());
        // Copies are sent with dots in the key field name replaced by underscores, to match client
        // field keys.
        List<EntryEntityDto> entryEntityDtos = new ArrayList<EntryEntityDto>(10);
        for (EntryEntityDto entryEntityDto : context.getEntryEntityDtos()) {
            EntryEntityDto newEntryEntityDto = new EntryEntityDto(entryEntityDto);
            newEntryEntityDto.setPkFieldName(newEntryEntityDto.getPkFieldName().replace(".", "_"));
            entryEntityDtos.add(newEntryEntityDto);
        }
        map.put("entryentities", entryEntityDtos);
        map.put("mergerow", getListUserOption().isMergeRow(getView().getFormShowParameter().getCustomParams()));
        if (isSqlQuery()) {
            map.put("queryType", "SqlQuery");
        }
        if (isScrollLoad()) {
            map.put("isScrollLoad", true);
        }
        // The custom parameter must be a String for the cast.
        if (getView().getFormShowParameter().getCustomParam("enabledChangePage") != null && Boolean.parseBoolean((String) getView().getFormShowParameter().getCustomParam("enabledChangePage"))) {
            map.put("enabledChangePage", true);
        }
        if (!isSelectedAll()) {
            map.put("suppressSelectAllRows", true);
        }
        if (!isMultiSelect()) {
            map.put("ismul", false);
        }
        // Builds the column parser again only to learn whether any sum field exists.
        List<ListField> summaryListFields = getSummaryListFields(getEntityType().getName());
        if (!summaryListFields.isEmpty()) {
            map.put("hsf", true);
        }

        if (isIndexMode()) {
            map.put("isindexmode", true);
        }
        Integer maxPageSize = getMaxPageSize();
        if (maxPageSize != null) {
            map.put("maxPageSize", maxPageSize);
        }

        // Sends the multi-currency fields matching the model's visible fields.
        List<MulCurrencyField> showGroupSumFields = getShowGroupSumFields(Function.identity(), getListModel().getProvider().getVisibleSelectFieldList());
        if (!showGroupSumFields.isEmpty()) {
            map.put("mulCurrencyFields", showGroupSumFields);
        }
        return map;
    }

    private void updateControlMeta() {
        // A client action with the control key and the new config.
        List<Object> list = new ArrayList<>();
        list.add(getKey());
        list.add(createClientConfig());
        clientViewProxy.addAction("updateControlMetadata", list);
    }

    @SdkInternal
    public void selectCard(Integer row) {
    }

    @SdkInternal
    public void activeView(String args) {
        // A null view key is ignored.
        if (args == null) {
            return;
        }
        ActiveViewEvent event = new ActiveViewEvent(this, args);
        for (ActiveViewListener listener : activeViewListeners) {
            listener.activeView(event);
        }

        // The chosen view is stored in the page cache under "selectview".
        getView().getPageCache().put("selectview", args);

        // Selection is restored from the cached rows; the grid state is cleared when nothing on
        // the current page is selected.
        restoreSelection(listCache.getCurrentListAllRowCollection());
        invokeSelectedRows();
        if (listCache.getCurrentCachedSelectedRows().isEmpty()) {
            clearEntryState();
        }
    }

    @SdkInternal
    public void setRowSort(String columnName, int isAsc) {
        // 1 gives asc, 2 gives desc; anything else clears the sort.
        String sortName = getSortName(isAsc);
        AbstractGrid.GridState state = getEntryState();
        // A null or empty column does nothing.
        if (columnName == null || columnName.equals("")) {
            return;
        }
        // The client column name is turned into a full field name, flex fields included.
        columnName = getColumnFullName(columnName, getFlexFilterFields());
        if (sortName != null) {
            StringBuilder sb = new StringBuilder();
            // "id desc" is appended as a tiebreaker; for example a column sorted desc becomes
            // "fullName desc,id desc".
            sb.append(columnName).append(" ").append(sortName).append(",id desc");
            state.setSortInfo(sb.toString());
        } else {
            state.setSortInfo(null);
        }
        ListRowSortEvent listRowSortEvent = new ListRowSortEvent(this);
        for (Consumer<ListRowSortEvent> listRowSortListener : listRowSortListeners) {
            listRowSortListener.accept(listRowSortEvent);
        }
        // A full refresh, so counts and sums match the new order.
        bindData(null, true);
    }

    private String getColumnFullName(String columnName, Map<String, FilterField> filterFields) {
        // Uses the cached field key map to resolve the column.
        HeaderFieldNameConverter headerFieldNameConverter = new HeaderFieldNameConverter(getListCache().getFieldKeyMap(), (MainEntityType) getEntityType());
        FilterField columnFilterField = headerFieldNameConverter.getColumnFilterField(columnName, filterFields);
        return columnFilterField.getFullFieldName();
    }

    private String getSortName(int isAsc) {
        // Codes other than 1 and 2 give null, which clears the sort.
        if (isAsc == 1) {
            return "asc";
        } else if (isAsc == 2) {
            return "desc";
        } else
            return null;
    }

    private List<ListExpandListener> listExpandListeners = new ArrayList<ListExpandListener>();

    /**
     * 添加列表展开监听器
     *
     * @param listener ListExpandListener
     */
    @KSMethod
    public void addListExpandListener(ListExpandListener listener) {
        listExpandListeners.add(listener);
    }

    public void expandClick(Object pkId, int rowIndex) {
        // Expand listeners run first, then cell value listeners for the same row.
        ListExpandEvent evt = new ListExpandEvent(this, pkId, rowIndex);
        for (ListExpandListener l : listExpandListeners) {
            l.expandClick(evt);
        }

        fireSetCellFieldValueListeners(rowIndex);
    }

    private void fireSetCellFieldValueListeners(int rowIndex) {
        // Each listener gets its own args with the clicked row index.
        for (SetCellFieldValueListener setCellFieldValueListener : setCellFieldValueListeners) {
            SetCellFieldValueArgs setCellFieldValueArgs = new SetCellFieldValueArgs();
            setCellFieldValueArgs.setRowIndex(rowIndex);
            setCellFieldValueListener.setCellFieldValue(setCellFieldValueArgs);
            for (SetCellFieldValueEvent setCellFieldValueEvent : setCellFieldValueArgs.getSetCellFieldValueEvents()) {
                // Events with a blank key are skipped; each value goes to the row index in the
                // event, which may differ from the clicked row.
                if (StringUtils.isNotBlank(setCellFieldValueEvent.getKey())) {
                    IClientViewProxy clientViewProxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
                    clientViewProxy.setEntryFieldValue(this, setCellFieldValueEvent.getKey(), setCellFieldValueEvent.getRowIndex(), setCellFieldValueEvent.getValue());
                }
            }
        }
    }

    @Override
    @SdkInternal
    public void postBack(Object value) {
        // Base handling runs first; the value must be a Map carrying "cardSelectStatus".
        super.postBack(value);
        listCache.putCardSelectStatus((Boolean) ((Map) value).get("cardSelectStatus"));

        AbstractGrid.GridState entryState = getEntryState();
        // Outside scroll mode the client's current-page selection is merged with the cached and
        // appended selections.
        if (!isPC1WPageRows(entryState)) {
            ListSelectedRowCollection cachedSelectedRows = listCache.getCachedSelectedRows();
            ListSelectedRowCollection currentPageSelectedRows = billListSelection.getCurrentPageSelectedRows();
            ListSelectedRowCollection appendSelectedRows = listCache.getAppendCachedSelectedRows();
            createBillListSelectedRowsParser().cacheCurrentSelectedRows(cachedSelectedRows, currentPageSelectedRows, appendSelectedRows);
        }
        // Saved in both modes.
        listCache.savePageCache();
    }


    @SdkInternal
    public void setCellFieldValue(String key, int rowIndex, Object v) {
        IClientViewProxy clientViewProxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
        // Sets one cell through the client proxy.
        clientViewProxy.setEntryFieldValue(this, key, rowIndex, v);
    }

    @SdkInternal
    public void getRowData(int start, int limit) {
        // Starts at or beyond 10000 are ignored.
        if (start >= SCROLLPAGEROWS) {
            return;
        }
        AbstractGrid.GridState entryState = getEntryState();
        // The window is stored before listeners and before getAppendRows, which reads it through
        // getStartLine.
        entryState.setScrollStart(start);
        entryState.setScrollLimit(limit);

        ScrollListEvent scrollListEvent = new ScrollListEvent(this, start, limit);
        for (ScrollListListener scrollListListener : scrollListListeners) {
            scrollListListener.scroll(scrollListEvent);
        }

        // The rows go to the client with their start index before the response's other actions
        // run.
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("startIndex", start);
        dataMap.put("rows", getAppendRows());
        clientViewProxy.preInvokeControlMethod(getKey(), "setRowData", new Object[]{dataMap});
    }

	/**
	 * 获取基础资料（高级）过滤项
	 *
	 * @param fieldName 字段名
	 * @param searchKey 搜索关键词
	 * @param start 起始位置
	 *
	 */
	@SdkInternal
	private void getBaseDataItems(String fieldName, String searchKey, int start) {
		MainEntityType mainEntityType = (MainEntityType) getEntityType();
		HeaderFieldNameConverter headerFieldNameConverter = new HeaderFieldNameConverter(
				getListCache().getFieldKeyMap(), mainEntityType);
		rearrangeAndExetendFlex();
		// 获取创建人字段名称
		String orgFieldName = fieldName;
		fieldName = getCreaterFieldName(mainEntityType, fieldName);

		Map<String,FilterField> flexFilterFields = getFlexFilterFields();
		// 获取过滤字段的真实名称
		String realFilterName = headerFieldNameConverter.getRealFilterName(fieldName, flexFilterFields);
		// 获取过滤字段
		FilterField filterField = EnhancedFilterField.getOrCreateFilterField(mainEntityType, realFilterName, flexFilterFields);

		if (filterField != null) {
			BasedataSearchParser basedataSearchParser = new BasedataSearchParser(
					(IBasedataField) filterField.getLatestParent(),
					getView().getService(IPageCache.class),
					ShowFormHelper.getBizAppId(getView().getFormShowParameter()),
					this, getView() instanceof IListView, getEntityType().getName(),
					listColumnSetFilterListeners);
			String preName = filterField.getSrcFieldKey();
			if(StringUtils.isNotBlank(filterField.getRefPropKey1()) && StringUtils.isNotBlank(filterField.getRefPropKey2())) {
				preName += "." + filterField.getRefPropKey1();
			}
			Map<String, Object> data = basedataSearchParser.parse(fieldName, preName, filterField.getFieldProp().getName(), searchKey,
					 start);
			// 返回前端时使用原始字段名
			data.put("k", orgFieldName);
			this.view.getService(IClientViewProxy.class).invokeControlMethod(getKey(),
					"setListHeaderBaseDataItems", new Object[] { data });
		}
	}

	/**
	 * 多表头过滤（高级）刷新列表数据和数量
	 * @param filter 表头过滤条件
	 *               <p>示例数据如下：</p>
	 *               <pre>
	 *                {
	 *                     "bar_qty": [">=", 20],
	 *                     "barcode": ["含"，"bar"]
	 *                 }
	 *               </pre>
	 */
	@SdkInternal
	public void getGridDataByFilter(List<Map<String, List<Object>>> filter){
		// A null or empty filter does nothing.
		if (filter == null || filter.isEmpty()) {
			return;
		}
		// The parser turns the client header filters into column filters, using the cached
		// filters, client search, grid state, filter listeners and field maps.
		BillListHeaderFilterParser billListHeaderFilterParser = new BillListHeaderFilterParser(
				getListCache().getAppendingListColumnFilters(),
				getClientQueryFilterParameter(), getEntryState(), listRowFilterListeners, (MainEntityType) getEntityType(),
				getContext().getFieldCompareTypeMap(),
				getListCache().getFieldKeyMap(), getListCache().getHeaderSelectFields(), getListCache().getHeaderSelectFieldsWithNotCompare());
		Map<String, ListColumnFilterCollection> appendingListColumnFilters = billListHeaderFilterParser.parse(filter);
		// The column filters are cached and the QFilter builder is kept for getData.
		getListCache().setAppendingListColumnFilters(appendingListColumnFilters);
		// 多表头过滤项
		this.builderHeaderQFilters = billListHeaderFilterParser.getBuilderHeaderQFilters();

		// 搜索前先取消所有数据的选中
		if (!getContext().isLookup()) {
			// Outside lookup the selection is dropped before the search.
			clearSelection();
		}
		// A full refresh applies the new filters.
		bindData(null, true);
	}

	@NotNull
	private Map<String, FilterField> getFlexFilterFields() {
		Map<String,FilterField> filterFields = new HashMap<>(16);
		// 多表头加上辅助属性
		for (Map.Entry<String,ExtendedFlexDimensions> flexDimensionsEntry : getContext().getExtendedFlexDimensionsList().entrySet()) {
			// Filter fields of all flex dimensions; later entries override equal keys.
			filterFields.putAll(flexDimensionsEntry.getValue().getFilterFields());
		}
		return filterFields;
	}

	/**
	 * Fired by mulHyperLinkClick.
	 */
	private List<ListHyperLinkClickListener> listHyperLinkClickListeners = new ArrayList<>();

	/**
	 * 超链接点击事件; <br>
	 * 开启了超链接，且设置了超链接列（指定字段），则点击对应字段时触发 <br>
	 *
	 * @param listener
	 */
	@KSMethod
	public void addListHyperLinkClickListener(ListHyperLinkClickListener listener) {
		listHyperLinkClickListeners.add(listener);
	}

	@SdkInternal
	public void mulHyperLinkClick(String colId, int index, String key) {
		// Each listener gets the same event with column, row index and key.
		ListHyperLinkClickEvent evt = new ListHyperLinkClickEvent(this, colId, index, key);

		for (ListHyperLinkClickListener l : listHyperLinkClickListeners) {
			l.hyperLinkClick(evt);

		}
	}

	private int queryRealCount() {
		// With billList.hideCount set to true, the cap is reported without counting.
		if (Boolean.getBoolean("billList.hideCount")) {
			return getMaxReturnData();
		}
		QueryCountListenerResult fireQueryRealCountListenerResult = new QueryCountListenerResult();
		IListModel model = initQueryCountContext(fireQueryRealCountListenerResult, (t, q) -> fireQueryRealCountListener(t, q));
		// A cancelling listener's count is returned.
		if (fireQueryRealCountListenerResult.isCancel()) {
			return fireQueryRealCountListenerResult.getDataCount();
		}
		return model.getRealCount();
	}

	private IListModel initQueryCountContext(
			QueryCountListenerResult fireQueryRealCountListenerResult,
			BiConsumer<IListModel, QueryCountListenerResult> triggerFunction) {

		// Columns are rearranged and listeners fired when the model is prepared; the list fields
		// are set afterwards.
		return initSelectFields(t -> {
			rearrangeAndExetendFlex();
			triggerFunction.accept(t, fireQueryRealCountListenerResult);
		}, t -> {
			t.setListFields(getListFields());
		});
	}

	private void fireQueryRealCountListener(IListModel model,
			QueryCountListenerResult fireQueryRealCountListenerResult) {

		// All listeners share one event; its final count and cancel flag are copied out.
		QueryRealCountEvent queryRealCountEvent = new QueryRealCountEvent(this, model);
		for (QueryRealCountListener queryRealCountListener : queryRealCountListeners) {
			queryRealCountListener.queryRealCount(queryRealCountEvent);
		}
		fireQueryRealCountListenerResult.setDataCount(queryRealCountEvent.getRealcount());
		fireQueryRealCountListenerResult.setCancel(queryRealCountEvent.isCancel());
	}

	private void fireQueryExceedMaxCountListener(IListModel model, QueryCountListenerResult fireQueryRealCountListenerResult) {
		// Shared event; the cancel flag is copied out.
		QueryExceedMaxCountEvent queryExceedMaxCountEvent = new QueryExceedMaxCountEvent(this, model);
		for (QueryExceedMaxCountListener queryExceedMaxCountListener : queryExceedMaxCountListeners) {
			queryExceedMaxCountListener.queryExceedMaxCount(queryExceedMaxCountEvent);
		}
		fireQueryRealCountListenerResult.setCancel(queryExceedMaxCountEvent.isCancel());
		// On cancel the listener's exceed flag and count go to the client directly.
		if (queryExceedMaxCountEvent.isCancel()) {
			// 监听器取消后续处理时，按事件结果设置超出最大数量的提示
			setExceedMaxCount(queryExceedMaxCountEvent.isExceedMaxCount(), queryExceedMaxCountEvent.getDataCount());
		}
	}

	/**
	 * 初始化列表模型及其查询字段
	 *
	 * @param initListModel 初始化列表模型监听器
	 * @param setListFields 设置字段(列表字段或者,上下文下的)
	 * @return IListModel 列表模型
	 */
	private IListModel initSelectFields(Consumer<IListModel> initListModel, Consumer<IListModel> setListFields) {

		// Before-bind listeners run, the page is clamped and the page-row context is set before
		// the model is prepared.
		BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
		for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
			beforeBindDataListener.beforeBindData(beforeBindDataEvent);
		}

		setPager();
		PageRowCacheUtils.initTouch();
		PageRowCacheUtils.setPageId(getPageId());
		PageRowCacheUtils.setControlKey(getKey());
		// The init hook runs inside getListModel, before the filter parameter below.
		IListModel model = getListModel(initListModel);
		// Multi-org selections get the field control rules.
		if (getSelectedMainOrgIds().size() > 1) {
			model.setFieldCotnrolRules(getFieldControlRules());
		}
		// The filter is set before list fields, so the field callback sees it.
		model.setFilterParameter(generalFilterParameter());

		model.setNeedKeyFields(true);
		setListFields.accept(model);

		return model;
	}

	/**
	 * 实际数量大于显示数量时展示数量提示
	 *
	 * @param dataCount 显示数量
	 */
	@SdkInternal
	public void getRowCountOutRangeInfo(int dataCount) {
		// Tips are shown only when the real count is above the shown count.
		int realcount = queryRealCount();
		if (realcount > dataCount) {
			Map<String, Object> countTips = new HashMap<>();
			countTips.put("isShow", true);
			// The message carries the real count.
			countTips.put("tips", new LocaleString(String.format(
					ResManager.loadKDString("符合条件的数据共计%s条。", "BillList_7", "bos-form-core", new Object[0]), realcount)));
			this.clientViewProxy.invokeControlMethod(this.getKey(), "showRealCountTips", new Object[] { countTips });
		} else {
			// Otherwise the client is told to hide the tip.
			Map<String, Object> countTips = new HashMap<>();
			countTips.put("isShow", false);
			this.clientViewProxy.invokeControlMethod(this.getKey(), "showRealCountTips", new Object[] { countTips });
		}
	}

	/**
	 * 计算单据列表汇总行合计数据
	 */
	@SdkInternal
	public void getSumData() {
		// 触发列表汇总事件
		QuerySumDataEvent querySumDataEvent = new QuerySumDataEvent(this);
		// Sum listeners run before the query.
		for (QuerySumDataListener querySumDataListener : querySumDataListeners) {
			querySumDataListener.querySumData(querySumDataEvent);
		}

		// Results are assembled with the cached group data, no group-sum fields, and unreadable
		// fields masked.
		List<Map<String, Object>> groupByResults = SumDataViewHelper.assembleSumResults(getSummaryResults(false),
				listCache.getFloatBottomData(), new ArrayList<>(0), getListCanNotReadFields(),
				(MainEntityType) getEntityType());
		// Sent only when something was assembled.
		if (!groupByResults.isEmpty()) {
			this.clientViewProxy.invokeControlMethod(this.getKey(), "setFieldSumData", new Object[] { groupByResults });
		}
	}

	/**
	 * 计算汇总行数据接口
	 * @param summaryFields 汇总字段
	 * @return List<SummaryResult> 指定列表的汇总结果
	 */
	@SdkInternal
	public List<SummaryResult> querySummaryResults(String... summaryFields) {
		// API path: the named fields are forced to sum and no group-sum fields are set.
		return getSummaryResults(true, summaryFields);
	}

	private List<SummaryResult> getSummaryResults(boolean isCalledByApi, String... summaryFields) {
		// Filled by the first callback and read by the second.
		List<Control> childItems = new ArrayList<>(10);
		List<Control> sumListColumns = new ArrayList<>(10);
		List<ListField> listFields = new ArrayList<>(10);
		// The first callback runs while the model is prepared.
		IListModel model = initSelectFields(t -> {
			// 收集需要汇总的数值列
			rearrangeAndExetendFlex();
			List<Control> collectChildItems = collectChildItems(this);
			childItems.addAll(collectChildItems);
			// Named fields are turned on as sum columns; the flag stays set on the column objects.
			List<String> summaryFieldList = new ArrayList<>(Arrays.asList(summaryFields));
			for (Control control : childItems) {
				if (control instanceof DecimalListColumn) {
					DecimalListColumn column = (DecimalListColumn) control;
					if (summaryFieldList.contains(column.getListFieldKey())) {
						column.setSummary(1);
					}
					// Every decimal column flagged for sum is used, named or designer-set.
					if (column.getSummary() == 1) {
						sumListColumns.add(column);
					}
				}
			}
		}, t -> {
			// Key fields are off and only the sum columns become fields.
			t.setNeedKeyFields(false);
			// 只有汇总的字段才参与
			listFields.addAll(createListColumnToListField().getListFields(sumListColumns));
			t.setListFields(listFields);
		});
		// Only the grid path sets group-sum fields on the context.
		if (!isCalledByApi) {
			model.getListModelContext().setMulCurrencyFields(getShowGroupSumFields(listFields));
		}
		try {
			return model.getSummaryResults();
		} catch (KDBizException bizException) {
			// A group-by limit shows a tip, sends a loading total row and resets the client's
			// total status.
			if ("GroupBySummaryLimited".equals(bizException.getErrorCode().getCode())) {
				getView().showTipNotification(bizException.getMessage());
				List<Map<String, Object>> floatBottomData = new ArrayList<>(10);
				Map<String, Object> sumMap = new HashMap<>(16);
				putHeJi(floatBottomData, sumMap);
				putLoading(model.getListModelContext().getMulCurrencyFields(), sumMap);
				this.clientViewProxy.invokeControlMethod(this.getKey(), "setFloatButtomData", new Object[] { floatBottomData });
				this.clientViewProxy.invokeControlMethod(this.getKey(), "resetTotalStatus", new Object[] { true });
				return new ArrayList<>(0);
			}
			// Any other KDBizException also yields an empty list.
			return new ArrayList<>(0);
		}
	}


	private int getMaxReturnData() {
		// Per-entity cap from ListBillParameter.
		return ListBillParameter.getListMaxReturnData(getEntityType().getName());
	}

	/**
	 * 自动展开/关闭行详情;<br>
	 * 前端需要开启展开详情;<br>
	 *
	 */
	public void autoExpandOrCloseRowDetail(int[] expandArray, int[] foldArray,boolean isOtherFold) {
		IClientViewProxy clientViewProxy = ((IClientViewProxy) this.view.getService(IClientViewProxy.class));
		// The client gets one list with the expand array, the fold array and the isOtherFold flag.
		List<Object> list= new ArrayList<>();
		list.add(expandArray);
		list.add(foldArray);
		list.add(isOtherFold);
		clientViewProxy.invokeControlMethod(getKey(), "expandOrCloseRowDetail", new Object[] { list });
	}

	/**
	 * 列表排序事件
	 *
	 * @param listRowSortListener
	 */
	public void addListRowSortListeners(Consumer<ListRowSortEvent> listRowSortListener) {
		// Fired by setRowSort before the rebind.
		listRowSortListeners.add(listRowSortListener);
	}

	private List<Consumer<ListRowFilterEvent>> listRowFilterListeners = new ArrayList<>();

	/**
	 * 列表搜索事件
	 *
	 * @param listRowFilterListener
	 */
	public void addListRowFilterListeners(Consumer<ListRowFilterEvent> listRowFilterListener) {
		// Passed to the header filter parser.
		listRowFilterListeners.add(listRowFilterListener);
	}

	// 是否显示已禁用的数据
	private boolean isShowDisabledData = false;

	static {
		// The method is looked up by class name when the class loads; any failure is logged and
		// the field stays null.
		try {
			InteServiceHelper_getUserFormat = Class.forName("kd.bos.servicehelper.inte.InteServiceHelper").getMethod("getUserFormat",
					Long.class);
		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 *获取是否显示已被禁用的数据
	 * @return
	 */
	@SdkInternal
	@SimplePropertyAttribute(name = "isShowDisabledData")
	public boolean isShowDisabledData() {
		// Designer flag for showing disabled data; only stored in this class.
		return isShowDisabledData;
	}

	/**
	 * 设置是否显示已被禁用的数据
	 * @param isShowDisabledData
	 */
	@SdkInternal
	public void setShowDisabledData(boolean isShowDisabledData) {
		this.isShowDisabledData = isShowDisabledData;
	}

	/**
	 * 构建列表字段超链接BillListHyperLinkClickEvent，并返回;
	 *
	 * @param fieldName fieldName
	 * @param rowIndex  rowIndex
	 * @return HyperLinkClickEvent
	 */
	@KSMethod
	protected HyperLinkClickEvent createHyperLinkClickEvent (String fieldName, int rowIndex) {
		// 从当前列表所有行中查找点击的行
		ListSelectedRow currentRow = null;
		// Searches the loaded rows; currentRow stays null when the index is not among them.
		ListSelectedRowCollection collection = this.getCurrentListAllRowCollection();
		for (ListSelectedRow row : collection) {
			if (row.getRowKey() == rowIndex) {
				currentRow = row;
				break;
			}
		}
		return new BillListHyperLinkClickEvent(this, fieldName, rowIndex, currentRow);
	}

	public void setScrollLoad(Boolean isScrollLoad) {
		 // Stored in GridState; null means unset, and setPageCache then fills it from the bill
		 // parameter.
		 getEntryState().setScrollLoad(isScrollLoad);
	}

	public Boolean isScrollLoad() {
		return getEntryState().isScrollLoad();
	}

	public void setMaxPageSize(Integer maxPageSize) {
		// Stored in GridState; setPageCache uses the parameter's value only while this is null.
		getEntryState().setMaxPageSize(maxPageSize);
	}

	private Integer getMaxPageSize() {
		return getEntryState().getMaxPageSize();
	}

	/**
	 * 取消选中数据
	 *
	 * @param rowId
	 */
	@SdkInternal
	public void removeSelectRow(String rowId) {
		// Blank ids are ignored.
		if (StringUtils.isBlank(rowId)) {
			return;
		}
		// Finds the row key by the row's string form; getSelectedRows may run the select-all query
		// first.
		Integer integer = getSelectedRows().stream().filter(row -> row.toString().equals(rowId)).findFirst()
				.map(ListSelectedRow::getRowKey).orElse(null);
		// Only a found row is deselected on the client.
		if (integer != null) {
			this.clientViewProxy.invokeControlMethod(this.getKey(), "deselectRows", new Object[] { new int[]{integer} });
		}
		// The row is removed from the cache whether or not it was found, then saved.
		this.createBillListSelectedRowsParser().cacheSelection(t -> !rowId.equals(t.toString()));
		listCache.savePageCache();
	}

	/**
	 * 搜索时某属性过滤权限校验
	 * @param currentFieldName 前端传递的过滤字段名
	 */
	@SdkInternal
	public void checkFilterPermission(String currentFieldName) {
		// Blank names are ignored.
		if (StringUtils.isBlank(currentFieldName)) {
			return;
		}
		// 获取当前单据的不可读字段fieldKey
		FieldControlRule frule = ListPermissionService.getFieldControlRule(getFieldControlRules());

		// 转换传入的过滤字段名为fieldKey（需要处理过滤项携带的额外信息）
		QFilterPropertyNameConverter qFilterPropertyNameConverter = new QFilterPropertyNameConverter(getEntityType());
		// The client field name is turned into a field key to check against the unreadable fields.
		String fieldKey = qFilterPropertyNameConverter.getRealFieldKey(currentFieldName);

		// 判断不可读字段是否包含当前传入字段的fieldKey
		if (frule.getCanNotReadFields().contains(fieldKey)) {
			// Unreadable fields throw KDBizException naming the field, or its key when no name
			// resolves.
			String fieldName = qFilterPropertyNameConverter.getRealFieldName(currentFieldName);
			// 如果取不到名称就使用fieldKey代替
			throw new KDBizException(String.format(ResManager.loadKDString("无“%s”字段的查看权限，请更换查询条件进行过滤。", "BillList_8", "bos-form-core",
					new Object[0]), StringUtils.isEmpty(fieldName) ? fieldKey : fieldName));
		}
	}

	/**
	 * 分录数据的卡片视图刷新数据
	 *
	 * @param updateRowData
	 */
	@SdkInternal
	public void rowsRefresh(List<Map<String, Object>> updateRowData) {
		// Sends the changed rows to the card view.
		this.clientViewProxy.invokeControlMethod(this.key, "cardRowsRefresh", new Object[]{updateRowData});
	}

	/**
	 * 获取明文
	 * @param row
	 * @param fieldKey
	 * @param pks
	 */
	@SdkInternal
	public void getPlainText(Integer row, String fieldKey, List<Object> pks) {
		// Delegates to ListPrivacyController.
		ListPrivacyController listPrivacyController = new ListPrivacyController(this);
		listPrivacyController.getPlainText(row, fieldKey, pks);
	}
	@SdkInternal
	public void updateValue(Map<String, List<Object>> map) {
		// Delegates to ListRowEditor.
		ListRowEditor rowEditor = new ListRowEditor(this);
		rowEditor.updateValue(map);
	}

	@SdkInternal
	public void confirmCallBack(MessageBoxClosedEvent e) {
		// Only the "noFieldRule" callback refreshes the list.
		if(e.getCallBackId().equals("noFieldRule")){
			refresh();
		}
	}

	@SdkInternal
	public void getFeqData(List<List<?>> myFrequent) {
		// Delegates to ListFeqData.
		new ListFeqData(this).getFeqData(myFrequent);
	}
	private void removeSeqColums(List<Map<String, Object>> listColumns) {
		// Only the first "fseq" entry is removed; entries without "k" are treated as "".
		Iterator<Map<String, Object>> iterator= listColumns.iterator();
		while (iterator.hasNext()) {
			Map<String, Object> map = iterator.next();
			String key = map.get("k") == null ? "" : (String) map.get("k");
			if ("fseq".equals(key)) {
				iterator.remove();
				break;
			}
		}
	}

	/**
	 * 获取创建人字段的显示名称
	 * @param mainEntityType 实体类型
	 * @param fieldName 字段名称
	 * @return 若是 ApproverListColumn 则返回实体的创建人实体字段名称；否则返回原参数字段名称
	 */
	private String getCreaterFieldName(MainEntityType mainEntityType, String fieldName) {
		Control control = getView().getControl(fieldName);
		if (control instanceof ApproverListColumn) {
			DataEntityPropertyCollection properties = mainEntityType.getProperties();
			for (IDataEntityProperty property : properties) {
				if (property instanceof CreaterProp) {
					return property.getName() + "." + ((CreaterProp) property).getDisplayProp();
				}
			}
		}
		return fieldName;
	}

}
