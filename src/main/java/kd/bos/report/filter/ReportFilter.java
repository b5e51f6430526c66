/*
 * Runs a report's filter panel. It reads the panel's field controls, filter grids and
 * flexible-field entry into a FilterInfo, checks base-data selections against the user's query
 * range and data permissions, and hands the resulting ReportQueryParam to every registered
 * SearchListener. After that it sends the client a readable summary of the chosen values. Saved
 * filter schemes round-trip through a JSON map: custfilters holds the serialized form entity, and
 * commfilters maps each filter grid key to its serialized condition; loading a scheme writes that
 * data back into the model, the grids and the flexible-field rows. Report view plugins, when
 * present, can veto schemes, add entry filters, supply a default query and reformat the summary. A
 * per-user common-filter setting, stored under the form id plus a suffix and falling back to the
 * configured default hidden fields, decides which field controls are sent to the client.
 */
package kd.bos.report.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.devportal.api.BizAppService;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.format.CurrencyFormatObject;
import kd.bos.entity.format.DateFormatObject;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.NumberFormatObject;
import kd.bos.entity.format.TimeFormatObject;
import kd.bos.entity.list.column.DateColumnDesc;
import kd.bos.entity.list.column.DateTimeColumnDesc;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportFilterDefaultField;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.queryds.ReportFilterFieldConfig;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.filter.FilterSchemeService;
import kd.bos.filter.FilterSchemeUIProxy;
import kd.bos.filter.SchemeCodeType;
import kd.bos.form.BindingContext;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.SingleOrgContextHelper;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.RadioEdit;
import kd.bos.form.field.TimeRangeEdit;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.inte.api.IInteService;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.PermissionService;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.events.QueryEvent;
import kd.bos.report.events.SearchEvent;
import kd.bos.report.plugin.ReportViewPluginProxy;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.time.TimeService;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;
import kd.bos.utils.LogPrintUtil;
import kd.bos.utils.SecurityTypeEnum;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 报表过滤器
 *
 */
@SdkPublic
public class ReportFilter extends Container implements ICloseCallBack {

    /**
     * Logger used only when saving the per-user common-filter setting fails.
     */
    private static final Log log = LogFactory.getLog(ReportFilter.class);

    /**
     * Key of the entry entity holding flexible-field filter rows; each row carries a fieldname
     * reference to an assistant type record plus value and valuedesc columns.
     */
    private static final String FLEX_FILTER_CTRL = "entryentity";
    /**
     * Property of the assistant type record that names the flexible field; it is the query key
     * when rows are rebuilt and the property name of the FilterItemInfo when rows are read back.
     */
    private static final String FLEX_FIELD = "flexfield";
    private static final String BOS_FORM_CORE = "bos-form-core";
    /**
     * Client control method that marks a scheme as selected; it is invoked after a save, a load
     * and the default-scheme selection.
     */
    private static final String SELECT_SCHEME = "selectScheme";
    private static final String VALUE = "value";
    private static final String VALUEDESC = "valuedesc";
    private static final String REPORT_FILTER_8 = "ReportFilter_8";
    private static final String DATE_CONVERT_ERROR = "日期时间转换失败。";
    private static final String FIELD_NAME = "fieldName";
    private static final String ITEMS = "items";
    private static final String REPORT_MORE_FILTER_PANEl = "reportmorefilterpanelap";
    private static final String REPORT_COMM_FILTE_RPANEL = "reportcommfilterpanelap";
    /**
     * Key that carries the control key in client metadata maps, both in the createClientConfig
     * output and in the runtime metadata items matched by resetFilterFieldByUserConfig.
     */
    private static final String ID = "id";

    private String title;
    /**
     * JSON array of control keys whose values form the search summary, for example
     * ["org","period"]; blank means no summary is produced.
     */
    private String showFilterFields;
    /**
     * Cached scheme list: getSchemeList fills it on first use, and setSchemeList replaces it as a
     * whole.
     */
    private List<FilterScheme> filterSchemes;
    /**
     * Each listener gets a SearchEvent whenever search passes its checks, in the order the
     * listeners were added.
     */
    private List<SearchListener> searchListeners = new ArrayList<>();
    /**
     * Copied unchanged into the ReportQueryParam on every search.
     */
    private ReportFilterFieldConfig reportFilterFieldConfig = new ReportFilterFieldConfig();
    /**
     * 是否启用用户自定义常用过滤
     */
    private boolean userConfiguration = false;
    /**
     * 默认隐藏的过滤字段
     */
    private List<ReportFilterDefaultField> defaultHiddenFields = new ArrayList<>();


    @ComplexPropertyAttribute
    public ReportFilterFieldConfig getReportFilterFieldConfig() {
        return this.reportFilterFieldConfig;
    }

    public void setReportFilterFieldConfig(ReportFilterFieldConfig reportFilterFieldConfig) {
        this.reportFilterFieldConfig = reportFilterFieldConfig;
    }

    /**
     * While false, renderControl applies no per-user configuration and createClientConfig leaves
     * out the items key.
     */
    @SimplePropertyAttribute(name = "UserConfiguration")
    @DefaultValueAttribute("false")
    public boolean isUserConfiguration() {
        return userConfiguration;
    }

    public void setUserConfiguration(boolean userConfiguration) {
        this.userConfiguration = userConfiguration;
    }

    /**
     * Several methods key these entries by field key through Collectors.toMap, so two entries with
     * the same field key make those calls throw IllegalStateException.
     */
    @CollectionPropertyAttribute(name = "DefaultHiddenFields", collectionItemPropertyType = ReportFilterDefaultField.class)
    public List<ReportFilterDefaultField> getDefaultHiddenFields() {
        return defaultHiddenFields;
    }

    public void setDefaultHiddenFields(List<ReportFilterDefaultField> defaultHiddenFields) {
        this.defaultHiddenFields = defaultHiddenFields;
    }

    /**
     * 添加监听
     */
    public void addSearchListener(SearchListener l) {
        // Listeners stay registered for the life of the control; a listener added twice receives
        // every search twice.
        this.searchListeners.add(l);
    }

    /**
     * 从ui上更新过滤器项
     */
    private void setFlexFilter(FilterInfo filterInfo) {
        // Reads the current flexible-field rows from the model into the filter; when the model has
        // no such entry collection, the filter's flex items are left as they were.
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(FLEX_FILTER_CTRL);
        if (dynamicObjectCollection != null) {
            filterInfo.setFlexFilterItems(this.getFlexFilter(dynamicObjectCollection));
        }
    }

    /**
     * 绑定数据刷新视图
     */
    @Override
    public void bindData(BindingContext bindingContext) {
        // After the normal binding, resends this container's client metadata so that the items
        // filtered by the user's common-filter setting replace what the client holds.
        super.bindData(bindingContext);
        updateControlMeta();
    }

    /**
     * 更新容器的控件元数据
     */
    private void updateControlMeta() {
        // The action payload is a two-element list: the control key, then the configuration map
        // built by createClientConfig.
        java.util.List<Object> list = new ArrayList<Object>();
        list.add(this.getKey());
        list.add(createClientConfig());
        this.clientViewProxy.addAction("updateControlMetadata", list);
    }

    /**
     * 创建前端元数据配置
     */
    @Override
    @SdkInternal
    public Map<String, Object> createClientConfig() {
        // The id is lowercased for the client. The items key is added only when user configuration
        // is enabled and either a stored user setting or default hidden fields exist, because
        // renderControl returns null otherwise.
        Map<String, Object> map = new HashMap<String, Object>();
        if (this.getKey() != null) {
            map.put(ID, this.getKey().toLowerCase());
        }
        if (FilterSchemeUIProxy.isNeedShareScheme()) {
            map.put("isNeedShareScheme", true);
        }

        java.util.List<Map<String, Object>> item = this.renderControl(null);
        if (item != null) {
            map.put(ITEMS, item);
        }
        return map;
    }

