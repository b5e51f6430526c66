package kd.bos.list;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import kd.bos.base.BasedataHelper;
import kd.bos.base.IBasedataController;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListModelContext;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.MulCurrencyField;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterReader;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.jetbrains.annotations.NotNull;

@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl, IConfirmCallBack {
    static Log logger = LogFactory.getLog(BillList.class);
    //list缓存
    private ListCache listCache;
    private IListModel listModel;
    private QFilter innerQFilter;
    private MulCurrencyFields mulCurrencyFields;
    private String orderBy;
    private String listFilter;

    /**
     * 打包数据事件
     *
     */
    private List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<Consumer<PackageDataEvent>>();

    /**
     * 打包数据前事件
     *
     */
    private List<BeforePackageDataListener> beforePackageDataListeners = new ArrayList<BeforePackageDataListener>();

    /**
     * 绑定数据前事件
     */
    private List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<BeforeBindDataListener>();

    /**
     * 设置过滤条件事件
     *
     */
    private List<SetFilterListener> setFilterListeners = new ArrayList<SetFilterListener>();

    /**
     * 列表创建ListDataProvider
     */
    private List<CreateListDataProviderListener> createListDataProviderListeners = new ArrayList<CreateListDataProviderListener>();
    private SelectedRowCondition selectedRowCondition;

    interface IParameterReader {
        Map<String, Object> loadBillParameterObjectFromCache(String formId);
    }

    /**
     * Bill parameters are looked up by the entity type name.
     */
    private Map<String, Object> loadBillParameterObjectFromCache() {
        return new IParameterReader() {

            @Override
            public Map<String, Object> loadBillParameterObjectFromCache(String formId) {
                return ParameterReader.loadBillParameterObjectFromCache(formId);
            }
        }.loadBillParameterObjectFromCache(this.getEntityType().getName());
    }

    /**
     * The value must be a String of digits. Any other type or text throws. A missing bill
     * parameter or key returns null.
     */
    private Integer loadMaxPageSize(Map<String, Object> billParam) {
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
     * Any value whose text is "true", in any letter case, turns scroll loading on. A missing value
     * turns it off.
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
        IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
        // Asks the client control to clear its rows; the server side model is not touched.
        clientViewProxy.invokeControlMethod(getKey(), "clear");
    }

    @KSMethod
    public void setCardScrollBarToTop() {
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
            List<QFilter> myQFilters = new ArrayList<QFilter>();
            myQFilters.addAll(this.getFilterParameter().getQFilters());
            if (this.getView().getFormShowParameter() instanceof ListShowParameter) {
                ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
                // The show parameter's list filter is recorded only in notUsersQFilters, never in
                // myQFilters, so it does not enter the query built here.
                if (!listShowParameter.getListFilterParameter().getQFilters().isEmpty()) {
                    notUsersQFilters.addAll(listShowParameter.getListFilterParameter().getQFilters());
                }
            }

            String isQueryUserFavorite = this.getView().getPageCache().get("isQueryUserFavorite");
            // The user query filter is skipped only when all three hold: lookup mode, the page
            // cache flag isQueryUserFavorite is "true", and the cached filter type is not "fast".
            boolean notAddQueryFiter = this.isLookUp() && isQueryUserFavorite != null && "true".equals(isQueryUserFavorite) && !"fast".equals(this.getView().getPageCache().get("queryFilterParameterType"));
            if (!notAddQueryFiter) {
                myQFilters.addAll(this.getQueryFilterParameter().getQFilters());
            }
            myQFilters.addAll(this.getClientQueryFilterParameter().getQFilters());
            // The inner filter and the plugin list filter go into both the query and
            // notUsersQFilters.
            if (innerQFilter != null) {
                myQFilters.add(innerQFilter);
                notUsersQFilters.add(innerQFilter);
            }
            if (StringUtils.isNotBlank(listFilter)) {
                // listFilter holds a QFilter in serialized string form.
                QFilter pluginQFilter = QFilter.fromSerializedString(listFilter);
                myQFilters.add(pluginQFilter);
                notUsersQFilters.add(pluginQFilter);
            }
            // The query gets one combined filter from the builder, while notUsersQFilters gets the
            // builder's separate filters.
            if (getFilter() != null) {
                IDataModel model = this.getView().getModel();
                FilterBuilder filterBuilder = new FilterBuilder((MainEntityType) this.getEntityType(), this.getFilter(),
                        model);
                filterBuilder.buildFilter();
                myQFilters.add(filterBuilder.getQFilter());
                notUsersQFilters.addAll(filterBuilder.getQFilters());
            }

            GridState state = getEntryState();
            if (state.getColumnQFilter() != null) {
                // The column filter is held in grid state as a Base64 serialized collection and
                // must deserialize to a Collection of QFilter.
                Collection<QFilter> qfilters = (Collection<QFilter>) SerializationUtils.deSerializeFromBase64(state.getColumnQFilter());
                myQFilters.addAll(qfilters);
            }

            String myOrderBy = this.orderBy;
            if (StringUtils.isBlank(myOrderBy)) {
                myOrderBy = this.getFilterParameter().getOrderBy();
            }
            SetFilterEvent setFilterEvent = new SetFilterEvent(this, myQFilters, myOrderBy);
            setFilterEvent.setMainOrgQFilter(this.getMainOrgQFilter());
            notUsersQFilters.add(this.getMainOrgQFilter());
            if (this.getSpecialDataPermQFilter() != null) {
                setFilterEvent.setSpecialDataPermQFilter(this.getSpecialDataPermQFilter());
                notUsersQFilters.add(this.getSpecialDataPermQFilter());
            }
            setFilterEvent.setDataPermQFilters(this.getDataPermQFilters());
            notUsersQFilters.addAll(this.getDataPermQFilters());
            EntityType et = this.getEntityType();
            IListView listView = null;
            if (this.getView() instanceof IListView) {
                listView = (IListView) this.getView();
            }
            if (et instanceof BasedataEntityType && listView != null) {
                BasedataEntityType dt = (BasedataEntityType) et;
                ListShowParameter param = null;
                // When the view was not opened with a ListShowParameter, an empty one is passed so
                // controllers always get a parameter.
                FormShowParameter parameter = getView().getFormShowParameter();
                if (parameter instanceof ListShowParameter) {
                    param = (ListShowParameter) parameter;
                } else {
                    param = new ListShowParameter();
                }
                // Basedata controllers receive the LIST source by default and F7 in lookup mode.
                // Core filters are attached only when at least one controller added one.
                BaseDataCustomControllerEvent event = new BaseDataCustomControllerEvent(this, param,
                        BasedataControllerSourceEnum.LIST);
                if (this.isLookUp()) {
                    event = new BaseDataCustomControllerEvent(this, param, BasedataControllerSourceEnum.F7);
                }
                List<IBasedataController> controllers = BasedataHelper.createPlugin(dt.getBasedataControllersProp());
                for (IBasedataController controller : controllers) {
                    controller.buildBaseDataCoreFilter(event);
                }
                if (!event.getQfilters().isEmpty()) {
                    setFilterEvent.setBasedataCoreQFilters(event.getQfilters());
                    notUsersQFilters.addAll(event.getQfilters());
                }
            }
            setDesignerFilter(setFilterEvent);

            logger.info(String.format("kd.bos.list.BillList.generalFilterParameter():beforeSetFilter,FilterParameter:%s,ClientQueryFilterParameter:%s,MainOrgQFilter:%s,SpecialDataPermQFilter():%s,DataPermQFilters:%s,myQFilters:%s",
                    this.getFilterParameter().getQFilters(), this.getClientQueryFilterParameter().getQFilters(),
                    this.getMainOrgQFilter(), this.getSpecialDataPermQFilter(), this.getDataPermQFilters(), myQFilters));

            // Add "before setFilter" telemetry attributes
            if (span.isRealtime()) {
                span.addLocaleTag("FilterParameter.filters", this.getFilterParameter().getQFilters());
                span.addLocaleTag("ClientQueryFilterParameter.filters", this.getClientQueryFilterParameter().getQFilters());
                span.addLocaleTag("MainOrgQFilter", this.getMainOrgQFilter());
                span.addLocaleTag("SpecialDataPermQFilter", this.getSpecialDataPermQFilter());
                span.addLocaleTag("DataPermQFilters", this.getDataPermQFilters());
                span.addLocaleTag("myQFilters", myQFilters);
            }

            for (SetFilterListener setFilterListener : setFilterListeners) {
                setFilterListener.setFilter(setFilterEvent);
            }

            // Plugin filters are copied into notUsersQFilters only when the show parameter marks
            // the request as coming from a scheme filter column and the view has no tree list.
            if (this.getView().getFormShowParameter() instanceof ListShowParameter && selectedRowCondition != null && !selectedRowCondition.getFilterValues().isEmpty()) {
                ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
                Object isFromSchemeFilterColumnObject = listShowParameter.getCustomParams().get("isFromSchemeFilterColumn");
                if (isFromSchemeFilterColumnObject != null && Boolean.parseBoolean(isFromSchemeFilterColumnObject.toString()) && listView != null && listView.getTreeListView() == null) {
                    notUsersQFilters.addAll(setFilterEvent.getQFilters());
                    notUsersQFilters.addAll(setFilterEvent.getCustomQFilters());
                }
            }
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
                // A scene-dependent order from the client query replaces any order set so far.
                setFilterEvent.setOrderBy(this.getClientQueryFilterParameter().getOrderBy());
            }
            //客户端或者服务端的排序规则生效
            if (StringUtils.isNotBlank(state.getSortInfo())) {
                setFilterEvent.setOrderBy(state.getSortInfo());
            }

            //合并过滤条件后校验各过滤字段的权限
            List<QFilter> filters = setFilterEvent.getMergeQFilters();
            List<String> allPropertys = this.parseQFilters(filters);
            for (String property : allPropertys) {
                if (!StringUtils.isBlank(property)) {
                    this.checkFilterPermission(property);
                }
            }
            return new FilterParameter(filters, setFilterEvent.getOrderBy());
        }
    }

    /**
     * Returns each property once, in first-seen order, including nested filter properties. Null
     * filters and null nested filters are skipped.
     */
    private List<String> parseQFilters(List<QFilter> filters) {
        List<String> all = new ArrayList<String>();
        for (QFilter qfilter : filters) {
            if (qfilter == null) {
                continue;
            }
            if (!all.contains(qfilter.getProperty())) {
                all.add(qfilter.getProperty());
            }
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
        if (!mySortSetting.isEmpty()) {
            StringBuilder orderBuilder = new StringBuilder();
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
        // The model class is created by name through TypesContainer.
        IListModel iListModel = (IListModel) TypesContainer.createInstance("kd.bos.mvc.list.ListModel");
        iListModel.setEntityId(this.getEntityType().getName());
        iListModel.setDataEntityType(this.getEntityType());
        iListModel.setPageId(this.getPageId());
        iListModel.setBeforePackageDataListeners(beforePackageDataListeners);
        iListModel.setPackageDataListeners(packageDataListeners);
        iListModel.setLookup(this.getContext().isLookup());
        iListModel.setListUserOption(getListUserOption());
        iListModel.setMaxReturnData(getMaxReturnData());
        return iListModel;
    }

    /**
     * All listeners share one args object, so the last provider set wins. When no listener sets
     * one, the model keeps its own provider.
     */
    private void fireCreateListDataProviderListeners(IListModel model) {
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

    /**
     * The model and its data provider are created only on the first call. The optional
     * initializer, the context, the property listeners and the select fields are applied again on
     * every call.
     */
    private IListModel getListModel(Consumer<IListModel> initListModel) {
        if (listModel == null) {
            listModel = createListModel();
            fireCreateListDataProviderListeners(listModel);
        }
        if (initListModel != null) {
            initListModel.accept(listModel);
        }
        ListModelContext listModelContext = new ListModelContext();
        listModelContext.setRootPageId(this.getView().getFormShowParameter().getRootPageId());
        listModelContext.setAppId(this.getView().getFormShowParameter().getServiceAppId());
        listModel.setListModelContext(listModelContext);

        listModel.setRegisterPropertyListeners(this.getRegisterPropertyListeners());

        Set<String> selectFields = this.getListCache().getHeaderSelectFields();
        Set<String> selectFieldsWithNotCompare = this.getListCache().getHeaderSelectFieldsWithNotCompare();
        // Client query select fields are merged with the header fields, then copied into new lists
        // for the model.
        selectFields.addAll(this.getClientQueryFilterParameter().getSelectFields());
        selectFieldsWithNotCompare.addAll(this.getClientQueryFilterParameter().getSelectFieldsWithNotCompare());
        listModel.setSelectFields(new ArrayList<String>(selectFields));
        listModel.setSelectFieldsWithNotCompare(new ArrayList<String>(selectFieldsWithNotCompare));
        listModel.setDefaultOrder(listCache.isDefaultOrder(isDefaultOrder()));
        // The archive key is set only together with a non-empty route key.
        if (StringUtils.isNotEmpty(listCache.getRouteKey())) {
            listModel.setRouteKey(listCache.getRouteKey());
            listModel.setAchiveKey(listCache.getArchiveKey());
        }
        return listModel;
    }

    /**
     * Sum fields can only be shown for bills that have entry entities.
     */
    List<String> getShowGroupSumFields(List<ListField> listFields) {
        //打包数据,对于不存在子实体的单据形态，即使设置了合计,界面上也无法显示
        return this.<String>getShowGroupSumFields(MulCurrencyField::getFieldName, listFields);
    }

    @NotNull
    <T> List<T> getShowGroupSumFields(Function<MulCurrencyField, T> function, List<ListField> listFields) {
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

        Set<String> entryEntitySet = getEntryEntitySet();
        Set<String> lstCanNotReadFields = new HashSet<>(16);
        if (mulCurrencyFields.size() > 0) {
            lstCanNotReadFields = getListCanNotReadFields();
        }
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
        // Before-bind listeners run before the selected rows are queried with the full filter.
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
        // Before-bind listeners run before the given rows are queried with the full filter.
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
        // The full filter is built only for its order, but its plugins and permission checks still
        // run. The query uses just the selected rows and that order.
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

    /**
     * Null values and a Long zero count as empty keys; an Integer 0 is not equal to (long) 0 and
     * is kept. Returns null when no key is usable. Example: [5, null] gives an IN filter OR'd with
     * field is null, while [null, 0L] gives null.
     */
    private QFilter getEntryFieldQfilter(Object[] entryPrimaryKeyValues, String fieldName) {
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
        if (tmpEntryPrimaryKeyValues.size() > 0) {
            qFilter = new QFilter(fieldName, "IN", entryPrimaryKeyValues);
        }
        if (qFilter != null && entryHaveNull) {
            qFilter.or(QFilter.isNull(fieldName));
        }
        return qFilter;
    }
}
