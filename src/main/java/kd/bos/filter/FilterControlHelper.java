/*
 * Converts the filter rows a filter container's client posts into filter parameters on a shared
 * ControlContext. It also builds and answers base-data selection (F7) dialogs for filter columns,
 * and replays the user's entered rows as column defaults. parseFilterValues is the main path: it
 * builds the context, fires the search-click listeners, folds the client rows into column defaults
 * and builds the context a second time. It then appends link-query keys and ordering before firing
 * the after-search and switch-mode listeners. Calls share the container's child controls, the
 * filter model, the context, the list cache and the last common F7 pick recorded by
 * closeCallBackForBaseData.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.OrderByParameter;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.filter.mcontrol.MobCommonBaseDataFilterColumn;
import kd.bos.filter.mcontrol.MobCommonDateFilterColumn;
import kd.bos.filter.mcontrol.MobCommonFilterColumn;
import kd.bos.form.FilterF7Helper;
import kd.bos.form.MessageProxy;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.AfterSearchClickListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.control.events.SwitchModeEvent;
import kd.bos.form.control.events.SwitchModeListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.list.ControlContext;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListCache;
import kd.bos.list.ViewCommonUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermDimObjResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

/**
 * 此类为页面使用公共查询的辅助工具类
 */
public class FilterControlHelper {

    /**
     * Keys into the posted filter-values map: the fast-search rows and the common filter panel
     * rows. buildContext also reads a "schemefilter" key written literally.
     */
    private static final String FAST_FILTER = "fastfilter";
    private static final String CUSTOM_FILTER = "customfilter";
    /**
     * 公共查询上下文
     */
    private ControlContext context;
    /**
     * Searched through getItems for filter columns and grid views; it also supplies the view, the
     * app id and the control key used in client messages.
     */
    private Container container;
    /**
     * Turns row lists into FilterParameter objects and holds the FilterObject fields, the selected
     * main-org ids and the status flags copied onto the context.
     */
    private IFilterModel filterModel;
    /**
     * 公共查询parentEntityType
     */
    private MainEntityType mainEntityType;

    /**
     * 联查主键集合
     */
    private LinkQueryPkIdCollection linkQueryPkIdCollection = new LinkQueryPkIdCollection();

    /**
     * When set, closeCallBackForBaseData sends these ids and values instead of loading them from
     * the returned rows.
     */
    private SimpleBaseData simpleBaseData;

    SimpleBaseData getSimpleBaseData() {
        return simpleBaseData;
    }

    void setSimpleBaseData(SimpleBaseData simpleBaseData) {
        this.simpleBaseData = simpleBaseData;
    }

    private LinkQueryPkIdCollection getLinkQueryPkIdCollection() {
        return linkQueryPkIdCollection;
    }

    void setLinkQueryPkIdCollection(LinkQueryPkIdCollection linkQueryPkIdCollection) {
        this.linkQueryPkIdCollection = linkQueryPkIdCollection;
    }

    /**
     * Fired last in parseFilterValues. Each setter below replaces the whole list, so passing null
     * makes the matching loop throw NullPointerException.
     */
    private List<SwitchModeListener> switchModeListeners;

    public void setSwitchModeListeners(List<SwitchModeListener> switchModeListeners) {
        this.switchModeListeners = switchModeListeners;
    }

    /**
     * Fired after the first context build, before client rows are folded into defaults; listeners
     * may still change the posted map.
     */
    private List<SearchClickListener> searchClickListeners;

    public void setSearchClickListeners(List<SearchClickListener> searchClickListeners) {
        this.searchClickListeners = searchClickListeners;
    }

    /**
     * Fired after the final context build, with ordering and link-query keys already applied.
     */
    private List<AfterSearchClickListener> afterSearchClickListeners;

    public void setAfterSearchClickListeners(List<AfterSearchClickListener> afterSearchClickListeners) {
        this.afterSearchClickListeners = afterSearchClickListeners;
    }

    /**
     * 存放公共查询中已选的基础资料过滤值
     */
    private String selectedCommomFilterFieldName;
    /**
     * Record the field name and selected primary keys (as strings) of the latest
     * "setCommonF7Value" pick; a cleared pick leaves them unchanged.
     */
    private List<Object> selectedCommomFilterFieldValues;

    protected String getSelectedCommomFilterFieldName() {
        return selectedCommomFilterFieldName;
    }

    protected List<Object> getSelectedCommomFilterFieldValues() {
        return selectedCommomFilterFieldValues;
    }

    /**
     * Passed unchanged to every FilterF7Helper that createF7FormShowParameter builds.
     */
    private List<BeforeFilterF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public void setBeforeF7SelectListeners(List<BeforeFilterF7SelectListener> beforeF7SelectListeners) {
        this.beforeF7SelectListeners = beforeF7SelectListeners;
    }

    private IFilterModel getFilterModel() {
        return filterModel;
    }

    private MainEntityType getEntityType() {
        return mainEntityType;
    }

    private ControlContext getContext() {
        return context;
    }

    private ListCache getListCache() {
        return listCache;
    }

    /**
     * Receives the model's selected values in the two-argument buildCommonFilter.
     */
    private ListCache listCache = null;
    {
        // The instance initializer runs before the constructor body, so these empty defaults are
        // in place even though the constructor sets none of them.
        this.selectedCommomFilterFieldName = "";
        this.selectedCommomFilterFieldValues = new ArrayList<>();
        this.searchClickListeners = new ArrayList<>();
        this.afterSearchClickListeners = new ArrayList<>();
        this.switchModeListeners = new ArrayList<>();
    }

    /**
     * No argument is checked; a null container fails at the first getItems call, and a null
     * context fails at the first buildContext.
     */
    public FilterControlHelper(Container container, IFilterModel filterModel, MainEntityType mainEntityType, ControlContext context, ListCache listCache) {
        this.container = container;
        this.filterModel = filterModel;
        this.mainEntityType = mainEntityType;
        this.context = context;
        this.listCache = listCache;
    }