    /**
     * 查询
     */
    @SdkInternal
    public void search() {
        // Without query right the method shows an error, writes an over-permission log and stops.
        // Otherwise it builds a FilterInfo from the panel and clears any base-data value the user
        // may not see, stopping if one was cleared. It then carries over the column-header filters
        // from the cached query, notifies every listener with the new query parameters and
        // refreshes the summary text.
        if (!hasRight()) {
            String msg = ResManager.loadResFormat(
                    "无“%1”的“查询”权限，请联系管理员。",
                    "FormOperate_13", BOS_FORM_CORE,
                    FormMetadataCache.getFormConfig(this.getView().getEntityId()).getCaption().toString());
            this.getView().showErrorNotification(msg);
            // The log entry is given org id zero, which buildLogInfo replaces with the current
            // request's org.
            LogPrintUtil.writeLog(SecurityTypeEnum.OVERPERMISSION, buildLogInfo(msg, 0L));
            return;
        }
        IFormView filerView = this.getView();
        // The query cached for this page supplies the column-header filters set earlier; when
        // nothing is cached, a fresh ReportQueryParam is used.
        ReportQueryParam reportParam = ReportCacheManager.getInstance().getCache().getReportQueryParam(filerView.getPageId());
        if (reportParam == null) {
            reportParam = new ReportQueryParam();
        }
        IDataModel model = filerView.getModel();
        FilterInfo filterInfo = this.toFilterInfo();
        //2:设置其它筛选条件
        EntryProp entryProp = (EntryProp) model.getDataEntityType().getProperty(FLEX_FILTER_CTRL);
        // Flexible filters are read only when the form's entity type has the flexible entry
        // property; when getProperty finds none, no rows are read.
        if (entryProp != null) {
            this.setFlexFilter(filterInfo);
        }

        //过滤字段值非法性
        Set<String> keySet = new HashSet<>();
        // Only properties bound to a field control somewhere inside this container are validated;
        // all other model properties keep their values.
        this.initFilterFieldKeySet(keySet, this);
        MainEntityType type = model.getDataEntityType();
        DataEntityPropertyCollection props = model.getDataEntityType().getProperties();
        List<String> illegalFiled = new ArrayList<>(5);
        // Each value that fails isLegalData is cleared in the model and its display name
        // collected; for example, two rejected fields give the tip text 【Org】、【Customer】.
        model.beginInit();
        for (IDataEntityProperty prop : type.getProperties()) {
            if (keySet.contains(prop.getName()) && props.containsKey(prop.getName())) {
                Object val = model.getValue(prop.getName());
                if (!this.isLegalData(prop, val)) {
                    model.setValue(prop.getName(), null);
                    illegalFiled.add(String.format("【%s】", prop.getDisplayName().toString()));
                }
            }
        }
        model.endInit();
        // When anything was cleared, the search is abandoned: the user sees the tip, the panel is
        // refreshed and a new search must be started with the remaining values.
        if (!CollectionUtils.isEmpty(illegalFiled)) {
            this.getView().showTipNotification(String.format(
                    ResManager.loadKDString("过滤字段%s存在无权选项，已自动清除。", "ReportFilter_14", BOS_FORM_CORE),
                    String.join("、", illegalFiled)));
            this.getView().updateView(this.getKey());
            return;
        }

        //1:过滤面板筛选列头过滤信息
        if (!reportParam.getFilter().getTableHeadFilterItems().isEmpty()) {
            filterInfo.setTableHeadFilterItems(reportParam.getFilter().getTableHeadFilterItems());
        }
        reportParam.setReportFilterFieldConfig(this.getReportFilterFieldConfig());
        reportParam.setFilter(filterInfo);
        // A new SearchEvent is created for each listener, but all events share one
        // ReportQueryParam instance, so a change made by one listener is visible to the listeners
        // after it.
        for (SearchListener l : this.searchListeners) {
            SearchEvent evt = new SearchEvent(this);
            evt.setRepotParam(reportParam);
            l.search(evt);
        }
        // Runs after the listeners, so the summary reflects the values that were searched.
        this.updateSearchCondition(filerView, model, filterInfo);
    }

    /**
     * Grants query right at once when the show parameter carries isHasRight set to true. A missing
     * or false flag falls through to the permission service check, which uses the current user,
     * the business app of the show parameter and the form id.
     */
    private boolean hasRight() {
        Boolean hasRight = (Boolean)getView().getFormShowParameter().getCustomParam("isHasRight");
        if (hasRight != null && hasRight) {
            return true;
        }
        long userId = Long.parseLong(RequestContext.get().getUserId());
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        String bizAppId = ShowFormHelper.getBizAppId(this.getView().getFormShowParameter());
        return permissionService.checkPermission(userId, bizAppId, this.getView().getEntityId(), "47150e89000000ac");
    }

    @SdkInternal
    public void setSchemeList(List<FilterScheme> filterSchemes) {
        // Replaces the cached list that getSchemeList and initFilterScheme read.
        this.filterSchemes = filterSchemes;
    }

    @SdkInternal
    public void setDefaultScheme(String schemeId, boolean isDefault) {
        // Delegates to a fresh FilterSchemeUIProxy; this control keeps no scheme state of its own.
        FilterSchemeUIProxy filterSchemeUIProxy = this.createFilterSchemeUIProxy();
        filterSchemeUIProxy.setDefaultScheme(schemeId, isDefault);
    }

    private FilterSchemeUIProxy createFilterSchemeUIProxy() {
        // A new proxy is built on each call over this view and a new filter model. The form id is
        // passed both as the entity id and as the last argument, together with an empty
        // extra-parameter map.
        return new FilterSchemeUIProxy(this.view, this.getFilterModel(), this.getView().getEntityId(), this.getKey(), new HashMap<String, Object>(), this.getView().getEntityId());
    }

    /**
     * 保存方案
     *
     * @param param UI参数
     */
    @SdkInternal
    public void saveScheme(Map<String, String> param) {
        // The client sends the scheme title under name; it is copied to schemeName before the map
        // is widened to Object values for the proxy.
        param.put("schemeName", param.get("name"));
        Map<String, Object> filterSchemeMap = new HashMap<String, Object>(16);
        filterSchemeMap.putAll(param);
        FilterSchemeUIProxy filterSchemeUIProxy = this.createFilterSchemeUIProxy();
        // The first callback receives the saved scheme and selects it on the client. The second
        // fills the scheme JSON into the same map, and leaves it out when a report plugin cancels
        // verification.
        filterSchemeUIProxy.saveScheme(filterSchemeMap, (t) -> {
            this.clientViewProxy.invokeControlMethod(this.getKey(), SELECT_SCHEME, new Object[] { t.getSchemeId() });
        }, (t) -> {
            this.verifyAndPutSchemeToMap(filterSchemeMap);
        });
    }

    private void verifyAndPutSchemeToMap(Map<String, Object> param) {
        // Builds the same FilterInfo as search, plus plugin-supplied entry filters, only so that
        // plugins can verify it. The JSON that gets saved comes from the raw model entity and the
        // filter grids, not from this FilterInfo.
        DynamicObject filterObj = this.getView().getModel().getDataEntity();
        ReportQueryParam repotParam = new ReportQueryParam();
        FilterInfo filterInfo = this.toFilterInfo();
        EntryProp entryProp = (EntryProp) this.getModel().getDataEntityType().getProperty(FLEX_FILTER_CTRL);
        if (entryProp != null) {
            this.setFlexFilter(filterInfo);
        }
        this.setOtherEntryFilter(filterInfo);
        repotParam.setFilter(filterInfo);
        // When verification is vetoed, the scheme key stays absent from the map.
        if (this.verifyScheme(repotParam)) {
            param.put("scheme", this.toJson(filterObj));
        }
    }

    private void setOtherEntryFilter(FilterInfo filterInfo) {
        // Lets a report plugin add filters that come from other entries of the form; without a
        // report plugin nothing is added.
        ReportViewPluginProxy pluginProxy = this.getReportViewPluginProxy();
        if (pluginProxy != null) {
            pluginProxy.fireSetOtherEntryFilter(filterInfo);
        }
    }

    private void loadOtherEntryFilter(DynamicObject scheme) {
        // Lets a report plugin restore its own entry data from the loaded scheme entity; without a
        // report plugin this does nothing.
        ReportViewPluginProxy pluginProxy = this.getReportViewPluginProxy();
        if (pluginProxy != null) {
            pluginProxy.fireLoadOtherEntryFilter(scheme);
        }
    }

    /**
     * 载入指定方案的数据到UI上
     */
    @SdkInternal
    public void loadScheme(String id) {
        // The scheme is loaded by id, and a missing scheme is rejected through
        // checkFilterSchemeNull. toDynamicObject also pushes the scheme's grid conditions into the
        // filter grids. The flexible rows are taken from the scheme's own entry collection before
        // the model is filled.
        IFilterModel filterModel = this.getFilterModel();
        FilterScheme filterScheme = filterModel.load(id);
        FilterSchemeUIProxy.checkFilterSchemeNull(filterScheme);

        DynamicObject scheme = toDynamicObject(filterScheme);
        FilterInfo filter = new FilterInfo();
        EntryProp entryProp = (EntryProp) this.getModel().getDataEntityType().getProperty(FLEX_FILTER_CTRL);
        if (entryProp != null) {
            DynamicObjectCollection dynamicObjectCollection = scheme.getDynamicObjectCollection(FLEX_FILTER_CTRL);
            if (dynamicObjectCollection != null) {
                filter.setFlexFilterItems(this.getFlexFilter(dynamicObjectCollection));
            }
        }
        this.loadQuerySchemeData(scheme, filter);
        // Tells the client which scheme is now active, after the model and the grids already hold
        // its values.
        IClientViewProxy clientViewProxy = (IClientViewProxy)this.getView().getService(IClientViewProxy.class);
        clientViewProxy.preInvokeControlMethod(this.getKey(), SELECT_SCHEME, new Object[] { id });
    }

    /**
     * 删除方案
     */
    @SdkInternal
    public void deleteScheme(String id) {
        // Each scheme operation creates its own proxy and filter model, and these do the
        // persistence work.
        FilterSchemeUIProxy filterSchemeUIProxy = this.createFilterSchemeUIProxy();
        filterSchemeUIProxy.deleteScheme(id);
    }

    /**
     * 分享方案
     */
    @SdkInternal
    public void shareScheme(String schemeId) {
        FilterSchemeUIProxy filterSchemeUIProxy = this.createFilterSchemeUIProxy();
        filterSchemeUIProxy.shareScheme(schemeId);
    }

    @SdkInternal
    public void updateShareScheme(String schemeId) {
        FilterSchemeUIProxy filterSchemeUIProxy = this.createFilterSchemeUIProxy();
        filterSchemeUIProxy.updateShareScheme(schemeId);
    }

