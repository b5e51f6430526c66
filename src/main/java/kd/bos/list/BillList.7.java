package kd.bos.list;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.MulCurrencyField;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IMobileView;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.events.ActiveViewEvent;
import kd.bos.form.control.events.ActiveViewListener;
import kd.bos.form.events.AfterMobileListPushDownRefreshEvent;
import kd.bos.form.events.AfterMobileListPushDownRefreshListener;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.ScrollListEvent;
import kd.bos.form.events.ScrollListListener;
import kd.bos.form.field.events.ListExpandEvent;
import kd.bos.form.field.events.ListExpandListener;
import kd.bos.list.events.ListRowSortEvent;
import kd.bos.list.events.SetCellFieldValueArgs;
import kd.bos.list.events.SetCellFieldValueEvent;
import kd.bos.list.events.SetCellFieldValueListener;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.list.query.QueryFactory;
import kd.bos.list.query.impl.BaseDataQuery;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl, IConfirmCallBack {

    private ListCache listCache;

    BillListSelection billListSelection;

    /**
     * 列表数据模型
     */
    private IListModel listModel;

    /**
     * 列表个人设置
     */
    ListUserOption listUserOption;

    private boolean isIndexMode = false;

    /**
     * 列表是否有过滤条件
     */
    private boolean hasFilter = false;

    /**
     * 监听清除选中
     */
    private List<Consumer<EventObject>> clearSelectionListeners = new ArrayList<>();

    private ControlContext context = null;

    /**
     * 数据绑定之前的事件监听列表
     */
    private List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();
    /**
     * 移动端下拉刷新后的监听
     */
    private List<AfterMobileListPushDownRefreshListener> mobileListPushDownRefreshListeners = new ArrayList<>();

    /**
     * 多视图切换的监听列表
     */
    private List<ActiveViewListener> activeViewListeners = new ArrayList<>();

    /**
     * 监听强制设置列表可编辑单元格的值
     */
    private List<SetCellFieldValueListener> setCellFieldValueListeners = new ArrayList<>();

    /**
     * 滚动加载数据的监听列表
     */
    private List<ScrollListListener> scrollListListeners = new ArrayList<>();

    private String entityId;

    /**
     * 单据id
     */
    private String billFormId;

    private List<QFilter> notUsersQFilters = new ArrayList<>();

    private ListSelectedRowCollection selectedRowCollection;

    private List<Consumer<ListRowSortEvent>> listRowSortListeners = new ArrayList<>();

    /**
     * Runs one query through the list model and returns its result; forExport uses the export
     * query, otherwise the normal paged load.
     */
    private QueryResult queryAllData(boolean forExport, boolean isSelectedAllRows, int start, int batchSize) {
        //数据绑定前事件
        BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
        for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
            beforeBindDataListener.beforeBindData(beforeBindDataEvent);
        }

        //初始化页面行缓存上下文
        PageRowCacheUtils.initTouch();
        PageRowCacheUtils.setPageId(getPageId());
        PageRowCacheUtils.setControlKey(getKey());

        rearrangeAndExetendFlex();
        IListModel model = getListModel();
        // Field control rules are applied only when more than one main organization is selected.
        if (this.getSelectedMainOrgIds().size() > 1) {
            model.setFieldCotnrolRules(this.getFieldControlRules());
        }
        model.setFilterParameter(this.generalFilterParameter());
        model.setNeedKeyFields(true);
        model.setSelectedAllRows(isSelectedAllRows);

        List<ListField> allListFields = new ArrayList<>();
        allListFields.addAll(this.getListFields());
        model.setListFields(allListFields);
        if (isSqlQuery()) {
            model.getProvider().setForceSqlQuery(true);
        }
        // Stored before the query runs, so getListModel users see the model that produced this
        // result.
        listModel = model;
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
        // Returns every selected row. When "select all" is on but the rows were never fetched, it
        // queries them once and caches them.
        AbstractGrid.GridState entryState = getEntryState();
        ListSelectedRowCollection listSelectedRowCollection;
        // The fetch happens only once: hasAllRows is set below, so later calls read the cached
        // rows instead.
        if (entryState.isSelectAllRows() && !entryState.isHasAllRows()) {
            listSelectedRowCollection = new ListSelectedRowCollection();
            int dataCount = listCache.getDataCount();
            int maxReturnData = getMaxReturnData();
            // An unknown count of zero is treated as the maximum. For example, a count of 25000
            // with a maximum of 10000 fetches 10000 rows, and a count of 0 also fetches 10000.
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
            entryState.setHasAllRows(true);
            // Saved after hasAllRows is set, so the cached rows and the flag persist together.
            listCache.savePageCache();
        } else {
            listSelectedRowCollection = listCache.getCachedSelectedRows();
        }

        selectedRowCollection = listSelectedRowCollection;

        return listSelectedRowCollection;
    }

    private void querySelectedAllRowsBatchData(ListSelectedRowCollection listSelectedRowCollection, int start, int maxBatchSize, boolean isSelectedAllRows) {
        // The page row cache is cleared first so the re-query does not reuse rows cached for the
        // visible page.
        PageRowCacheUtils.clearPageRowcache(getPageId(), getKey());
        // 重新查询
        QueryResult queryResult = queryAllData(false, isSelectedAllRows, start, maxBatchSize);

        ListSelectedRowCollection aListSelectedRows = createBillListSelectedRowsParser().getAllListSelectedRow(queryResult.getCollection());
        listSelectedRowCollection.addAll(aListSelectedRows);
    }

    private ListSelectedRowCollection listShowParameterSelectedRowCollection = new ListSelectedRowCollection();
    private SelectedRowCondition selectedRowCondition;
    private ListSelectedRowCollection selectedRows;

    public void putSelectedRows(ListSelectedRowCollection listSelectedRowCollection) {
        listShowParameterSelectedRowCollection = listSelectedRowCollection;
    }

    @SdkInternal
    public void setSelectedRowCondition(SelectedRowCondition selectedRowCondition) {
        this.selectedRowCondition = selectedRowCondition;
    }

    /**
     * Built lazily on the first call and then reused. Later calls to putSelectedRows or
     * setSelectedRowCondition do not change the result after that.
     */
    ListSelectedRowCollection getListShowParameterSelectedRows() {
        if (selectedRows == null) {
            selectedRows = new ListSelectedRowCollection();
            selectedRows.addAll(listShowParameterSelectedRowCollection);
            // The primary key lookup runs only when a condition exists and has filter values;
            // otherwise only the preset rows are returned.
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
        return createBillListSelectedRowsParser().getCurrentSelectedRowInfo();
    }

    /**
     * 获取当前焦点所在数据行的内码值
     *
     * @return focusRow
     */
    @KSMethod
    public Object getFocusRowPkId() {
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
        AbstractGrid.GridState entryState = getEntryState();
        // The client is told to clear its state only when select-all was on.
        if (entryState.isSelectAllRows()) {
            entryState.setSelectAllRows(false);
            clientViewProxy.invokeControlMethod(getEntryKey(), "clearEntryState", new Object[]{});
        }
        selectedRowCollection = null;
        listCache.clearSelectedRows();
        clearEntryState();
        // Each listener receives its own new EventObject whose source is this list.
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
        // On a mobile list in card-select mode, the cached multi flag decides alone. A
        // ListShowParameter must also allow multi-select.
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
        if (getView().getFormShowParameter() instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
            return listShowParameter.isLoadData();
        }
        return true;
    }

    /**
     * A cached query type of "1" means SQL query. For a ListShowParameter, its own flag or the
     * global QueryFactory setting also enables it.
     */
    private boolean isSqlQuery() {
        String thisQueryType = getCachedQueryType();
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

    /**
     * An empty cached value means nothing is cached yet. The first call stores getQueryType, and
     * later calls return that stored value even if getQueryType changes.
     */
    private String getCachedQueryType() {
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

    /**
     * Resolved once and kept in cachedBillFormId. A cached bill form id that differs from the
     * entity id (ignoring case) wins. A blank entity id falls back to billFormId. Otherwise the
     * entity id is used.
     */
    private String getCachedBillFormId() {
        if (cachedBillFormId == null) {
            cachedBillFormId = entityId;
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
        // Memoized. setListUserOption or a first call fixes the value for the rest of this
        // control's life.
        if (listUserOption != null) {
            return listUserOption;
        }
        if (StringUtils.isEmpty(getCachedBillFormId())) {
            listUserOption = createListUserOption();
        }
        FormConfig cfg = null;
        // Mobile views read the mobile list form config, and other views read the PC one.
        if (getView() instanceof IMobileView) {
            cfg = FormMetadataCache.getMobListFormConfig(getCachedBillFormId());
        } else {
            cfg = FormMetadataCache.getListFormConfig(getCachedBillFormId());
        }
        // Without a form config, a default option object is used.
        if (cfg == null) {
            listUserOption = createListUserOption();
        } else {
            // The current user id must parse as a long, or Long.parseLong throws
            // NumberFormatException.
            Map<String, Object> listUserOptions = ParameterHelper.getListOptions(Long.parseLong(RequestContext.get().getUserId()), getEntityId(), cfg.getListUserOption(), null);
            listUserOption = createListUserOption(listUserOptions);
        }
        return listUserOption;
    }

    protected ListUserOption createListUserOption() {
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
        // Only list pages shown with a ListShowParameter keep the list view filter in the cache.
        if (getView().getFormShowParameter() instanceof ListShowParameter) {
            getListCache().setListViewFilterParameter(filterParameter);
        }
    }

    @SdkInternal
    public void refreshData() {
        AbstractGrid.GridState entryState = getEntryState();
        // Resets to the first page before rebinding. Pull-down refresh listeners run after the
        // data is bound.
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
        // Optional keys are added only when they differ from the client's default, so an absent
        // key means the default.
        Map<String, Object> map = new HashMap<>();
        if (getCtlTips() != null) {
            map.put("tips", getCtlTips());
        }
        if (hasFilter) {
            map.put("hasFilter", isHasFilter());
        }
        map.put("isIncludeEntry", isIncludeEntry());
        List<EntryEntityDto> entryEntityDtos = new ArrayList<EntryEntityDto>(10);
        for (EntryEntityDto entryEntityDto : context.getEntryEntityDtos()) {
            EntryEntityDto newEntryEntityDto = new EntryEntityDto(entryEntityDto);
            // The key field name is sent with dots replaced by underscores, for example "entry.id"
            // becomes "entry_id". The change is applied to a new EntryEntityDto built from each
            // context entry.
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
        // The custom param must be the String "true", ignoring case, to enable page changing.
        if (getView().getFormShowParameter().getCustomParam("enabledChangePage") != null && Boolean.parseBoolean((String) getView().getFormShowParameter().getCustomParam("enabledChangePage"))) {
            map.put("enabledChangePage", true);
        }
        if (!isSelectedAll()) {
            map.put("suppressSelectAllRows", true);
        }
        if (!isMultiSelect()) {
            map.put("ismul", false);
        }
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

        List<MulCurrencyField> showGroupSumFields = getShowGroupSumFields(Function.identity(), getListModel().getProvider().getVisibleSelectFieldList());
        if (!showGroupSumFields.isEmpty()) {
            map.put("mulCurrencyFields", showGroupSumFields);
        }
        return map;
    }

    /**
     * Pushes a freshly built client config to the client under this control's key.
     */
    private void updateControlMeta() {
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
        // A null view key is ignored, and no listeners fire.
        if (args == null) {
            return;
        }
        ActiveViewEvent event = new ActiveViewEvent(this, args);
        for (ActiveViewListener listener : activeViewListeners) {
            listener.activeView(event);
        }

        // The chosen view is stored after the listeners run, then the selection is restored for
        // the rows now shown.
        getView().getPageCache().put("selectview", args);

        restoreSelection(listCache.getCurrentListAllRowCollection());
        invokeSelectedRows();
        if (listCache.getCurrentCachedSelectedRows().isEmpty()) {
            clearEntryState();
        }
    }

    /**
     * isAsc is 1 for ascending and 2 for descending; any other value removes the sort. A null or
     * empty column does nothing, not even the listeners.
     */
    @SdkInternal
    public void setRowSort(String columnName, int isAsc) {
        String sortName = getSortName(isAsc);
        AbstractGrid.GridState state = getEntryState();
        if (columnName == null || columnName.equals("")) {
            return;
        }
        columnName = getColumnFullName(columnName, getFlexFilterFields());
        if (sortName != null) {
            StringBuilder sb = new StringBuilder();
            // "id desc" is appended as a tie-breaker. For example, billno with 1 gives "billno
            // asc,id desc".
            sb.append(columnName).append(" ").append(sortName).append(",id desc");
            state.setSortInfo(sb.toString());
        } else {
            state.setSortInfo(null);
        }
        ListRowSortEvent listRowSortEvent = new ListRowSortEvent(this);
        for (Consumer<ListRowSortEvent> listRowSortListener : listRowSortListeners) {
            listRowSortListener.accept(listRowSortEvent);
        }
        bindData(null, true);
    }

    private String getColumnFullName(String columnName, Map<String, FilterField> filterFields) {
        HeaderFieldNameConverter headerFieldNameConverter = new HeaderFieldNameConverter(getListCache().getFieldKeyMap(), (MainEntityType) getEntityType());
        FilterField columnFilterField = headerFieldNameConverter.getColumnFilterField(columnName, filterFields);
        return columnFilterField.getFullFieldName();
    }

    /**
     * Maps the client sort code to SQL order: 1 gives "asc", 2 gives "desc", anything else gives
     * null.
     */
    private String getSortName(int isAsc) {
        if (isAsc == 1) {
            return "asc";
        } else if (isAsc == 2) {
            return "desc";
        } else
            return null;
    }

    private List<ListExpandListener> listExpandListeners = new ArrayList<ListExpandListener>();
    private BiFunction<List<IListColumn>, Map<String, FilterField>, HeaderFilterParameter> builderHeaderQFilters;

    /**
     * 添加列表展开监听器
     *
     * @param listener ListExpandListener
     */
    @KSMethod
    public void addListExpandListener(ListExpandListener listener) {
        listExpandListeners.add(listener);
    }

    /**
     * Expand listeners run first, then cell value listeners for the same row.
     */
    public void expandClick(Object pkId, int rowIndex) {
        ListExpandEvent evt = new ListExpandEvent(this, pkId, rowIndex);
        for (ListExpandListener l : listExpandListeners) {
            l.expandClick(evt);
        }

        fireSetCellFieldValueListeners(rowIndex);
    }

    private void fireSetCellFieldValueListeners(int rowIndex) {
        for (SetCellFieldValueListener setCellFieldValueListener : setCellFieldValueListeners) {
            // Each listener gets its own args object, so one listener does not see another's
            // events.
            SetCellFieldValueArgs setCellFieldValueArgs = new SetCellFieldValueArgs();
            setCellFieldValueArgs.setRowIndex(rowIndex);
            setCellFieldValueListener.setCellFieldValue(setCellFieldValueArgs);
            for (SetCellFieldValueEvent setCellFieldValueEvent : setCellFieldValueArgs.getSetCellFieldValueEvents()) {
                // Events with a blank field key are skipped.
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
        // The base class handles the post-back first. The value must be a Map, and
        // "cardSelectStatus" must be a Boolean or absent.
        super.postBack(value);
        listCache.putCardSelectStatus((Boolean) ((Map) value).get("cardSelectStatus"));

        AbstractGrid.GridState entryState = getEntryState();
        // Current page selections are merged into the cache except when isPC1WPageRows is true.
        // The page cache is saved in both cases.
        if (!isPC1WPageRows(entryState)) {
            ListSelectedRowCollection cachedSelectedRows = listCache.getCachedSelectedRows();
            ListSelectedRowCollection currentPageSelectedRows = billListSelection.getCurrentPageSelectedRows();
            ListSelectedRowCollection appendSelectedRows = listCache.getAppendCachedSelectedRows();
            createBillListSelectedRowsParser().cacheCurrentSelectedRows(cachedSelectedRows, currentPageSelectedRows, appendSelectedRows);
        }
        listCache.savePageCache();
    }


    @SdkInternal
    public void setCellFieldValue(String key, int rowIndex, Object v) {
        IClientViewProxy clientViewProxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
        clientViewProxy.setEntryFieldValue(this, key, rowIndex, v);
    }

    @SdkInternal
    public void getRowData(int start, int limit) {
        // Scroll requests starting at row 10000 or later are ignored, so no listeners run and no
        // rows are sent. For example, start 9990 is served and start 10000 is not.
        if (start >= 10000) {
            return;
        }
        AbstractGrid.GridState entryState = getEntryState();
        // The scroll window is stored before the listeners run, so they and getAppendRows see the
        // requested range.
        entryState.setScrollStart(start);
        entryState.setScrollLimit(limit);

        ScrollListEvent scrollListEvent = new ScrollListEvent(this, start, limit);
        for (ScrollListListener scrollListListener : scrollListListeners) {
            scrollListListener.scroll(scrollListEvent);
        }

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("startIndex", start);
        dataMap.put("rows", getAppendRows());
        clientViewProxy.preInvokeControlMethod(getKey(), "setRowData", new Object[]{dataMap});
    }
}