    /**
     * 获取容器的所有子控件
     * 
     * @return 子控件
     */
    private List<Control> getItems() {
        return this.container.getItems();
    }

    /**
     * 获取公共查询控件的所有列
     * 
     * @return 公共查询控件的所有列
     */
    private List<FilterColumn> getCommonFilterColumns() {
        // Direct FilterColumn children come first in container order, then the columns inside each
        // FilterGridView or FastSearchGridView; SchemeFilterView columns are not gathered here,
        // and black fields are dropped everywhere.
        List<FilterColumn> commonFilterColumns = new ArrayList<>();
        for (Control item : getItems()) {
            if (item instanceof FilterColumn) {
                FilterColumn filterColumn = (FilterColumn) item;
                if (!filterColumn.isBlackField()) {
                    commonFilterColumns.add(filterColumn);
                }
            } else if (item instanceof FilterGridView || item instanceof FastSearchGridView) {
                // Each grid view's children are cast to FilterColumn, so a child of another type
                // throws ClassCastException.
                for (Control childitem : ((AbstractFilterGridView) item).getFilterColumns()) {
                    FilterColumn filterColumn = (FilterColumn) childitem;
                    if (!filterColumn.isBlackField()) {
                        commonFilterColumns.add(filterColumn);
                    }
                }
            }
        }
        return commonFilterColumns;
    }

    /**
     * 设置公共查询filterobject的fields
     */
    private void setCommonFilterFields() {
        // Passes the FilterObject's full field list to every common column's addFilterFields. This
        // has to happen before the model turns rows into a parameter, so each step below calls it
        // first.
        FilterObject filterObject = getFilterModel().getFilterObject();
        List<FilterColumn> allFilterColumns = getCommonFilterColumns();
        for (FilterColumn filterColumn : allFilterColumns) {
            filterColumn.addFilterFields(filterObject.getAllFilterFields());
        }
    }

    /**
     * 从公共查询控件中根据fieldName查询控件
     * 
     * @param fieldName
     * @return 对应fieldName的控件
     */
    public FilterColumn getFilterColumn(String fieldName) {
        // Only direct FilterColumn children of the container are checked, so a column that lives
        // inside a grid view is not found and null comes back; fieldName must not be null.
        for (Control item : getItems()) {
            if (item instanceof FilterColumn) {
                FilterColumn filterColumn = (FilterColumn) item;
                if (!filterColumn.isBlackField() && fieldName.equals(filterColumn.getFilterFieldName())) {
                    return filterColumn;
                }
            }
        }
        return null;
    }

    /**
     * 从子控件中根据fieldName查询过滤列
     * 
     * @param fieldName
     * @param cls 容器类型
     * @return 过滤列
     */
    FilterColumn getFilterColumn(String fieldName, final Class<?> cls) {
        // Only grid views whose class is exactly cls match, so subclasses are skipped. For a
        // base-data scheme column and a name ending in "id", a derived id column is built on each
        // call, so either the column's own name or the derived column's name can be found.
        for (Control view : getItems()) {
            if (view instanceof IFilterGridView && view.getClass() == cls) {
                for (FilterColumn filterColumn : ((IFilterGridView) view).getFilterColumns()) {
                    if (!filterColumn.isBlackField()) {
                        SchemeFilterColumn baseDataIdFilterColumn = null;
                        if (filterColumn instanceof SchemeFilterColumn && filterColumn.isBaseDataProp()
                                && fieldName.endsWith("id")) {
                            baseDataIdFilterColumn = ((SchemeFilterColumn) filterColumn).creatBaseDataIdFilterColumn();
                        }
                        // The column's own name is tested before the derived id column, so a
                        // column whose own name matches is returned rather than its derived id
                        // column.
                        if (fieldName.equals(filterColumn.getFilterFieldName())) {
                            return filterColumn;
                        } else if (baseDataIdFilterColumn != null
                                && fieldName.equals(baseDataIdFilterColumn.getFilterFieldName())) {
                            return baseDataIdFilterColumn;
                        }
                    }
                }

            }
        }
        return null;
    }

    void setDependFieldMap(final Class<?> cls){
        // Every grid view of exactly cls rebuilds its dependency map, not just the first.
        for (Control view : getItems()) {
            if (view instanceof AbstractFilterGridView && view.getClass() == cls) {
                ((AbstractFilterGridView) view).setDependFieldMap();
            }
        }
    }

    /**
     * 拆分组合条件，为后续处理
     * 
     * @param filterValues
     * @return 拆分后的filter列表
     */
    private List<Map<String, List<Object>>> splitColumns(List<Map<String, List<Object>>> filterValues) {
        // Each row names its column in the first entry of "FieldName"; a row without that key
        // throws NullPointerException. Rows naming no direct column are dropped, and each kept row
        // may expand into several rows through the column's getFilterValues.
        List<Map<String, List<Object>>> splitFillterValues = new ArrayList<>();
        FilterObject filterObject = getFilterModel().getFilterObject();
        for (Map<String, List<Object>> value : filterValues) {
            String fieldName = value.get("FieldName").get(0).toString();
            FilterColumn filterColumn = getFilterColumn(fieldName);
            if (filterColumn == null) {
                continue;
            }
            // The column needs the main entity type before it can expand the row or resolve its
            // fields.
            filterColumn.setEntityType(getEntityType());
            splitFillterValues.addAll(filterColumn.getFilterValues(value));
            filterColumn.addFilterFields(filterObject.getAllFilterFields());
        }
        return splitFillterValues;
    }

    /**
     * 构建公共查询控件的filterParameter
     * 
     * @param filter
     * @return filterParameter
     */
    private FilterParameter buildCommonFilter(List<Map<String, List<Object>>> filter) {
        // Order matters: fields are registered, then rows are split, then the model builds the
        // parameter from both.
        setCommonFilterFields();
        List<Map<String, List<Object>>> splitFillterValues = splitColumns(filter);
        return getFilterModel().getCommonFilterParameter(splitFillterValues);
    }