    /**
     * 关闭回调
     */
    @SdkInternal
    public void closedCallBack(ClosedCallBackEvent e) {
        // Action ids have the form shareScheme$<schemeId>. For that action the scheme is reloaded
        // and its map is sent to the client's updateScheme method; other action ids are ignored.
        String[] actionIds = e.getActionId().split("\\$");
        if ("shareScheme".equals(actionIds[0])) {
            FilterScheme filterScheme = getFilterModel().getScheme(actionIds[1]);
            FilterSchemeUIProxy.checkFilterSchemeNull(filterScheme);
            clientViewProxy.invokeControlMethod(this.getKey(), "updateScheme", new Object[] { FilterSchemeService.createSchemeMap(filterScheme, true, SchemeCodeType.JSON) });
        }
    }

    /**
     * 加载方案数据到模型
     */
    @SdkInternal
    public void loadQuerySchemeData(DynamicObject scheme, FilterInfo filterInfo) {
        // Copies the scheme entity into the model one field at a time. Only properties that are
        // both bound to a filter field in this panel and present on the scheme's type are copied,
        // and each base-data value is first checked with isLegalData. A rejected value is set to
        // null in both the scheme and the model, so plugins later receive the cleaned scheme.
        // Unlike search, loading continues after a rejection; the user only gets a tip.
        Set<String> keySet = new HashSet<>();
        this.initFilterFieldKeySet(keySet, this);
        IDataModel model = this.getModel();
        MainEntityType type = model.getDataEntityType();
        model.beginInit();
        DataEntityPropertyCollection props = scheme.getDynamicObjectType().getProperties();
        List<String> illegalFiled = new ArrayList<>(5);
        for (IDataEntityProperty prop : type.getProperties()) {
            if (keySet.contains(prop.getName()) && props.containsKey(prop.getName())) {
                Object val = scheme.get(prop.getName());
                if (this.isLegalData(prop, val)) {
                    model.setValue(prop.getName(), val);
                } else {
                    scheme.set(prop.getName(), null);
                    model.setValue(prop.getName(), null);
                    illegalFiled.add(String.format("【%s】", prop.getDisplayName().toString()));
                }
            }
        }
        model.endInit();
        if (!CollectionUtils.isEmpty(illegalFiled)) {
            this.getView().showTipNotification(String.format(
                    ResManager.loadKDString("过滤字段%s存在无权选项，已自动清除。", "ReportFilter_14", BOS_FORM_CORE),
                    String.join("、", illegalFiled)));
        }
        // The whole view is refreshed before the plugin hook runs; the flexible rows and the
        // plugin's entry data are restored after it.
        this.getView().updateView();
        ReportViewPluginProxy pluginProxy = this.getReportViewPluginProxy();
        if (pluginProxy != null) {
            pluginProxy.fireAfterSetModelValue(scheme);
        }
        // A null filterInfo leaves the flexible-field entry as it is; initDefaultQueryScheme
        // passes null when the scheme has no flexible rows.
        this.loadFlexFilter(filterInfo, type, model);
        this.loadOtherEntryFilter(scheme);
    }

    private void loadFlexFilter(FilterInfo filterInfo, MainEntityType entityType, IDataModel model) {
        // Rebuilds the flexible-field entry from filter items. The existing rows are deleted
        // first. Each item's property name is then looked up as the flexfield of an assistant type
        // record, and a row referencing that record is created. Items with an empty name or no
        // matching record get no row.
        if (filterInfo == null) {
            return;
        }
        List<FilterItemInfo> flexFilter = filterInfo.getFlexFilterItems();
        EntryProp entryProp = (EntryProp) entityType.getProperty(FLEX_FILTER_CTRL);
        if (entryProp != null) {
            model.deleteEntryData(FLEX_FILTER_CTRL);
            for (FilterItemInfo item : flexFilter) {
                String flex = item.getPropName();
                if (StringUtils.isEmpty(flex)) {
                    continue;
                }
                // When several records share the flexfield, only the first entry yielded by the
                // returned map is used.
                Map<Object, DynamicObject> asstTypes = BusinessDataReader.loadFromCache("bd_asstacttype", new QFilter(FLEX_FIELD, "=", flex).toArray());
                DynamicObject asstType = (asstTypes != null && !asstTypes.isEmpty()) ? asstTypes.entrySet().iterator().next().getValue() : null;
                if (asstType == null) {
                    continue;
                }
                String entityNumber = null;
                // Value type 2 reads values from bos_assistantdata_detail. Type 1 reads them from
                // the entity named by the record's valuesource id, and the item is skipped when
                // valuesource is empty. Any other type, such as 3, leaves entityNumber null.
                String valueType = asstType.getString("valuetype");
                if ("2".equals(valueType)) {
                    entityNumber = "bos_assistantdata_detail";
                } else if ("1".equals(valueType)) {
                    DynamicObject valueSource = asstType.getDynamicObject("valuesource");
                    if (valueSource == null) {
                        continue;
                    }
                    entityNumber = valueSource.getString("id");
                }
                int rowIndex = model.createNewEntryRow(FLEX_FILTER_CTRL);
                model.setValue("fieldname", asstType.getPkValue(), rowIndex);
                DynamicProperty value = entryProp.getDynamicCollectionItemPropertyType().getProperty(VALUE);
                // For a multi-select base-data value column, the column's reference target and its
                // inner fbasedataid property are set to this row's entity before the pks are
                // written. The change is made on the entry's item type, so the row processed last
                // decides the target.
                if (value instanceof MulBasedataProp) {
                    if (entityNumber == null) {
                        continue;
                    }
                    MulBasedataProp prop = (MulBasedataProp) entryProp.getDynamicCollectionItemPropertyType().getProperty(VALUE);
                    prop.setBaseEntityId(entityNumber);
                    BasedataProp baseProp = (BasedataProp) prop.getItemType().getProperties().get("fbasedataid");
                    baseProp.setBaseEntityId(entityNumber);
                    baseProp.setComplexType(EntityMetadataCache.getDataEntityType(entityNumber));
                    // Only Set values are written here; a value of any other type leaves the row's
                    // value empty.
                    if (item.getValue() instanceof Set) {
                        Set<?> pkSet = (Set<?>) item.getValue();
                        model.setValue(VALUE, pkSet.toArray(new Object[0]), rowIndex);
                    }
                } else if (value instanceof TextProp) {
                    // For a text value column, the ids are stored in valuedesc as JSON and a
                    // readable text is stored in value; an empty set blanks value and clears
                    // valuedesc.
                    if (item.getValue() instanceof Set) {
                        Set<?> pkSet = (Set<?>) item.getValue();
                        if (pkSet == null || pkSet.isEmpty()) {
                            model.setValue(VALUE, "", rowIndex);
                            model.setValue(VALUEDESC, null, rowIndex);
                        } else {
                            String json = SerializationUtils.toJsonString(pkSet);
                            // For value types other than 3, the ids are turned into names by
                            // querying the name column of entityNumber; for type 3 the raw values
                            // are shown. The LinkedHashSet keeps the query's row order and drops
                            // duplicate names.
                            if (!"3".equals(valueType)) {
                                // 非自定义类型时，按ID查询名称用于显示
                                Set<String> list = new LinkedHashSet<>();
                                ORM orm = ORM.create();
                                try (DataSet set = orm.queryDataSet("get_assist_name", entityNumber, "name", new QFilter("id", "in", pkSet).toArray(), null)) {
                                    while (set.hasNext()) {
                                        list.add(set.next().getString(0));
                                    }
                                }
                                pkSet = list;
                            }
                            // The toString output of the set is reshaped into the display text;
                            // for example, names A and B give "[A, B]" and then "A; B".
                            String pkText = pkSet.toString().replace("[", "").replace("]", "").replace(",", ";");
                            model.setValue(VALUE, pkText, rowIndex);
                            model.setValue(VALUEDESC, json, rowIndex);
                        }

                    }
                }
            }
        }
    }

    /**
     * 加载过滤方案及查询参数中的筛选值
     */
    @SdkInternal
    public void loadQuerySchemeData(ReportQueryParam queryParam) {
        // Always loads the saved schemes and selects the default on the client first. When a query
        // is supplied, its filter items are turned into an entity and loaded, with its flexible
        // items restored too.
        initFilterScheme();
        if (queryParam == null) {
            return;
        }
        FilterInfo filterInfo = queryParam.getFilter();
        DynamicObject scheme = toDynamicObject(filterInfo);
        loadQuerySchemeData(scheme, filterInfo);
    }

    public void initDefaultQueryScheme() {
        // With a default scheme, loads it, flexible rows included, and runs search right away
        // unless the show parameter already carries a ReportQueryParam. Without a default scheme,
        // a report plugin may fill a default query, which is loaded only when it has filter items;
        // no automatic search follows in that case.
        FilterScheme defaultScheme = this.initFilterScheme();
        if (defaultScheme != null) {
            DynamicObject scheme = toDynamicObject(defaultScheme);
            FilterInfo filter = new FilterInfo();
            EntryProp entryProp = (EntryProp) this.getModel().getDataEntityType().getProperty(FLEX_FILTER_CTRL);
            if (entryProp != null) {
                DynamicObjectCollection dynamicObjectCollection = scheme.getDynamicObjectCollection(FLEX_FILTER_CTRL);
                if (dynamicObjectCollection != null) {
                    filter.setFlexFilterItems(this.getFlexFilter(dynamicObjectCollection));
                }
            }
            // An empty flexible list is replaced by null, so loadFlexFilter leaves the entry
            // untouched.
            if (filter.getFlexFilterItems().isEmpty()) {
                filter = null;
            }
            this.loadQuerySchemeData(scheme, filter);
            FormShowParameter shwoParam = this.getView().getFormShowParameter();
            if (shwoParam instanceof ReportShowParameter) {
                ReportShowParameter rptShowParam = (ReportShowParameter) shwoParam;
                if (rptShowParam.getReportQueryParam() == null) {
                    this.search();
                }
            }
        } else {
            ReportViewPluginProxy pluginProxy = this.getReportViewPluginProxy();
            ReportQueryParam queryParam = new ReportQueryParam();
            FilterInfo filter = new FilterInfo();
            queryParam.setFilter(filter);
            if (pluginProxy != null) {
                pluginProxy.fireInitDefaultQueryParam(queryParam);
            }
            if (queryParam.getFilter() != null && !queryParam.getFilter().getFilterItems().isEmpty()) {
                // The field values come from queryParam.getFilter(), while the flexible rows come
                // from the FilterInfo created above.
                this.loadQuerySchemeData(toDynamicObject(queryParam.getFilter()), filter);
            }
        }
    }

