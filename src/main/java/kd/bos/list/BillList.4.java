package kd.bos.list;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.list.column.PKColumnDesc;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.XDBErrorCode;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.events.ListRowDetailShowEvent;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSObject;
import kd.bos.utils.DbTypeConverter;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.jetbrains.annotations.NotNull;

@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl, IConfirmCallBack {

    private ListCache listCache;

    private IListModel listModel;
    private Consumer<PackageDataEvent> innerPackageDataListener;
    private QFilter innerQFilter;
    private boolean isIndexMode = false;

    /**
     * This is false only after getDetailGridData has run.
     */
    private boolean isIncludeParent = true;
    private List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();
    private List<BeforePackageDataListener> beforePackageDataListeners = new ArrayList<>();
    private List<Consumer<ListRowDetailShowEvent>> listRowDetailShowListeners = new ArrayList<>();
    private List<CreateListDataProviderListener> createListDataProviderListeners = new ArrayList<>();
    /**
     * 展示的列
     */
    private List<IListColumn> showListColumns;
    /**
     * A null result from this builder leaves the header select fields in the cache unchanged.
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
        // The cache key includes a hash of the field list, so each field selection gets its own
        // page-row cache, and that cache is cleared before the query runs.
        String controlKey = getKey() + "_" + listFields.toString().hashCode();
        PageRowCacheUtils.clearPageRowcache(getPageId(), controlKey);
        PageRowCacheUtils.initTouch();
        PageRowCacheUtils.setPageId(getPageId());
        PageRowCacheUtils.setControlKey(controlKey);

        // 处理字段权限
        rearrangeAndExetendFlex();
        IListModel model = getListModel();
        fireCreateListDataProviderListeners(model);
        // An empty list is filled in place, so the caller's list object is changed too.
        if (listFields.isEmpty()) {
            listFields.addAll(getListFields());
        }
        registerTemplateTextColumnListeners(this, model);
        model.setNeedKeyFields(isNeedKeyFields);
        model.setNeedResum(isNeedResum);
        Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();

        model.setFilterParameter(generalFilterParameter);

        model.setListFields(listFields);
        if (isSqlQuery()) {
            model.getProvider().setForceSqlQuery(true);
        }
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter(getEntityType().getPrimaryKey().getName(), "IN", primaryKeyValues));
        // 若单据体不为空，则加上单据体的过滤
        if (model.getProvider().getPKFields().size() >= 2) {
            qFilters.add(getEntryFieldQfilter(selectedRows.getEntryPrimaryKeyValues(),
                model.getProvider().getPKFields().get(1).getFieldName()));
        }
        // 若二级单据体不为空，则加上二级单据体的过滤
        if (model.getProvider().getPKFields().size() >= 3) {
            qFilters.add(getEntryFieldQfilter(selectedRows.getSubEntryPrimaryKeyValues(),
                model.getProvider().getPKFields().get(2).getFieldName()));
        }
        // The filters are appended to the provider's existing list rather than replacing it.
        model.getProvider().getQFilters().addAll(qFilters);
        if (forExport) {
            model.queryExportData(0, getMaxReturnData());
        } else {
            getModelData(0, getMaxReturnData(), model);
        }
        // Resumming applies to this query only; it is switched off before returning so later
        // queries on the model do not resum.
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
        // try-with-resources closes the trace span on every return path, including the early
        // no-load return.
        try (EntityTraceSpan span = EntityTracer.create("list", "BillList.getData")) {
            // Compatible with flex list of permission bill list
            rearrangeAndExetendFlex();
            if (builderHeaderQFilters != null) {
                HeaderFilterParameter headerFilterParameter =
                    this.builderHeaderQFilters.apply(this.showListColumns, getFlexFilterFields());
                if (headerFilterParameter != null) {
                    this.getListCache().setHeaderSelectFields(headerFilterParameter.getSelectFields());
                    this.getListCache()
                        .setHeaderSelectFieldsWithNotCompare(headerFilterParameter.getSelectFieldsWithNotCompare());
                }
            }
            IListModel model = this.getListModel();
            model.setFieldCotnrolRules(this.getFieldControlRules());
            // set filterParameter

            FilterParameter generalFilterParameter = generalFilterParameter();

            model.setFilterParameter(generalFilterParameter);
            model.setNeedKeyFields(isNeedKeyFields);

            List<ListField> listFields = getListFields();
            model.setListFields(listFields);
            // 解析出显示的分组统计列
            List<String> showGroupSumFields = getShowGroupSumFields(listFields);
            model.getListModelContext().setMulCurrencyFields(showGroupSumFields);
            this.listModel = model;
            PageMode pageMode = PageMode.Default;
            if (this.getView().getFormShowParameter() instanceof ListShowParameter) {
                ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
                pageMode = PageMode.valueOf(listShowParameter.getPageMode());
            }
            GridState entryState = getEntryState();
            // 若不加载数据
            if (!isLoadData()) {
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
                if (pageMode == PageMode.Simplest && !isIndexMode()) {
                    data.put("islastpage", true);
                }
                return data;
            }
            if (isSqlQuery()) {
                // 走sql子查询
                model.getProvider().setForceSqlQuery(true);
            }
            int maxReturnData = getMaxReturnData();
            // In the normal list the fetch is capped at maxReturnData, so limit 20000 with a
            // maximum of 10000 fetches 10000. For a detail grid (isIncludeParent false) limit
            // passes through uncapped and becomes the model's own maximum instead.
            int maxLimit = limit > maxReturnData && isIncludeParent ? maxReturnData : limit;
            if (!isIncludeParent) {
                model.setMaxReturnData(maxLimit);
            }
            Map<String, Object> data = getModelData(start, maxLimit, model);
            // The comma-separated select field string is split into a list before the filter
            // parameter is cached.
            if (model.getProvider().getQueryBuilder().getSelectFields() != null) {
                generalFilterParameter
                    .setSelectFields(Arrays.asList(model.getProvider().getQueryBuilder().getSelectFields().split("\\,")));
            }
            generalFilterParameter.setOrderBy(model.getProvider().getQueryBuilder().getOrderBys());
            cacheListViewFilterParameter(generalFilterParameter);
            QueryResult queryResult = model.getQueryResult();
            // Visible fields are cached only when key fields are requested; the detail-grid path
            // passes false.
            if (isNeedKeyFields){
                cacheVisibleListFields(model.getProvider().getQueryBuilder().getVisibleSelectFieldList());
            }

            // In this mode the row size used for page recovery and the last-page check is the page
            // size capped at maxReturnData, not the scroll limit that was fetched.
            if (isPC1WPageRows(entryState)) {
                maxLimit = entryState.getPageRows() > maxReturnData ? maxReturnData : entryState.getPageRows();
            }
            // 处理当前页越界的问题
            boolean isBack = false;
            // 实际条数
            int dataCount = queryResult.getDataCount();
            // A non-first page that came back empty means the index is past the end, for example
            // after rows were deleted. A null collection never triggers this recovery.
            if (queryResult.getCollection() != null && queryResult.getCollection().isEmpty()
                && getEntryState().getCurrentPageIndex() > 1) {
                isBack = true;
                // 越界返回最后一页
                int currentPageIndex = 1;
                boolean orderBy = false;
                // After a cache reset or a switch to larger pages, the index falls back to 1
                // unless an ordered, non-SQL query with fewer rows than the maximum lets it be
                // recomputed from the count. Otherwise it simply steps back one page.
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
                if (currentPageIndex > 0) {
                    entryState.setCurrentPageIndex(currentPageIndex);
                    // Refetches from the recovered page. With page 3 and 20 rows the start offset
                    // is (3 - 1) * 20 = 40.
                    data = getModelData((currentPageIndex - 1) * maxLimit, maxLimit, model);
                    queryResult = model.getQueryResult();
                }
            }
            int billDataCount = queryResult.getBillDataCount();
            // Only a cache reset stores fresh counts. A plain page switch ignores this query's
            // counts and reuses the cached ones, so the pager stays stable between pages.
            if (clearPageRowCache) {
                // clear and refresh the sum data of the cache
                this.clearCachedSumData(showGroupSumFields);
                this.listCache.putDataCount(dataCount);
                listCache.putBillDataCount(billDataCount);
                // 当orderby条件不为空，且没走sql子查询，且条数小于最大返回条数时，不获取实际条数
                if (!isSqlQuery() && !model.getProvider().isForceSqlQuery() && !StringUtils.isEmpty(model.getProvider().getQueryBuilder().getOrderBys()) && data.get("iscustomquery") == null && dataCount < getMaxReturnData()) {
                    data.put("isgetrealcount",false);
                }else if (pageMode == PageMode.Default || isIndexMode()) {
                    data.put("isgetrealcount", true);
                }
            }else {
                data.put("isgetrealcount", false);
                dataCount = this.listCache.getDataCount();
                billDataCount = this.listCache.getBillDataCount();
            }
            // Counts are capped before paging, so 12000 rows with a maximum of 10000 give the page
            // count for 10000. isOutMaxDataCount then tells the client the count is truncated.
            int pageCount = getPageCount(entryState, dataCount >= maxReturnData ? maxReturnData : dataCount);//总页数
            entryState.put("dataCount", dataCount);
            data.put("pageindex", entryState.getCurrentPageIndex());
            data.put("pagecount", pageCount);

            data.put("pagerows", entryState.getPageRows());
            data.put("limitdatacount", maxReturnData);
            data.put("datacount", dataCount);
            data.put("billdatacount", billDataCount);
            data.put("realPageCount", pageCount);

            data.put("isOutMaxDataCount", dataCount >= maxReturnData);
            if (isPC1WPageRows(entryState)) {
                data.put("startIndex", entryState.getScrollStart());
            }
            // simplest pagemode for islastpage
            if (pageMode == PageMode.Simplest && !isIndexMode()) {
                // The ternary binds after the OR, so this reads (empty || isBack) ? size <=
                // maxLimit : size < limit. A normal page counts as last only when it returns fewer
                // than limit rows, and page 1 is never flagged unless the view stepped back to it.
                boolean isLastPage =
                    queryResult.getCollection() != null &&
                    (queryResult.getCollection().isEmpty() || isBack ? queryResult.getCollection().size() <= maxLimit
                        : queryResult.getCollection().size() < limit) &&
                    (getEntryState().getCurrentPageIndex() > 1 || isBack);
                if (isLastPage) {
                    data.put("islastpage", isLastPage);
                }
            }

            List<Map<String, Object>> floatBottomData = new ArrayList<>(10);
            // 如果需要总计行
            if (isNeedSum(model)) {
                Map<String, Object> sumMap = new HashMap<>(16);
                // 切换页码无需查询分组总计
                if (!clearPageRowCache) {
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
                    List<SummaryResult> summaryResults;
                    // Summary results are cached only when the float-bottom cache is empty, so the
                    // first query after a reset fills it.
                    if (listCache.getFloatBottomData().isEmpty()) {
                        summaryResults = queryResult.getSummaryResults();
                        listCache.putFloatBottomData(summaryResults);
                    }
                    putHeJi(floatBottomData, sumMap);
                    putLoading(showGroupSumFields, sumMap);
                }
            }

            if (clearPageRowCache && isNeedSum(model)) {
                data.put("isgetsumdata", true);
            }

            if (!floatBottomData.isEmpty()) {
                data.put("floatBottomData", floatBottomData);
            }

            return data;
        }

    }

    /**
     * The map starts non-null so callers can add paging keys even when the query fails. Timeout,
     * sharding-limit and undefined-table errors only raise a notification and yield an empty map;
     * all other errors are rethrown.
     */
    private Map<String, Object> getModelData(int start, int maxLimit, IListModel model) {
        // 查询超时、超出分片表查询限制或表未定义时只提示，不中断
        Map<String, Object> data = new HashMap<>(16);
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

    private static void putLoading(List<String> showGroupSumFields, Map<String, Object> sumMap) {
        for (String showGroupSumField : showGroupSumFields) {
            sumMap.put(showGroupSumField, "<loading/>");
        }
    }

    /**
     * The row is added before it is filled. Later writes to the same map, such as the loading
     * placeholders, still appear in floatBottomData.
     */
    private static void putHeJi(List<Map<String, Object>> floatBottomData, Map<String, Object> sumMap) {
        floatBottomData.add(sumMap);
        sumMap.put("fseq", SummaryType.SUM.getDesc());
    }

    /**
     * A totals row is needed exactly when the query builder has sum fields.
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
        this.getListCache().clearCachedSumData(showGroupSumFieldList);
    }

    /**
     * 1、授权字段过滤<br>
     * 2、弹性域以字段对齐展示
     *
     * @return {@link List<Control>}
     */
    List<Control> rearrangeAndExetendFlex() {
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
        return new FlexListColumnDecorater(getContext(), isDetailEntry(), getEntityType());
    }

    private void cacheVisibleListFields(List<ListField> visibleSelectFieldList) {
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
        // A blank key sends nothing to the client.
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

        // The client receives the item index and {longPressInvokeAction: [{key, visible, lock}]}.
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
        // A blank operation key is ignored.
        if (StringUtils.isNotBlank(operationKey)) {
            this.getView().invokeOperation(operationKey);
        }
    }

    /**
     * Page 1 or lower starts at 0. Page 3 with 50 rows starts at 100, and in PC1W mode a scroll
     * start of 200 moves it to 300.
     */
    int getStartLine() {
        GridState entryState = getEntryState();
        int startLine;
        if (entryState.getCurrentPageIndex() <= 1) {
            startLine = 0;
        } else {
            startLine = (entryState.getCurrentPageIndex() - 1) * entryState.getPageRows();
        }
        if (isPC1WPageRows(entryState)) {
            startLine = entryState.getScrollStart() + startLine;
        }
        return startLine;
    }

    @SdkInternal
    protected void setPager() {
        GridState myEntryState = getEntryState();
        // A page index below 1 is clamped to 1 before the start line and the fetch use it.
        if (myEntryState.getCurrentPageIndex() < 1) {
            myEntryState.setCurrentPageIndex(1);
        }
    }

    private boolean isIncludeEntry() {
        boolean isIncludeEntry = false;
        for (ListField listField : getListModel().getProvider().getVisibleSelectFieldList()) {
            if (listField.getSrcFieldProp() != null && listField.getSrcFieldProp().getParent() instanceof EntryType) {
                isIncludeEntry = true;
                break;
            }
        }
        // Rows merge only when a visible field belongs to an entry and the user option also
        // enables merging.
        return isIncludeEntry
            && this.getListUserOption().isMergeRow(getView().getFormShowParameter().getCustomParams());
    }

    List<EntryEntityDto> detailGridEntityEntryEntities = new ArrayList<>();
    /**
     * True means counts and sums are refreshed into the cache; false means they are read back from
     * it.
     */
    private boolean clearPageRowCache;
    private String clickFieldKey;
    private boolean isChangeToBigPageRows;
    ListSelectedRowCollection currentListAllRowCollection;
    private ListSelectedRowCollection selectedRowCollection;

    /**
     * Listeners run before the entry is resolved. A blank entry name or a missing entry primary
     * key throws a KDBizException.
     */
    @SdkInternal
    public void getDetailGridData(Object pkId) {
        ListRowDetailShowEvent listRowDetailShowEvent = new ListRowDetailShowEvent(this, pkId);
        for (Consumer<ListRowDetailShowEvent> listRowDetailShowListener : this.listRowDetailShowListeners) {
            listRowDetailShowListener.accept(listRowDetailShowEvent);
        }
        collectPluginColumns();
        String entryName = this.buildCreateEntityName();
        if (StringUtils.isBlank(entryName)) {
            throw new KDBizException(
                ResManager.loadKDString("没有配置单据体字段,请检查。", "BillList_3", "bos-form-core", new Object[0]));
        }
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
        int count = 0;
        // The key is converted to the primary key's database type before it is used in filters.
        Object tId = DbTypeConverter.safeConvert(getEntityType().getPrimaryKey().getDbType(), pkId);
        // Counts the entry rows of this bill, and the count is passed to getData as the fetch
        // limit. With no rows the limit is 0.
        try (DataSet ds =
            ORM.create().queryDataSet(this.getClass().getName() + "_getEntryData", getEntityType().getName(),
                selectField, new QFilter[] {new QFilter(getEntityType().getPrimaryKey().getName(), "=", tId)})) {
            while (ds.hasNext()) {
                count++;
                ds.next();
            }
        }
        for (EntryEntityDto entryEntityDto : getContext().getEntryEntityDtos()) {
            if (entryName.equalsIgnoreCase(entryEntityDto.getKey())) {
                detailGridEntityEntryEntities.add(entryEntityDto);
                break;
            }
        }
        // This switches getData to detail-grid sizing. Nothing shown here sets it back to true.
        isIncludeParent = false;
        PageRowCacheUtils.initTouch();
        PageRowCacheUtils.setPageId(getPageId());
        // The control key includes the entry name and bill key, so each detail grid has its own
        // page-row cache.
        PageRowCacheUtils.setControlKey(getKey() + "_" + entryName + "_" + pkId);
        // All registered package, before-package and provider listeners are dropped for this
        // control instance.
        packageDataListeners.clear();
        beforePackageDataListeners.clear();
        createListDataProviderListeners.clear();
        if (innerPackageDataListener == null) {
            // The listener cancels formatting of this entry's PK column cells whose formatted
            // value is "0".
            innerPackageDataListener = t -> {
                if (t.getSource() instanceof PKColumnDesc
                    && entryName.equalsIgnoreCase(((PKColumnDesc) t.getSource()).getSrcFieldProp().getParent().getName())
                    && "0".equals(t.getFormatValue())) {
                    t.setCancel(true);
                }
            };
            packageDataListeners.add(innerPackageDataListener);
        }
        innerQFilter = new QFilter(getEntityType().getPrimaryKey().getName(), "=", tId);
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
        setPager();
        GridState entryState = getEntryState();
        int startLine = getStartLine();

        PageRowCacheUtils.initTouch();
        PageRowCacheUtils.setPageId(getPageId());
        PageRowCacheUtils.setControlKey(getKey());
        int pageRows = entryState.getPageRows();
        int realLimit = pageRows;
        // In PC1W mode the fetch size is the scroll limit instead of the page size.
        if (isPC1WPageRows(entryState)) {
            realLimit = entryState.getScrollLimit();
        }
        return getData(startLine, realLimit, true);
    }
}