    /**
     * 构建公共查询的context
     * 
     * @param filterValues
     */
    public void buildContext(Map<String, List<Map<String,List<Object>>>> filterValues) {
        // Without a "customfilter" entry the client query parameter on the context is reset to
        // null, unlike the two-argument overload, which leaves it as it was.
        FilterParameter filterParameter = null;
        if (filterValues.containsKey(CUSTOM_FILTER)) {
            filterParameter = buildCommonFilter(filterValues.get(CUSTOM_FILTER));
        }
        getContext().setClientQueryFilterParameter(filterParameter);
        getContext().setContainMainOrg(getFilterModel().isContainMainOrg());
        getContext().setMainOrgNoLimit(getFilterModel().isMainOrgNoLimit());
        getContext().setContainBillStatus(getFilterModel().isContainBillStatus());
        getContext().setContainUsedStatus(getFilterModel().isContainUsedStatus());
        // Reads the same system property as doBuildContext, defaulting to false; the permitted ids
        // are stored on the context and the return value is dropped.
        setSelectedMainOrgIds(Boolean.parseBoolean(System.getProperty("bos.filter.isNeedCheckMainOrgs", "false")));
    }

    /**
     * 留着给公共控件使用
     * @param filterColumn
     */
    public static void createBlankProp(FilterColumn filterColumn) {
        filterColumn.createBlankProp();
    }

    /**
     * 获取智能控件的所有列
     *
     * @return 智能控件的所有列
     */
    private List<FilterColumn> getSchemeFilterColumns() {
        // Columns come from SchemeFilterView and FastSearchGridView. For a base-data scheme
        // column, its derived id column is added just before the column itself, so both names are
        // known to the FilterObject.
        List<FilterColumn> schemeFilterColumns = new ArrayList<>();
        for (Control item : getItems()) {
            if (item instanceof SchemeFilterView || item instanceof FastSearchGridView) {
                for (Control childitem : ((AbstractFilterGridView) item).getFilterColumns()) {
                    FilterColumn filterColumn = (FilterColumn) childitem;
                    if (!filterColumn.isBlackField()) {
                        if(filterColumn instanceof SchemeFilterColumn && filterColumn.isBaseDataProp()){
                            //智能控件产生一个基础资料ID 过滤列
                            SchemeFilterColumn idSchemeFilterColumn = ((SchemeFilterColumn) filterColumn).creatBaseDataIdFilterColumn();
                            if(idSchemeFilterColumn != null){
                                schemeFilterColumns.add(idSchemeFilterColumn);
                            }
                        }
                        schemeFilterColumns.add(filterColumn);
                    }
                }
            }
        }
        return schemeFilterColumns;
    }

    /**
     * 智能控件设置filterObject的fields
     */
    private void setSchemeFilterFields() {
        FilterObject filterObject = getFilterModel().getFilterObject();
        List<FilterColumn> allFilterColumns = getSchemeFilterColumns();
        for (FilterColumn filterColumn : allFilterColumns) {
            filterColumn.addFilterFields(filterObject.getAllFilterFields());
        }
    }

    /**
     * 构建智能控件filterParameter
     * @param fastFilter 快速查询值
     * @param filter 过滤列的值
     */
    private void buildSchemeFilter(List<Map<String, List<Object>>> fastFilter, List<Map<String, List<Object>>> filter) {
        // The scheme path sets both the fast and the client parameters but does not touch the list
        // cache, unlike the common path.
        setSchemeFilterFields();
        getContext().setFastQueryFilterParameter(filterModel.getFastFilterParameter(fastFilter));
        getContext().setClientQueryFilterParameter(filterModel.getSchemeFilterParameter(filter));
    }

    private void setSelectedValues(Map<String, Object> selectedValues) {
        getListCache().setSelectedValues(selectedValues);
    }

    /**
     * 构建公共查询filterParameter
     *
     * @param fastFilter 快速查询值
     * @param filter 过滤列的值
     */
    private void buildCommonFilter(List<Map<String, List<Object>>> fastFilter, List<Map<String, List<Object>>> filter) {
        // Common fields are always registered. Scheme fields are added as well when
        // ViewCommonUtil.checkCompare accepts the rows, so the model can resolve those fields too.
        setCommonFilterFields();
        if(ViewCommonUtil.checkCompare(filter)){
            setSchemeFilterFields();
        }
        getContext().setFastQueryFilterParameter(filterModel.getFastFilterParameter(fastFilter));
        // Rows are resolved against FilterGridView columns, including derived base-data id
        // columns, rather than direct children as in splitColumns.
        List<Map<String, List<Object>>> splitFillterValues = splitColumnsForFilterGridView(filter);
        getContext().setClientQueryFilterParameter(filterModel.getCommonFilterParameter(splitFillterValues));
        // The model's selected values go into the list cache after the parameter has been built
        // from the rows.
        setSelectedValues(filterModel.getSelectedValues());
    }

    /**
     * 拆分Columns
     *
     * @param filterValues
     * @return 拆分后的值
     */
    protected List<Map<String, List<Object>>> splitColumnsForFilterGridView(List<Map<String, List<Object>>> filterValues) {
        // Works like splitColumns, but the lookup goes through getFilterColumn with
        // FilterGridView, so columns inside the grid view are found. Unknown names are skipped,
        // and a row without "FieldName" throws NullPointerException.
        List<Map<String, List<Object>>> splitFillterValues = new ArrayList<>();
        FilterObject filterObject = getFilterModel().getFilterObject();
        for (Map<String, List<Object>> value : filterValues) {
            String fieldName = value.get("FieldName").get(0).toString();
            FilterColumn filterColumn = getFilterColumn(fieldName, FilterGridView.class);
            if (filterColumn == null) {
                continue;
            }
            filterColumn.setEntityType(getEntityType());
            splitFillterValues.addAll(filterColumn.getFilterValues(value));
            filterColumn.addFilterFields(filterObject.getAllFilterFields());
        }
        return splitFillterValues;
    }