    /**
     * 收集过滤字段的key
     *
     * @param keySet     过滤字段key集合
     * @param filterCont 过滤条件面板控件
     */
    private void initFilterFieldKeySet(Set<String> keySet, Container filterCont) {
        // Collects the filter keys of field controls at any depth. Unlike findFilterField, it does
        // not skip entry grids when descending into containers.
        for (Control control : filterCont.getItems()) {
            if (control instanceof FieldEdit) {
                //过滤器下字段控件
                keySet.addAll(((FieldEdit) control).getFilterKeys());
            } else if (control instanceof Container) {
                //递归子容器
                this.initFilterFieldKeySet(keySet, (Container) control);
            }
        }
    }

    private String toJson(DynamicObject filterObj) {
        // The scheme JSON has two parts: custfilters is the whole filter entity, serialized with
        // full locale values, and commfilters is the map from getFilterConditions.
        // toDynamicObject(FilterScheme) reads the same two keys back.
        DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(filterObj.getDynamicObjectType());
        DcJsonSerializer jser = new DcJsonSerializer(binder);
        jser.setIsLocaleValueFull(true);
        binder.setOnlyDbProperty(false);
        String custFilter = jser.serializeToString(filterObj, null);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("custfilters", custFilter);
        param.put("commfilters", this.getFilterConditions());
        return SerializationUtils.toJsonString(param);
    }

    private DynamicObject toDynamicObject(FilterScheme filterScheme) {
        // Parses the scheme's JSON map and deserializes custfilters against the entity type of the
        // scheme's form id, then loads the referenced data for it. The commfilters map is also
        // pushed into the matching filter grids, so the scheme JSON must carry that key.
        String entityId = filterScheme.getFormId();
        String schemeJson = filterScheme.getScheme();
        @SuppressWarnings("unchecked")
        Map<String, Object> filterMap = SerializationUtils.fromJsonString(schemeJson, HashMap.class);
        String custfilters = (String) filterMap.get("custfilters");

        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityId);
        DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(type);
        DcJsonSerializer jser = new DcJsonSerializer(binder);
        DynamicObject scheme = (DynamicObject) jser.deserializeFromString(custfilters, null);
        // 加载引用数据
        BusinessDataReader.loadRefence(new DynamicObject[] { scheme }, type);