    /**
     * 构建Context，过滤条件
     *
     * @param filterValues
     * @param isNeedCheckMainOrgs 是否需要判断组织隔离
     */
    protected void buildContext(Map<String, List<Map<String, List<Object>>>> filterValues, boolean isNeedCheckMainOrgs) {
        // "customfilter" wins over "schemefilter"; when neither key is present both query
        // parameters stay as they were on the context, and only the flags and main-org ids are
        // refreshed.
        if (filterValues.containsKey(CUSTOM_FILTER)) {
            buildCommonFilter(filterValues.get(FAST_FILTER), filterValues.get(CUSTOM_FILTER));
        }else if(filterValues.containsKey("schemefilter")){
            buildSchemeFilter(filterValues.get(FAST_FILTER), filterValues.get("schemefilter"));
        }
        getContext().setContainMainOrg(getFilterModel().isContainMainOrg());
        getContext().setMainOrgNoLimit(getFilterModel().isMainOrgNoLimit());
        getContext().setContainBillStatus(getFilterModel().isContainBillStatus());
        getContext().setContainUsedStatus(getFilterModel().isContainUsedStatus());
        // Main-org ids are pruned by permission only when isNeedCheckMainOrgs is true, and the
        // result is also handed to a FilterContainer.
        List<Long> hasRightMainOrgIds = setSelectedMainOrgIds(isNeedCheckMainOrgs);
        if(container instanceof FilterContainer){
            ((FilterContainer)container).setSelectedMainOrgIds(hasRightMainOrgIds);
        }
    }

    /**
     * 设置主业务组织是否有权限
     */
    private List<Long> setSelectedMainOrgIds(boolean isNeedCheckMainOrgs) {
        // Without a check, or with no selected orgs, the ids are copied as they are. Otherwise
        // PermissionService returns the orgs the user may use for this app, entity and permission
        // item, and ids outside that set are removed from the model's list. For example, selected
        // [1, 2, 3] with permitted [2, 3] gives [2, 3]; with full permission all three stay.
        List<Long> buildAfterMainOrgs = getFilterModel().getSelectedMainOrgIds();
        List<Long> hasRightMainOrgIds = new ArrayList<>();
        if(!isNeedCheckMainOrgs || buildAfterMainOrgs.isEmpty()){
            //1.不需要过滤
            hasRightMainOrgIds.addAll(buildAfterMainOrgs);
        }else {
            //1.需要过滤
            PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
            // The request user id must parse as a long, otherwise NumberFormatException is thrown.
            long userId = Long.parseLong(RequestContext.get().getUserId());
            HasPermDimObjResult hasPermDimObjResult = permissionService.getHasPermDimObjs(userId, container.getView().getFormShowParameter().getAppId(), getEntityType().getName(), "47150e89000000ac");
            if(!hasPermDimObjResult.hasAllDimObjPerm()){
                List<Long> newDim = hasPermDimObjResult.getHasPermDimObjs();
                buildAfterMainOrgs.removeIf(dim -> !newDim.contains(dim));
            }
            hasRightMainOrgIds.addAll(buildAfterMainOrgs);
        }
        getContext().setSelectedMainOrgIds(hasRightMainOrgIds);
        return hasRightMainOrgIds;
    }

    /**
     * 获取基础资料实体的主实体
     *
     * @param dataEntityType
     * @return 基础资料实体的主实体
     */
    private MainEntityType getBaseDataMainEntityType(IDataEntityType dataEntityType) {
        // Climbs the parent chain until it reaches a MainEntityType; for a property on an entry,
        // the entry type's parent main entity is returned. A chain that ends first gives null.
        if (dataEntityType instanceof MainEntityType) {
            return (MainEntityType) dataEntityType;
        } else if (dataEntityType != null) {
            return getBaseDataMainEntityType(dataEntityType.getParent());
        }
        return null;
    }