        @SuppressWarnings("unchecked")
        Map<String, String> commfilters = (Map<String, String>) filterMap.get("commfilters");
        this.loadFilterConditions(commfilters);
        return scheme;
    }

    private DynamicObject toDynamicObject(FilterInfo filterInfo) {
        // Builds a blank instance of the panel entity and copies each filter item whose property
        // name exists on it; unknown names are skipped, and a null filter yields the blank
        // instance.
        MainEntityType entityType = this.getModel().getDataEntityType();
        DynamicObject dynamicObj = (DynamicObject) entityType.createInstance();
        if (filterInfo == null) {
            return dynamicObj;
        }
        java.util.List<FilterItemInfo> items = filterInfo.getFilterItems();
        IDataModel model = this.getModel();
        for (FilterItemInfo item : items) {
            String propName = item.getPropName();
            DynamicProperty prop = entityType.getProperty(propName);
            if (prop == null) {
                continue;
            }
            setPropValue(model, dynamicObj, item, prop);
        }
        BusinessDataReader.loadRefence(new DynamicObject[] { dynamicObj }, entityType);
        return dynamicObj;
    }

    private void setPropValue(IDataModel model, DynamicObject dynamicObj, FilterItemInfo item, DynamicProperty prop) {
        // A multi-select base-data property accepts a single Long, Integer or String id, a
        // DynamicObject, or a collection mixing both; for example, [5L, obj] gives pks [5, pk of
        // obj]. An element of any other type leaves a null slot, because the index still advances.
        // Other value shapes are ignored for base data.
        Object val = item.getValue();
        if (prop instanceof MulBasedataProp) {
            MulBasedataProp bdp = (MulBasedataProp) prop;
            if (val instanceof Long || val instanceof Integer || val instanceof String) {
                Object[] pks = new Object[] { val };
                bdp.setFieldValue(model, dynamicObj, pks);
            } else if (val instanceof DynamicObject) {
                DynamicObject obj = (DynamicObject) val;
                Object[] pks = new Object[] { obj.getPkValue() };
                bdp.setFieldValue(model, dynamicObj, pks);
            } else if (val instanceof Collection) {
                Collection<?> coll = (Collection<?>) val;
                Object[] pks = new Object[coll.size()];
                int i = 0;
                for (Object v : coll) {
                    if (v instanceof Long || v instanceof Integer || v instanceof String) {
                        pks[i] = v;
                    } else if (v instanceof DynamicObject) {
                        pks[i] = ((DynamicObject) v).getPkValue();
                    }
                    i++;
                }
                bdp.setFieldValue(model, dynamicObj, pks);
            }
        } else if (prop instanceof BasedataProp) {
            BasedataProp bdp = (BasedataProp) prop;
            // A single base-data id is converted with Long.valueOf, so a non-numeric String throws
            // NumberFormatException; the id is written to the reference id property, not as an
            // object.
            if (val instanceof Long || val instanceof Integer || val instanceof String) {
                bdp.getRefIdProp().setValue(dynamicObj, Long.valueOf(val.toString()));
            } else if (val instanceof DynamicObject) {
                bdp.getRefIdProp().setValue(dynamicObj, ((DynamicObject) val).getPkValue());
            }
        } else {
            // Every other property receives the raw item value unchanged.
            prop.setValue(dynamicObj, val);
        }
    }

    private FilterScheme initFilterScheme() {
        // Personal schemes come from the cache through getSchemeList, while shared schemes are
        // read fresh; both go to the client through the UI proxy. The default is picked from the
        // personal list only, and when one exists it is also selected on the client.
        List<FilterScheme> schemeList = getSchemeList();
        List<FilterScheme> sharedSchemeList = this.getSharedSchemeList();
        FilterSchemeUIProxy filterSchemeUIProxy = this.createFilterSchemeUIProxy();
        filterSchemeUIProxy.loadSchemeList(this.filterSchemes, sharedSchemeList, true, SchemeCodeType.JSON);
        FilterScheme filterScheme = FilterSchemeService.getDefaultSchemeFromAll(schemeList);
        if (filterScheme != null) {
            this.clientViewProxy.invokeControlMethod(this.getKey(), SELECT_SCHEME, new Object[] { filterScheme.getId() });
        }
        return filterScheme;
    }

    private void updateSearchCondition(IFormView filerView, IDataModel model, FilterInfo filter) {
        // Nothing is sent when no summary fields are configured. Otherwise the single-org context
        // is prepared, the text is built and possibly replaced by a plugin, then stored in the
        // page cache under searchCondition and sent to the client.
        java.util.List<String> fields = this.getShowFilterFieldList();
        if (fields == null || fields.isEmpty()) {
            return;
        }
        IClientViewProxy clientViewProxy = (IClientViewProxy)filerView.getService(IClientViewProxy.class);
        SingleOrgContextHelper.createReportSearchConditionSingleOrgContext(fields, filerView);
        String msg = this.formatShowFilter(fields, model);
        ReportViewPluginProxy pluginProxy = this.getReportViewPluginProxy();
        if (pluginProxy != null) {
            FormatShowFilterEvent evt = new FormatShowFilterEvent(this.getKey(), filter, msg);
            pluginProxy.fireFormatDisplayFilterField(evt);
            msg = evt.getFormatedFilterString();
        }
        this.getView().getPageCache().put("searchCondition", msg);
        clientViewProxy.preInvokeControlMethod(this.getKey(), "updateSearchCondition", new Object[] { msg });
    }

    /**
     * 获取显示的值
     */
    private Object getValueDesc(Object dataEntity, Object value, IDataEntityProperty prop) {
        // Returns the display text of one filter value. Null gives an empty string and a combo
        // gives its item. Dates, date-times and times are formatted with the user's settings.
        // Booleans give a localized yes or no, and since Boolean.parseBoolean is used, only a
        // case-insensitive "true" counts as yes. Any other simple property returns the raw value.
        Object valDesc = "";
        if (value == null) {
            return valDesc;
        }
        if (!(prop instanceof BasedataProp) && !(prop instanceof MulBasedataProp)) {
            if (prop instanceof ComboProp) {
                valDesc = ((ComboProp) prop).getItemByName(value.toString());
            } else if (prop instanceof DateProp) {
                DateProp dateProp = (DateProp) prop;
                try {
                    // Any conversion failure for a date-like value is rethrown as KDBizException
                    // with the date-conversion message.
                    DateColumnDesc colDesc = new DateColumnDesc(this.getKey(), dateProp, dateProp);
                    colDesc.setUserFormat(getFormat());
                    colDesc.setDisplayFormatString(dateProp.getDisplayFormatString());
                    colDesc.setMask(dateProp.getMask());
                    // With an entity, the column descriptor reads the value from it, and a range
                    // result yields its first element; without an entity, the value is parsed if
                    // needed and then formatted directly.
                    if (dataEntity instanceof DynamicObject) {
                        Object newVal = colDesc.getValue((DynamicObject) dataEntity);
                        if (newVal instanceof Object[]) {
                            Object[] valArray = (Object[]) newVal;
                            valDesc = valArray[0];
                        } else {
                            valDesc = newVal;
                        }
                    } else {
                        valDesc = dateProp.format(dataEntity, value instanceof Date ? (Date) value : dateProp.parse(dataEntity, value.toString()));
                    }
                } catch (Exception e) {
                    throw new KDBizException(e, new ErrorCode("", ResManager
                            .loadKDString(DATE_CONVERT_ERROR, REPORT_FILTER_8, BOS_FORM_CORE)));
                }
            } else if (prop instanceof DateTimeProp) {
                DateTimeProp dateTimeProp = (DateTimeProp) prop;
                try {
                    DateTimeColumnDesc colDesc = new DateTimeColumnDesc(this.getKey(), dateTimeProp, dateTimeProp);
                    colDesc.setUserFormat(getFormat());
                    colDesc.setDisplayFormatString(dateTimeProp.getDisplayFormatString());
                    colDesc.setMask(dateTimeProp.getMask());
                    if (dataEntity instanceof DynamicObject) {
                        Object newVal = colDesc.getValue((DynamicObject) dataEntity);
                        if (newVal instanceof Object[]) {
                            Object[] valArray = (Object[]) newVal;
                            valDesc = valArray[0];
                        } else {
                            valDesc = newVal;
                        }
                    } else {
                        valDesc = dateTimeProp.format(dataEntity, value instanceof Date ? (Date) value : dateTimeProp.parse(dataEntity, value.toString()));
                    }
                } catch (Exception e) {
                    throw new KDBizException(e, new ErrorCode("", ResManager
                            .loadKDString(DATE_CONVERT_ERROR, REPORT_FILTER_8, BOS_FORM_CORE)));
                }
            } else if (prop instanceof TimeProp) {
                TimeProp timeProp = (TimeProp) prop;
                try {
                    valDesc = timeProp.getBasePropDisplayValue((DynamicObject) dataEntity);
                } catch (Exception e) {
                    throw new KDBizException(e, new ErrorCode("", ResManager
                            .loadKDString(DATE_CONVERT_ERROR, REPORT_FILTER_8, BOS_FORM_CORE)));
                }
            } else if (prop instanceof BooleanProp) {
                valDesc = Boolean.parseBoolean(value.toString()) ? ResManager.loadKDString("是", "ReportFilter_9", BOS_FORM_CORE) : ResManager.loadKDString("否", "ReportFilter_10", BOS_FORM_CORE);
            } else {
                valDesc = value;
            }
        } else {
            // 基础资料过滤条件
            if (value instanceof ArrayList) {
                List<String> valueDescList = new ArrayList<>();
                for (Object valueArray : (List<?>) value) {
                    Object[] valArray = (Object[]) valueArray;
                    String newValueDesc = null;
                    if (valArray.length >= 2) {
                        newValueDesc = valArray[1] == null ? "" : valArray[1].toString();
                    }
                    if (StringUtils.isNotEmpty(newValueDesc)) {
                        valueDescList.add(newValueDesc);
                    }
                }
                valDesc = String.join(";", valueDescList);
            } else {
                Object[] valArray = (Object[]) value;
                //基础资料值描述
                if (valArray.length >= 2) {
                    valDesc = valArray[1] == null ? "" : valArray[1].toString();
                }
            }
        }
        return valDesc;
    }

    /**
     * 获取当前用户的全部格式信息
     *
     * @return 用户的全部格式信息 FormatObject
     */
    private FormatObject getFormat() {
        // Reads the current user's format settings. The number, time and currency maps are turned
        // into typed objects by a JSON round trip and are set only when non-empty. dateFormat is
        // used through its string form. All four entries must be present, since each is
        // dereferenced without a null check.
        IInteService inteService = ServiceFactory.getService(IInteService.class);
        Map<String, Object> userFormat = inteService.getUserFormat(Long.parseLong(RequestContext.get().getUserId()));
        FormatObject result = new FormatObject();

        @SuppressWarnings("unchecked")
        Map<String, Object> numberFormat = (Map<String, Object>) userFormat.get("numberFormat");
        @SuppressWarnings("unchecked")
        Map<String, Object> timeFormat = (Map<String, Object>) userFormat.get("timeFormat");
        @SuppressWarnings("unchecked")
        Map<String, Object> currencyFormat = (Map<String, Object>) userFormat.get("currencyFormat");

        if (!numberFormat.isEmpty()) {
            String fmt = SerializationUtils.toJsonString(numberFormat);
            result.setNumberFormat(SerializationUtils.fromJsonString(fmt, NumberFormatObject.class));
        }
        if (!timeFormat.isEmpty()) {
            String fmt = SerializationUtils.toJsonString(timeFormat);
            result.setTimeFormat(SerializationUtils.fromJsonString(fmt, TimeFormatObject.class));
        }
        if (!currencyFormat.isEmpty()) {
            String fmt = SerializationUtils.toJsonString(currencyFormat);
            result.setCurrencyFormat(SerializationUtils.fromJsonString(fmt, CurrencyFormatObject.class));
        }
        result.setDateFormat(new DateFormatObject(userFormat.get("dateFormat").toString()));

        return result;
    }

    private String formatShowFilter(java.util.List<String> fields, IDataModel model) {
        // Builds the summary from the listed control keys, skipping keys with no control and
        // values whose description is empty. Parts are joined with ";  ", for example "Org：A;
        // Period：【x  y】". Range edits put their own label inside the range text, so displayName
        // stays empty for them.
        StringBuilder msg = new StringBuilder();
        BindingContext bindingContext = new BindingContext(model.getDataEntity());

        for (String field : fields) {
            FieldEdit fieldEdit = (FieldEdit) this.getView().getControl(field);
            if (fieldEdit == null) {
                continue;
            }

            Object value = fieldEdit.getBindingValue(bindingContext);
            String displayName = "";
            Object valDesc = null;
            if (fieldEdit instanceof DateRangeEdit) {
                DateRangeEdit dateRangeEdit = (DateRangeEdit) fieldEdit;
                valDesc = getDateFormatShowFilterMsg(bindingContext.getDataEntity(), value, dateRangeEdit.getStartDateFieldKey(), dateRangeEdit.getEndDateFieldKey());
            } else if (fieldEdit instanceof TimeRangeEdit) {
                TimeRangeEdit timeRangeEdit = (TimeRangeEdit) fieldEdit;
                valDesc = getDateFormatShowFilterMsg(bindingContext.getDataEntity(), value, timeRangeEdit.getStartDateFieldKey(), timeRangeEdit.getEndDateFieldKey());
            } else {
                if(fieldEdit instanceof DateTimeEdit){
                    // The date-time property is given the edit's display format and mask first, so
                    // getValueDesc formats the value the way the control shows it.
                    DateTimeProp property = (DateTimeProp) fieldEdit.getProperty();
                    property.setDisplayFormatString(((DateTimeEdit) fieldEdit).getDisplayFormatString());
                    property.setMask(((DateTimeEdit) fieldEdit).getMask());
                }
                valDesc = getValueDesc(bindingContext.getDataEntity(), value, fieldEdit.getProperty());
                displayName = fieldEdit.getProperty().getDisplayName().toString() + "：";
            }

            if (valDesc != null && StringUtils.isNotEmpty(valDesc.toString())) {
                //拼装筛选值和筛选字段
                if (msg.length() > 0) {
                    msg.append(";  ");
                }
                msg.append(displayName).append(valDesc);
            }

        }
        return msg.toString();
    }

    private Object getDateFormatShowFilterMsg(Object dataEntity, Object value, String startDateFieldKey, String endDateFieldKey) {
        // Describes a range as label：【begin  end】. The label is the begin property's display name
        // with the localized start suffix from resource DateRangeField_0 removed. Both ends must
        // have text; otherwise an empty string is returned and formatShowFilter drops the range.
        StringBuilder msg = new StringBuilder();
        IDataEntityProperty beginProp = ((IDataModel) this.view.getService(IDataModel.class)).getProperty(startDateFieldKey);
        Object beginDesc = this.getValueDesc(dataEntity, value, beginProp);
        IDataEntityProperty endProp = ((IDataModel) this.view.getService(IDataModel.class)).getProperty(endDateFieldKey);
        Object endDesc = this.getValueDesc(dataEntity, value, endProp);
        if (beginDesc != null && StringUtils.isNotEmpty(beginDesc.toString())
                && endDesc != null && StringUtils.isNotEmpty(endDesc.toString())) {
            String beginStr = (new LocaleString(ResManager.loadKDString(".开始", "DateRangeField_0", "bos-metadata"))).getLocaleValue();
            msg.append(((DynamicProperty) beginProp).getDisplayName().getLocaleValue().
                    replace(beginStr, "")).append("：").append("【")
                    .append(beginDesc).append("  ").append(endDesc).append("】");
        }
        return msg.toString();
    }

    private java.util.List<String> getShowFilterFieldList() {
        // Parses showFilterFields as a JSON array of strings. A blank value returns null, and a
        // parse failure is wrapped in KDException with the system error code.
        try {
            if (StringUtils.isEmpty(this.showFilterFields)) {
                return null;
            } else {
                @SuppressWarnings("unchecked")
                java.util.List<String> fields = (java.util.List<String>) JSONUtils.cast(this.showFilterFields, ArrayList.class, String.class);
                return fields;
            }
        }
        catch (Exception ex) {
            throw new KDException(ex, BosErrorCode.systemError);
        }

    }

    /**
     * 验证方案，结合插件其他进行综合验证
     */
    private boolean verifyScheme(ReportQueryParam repotParam) {
        // Returns false only when a report plugin cancels the QueryEvent; without a report plugin
        // every scheme passes.
        ReportViewPluginProxy pluginProxy = this.getReportViewPluginProxy();
        if (pluginProxy != null) {
            QueryEvent queryEvt = new QueryEvent();
            queryEvt.setQueryParam(repotParam);
            pluginProxy.fireVerifyQuery(queryEvt);
            if (queryEvt.isCancel()) {
                return false;
            }
        }
        return true;
    }

    private ReportViewPluginProxy getReportViewPluginProxy() {
        // Returns null when the view's plugin proxy is not a report plugin proxy; every caller
        // treats null as having no plugin.
        FormViewPluginProxy pluginProxy = (FormViewPluginProxy)this.getView().getService(FormViewPluginProxy.class);
        return pluginProxy instanceof ReportViewPluginProxy ? (ReportViewPluginProxy) pluginProxy : null;
    }

    /**
     * 取得给定对象的方案列表
     *
     * @return 方案列表
     */
    @SdkInternal
    protected List<FilterScheme> getSchemeList() {
        // Reads from the filter model once and then serves the cached list; if the model returns
        // null, the next call reads again.
        if (this.filterSchemes == null) {
            IFilterModel filterModel = this.getFilterModel();
            filterModel.setFormId(this.getView().getEntityId());
            this.filterSchemes = filterModel.getSchemeList();
        }
        return this.filterSchemes;
    }

    /**
     * 获取共享方案列表
     *
     * @return 方案列表
     */
    private List<FilterScheme> getSharedSchemeList() {
        // Not cached: every call reads the shared schemes anew.
        IFilterModel filterModel = this.getFilterModel();
        filterModel.setFormId(this.getView().getEntityId());
        return filterModel.getSharedSchemeList();
    }

    private List<FilterItemInfo> getFlexFilter(DynamicObjectCollection dynamicObjectCollection) {
        // Turns flexible rows back into filter items, skipping rows without a fieldname. A text
        // value column yields the id set parsed from the valuedesc JSON, or an empty set when it
        // is blank. Other columns yield pks from a multi-select collection (fbasedataid_id), a
        // single object or a raw value. Each row gives one item, keyed by the assistant type's
        // flexfield.
        List<FilterItemInfo> filterItemInfos = new ArrayList<>();
        if (dynamicObjectCollection != null) {
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                DynamicObject assisType = dynamicObject.getDynamicObject("fieldname");
                if (assisType == null) {
                    continue;
                }
                String flexfield = assisType.getString(FLEX_FIELD);
                IDataEntityProperty valueType = dynamicObject.getDataEntityType().getProperties().get(VALUE);
                if (valueType instanceof TextProp) {
                    Set<Object> val = new HashSet<>();
                    String valueDesc = dynamicObject.getString(VALUEDESC);
                    if (!StringUtils.isEmpty(valueDesc)) {
                        val = SerializationUtils.fromJsonString(valueDesc, Set.class);
                    }
                    FilterItemInfo filterItemInfo = this.getFlexFilterItemInfo(flexfield, val, dynamicObject);
                    filterItemInfos.add(filterItemInfo);
                } else {
                    Object val = dynamicObject.get(VALUE);
                    Set<Object> pkSet = new HashSet<>();
                    if (val instanceof DynamicObjectCollection) {
                        for (DynamicObject obj : (DynamicObjectCollection) val) {
                            pkSet.add(obj.get("fbasedataid_id"));
                        }
                    } else if (val instanceof DynamicObject) {
                        pkSet.add(((DynamicObject) val).getPkValue());
                    } else if (val != null) {
                        pkSet.add(val);
                    }
                    FilterItemInfo filterItemInfo = this.getFlexFilterItemInfo(flexfield, pkSet, dynamicObject);
                    filterItemInfos.add(filterItemInfo);
                }
            }
        }
        return filterItemInfos;
    }

    /**
     * Subclasses can override this to change the item built for each flexible row; the default
     * uses the in operator over the value set.
     */
    protected FilterItemInfo getFlexFilterItemInfo(String flexfield, Set<Object> val, DynamicObject row) {
        return new FilterItemInfo(flexfield, val, "in");
    }

    /**
     * 从控件和控件值转换为一个FilterInfo
     */
    private FilterInfo toFilterInfo() {
        // Field controls add their default filters. Each filter grid with an entity number adds
        // its condition, resolved with the view's time and user services; grids without an entity
        // number are skipped.
        FilterInfo filter = new FilterInfo();
        java.util.List<FieldEdit> fieldList = new ArrayList<>();
        java.util.List<FilterGrid> filterGridList = new ArrayList<>();
        this.findFilterField(this, fieldList, filterGridList);
        for (FieldEdit fieldEdit : fieldList) {
            filter.addDefaultFilters(fieldEdit.getDefaultFilters());
        }
        ITimeService timeService = (ITimeService)this.getView().getService(ITimeService.class);
        IUserService userService = (IUserService)this.getView().getService(IUserService.class);
        for (FilterGrid f : filterGridList) {
            if (f.getEntityNumber() == null) {
                continue;
            }
            filter.addCommFilter(f.getEntityNumber(), f.getFilterGridState().getFilterCondition(), timeService, userService);
        }
        return filter;
    }

    private Map<String, String> getFilterConditions() {
        // Maps each filter grid key to its condition JSON; the field controls found during the
        // walk are not used here.
        Map<String, String> conds = new HashMap<String, String>(16);
        java.util.List<FilterGrid> filterGridList = new ArrayList<FilterGrid>();
        java.util.List<FieldEdit> fieldList = new ArrayList<FieldEdit>();
        this.findFilterField(this, fieldList, filterGridList);
        for (FilterGrid f : filterGridList) {
            FilterCondition cond = f.getFilterGridState().getFilterCondition();
            conds.put(f.getKey(), this.toJson(cond));
        }
        return conds;
    }

    private void loadFilterConditions(Map<String, String> conds) {
        // Each key is resolved against the whole view, not only this panel; keys with no matching
        // control are skipped after their JSON has been parsed.
        Iterator<Map.Entry<String, String>> it = conds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String ctrlId = entry.getKey();
            String condJson = entry.getValue();
            FilterCondition cond = this.toFilterCondition(condJson);
            FilterGrid grid = (FilterGrid)this.getView().getControl(ctrlId);
            if (grid != null) {
                grid.SetValue(cond);
            }
        }
    }

    private String toJson(FilterCondition cond) {
        // The serializer is given both the FilterCondition and SimpleFilterRow types so that the
        // nested rows are included; toFilterCondition uses the same type list to read them back.
        java.util.List<IDataEntityType> dts = new ArrayList<IDataEntityType>();
        dts.add(OrmUtils.getDataEntityType(FilterCondition.class));
        dts.add(OrmUtils.getDataEntityType(SimpleFilterRow.class));
        DcJsonSerializer ser = new DcJsonSerializer(dts);
        return ser.serializeToString(cond, null);
    }

    private FilterCondition toFilterCondition(String json) {
        java.util.List<IDataEntityType> dts = new ArrayList<IDataEntityType>();
        dts.add(OrmUtils.getDataEntityType(FilterCondition.class));
        dts.add(OrmUtils.getDataEntityType(SimpleFilterRow.class));
        DcJsonSerializer ser = new DcJsonSerializer(dts);
        return (FilterCondition)ser.deserializeFromString(json, null);
    }

    private void findFilterField(Container cont, java.util.List<FieldEdit> fieldList, java.util.List<FilterGrid> filterGridList) {
        // Walks the controls depth-first in their order and recurses into containers, except entry
        // grids, whose inner fields are not treated as filter fields.
        for (Control ctrl : cont.getItems()) {
            if (ctrl instanceof FieldEdit) {
                fieldList.add((FieldEdit) ctrl);
            } else if (ctrl instanceof FilterGrid) {
                filterGridList.add((FilterGrid) ctrl);
            } else if (ctrl instanceof Container && !(ctrl instanceof EntryGrid)) {
                this.findFilterField((Container) ctrl, fieldList, filterGridList);
            }
        }
    }

    /**
     * 获取标题
     *
     * @return 标题
     */
    @SimplePropertyAttribute
    public String getTitle() {
        return title;
    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 获取查询筛选框显示的筛选字段
     *
     * @return 筛选字段
     */
    @SimplePropertyAttribute(name = "ShowFilterFields")
    public String getShowFilterFields() {
        return showFilterFields;
    }

    /**
     * 设置查询筛选框显示的筛选字段
     *
     * @param showFilterFields 筛选字段
     */
    public void setShowFilterFields(String showFilterFields) {
        this.showFilterFields = showFilterFields;
    }

    /**
     * 获取过滤方案model对象
     *
     * @return IFilterModel
     */
    private IFilterModel getFilterModel() {
        // A new filter model is created by class name on every call and bound to the view's form
        // id, so no scheme state is shared between calls.
        IFilterModel filterModel = (IFilterModel) TypesContainer.createInstance("kd.bos.filter.FilterModel");
        filterModel.setFormId(view.getEntityId());
        return filterModel;
    }

    /**
     * 重置
     */
    public void reset(Map<String, Object> map) {
        // A missing or blank schemeId runs the view's reset operation; otherwise the named scheme
        // is reloaded, which also restores its grid conditions and flexible rows.
        String schemeId = map.get("schemeId") == null ? "" : map.get("schemeId").toString();
        if (StringUtils.isBlank(schemeId)) {
            this.getView().invokeOperation("reset");
        } else {
            this.loadScheme(schemeId);
        }
    }

    private AppLogInfo buildLogInfo(String msg, Long orgId) {
        // Builds the log entry for a denied query. The app id is found in the app metadata cache
        // by the show parameter's app number, with a lookup by form number as the fallback when
        // that gives nothing.
        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));
        // 业务应用ID
        String appNumber = this.getView().getFormShowParameter().getAppId();
        String appId = "";
        if (StringUtils.isNotEmpty(appNumber)) {
            AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
            if (null != appInfo) {
                appId = appInfo.getId();
            }
        }
        if (StringUtils.isBlank(appId)) {
            BizAppService bizAppService = ServiceFactory.getService(BizAppService.class);
            appId = bizAppService.getAppIdByFormNum(this.getView().getEntityId());
        }
        logInfo.setBizAppID(appId);

        // 业务对象ID
        logInfo.setBizObjID(this.getView().getEntityId());

        // A null or zero org id is replaced with the request's org; search always passes zero.
        if (orgId == null || 0 == Long.compare(0L, orgId)) {
            logInfo.setOrgID(RequestContext.get().getOrgId());
        } else {
            logInfo.setOrgID(orgId);
        }

        // 操作时间
        TimeService timeService = new TimeService();
        logInfo.setOpTime(timeService.getCurrentSystemTime());
        // 终端客户端类型
        logInfo.setClientType(RequestContext.get().getClient());

        // 终端客户端IP
        logInfo.setClientIP(RequestContext.get().getLoginIP());

        logInfo.setOpName(ResManager.loadKDString("查询", "ReportFilter_12", BOS_FORM_CORE));
        logInfo.setOpDescription(msg);

        return logInfo;
    }

    /**
     * 获取常用过滤设置
     */
    @SdkInternal
    public void getReportFilterConfig() {
        // 获取设置字段
        Map<String, ReportFilterDefaultField> defaultFieldsMap = new HashMap<>();
        // Sends the client both the stored user setting and a factory setting computed from the
        // panel's field controls and the default hidden fields; radios contribute one row per
        // group.
        if (!CollectionUtils.isEmpty(this.getDefaultHiddenFields())) {
            defaultFieldsMap = this.getDefaultHiddenFields().stream().collect(Collectors.toMap(ReportFilterDefaultField::getFieldKey, Function.identity()));
        }

        List<FieldEdit> filterField = new ArrayList<>(16);
        getFilterField(this.getItems(), filterField, new HashMap<>(16));

        List<Map<String, Object>> rows = createCommonFilterConfig(filterField, defaultFieldsMap);

        Map<String, Object> factoryConfig = new HashMap<>(2);
        factoryConfig.put("rows", rows);

        Map<String, Object> reportFilterConfig = new HashMap<>(2);
        reportFilterConfig.put("user", getFilterCurrUserSetting());
        reportFilterConfig.put("factory", factoryConfig);

        clientViewProxy.invokeControlMethod(this.getKey(), "setReportFilterConfig", new Object[] { reportFilterConfig });
    }

    /**
     * 设置常用过滤设置
     */
    @SdkInternal
    public void setReportFilterConfig(Map<String, Object> commonFilterConfig) {
        // Saves the setting as JSON for the current user under the form's report-filter key. A
        // failed save is only logged, and the metadata is still re-rendered from the given
        // setting.
        String setting = SerializationUtils.toJsonString(commonFilterConfig);
        long currUserId = RequestContext.getOrCreate().getCurrUserId();
        if (!getModel().setCurrUserSetting(currUserId, getReportFilterConfigKey(), setting)) {
            log.error(String.format("setCommonFilterConfig has failed,key:%s,userId:%s,setting:%s",
                    getReportFilterConfigKey(), currUserId, setting));
        }

        // With user configuration off, or with an empty setting and no default hidden fields,
        // renderControl returns null and no metadata update is sent.
        List<Map<String, Object>> items = renderControl(commonFilterConfig);
        if (items == null) {
            return;
        }

        Map<String, Object> map = new HashMap<>(2);
        if (this.getKey() != null) {
            map.put(ID, this.getKey().toLowerCase());
        }
        map.put(ITEMS, items);
        List<Object> list = new ArrayList<>(2);
        list.add(this.getKey());
        list.add(map);
        this.clientViewProxy.addAction("updateControlMetadata", list);
    }

    private String getReportFilterConfigKey() {
        // For example, form id demo_rpt gives the key demo_rpt_reportfilter, so each form keeps
        // its own per-user setting.
        return this.view.getEntityId() + "_reportfilter";
    }

    /**
     * 递归获取所有过滤字段
     *
     * @param allFilterColumn    所有节点
     * @param filterField        过滤字段
     * @param radioGroupField    已收集的分组
     */
    private void getFilterField(List<Control> allFilterColumn, List<FieldEdit> filterField, Map<String, String> radioGroupField) {
        // Collects field controls depth-first. The first radio of each group is kept and later
        // radios of the same group are skipped, so each group appears once.
        for (Control control : allFilterColumn) {
            if (control instanceof Container) {
                getFilterField(((Container) control).getItems(), filterField, radioGroupField);
            } else if (control instanceof RadioEdit && radioGroupField.containsKey(((RadioEdit) control).getGroup())) {
                //存在重复分组的radio字段
                continue;
            } else if (control instanceof FieldEdit) {
                filterField.add((FieldEdit) control);
                // 单选字段按分组只取一个
                if (control instanceof RadioEdit) {
                    radioGroupField.put(((RadioEdit) control).getGroup(), control.getKey());
                }
            }
        }
    }

    /**
     * 创建编辑页默认配置
     *
     * @param filterField          所有字段List
     * @param filterDefaultFieldMap 常用过滤字段Setting
     */
    private List<Map<String, Object>> createCommonFilterConfig(List<FieldEdit> filterField, Map<String, ReportFilterDefaultField> filterDefaultFieldMap) {
        // Each row has h (hidden by the user), v (visible), n (the field key, or the group for
        // radios) and c (the display name). Required fields are never hidden: h is 1 only for a
        // non-required field whose default entry has userHide. v is 1 whenever h is 0, and
        // otherwise is the inverse of the entry's initialHide; for example, userHide true with
        // initialHide true gives h=1, v=0.
        List<Map<String, Object>> rows = new ArrayList<>(filterField.size());
        for (FieldEdit field : filterField) {
            Map<String, Object> commonFilterConfig = new HashMap<>(4);
            //获取字段
            ReportFilterDefaultField reportFilterDefaultField = filterDefaultFieldMap.get(field.getFieldKey());
            //必填字段不可隐藏
            int userHide = (!isMustInput(field.getProperty()) && reportFilterDefaultField != null) ? (reportFilterDefaultField.isUserHide() ? 1 : 0) : 0;
            commonFilterConfig.put("h", userHide);
            commonFilterConfig.put("v", userHide == 0 ? 1 : (reportFilterDefaultField != null && !reportFilterDefaultField.isInitialHide() ? 1 : 0));
            //单选字段按分组key存设置
            commonFilterConfig.put("n", field instanceof RadioEdit ? ((RadioEdit) field).getGroup() : field.getKey());
            commonFilterConfig.put("c", field.getProperty().getDisplayName());
            rows.add(commonFilterConfig);
        }
        return rows;
    }

    private boolean isMustInput(IDataEntityProperty property) {
        // Only FieldProp and BasedataProp carry a must-input flag here; any other property counts
        // as optional.
        if (property instanceof FieldProp) {
            return ((FieldProp) property).isMustInput();
        } else if (property instanceof BasedataProp) {
            return ((BasedataProp) property).isMustInput();
        }
        return false;
    }

    /**
     * 获取表单个人设置配置
     */
    private Map<String, Object> getFilterCurrUserSetting() {
        // Returns an empty map when nothing is stored, so callers test for emptiness rather than
        // null.
        String setting = this.getModel().getCurrUserSetting(getReportFilterConfigKey());
        if (StringUtils.isNotEmpty(setting)) {
            return SerializationUtils.fromJsonString(setting, Map.class);
        }
        return new HashMap<>(0);
    }

    /**
     * 渲染元数据
     *
     * @param userFilterConfig 个人过滤设置，为空时读取当前用户的个人设置
     */
    private List<Map<String, Object>> renderControl(Map<String, Object> userFilterConfig) {

        // Returns null when per-user configuration is off, or when neither a user setting nor
        // default hidden fields exist; callers then send no items.
        if (!this.isUserConfiguration()) {
            return null;
        }

        // An empty argument falls back to the stored user setting.
        if (CollectionUtils.isEmpty(userFilterConfig)) {
            userFilterConfig = getFilterCurrUserSetting();
        }

        if (CollectionUtils.isEmpty(userFilterConfig) && CollectionUtils.isEmpty(this.getDefaultHiddenFields())) {
            return null;
        }

        Map<String, Integer> userFilter;
        if (!CollectionUtils.isEmpty(userFilterConfig)) {
            // The setting's rows list maps each n to its v; for example, rows [{n:"org",v:0}]
            // hides org. Each v must be an Integer.
            List<Map<String, Object>> rows = (List<Map<String, Object>>) userFilterConfig.get("rows");
            userFilter = new HashMap<>(rows.size());
            for (Map<String, Object> row : rows) {
                userFilter.put(row.get("n").toString(), (Integer) row.get("v"));
            }
        } else {
            userFilter = new HashMap<>(0);
        }

        List<Map<String, Object>> itemList = new ArrayList<>(1);
        //重新加载运行时元数据
        MetadataService metadataService = ServiceFactory.getService(MetadataService.class);

        // The form's runtime metadata supplies the client item tree for this panel; a blank result
        // gives an empty list rather than null.
        String runtimeMeta = (String) metadataService.loadFormRuntimeMeta(this.getView().getEntityId(), RuntimeMetaType.Form.getValue(), "ReportFilter");
        if (StringUtils.isBlank(runtimeMeta)) {
            return itemList;
        }

        // The ReportFilterAp entry is itself a JSON string, so it is parsed a second time to reach
        // its items.
        String reportFilter = (String) ((Map) SerializationUtils.fromJsonString(runtimeMeta, Map.class)).get("ReportFilterAp");
        Map<String, Object> reportFilterMap = SerializationUtils.fromJsonString(reportFilter, Map.class);
        itemList = (List) reportFilterMap.get("items");

        //获取设置字段
        Map<String, ReportFilterDefaultField> defaultFieldsMap;
        if (!CollectionUtils.isEmpty(this.getDefaultHiddenFields())) {
            defaultFieldsMap = this.getDefaultHiddenFields().stream().collect(Collectors.toMap(ReportFilterDefaultField::getFieldKey, Function.identity()));
        } else {
            defaultFieldsMap = new HashMap<>(0);
        }
        // The fields the user hid are left out at the top level as in the containers.
        return resetFilterFieldByUserConfig(this.getItems(), itemList, defaultFieldsMap, userFilter);
    }

    private List<Map<String, Object>> resetFilterFieldByUserConfig(List<Control> items, List<Map<String, Object>> metaList, Map<String, ReportFilterDefaultField> defaultFieldsMap, Map<String, Integer> userFilter) {
        // Walks the live controls and their metadata side by side, matching them by id; controls
        // without metadata are dropped. Containers keep their place, with their items filtered
        // recursively. A field is dropped when the user's v is 0, or, when the user has no entry
        // for it, when its default entry has initialHide. Controls of other kinds are kept as they
        // are.
        if (CollectionUtils.isEmpty(items) || CollectionUtils.isEmpty(metaList)) {
            return new ArrayList<>(0);
        }
        List<Map<String, Object>> newMetaList = new ArrayList<>(metaList.size());
        // Metadata ids must be unique at each level, because duplicates make toMap throw
        // IllegalStateException.
        Map<String, Map<String, Object>> itemKeysMap = metaList.stream().collect(Collectors.toMap(m -> m.get(ID).toString(), Function.identity()));
        for (Control item : items) {
            String key = item.getKey();
            Map<String, Object> itemMap = itemKeysMap.get(key);
            if (itemMap == null) {
                continue;
            }
            if (item instanceof Container) {
                List newItemList = resetFilterFieldByUserConfig(((Container) item).getItems(), (List) itemMap.get(ITEMS), defaultFieldsMap, userFilter);
                itemMap.put(ITEMS, newItemList);
            } else if (item instanceof FieldEdit) {
                // Radios are looked up by the group stored in their item metadata, which matches
                // the n values written by createCommonFilterConfig.
                if (item instanceof RadioEdit) {
                    //单选字段按分组key取设置
                    Object group = ((Map) itemMap.get("item")).get("group");
                    if (group != null) {
                        key = group.toString();
                    }
                }
                Integer value = userFilter.get(key);
                if (value != null) {
                    if (value == 0) {
                        continue;
                    }
                } else {
                    ReportFilterDefaultField reportFilterDefaultField = defaultFieldsMap.get(key);
                    if (reportFilterDefaultField != null && reportFilterDefaultField.isInitialHide()) {
                        continue;
                    }
                }
            }
            newMetaList.add(itemMap);
        }
        return newMetaList;
    }

    /**
     * 校验输入值合法性
     */
    private boolean isLegalData(IDataEntityProperty prop, Object value) {
        // Returns true for anything other than a base-data object or a multi-select collection.
        // For those it counts the selected records that also pass the field's query range, data
        // rule, data permission and special view permission, and requires that count to equal the
        // number selected. For example, three selected with two visible gives 2 ≠ 3, so the result
        // is false.
        QFilter idFilter = null;
        int currentCount = 0;
        String entityId;
        String orgProp;
        DynamicObjectType dt;
        if (prop instanceof BasedataProp && value instanceof DynamicObject) {
            DynamicObject data = (DynamicObject) value;
            BasedataProp basedataProp = (BasedataProp) prop;
            entityId = basedataProp.getBaseEntityId();
            orgProp = basedataProp.getOrgProp();
            currentCount = 1;
            dt = (DynamicObjectType) basedataProp.getComplexType();
            // An object without a pk builds no id filter and therefore passes.
            if (data.getPkValue() != null) {
                idFilter = new QFilter(dt.getPrimaryKey().getName(), "=", data.getPkValue());
            }
        } else if (prop instanceof MulBasedataProp && value instanceof DynamicObjectCollection) {
            DynamicObjectCollection data = (DynamicObjectCollection) value;
            MulBasedataProp mulBasedataProp = (MulBasedataProp) prop;
            entityId = mulBasedataProp.getBaseEntityId();
            orgProp = mulBasedataProp.getOrgProp();
            List<Object> pkList = new ArrayList<>(data.size());
            for (DynamicObject row : data) {
                pkList.add(row.get(mulBasedataProp.getRefIdProp()));
                currentCount++;
            }
            dt = (DynamicObjectType) mulBasedataProp.getComplexType();
            // An empty collection builds no id filter and passes as well.
            if (!CollectionUtils.isEmpty(pkList)) {
                idFilter = new QFilter(dt.getPrimaryKey().getName(), "in", pkList);
            }
        } else {
            return true;
        }

        long userId = RequestContext.get().getCurrUserId();
        String appId = this.getView().getFormShowParameter().getAppId();

        //支持查询范围、数据权限
        //获取查询范围相关
        List<QFilter> qFilters = FilterUtil.buildBaseDataPropertyQFilters(this.getModel(), entityId, (IBasedataField) prop, appId, this.getView().getFormShowParameter().getPermissionItemId());
        //数据权限
        List<Long> useOrgIds = new ArrayList<>(1);
        // Data rules are evaluated for a single org: the value of the field's org property, else
        // the form's main org, else zero.
        long orgId = getUsedOrgId(orgProp);
        useOrgIds.add(orgId);

        IDataEntityType dataEntityType = this.getModel().getDataEntityType();
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        QFilter dataRuleFilter = permissionService.getDataRuleForBdProp(userId, appId, dataEntityType, prop.getName(), this.getView().getFormShowParameter().getPermissionItemId(), useOrgIds, new HashMap(0));
        if (dataRuleFilter != null) {
            qFilters.add(dataRuleFilter);
        }

        qFilters.addAll(FilterUtil.buildDataPermFilter(userId, appId, entityId));
        if (StringUtils.isNotEmpty(entityId)) {
            qFilters.add(PermissionFilterUtil.getSpecialDataPermissionFilter(appId, entityId, "view"));
        }

        // Null results from any of the filter builders are removed before the check.
        qFilters.removeIf(Objects::isNull);

        // With no id filter, or with no permission-related filters left, the value is accepted
        // without a query.
        if (idFilter != null && !CollectionUtils.isEmpty(qFilters)) {
            qFilters.add(idFilter);
            ORM orm = ORM.create();
            int count = orm.count(this.getClass().getName(), dt.getName(), qFilters.toArray(new QFilter[0]));
            return count == currentCount;
        }
        return true;
    }

    private long getUsedOrgId(String prop) {
        // With an org property name, the model's value under that name plus _id is used and cast
        // to long; otherwise the form's main org is used, or zero when the form has none.
        long orgId = 0L;
        if (StringUtils.isNotEmpty(prop)) {
            Object value = getModel().getValue(prop + "_id");
            if (value != null) {
                orgId = (long)value;
            }
        } else {
            String mainOrg = getModel().getDataEntityType().getMainOrg();
            orgId = StringUtils.isNotEmpty(mainOrg) ? this.getMainOrgId(mainOrg) : 0L;
        }
        return orgId;
    }

    private long getMainOrgId(String mainOrg) {
        // The main org may be stored as a referenced object, whose pk is parsed through its string
        // form, or as a Long; any other shape gives zero.
        DynamicObject obj = getModel().getDataEntity();
        long orgId = 0L;
        Object orgObj = obj.get(mainOrg);
        if (orgObj == null) {
            return orgId;
        }

        if (orgObj instanceof DynamicObject) {
            orgId = Long.parseLong(String.valueOf(((DynamicObject) orgObj).getPkValue()));
        } else if (orgObj instanceof Long) {
            orgId = (long) orgObj;
        }

        return orgId;
    }
}