    /**
     * 创建F7界面参数
     *
     * @param fieldName 列名
     * @param clientMethodName 客户端方法名
     * @param filterColumn 控件
     * @param entityId 实体id
     * @return F7界面参数
     */
    public FilterF7Helper createF7FormShowParameter(String fieldName, String clientMethodName, FilterColumn filterColumn, String entityId) {
        // A missing column throws KDBizException naming the entity, the field and its own error
        // code; the missing FilterField case below uses a second code.
        if (filterColumn == null) {
            throw new KDBizException(BosErrorCode.fieldNotExist,
                new Object[]{getEntityType().getName(), String.format(ResManager.loadKDString("%1$s，错误代码: %2$s", "FilterColumn_1",
                    "bos-form-core", new Object[0]),
                fieldName, "FIELDNOTEXISTS000009")});
        }
        // These defaults apply when the column has no entity type: the reference entity is the
        // entityId argument, there are no QFilters, and there is no ref prop key or caption;
        // isMulti is never changed.
        List<QFilter> qfilters = new ArrayList<>();
        String refPropKey = null;
        String refEntityId = entityId;
        String caption = null;
        boolean isMulti = false;
        // The entity type is set first, so the check below is true whenever this helper holds a
        // main entity type.
        filterColumn.setEntityType(getEntityType());
        filterColumn.setView(container.getView());
        IBasedataField basedataProp = null;
        if (filterColumn.getEntityType() != null) {
            FilterField filterField = filterColumn.getFilterField();
            if (filterField == null) {
                throw new KDBizException(BosErrorCode.fieldNotExist,
                    new Object[]{getEntityType().getName(), String.format(ResManager.loadKDString("%1$s，错误代码: %2$s", "FilterColumn_1",
                        "bos-form-core", new Object[0]),
                    fieldName, "FIELDNOTEXISTS000010")});
            }
            // The filter field's latest parent must be a base-data field; its referenced entity,
            // the column's QFilters and the field's ref prop key replace the defaults.
            basedataProp = (IBasedataField) filterColumn.getLatestParent();
            refEntityId = filterColumn.getBaseDataEntityType(basedataProp).getName();
            qfilters = filterColumn.getFilter0(basedataProp);
            refPropKey =filterColumn.getFilterField().getRefPropKey();
            // For assistant data, the F7 caption becomes the assistant data group's name.
            if(basedataProp instanceof AssistantProp) {
            	AssistantProp assistantProp = (AssistantProp)basedataProp;
            	String groupId = assistantProp.getAsstTypeId();
            	caption = getAssistantDataGroupName(groupId);
            }
        }
        FilterF7Helper filterF7Helper = new FilterF7Helper(refEntityId, fieldName, isMulti, refPropKey, clientMethodName);
        if (basedataProp != null) {
            // The entity that owns the base-data property, found by climbing its parents, becomes
            // the helper's entity type id when one exists.
            MainEntityType billEntityType =  getBaseDataMainEntityType(((IDataEntityProperty) basedataProp).getParent());
            if (billEntityType!= null) {
                filterF7Helper.setEntityTypeId(billEntityType.getName());
            }
            filterF7Helper.setMainOrg(filterColumn.isMainOrgProp((IDataEntityProperty) basedataProp));// 设置是否受启用组织隔离约束
        }
        filterF7Helper.setCurrentBillEntityTypeId(getEntityType().getName());
        filterF7Helper.setOrgFieldName(filterColumn.getFieldName());
        filterF7Helper.setAppId(container.getView().getFormShowParameter().getAppId());
        filterF7Helper.setFilterColumn(filterColumn);
        filterF7Helper.setBasedataProp(basedataProp);
        // Plugin-supplied initial QFilters are only available on CommonFilterColumn.
        if (filterColumn instanceof CommonFilterColumn) {
            filterF7Helper.setCommonFilterInitFilters(((CommonFilterColumn) filterColumn).getPluginInitQFilters());
        }
        filterF7Helper.setBeforeF7SelectListeners(this.beforeF7SelectListeners);
        filterF7Helper.setQfilters(qfilters);
        // A blank caption is not sent, so the helper keeps its own caption.
        if(StringUtils.isNotBlank(caption)){
			filterF7Helper.setCaption(caption);
        }
        return filterF7Helper;
    }
    
    private String getAssistantDataGroupName(String grouId){
    	// Starts from a localized default title. When a group id is given, the group's id and name
    	// are read through the cache; the id must parse as a long, and only the first returned
    	// entry is used.
    	String name = ResManager.loadKDString("辅助资料详情", "FilterContainer_3", "bos-form-core", new Object[0]);
        if(grouId != null){
        	Set<String> selectFields = new HashSet<>(2);
        	selectFields.add("id");
        	selectFields.add("name");
        	DynamicObjectType dt = EntityMetadataCache.getSubDataEntityType("bos_assistantdatagroup", selectFields);
        	Map<Object, DynamicObject> groupObjs = BusinessDataReader.loadFromCache(new Object[] {Long.parseLong(grouId)}, dt);
        	if(groupObjs != null && !groupObjs.isEmpty()) {
        		DynamicObject groupObj = groupObjs.entrySet().iterator().next().getValue();
        		ILocaleString localeName = (ILocaleString)groupObj.getLocaleString("name");
        		// A group without a localized name keeps the default title.
        		name = localeName != null ? localeName.getLocaleValue() : name;
        	}
        }
        return name;
    }

    public static BasedataEntityType getBasedataEntityType(FilterF7Helper filterF7Helper) {
        // Resolves the base-data entity from the column and base-data field stored on a helper
        // that createF7FormShowParameter filled.
        return filterF7Helper.getFilterColumn().getBaseDataEntityType(filterF7Helper.getBasedataField());
    }

    /**
     * 引用基础资料回调
     * @param e
     * @param customParams
     */
    public void closeCallBackForBaseData(ClosedCallBackEvent e, String[] customParams) {
        // Any other return value, including null when the dialog is closed without a pick, ends
        // the callback with nothing sent.
        if (!(e.getReturnData() instanceof ListSelectedRowCollection)) {
            return;
        }
        // customParams layout: [0] base-data entity id, [1] client type, [2] row index, [3] field
        // key, [4] client method name, [5] field name. Fewer entries throw
        // ArrayIndexOutOfBoundsException, and a non-numeric [1] or [2] throws
        // NumberFormatException.
        int clientType = Integer.parseInt(customParams[1]);
        int rowIndex = Integer.parseInt(customParams[2]);
        String fieldKey = customParams[3];
        String clientMethodName = customParams[4];
        String fieldName = customParams[5];

        ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
        List<Object> selectedIds = new ArrayList<>();
        if (rows != null) {
            for (ListSelectedRow listSelectedRow : rows) {
                // Keys are stored as strings whatever their original type.
                selectedIds.add(listSelectedRow.getPrimaryKeyValue().toString());
            }

            //清除选择时，返回空的主键和值列表
            if (rows.isClearFlag()) {
                // The field name, not the field key, addresses the client here; the recorded
                // common selection is left unchanged.
                MessageProxy.sendBaseDataSetValueAction(container.getKey(), fieldName, container.getView(),
                    clientType, rowIndex, clientMethodName, new ArrayList<>(),
                    new ArrayList<>());
                return;
            }

            // The entity id in customParams[0] must name a base-data entity, or the cast fails.
            BasedataEntityType basedataEntityType =
                (BasedataEntityType) EntityMetadataCache.getDataEntityType(customParams[0]);
            // A common-filter F7 records the pick for the getters and sends the rows themselves.
            // Any other method name sends ids and display values from simpleBaseData.
            if ("setCommonF7Value".equals(clientMethodName)) {
            	selectedCommomFilterFieldName = fieldName;
            	selectedCommomFilterFieldValues = selectedIds;
                MessageProxy.sendBaseDataSetValueAction(container.getKey(), fieldKey, fieldName, basedataEntityType, rows,
                    container.getView(), clientType, rowIndex, clientMethodName);
            } else {
                // A preset simpleBaseData takes precedence over loading from the returned rows.
                SimpleBaseData simpleBaseData = this.simpleBaseData == null
                        ? SimpleBaseData.loadSimpleBaseData(basedataEntityType, rows, fieldKey)
                        : this.simpleBaseData;
                MessageProxy.sendBaseDataSetValueAction(container.getKey(), fieldName, container.getView(),
                    clientType, rowIndex, clientMethodName, simpleBaseData.getIds(),
                    simpleBaseData.getValues());
            }
        }
    }

    /**
     * The last "customfilter" row is taken as the one being edited. Null is returned when the map
     * is null or the list is missing or empty.
     */
    private Map<String, List<Object>> getCurrentCommonFilter(Map<String, List<Map<String, List<Object>>>> filterValues) {
        if (filterValues == null) {
            return null;
        }
        List<Map<String, List<Object>>> filter = filterValues.get(CUSTOM_FILTER);
        Map<String, List<Object>> currentCommonFilter = null;
        if (filter != null && !filter.isEmpty()) {
            currentCommonFilter = filter.get(filter.size() - 1);
        }
        return currentCommonFilter;
    }
    void parseFilterValues(final Map<String, List<Map<String, List<Object>>>> filterValues, final String entryEntity,final Function<List<FilterColumn>,List<FilterColumn>> filterColumnFilterFunction) {
        // Columns come from the shown columns of the last FilterGridView in container order, since
        // each match overwrites the list. With no grid view the list stays empty.
        List<FilterColumn> commonFilterColumns = new ArrayList<>();
        for (Control item : getItems()) {
            if (item instanceof FilterGridView) {
                FilterGridView filterGridView = (FilterGridView) item;
                // A FilterContainer is told which grid view it holds before the columns are read.
                if(container instanceof FilterContainer){
                    ((FilterContainer)container).setFilterMode(item);
                }
                commonFilterColumns = filterGridView.getShowFilterColumns(false);
            }
        }
        // The optional function may narrow or replace the columns; the sort rows are always empty
        // on this path.
        parseFilterValues(filterValues, new ArrayList<>(), entryEntity, filterColumnFilterFunction != null ? filterColumnFilterFunction.apply(commonFilterColumns) : commonFilterColumns);
    }

    /**
     * Uses the direct and grid-view common columns, with the caller's sort rows.
     */
    public void parseFilterValues(Map<String, List<Map<String, List<Object>>>> filterValues, List<Map<String, List<Object>>> sortFilter, String entryEntity) {
        parseFilterValues(filterValues,sortFilter,entryEntity,getCommonFilterColumns());
    }
    private void parseFilterValues(Map<String, List<Map<String, List<Object>>>> filterValues, List<Map<String, List<Object>>> sortFilter, String entryEntity,List<FilterColumn> commonFilterColumns) {
        // The first build gives the search-click listeners the current parameters to inspect or
        // change.
        doBuildContext(filterValues);
        Map<String, List<Object>> currentCommonFilter = getCurrentCommonFilter(filterValues);
        //调用插件
        SearchClickEvent evt = new SearchClickEvent(container, filterValues, entryEntity, getFilterModel(), getContext().getClientQueryFilterParameter(), currentCommonFilter, getContext().getFastQueryFilterParameter().getQFilters());
        // Defaults come from all the given columns, including virtual ones, so listeners can
        // compare them with the posted rows.
        evt.setDefaultCommonFilters(AbstractFilterGridView.getDefaultFilterValuesWithVirtural(commonFilterColumns, getEntityType()));
        for (SearchClickListener searchClickListener : searchClickListeners) {
            searchClickListener.click(evt);
        }

        // The posted "customfilter" rows are rewritten into column defaults before the second
        // build.
        collectCommonFilterValues(filterValues, commonFilterColumns, currentCommonFilter);
        // The second build turns any listener changes and the rewritten rows into the final
        // parameters.
        doBuildContext(filterValues);
        // Link-query keys are added after the final build, so that build cannot replace them; they
        // narrow the client query parameter.
        if (!getLinkQueryPkIdCollection().isEmpty()) {
            getContext().getClientQueryFilterParameter().getQFilters().add(getLinkQueryPkIdCollection().toQFilter());
        }

        //设置排序
        OrderByParameter orderByFilterParameter = getFilterModel().getOrderByFilterParameter(sortFilter);
        // An order-by is applied only when its text is not blank; otherwise the parameter keeps
        // any order it already had.
        if (orderByFilterParameter != null && StringUtils.isNotBlank(orderByFilterParameter.toString())) {
            getContext().getClientQueryFilterParameter().setOrderBy(orderByFilterParameter.toString());
        }

        // A new event carries the final parameters; the switch-mode listeners receive this same
        // event.
        evt = new SearchClickEvent(container, filterValues, entryEntity, getFilterModel(), getContext().getClientQueryFilterParameter(), currentCommonFilter, getContext().getFastQueryFilterParameter().getQFilters());
        for (AfterSearchClickListener afterSearchClickListener : afterSearchClickListeners) {
            afterSearchClickListener.click(evt);
        }

        SwitchModeEvent switchModeEvent = new SwitchModeEvent(container);
        switchModeEvent.setSearchClickEvent(evt);

        for (SwitchModeListener switchModeListener : switchModeListeners) {
            switchModeListener.switchMode(switchModeEvent);
        }
    }
    private void collectCommonFilterValues(Map<String, List<Map<String, List<Object>>>> filterValues, List<FilterColumn> commonFilterColumns, Map<String, List<Object>> currentCommonFilter) {
        //公共查询的采集条件
        if (filterValues != null && filterValues.containsKey(CUSTOM_FILTER)) {
            List<Map<String, List<Object>>> filter = filterValues.get(CUSTOM_FILTER);
            filterValues.put(CUSTOM_FILTER, getDefaultFilter(commonFilterColumns, filter, currentCommonFilter));
        }
    }

    /**
     * 缓存公共查询控件数据
     * @param fastFilter
     * @param filter
     * @param entryEntity
     */
    public void cacheFilterValues(final List<Map<String, List<Object>>> fastFilter, final List<Map<String, List<Object>>> filter, final String entryEntity) {
        // The rows are wrapped under the "customfilter" key, cached on the container when it
        // supports caching, and split again into fast and other values for the context's
        // ControlFilters.
        FilterContainerFilterValues cachedFilterValues
                = new FilterContainerFilterValues(fastFilter, CUSTOM_FILTER, filter, entryEntity);

        if (container instanceof IFilterControlCache) {
            ((IFilterControlCache) container).setCachedFilterValues(cachedFilterValues);
        }

        ControlFilters controlFilters = new ControlFilters(
                cachedFilterValues.getFastFilterValues(),
                cachedFilterValues.getOtherFilterValues()
        );
        getContext().setControlFilters(controlFilters);
        getContext().setEntryEntity(entryEntity);
    }

    private void doBuildContext(Map<String, List<Map<String, List<Object>>>> filterValues) {
        // A FilterContainer uses the two-argument build with a main-org permission check set by
        // the "bos.filter.isNeedCheckMainOrgs" system property, default false; other containers
        // use the common-only build.
        if (container instanceof FilterContainer) {
            buildContext(filterValues, Boolean.parseBoolean(System.getProperty("bos.filter.isNeedCheckMainOrgs", "false")));
        } else {
            buildContext(filterValues);
        }
    }

    /**
     * 获取默认过滤条件列
     *
     * @param commonFilterColumns
     * @param filter
     * @param currentCommonFilter
     * @return Map(字段名，compare长度，比较类型和值列表)
     */
    private List<Map<String, List<Object>>> getDefaultFilter(List<FilterColumn> commonFilterColumns,
        List<Map<String, List<Object>>> filter, Map<String, List<Object>> currentCommonFilter) {
        // Client rows that match a column (see addClientFilters) come first, then each column
        // default whose first FieldName is not yet present. For example, client rows for "name"
        // plus defaults for "name" and "status" give the client "name" row and the default
        // "status" row.
        List<Map<String, List<Object>>> templateDefaultFilter = new ArrayList<>();
        List<Map<String, List<Object>>> defaultFilter = AbstractFilterGridView.getFilterValues(commonFilterColumns, getEntityType());
        // Dependencies are read from the FilterGridView even when the columns came from elsewhere.
        Map<String, List<DependField>> dependFieldMap = getDependFieldMap(FilterGridView.class);
        addClientFilters(commonFilterColumns, currentCommonFilter, templateDefaultFilter, filter, dependFieldMap,
            getDependFieldColumn(commonFilterColumns, currentCommonFilter));
        for (Map<String, List<Object>> tempDefaultFilter : defaultFilter) {
            boolean isContain = false;
            for (Map<String, List<Object>> tempFilter : templateDefaultFilter) {
                List<Object> defaultFieldNames = tempDefaultFilter.get("FieldName");
                List<Object> fieldNames = tempFilter.get("FieldName");
                if (defaultFieldNames.get(0).equals(fieldNames.get(0))) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                templateDefaultFilter.add(tempDefaultFilter);
            }
        }
        return templateDefaultFilter;

    }

    AbstractFilterGridView getAbstractFilterGridView(final Class<?> cls){
        // Returns the first grid view of exactly cls, or null.
        for (Control item : getItems()) {
            // 只处理过滤面板，防止其它面板控件调用到此处
            if (item instanceof AbstractFilterGridView && item.getClass() == cls) {
                return (AbstractFilterGridView) item;
            }
        }
        return null;
    }

    Map<String, List<DependField>> getDependFieldMap(final Class<?> cls) {
        // An empty map is returned when no grid view of exactly cls exists; with several, the last
        // one's map is used.
        Map<String, List<DependField>> dependFieldMap = new HashMap<>();
        for (Control item : getItems()) {
            // 只处理过滤面板，防止其它面板控件调用到此处
            if (item instanceof AbstractFilterGridView && item.getClass() == cls) {
                dependFieldMap = ((AbstractFilterGridView) item).getDependFieldMap();
            }
        }
        return dependFieldMap;
    }

    /**
     * 客户端（界面）输入的过滤条件，添加到默认过滤条件
     *
     * @param commonFilterColumns
     * @param currentCommonFilter
     * @param templateDefaultFilter
     * @param filter
     * @param dependFieldMap
     * @param dependFieldColumn
     */
    private void addClientFilters(List<FilterColumn> commonFilterColumns,
        Map<String, List<Object>> currentCommonFilter,
        List<Map<String, List<Object>>> templateDefaultFilter, List<Map<String, List<Object>>> filter,
        Map<String, List<DependField>> dependFieldMap, FilterColumn dependFieldColumn) {
        // The current field is the column the user just edited. A client row is kept as a default
        // when its name matches a column, that column is not an item class bound to the current
        // item class type, and it does not depend on the current field. Several columns with the
        // same filter field name each add the row again.
        FilterField currentFilterField = dependFieldColumn != null ? dependFieldColumn.getFilterField() : null;
        for (Map<String, List<Object>> tempFilter : filter) {
            for (FilterColumn filterColumn : commonFilterColumns) {
                filterColumn.setEntityType(getEntityType());
                boolean notDependFilterColumn =
                    isNotDependFilterColumn(currentCommonFilter, dependFieldMap, dependFieldColumn, filterColumn);
                if (checkNotIsItemClassProp(currentFilterField, filterColumn) && // 类别单选时，设置默认值
                    tempFilter.get("FieldName").get(0).equals(filterColumn.getFilterFieldName())
                    && notDependFilterColumn) {// 依赖当前查询字段，设置默认值
                    templateDefaultFilter.add(tempFilter);
                    // Mobile columns keep the row but get no default values, and the loop moves on
                    // to the next row.
                    if (filterColumn instanceof MobCommonFilterColumn || filterColumn instanceof MobCommonDateFilterColumn || filterColumn instanceof MobCommonBaseDataFilterColumn) {
                        break;//移动端控件不设置默认值
                    }
                    /**
                     * 交互公共查询记录过滤条件默认值时，默认开启missing，会导致通过页面过滤查询的missing在预制控件的下拉框中被设置missing
                     */
                    if (filterColumn instanceof CommonFilterColumn) {
                        // A non-blank first compare value means the user picked a comparison, so
                        // the column stops loading the missing option into its drop-down.
                        List<Object> compare=tempFilter.get("Compare");
                        if (compare!=null&&!compare.isEmpty()) {
                            if(StringUtils.isNotBlank(compare.get(0))){
                                ((CommonFilterColumn) filterColumn).setNeedLoadMissing(false);
                            }
                        }
                    }
                    // The row's "Value" list becomes the column's default value.
                    filterColumn.setDefaultValues(tempFilter.get("Value"));
                }
            }
        }
    }

    /**
     * 判断当前filterColumn是否不是依赖的列
     *
     * @param currentCommonFilter
     * @param dependFieldMap
     * @param dependFieldColumn
     * @param filterColumn
     * @return
     */
    private boolean isNotDependFilterColumn(Map<String, List<Object>> currentCommonFilter,
        Map<String, List<DependField>> dependFieldMap, FilterColumn dependFieldColumn, FilterColumn filterColumn) {
        // A column with no entry in the dependency map keeps its row; otherwise the dependency is
        // checked against the edited field.
        return !dependFieldMap.containsKey(filterColumn.getFieldName()) || isNotDependCurrentFilterColumn(
            dependFieldMap, currentCommonFilter, dependFieldColumn != null ? dependFieldColumn.getFieldName() : null,
            filterColumn);
    }

    /**
     * 校验类别属性是否不是父类
     *
     * @param currentFilterField 类别属性（如果有的话）
     * @param filterColumn 过滤列
     * @return true：不是父类
     */
    private boolean checkNotIsItemClassProp(FilterField currentFilterField, FilterColumn filterColumn) {
        // True when there is no current field (nothing to depend on: the client's rows stay).
        // Otherwise true unless the current field is an item class type property and this column
        // is an item class property whose type property name equals the current field's name.
        return currentFilterField == null || (!(currentFilterField
            .getLatestParent() instanceof ItemClassTypeProp) || currentFilterField
            .getLatestParent() instanceof ItemClassTypeProp && (!(filterColumn
            .getLatestParent() instanceof ItemClassProp) || filterColumn
            .getLatestParent() instanceof ItemClassProp && !currentFilterField.getFieldName()
            .equals(((ItemClassProp) filterColumn.getLatestParent()).getTypePropName())));
    }

    /**
     * 当前列是否不是基于当前过滤列的依赖列<br>
     * true不是依赖列
     *
     * @param dependFieldMap
     * @param currentCommonFilter
     * @param dependFieldName
     * @param filterColumn
     * @return
     */
    private boolean isNotDependCurrentFilterColumn(Map<String, List<DependField>> dependFieldMap,
        Map<String, List<Object>> currentCommonFilter, String dependFieldName, FilterColumn filterColumn) {
        // The row is kept when nothing is being edited, when this column is the edited one, or
        // when its dependency chain never reaches the edited field. The current row must carry
        // "FieldName".
        return currentCommonFilter == null || currentCommonFilter.get("FieldName").get(0).equals(filterColumn.getFilterFieldName()) || !isDependCurrentCommonFilter(
            dependFieldMap, filterColumn.getFieldName(), dependFieldName);
    }

    /**
     * 获取当前依赖列
     *
     * @param commonFilterColumns
     * @param currentCommonFilter
     * @return
     */
    private FilterColumn getDependFieldColumn(List<FilterColumn> commonFilterColumns,
        Map<String, List<Object>> currentCommonFilter) {
        // Returns the first column whose filter field name matches the edited row, or null when
        // there is no edited row or no match.
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            if (currentCommonFilter != null && currentCommonFilter.get("FieldName").get(0)
                .equals(commonFilterColumn.getFilterFieldName())) {
                return commonFilterColumn;
            }
        }
        return null;
    }

    /**
     * 是不是依赖当前查询字段
     *
     * @param dependFieldMap
     * @param currentFieldName
     * @param dependFieldName
     * @return
     */
    private boolean isDependCurrentCommonFilter(Map<String, List<DependField>> dependFieldMap, String currentFieldName,
        String dependFieldName) {
        // Walks dependencies through the map's field names. For example, with c -> [b] and b ->
        // [a], asking whether c depends on a fails the direct test on b, recurses into b and
        // matches a, giving true. Org dependencies never match directly but are still followed.
        List<DependField> dependFields = dependFieldMap.get(currentFieldName);
        if (dependFields == null || dependFields.isEmpty()) {
            return false;
        }
        for (DependField dependField : dependFields) {
            if (!(dependField instanceof OrgDependField) && dependField.getDependFieldName() != null && dependField
                .getDependFieldName().equals(dependFieldName)) {
                return true;
            }
            // Every entry of each dependency list is examined: a match returns true, any other
            // entry recurses on its depend field name and returns true only when that reaches the
            // current field. A cycle in the map with no match would recurse without end.
            if (isDependCurrentCommonFilter(dependFieldMap, dependField.getDependFieldName(), dependFieldName)) {
                return true;
            }
        }
        return false;
    }

}
