/*
 * Mobile filter-and-sort container that loads its child filter and sort columns from the bill
 * form's mobile list runtime metadata and binds them to a filter model, entity type, control
 * context and list cache, each built lazily. It sends column, entry-entity and scheme metadata to
 * the client. Before doing their own work, bindData, search, schemeSearch, refresh and f7Click all
 * first call setMetadata and then initChildControls, so the child columns hold the current view,
 * entity type and context. Each call creates its own FilterControlHelper over the same shared
 * model, context and cache, while scheme filters become QFilters stored as the context's scheme
 * query parameter. Registered listeners are notified on initialisation, search, after search, F7
 * selection and after binding.
 */
package kd.bos.filter.mcontrol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.SortObject;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.filter.AbstractFilterGridView;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.DefaultHiddenField;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.filter.FilterControlHelper;
import kd.bos.filter.IFilterControlCache;
import kd.bos.form.BindingContext;
import kd.bos.form.ControlTypes;
import kd.bos.form.FilterF7Helper;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.AfterSearchClickListener;
import kd.bos.form.control.events.MobFilterSortInitEvent;
import kd.bos.form.control.events.MobFilterSortInitListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.events.AfterBindDataEvent;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.list.ControlContext;
import kd.bos.list.ITemplateControl;
import kd.bos.list.ListCache;
import kd.bos.list.MobControlContext;
import kd.bos.list.ViewCommonUtil;
import kd.bos.list.query.SchemeQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.sdk.annotation.SdkPublic;

import org.jetbrains.annotations.NotNull;

/**
 * 移动端过滤容器
 */
@SdkPublic
public class MobFilterSort extends Container implements ITemplateControl, ICloseCallBack, IFilterControlCache {

    private static final Log log = LogFactory.getLog(MobFilterSort.class);
    private static final String BOS_FORM_CORE = "bos-form-core";
    /**
     * Key under which the custom filter rows are returned in the filter-value maps built by
     * buildCommonFilterValues.
     */
    private static final String CUSTOM_FILTER = "customfilter";
    /**
     * Key in the serialized filter scheme whose value is the base64 form of the scheme's filter
     * row list.
     */
    private static final String SCHEME = "scheme";
    /**
     * Key for fast filter values; the maps built here always put an empty list under it.
     */
    private static final String FAST_FILTER = "fastfilter";
    /**
     * Key in each scheme filter row whose list's first element names the filtered field.
     */
    private static final String FIELD_NAME = "FieldName";
    /**
     * Resolved lazily by getEntityType and reset to null by setBillFormId.
     */
    private MainEntityType entityType;

    public MobFilterSort() {
    }

    private LocaleString title;

    @SimplePropertyAttribute
    public LocaleString getTitle() {
        return title;
    }

    public void setTitle(LocaleString title) {
        this.title = title;
    }

    /**
     * Visibility code sent to the client as "vi" by createClientConfig, unless the control is
     * invisible.
     */
    private int visible;

    @SimplePropertyAttribute
    public int getVisible() {
        return visible;
    }

    @Override
    public void setVisible(int visible) {
        this.visible = visible;
    }

    /**
     * When false, loadSchemeList returns null and no scheme items are offered.
     */
    private boolean schemeQuery = false;

    @SimplePropertyAttribute(name = "SchemeQuery")
    public boolean isSchemeQuery() {
        return schemeQuery;
    }

    public void setSchemeQuery(boolean schemeQuery) {
        this.schemeQuery = schemeQuery;
    }

    private String billFormId;

    /**
     * Drops the cached entity type and filter model so both are rebuilt for the new form on next
     * use; entityId is kept, and getEntityType derives it from the form only while it is blank.
     */
    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
        entityType = null;
        filterModel = null;
    }

    public String getBillFormId() {
        return billFormId;
    }

    private String entityId;

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityId() {
        return entityId;
    }

    /**
     * Lazily replaced by a MobControlContext in getContext; shared with every child column and
     * helper.
     */
    ControlContext context = null;

    /**
     * Stamps this control's key on the context, so a null argument fails here with a
     * NullPointerException.
     */
    public void setContext(ControlContext context) {
        this.context = context;
        this.context.setFilterControlKey(getKey());
    }

    public ControlContext getContext() {
        if (context == null) {
            context = new MobControlContext();
            context.setFilterControlKey(getKey());
        }
        return context;
    }

    /**
     * Lazily created over the view's page cache and keyed by this control's key; holds cached
     * filter values and the mobile filter-sort parameter.
     */
    private ListCache listCache = null;

    /**
     * Needs a view that provides IPageCache, so it can only be called once the control is attached
     * to a view.
     */
    private ListCache getListCache() {
        if (listCache == null) {
            IPageCache pageCache = (IPageCache) getView().getService(IPageCache.class);
            listCache = new ListCache(pageCache, getKey());
        }
        return listCache;
    }

    public FilterContainerFilterValues getCachedFilterValues() {
        return getListCache().getCachedFilterValues();
    }

    @Override
    public void setCachedFilterValues(FilterContainerFilterValues cachedFilterValues) {
        getListCache().setCachedFilterValues(cachedFilterValues);
    }

    /**
     * F7 listeners are handed to the helper in f7Click, just before the selection form is built.
     */
    private List<BeforeFilterF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    /**
     * Notified at the end of every initChildControls run, with the filter and sort columns found
     * among the children.
     */
    private List<MobFilterSortInitListener> mobFilterSortInitListeners = new ArrayList<>();

    public void addMobFilterSortInitListener(MobFilterSortInitListener listener) {
        mobFilterSortInitListeners.add(listener);
    }

    /**
     * Passed to the helper for ordinary searches; scheme searches do not use them.
     */
    private List<SearchClickListener> searchClickListeners = new ArrayList<>();

    public void addSearchClickListener(SearchClickListener listener) {
        searchClickListeners.add(listener);
    }

    /**
     * Notified by both ordinary and scheme searches.
     */
    private List<AfterSearchClickListener> afterSearchClickListeners = new ArrayList<>();

    public void addAfterSearchClickListener(AfterSearchClickListener listener) {
        afterSearchClickListeners.add(listener);
    }

    private List<AfterBindDataListener> afterBindDataListeners = new ArrayList<>();

    public void addAfterBindDataListener(AfterBindDataListener listener) {
        afterBindDataListeners.add(listener);
    }

    /**
     * Resolution order: if billFormId is set and entityId is blank, entityId is filled from that
     * form's config; a still-blank id throws metaNotFound naming this control's key; otherwise the
     * type is looked up once and cached, and a failed lookup throws metaNotFound naming the entity
     * id.
     */
    public MainEntityType getEntityType() {

        if (StringUtils.isNotBlank(billFormId) && StringUtils.isBlank(entityId)) {
            entityId = FormMetadataCache.getFormConfig(billFormId).getEntityTypeId();
        }

        if (StringUtils.isBlank(getEntityId())) {
            throw new KDException(BosErrorCode.metaNotFound,
                String.format(ResManager.loadKDString("%s实体标识不能为空", "FilterContainer_0", BOS_FORM_CORE), getKey()));
        }

        if (entityType == null) {
            entityType = EntityMetadataCache.getDataEntityType(entityId);
        }

        if (entityType == null) {
            throw new KDException(BosErrorCode.metaNotFound,
                String.format(ResManager.loadKDString("%s实体元数据不存在", "FilterContainer_1", BOS_FORM_CORE), entityId));
        }

        return entityType;
    }

    private IFilterModel filterModel;

    /**
     * Built once by reflective class lookup; its form id is billFormId when set, otherwise
     * entityId, and both the model and its filter object are typed with the resolved entity type
     * and given the view's user service.
     */
    private IFilterModel getFilterModel() {
        if (filterModel != null) {
            return filterModel;
        }
        filterModel = (IFilterModel) TypesContainer.createInstance("kd.bos.filter.FilterModel");
        filterModel.setSortObject(new SortObject());
        filterModel.setFormId(getBillFormId() == null ? getEntityId() : getBillFormId());
        filterModel.setDataType(getEntityType());
        filterModel.getFilterObject().setUserService((IUserService) getView().getService(IUserService.class));
        filterModel.getFilterObject().setDataType(getEntityType());
        return filterModel;
    }

    /**
     * Takes the default values of the FilterColumn children, skipping desensitized fields, and
     * returns them as custom filter rows for the given entry entity; caching happens in
     * buildCommonFilterValues.
     */
    private Map<String, List<Map<String, List<Object>>>> buildDefaultFilter(String entryEntity) {
        List<FilterColumn> commonFilterColumns = new ArrayList<>();
        for (Control item : getItems()) {
            if (item instanceof FilterColumn) {
                if (((FilterColumn) item).getFilterField() != null && ((FilterColumn) item).getFilterField().isDesensitizeField()) {
                    // filter 脱敏字段列表过滤时，不允许进行通常过滤
                    continue;
                }
                commonFilterColumns.add((FilterColumn) item);
            }
        }
        List<Map<String, List<Object>>> filter = AbstractFilterGridView.getFilterValues(commonFilterColumns, getEntityType());
        return buildCommonFilterValues(filter, entryEntity);
    }

    /**
     * Returns fastfilter as an empty list and customfilter as the same list that was passed in,
     * and as a side effect caches those values for the entry entity through a new helper.
     */
    private Map<String, List<Map<String, List<Object>>>> buildCommonFilterValues(List<Map<String, List<Object>>> filter, String entryEntity) {
        Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap<>();
        filterValues.put(FAST_FILTER, new ArrayList<>());
        filterValues.put(CUSTOM_FILTER, filter);
        createFilterControlHelper().cacheFilterValues(new ArrayList<>(), filter, entryEntity);
        return filterValues;
    }

    /**
     * 获取控件中包含的FilterColumn的分录字段关系
     *
     * @return
     */
    public List<EntryEntityDto> getValidEntryList() {
        // Walks the children in order and adds, for each FilterColumn or MobSortColumn, the first
        // not-yet-added dto whose key equals the column's entry entity; e.g. columns on entries a,
        // a, b give [a, b]. Other children use "" and match only a dto with an empty key.
        List<EntryEntityDto> entryEntityDtos = EntityTypeUtil.getEntryEntities(getEntityType());
        List<EntryEntityDto> validEntryEntityDtos = new ArrayList<>();
        for (Control filterColumn : getItems()) {
            // Default for children that are neither filter nor sort columns.
            String entryEntity = "";
            if (filterColumn instanceof FilterColumn) {
                entryEntity = ((FilterColumn) filterColumn).getEntryEntity();
            } else if (filterColumn instanceof MobSortColumn) {
                entryEntity = ((MobSortColumn) filterColumn).getEntryEntity();
            }
            for (EntryEntityDto entryEntityDto : entryEntityDtos) {
                if (validEntryEntityDtos.contains(entryEntityDto)) {
                    continue;
                }
                if (entryEntity.equals(entryEntityDto.getKey())) {
                    validEntryEntityDtos.add(entryEntityDto);
                    break;
                }
            }
        }
        return validEntryEntityDtos;
    }

    /**
     * 获取所有的entryEntity dto ,包括：分录，单据体，以及过滤控件中存在的FilterColumn\atthis属性中的分录字段
     * （从MobControlContext中EntryEntityDtosCache获取）
     *
     * @return
     */
    private List<EntryEntityDto> getEntryEntityDtos() {
        // Starts from the entries used by child columns, then adds each dto cached in the context
        // that is not already present according to equals.
        List<EntryEntityDto> entryEntityDtos = getValidEntryList();
        for (EntryEntityDto entryEntityDto : getContext().getEntryEntityDtos()) {
            if (entryEntityDtos.contains(entryEntityDto)) {
                continue;
            }
            entryEntityDtos.add(entryEntityDto);
        }
        // 对于仅定义了parentkey，没定义entitykey的分录，添加实体关联关系
        return ViewCommonUtil.getFullEntryEntityDtos(entryEntityDtos, getEntityType());
    }

    /**
     * 返回处理后的entryentitydto, 处理基本信息和分录某些特殊case
     *
     * @return
     */
    private List<EntryEntityDto> getFixedEntryEntityDtos() {
        // Only the first dto with an empty parent key is renamed, and the dtos are changed in
        // place.
        List<EntryEntityDto> entryEntityDtos = getEntryEntityDtos();
        // 支持基本信息分录同名
        for (EntryEntityDto entryEntityDto : entryEntityDtos) {
            if (StringUtils.isEmpty(entryEntityDto.getParentKey())) {
                entryEntityDto.setName(
                    new LocaleString(ResManager.loadKDString("基本信息", "FilterContainer_2", BOS_FORM_CORE)));
                break;
            }
        }
        return entryEntityDtos;
    }

    private void clearSelection() {
        // 前端多选，需要先清空多选项
        if (getContext() == null) {
            return;
        }
        // The flag is carried by the shared context for the client to clear its multi-selection.
        getContext().setClearSelection(true);
    }

    /**
     * Publishes the entry dtos to the mobile context, reloads metadata and children, caches the
     * given custom filter, registers sort fields in the filter model, and only then parses and
     * applies the filter and sort values.
     */
    public void search(List<Map<String, List<Object>>> filter, List<Map<String, List<Object>>> sortFilter, String entryEntity) {
        List<EntryEntityDto> fixedEntryEntityDtos = getFixedEntryEntityDtos();
        ControlContext mobContext = getContext();
        if (mobContext instanceof MobControlContext) {
            ((MobControlContext) mobContext).setMobFilterSortEntryEntityDtos(fixedEntryEntityDtos);
        }
        clearSelection();
        setMetadata();
        initChildControls();

        // 普通过滤
        Map<String, List<Map<String, List<Object>>>> filterValues = buildCommonFilterValues(filter, entryEntity);
        // Must run before filterSearchClick so that the sort column fields are in the filter model
        // when the sort values are parsed.
        addSortFilterFields();
        filterSearchClick(filterValues, sortFilter, entryEntity);
    }

    /**
     * Expects search.get(0).get("Id") to be a list whose first element is the scheme id; an empty
     * list, a missing id or a null id returns without doing anything.
     */
    public void schemeSearch(List<Map<String, Object>> search) {
        if (CollectionUtils.isEmpty(search) || CollectionUtils.isEmpty(search.get(0))
            || search.get(0).get("Id") == null || ((List) search.get(0).get("Id")).get(0) == null) {
            return;
        }
        clearSelection();
        setMetadata();
        initChildControls();
        List<Map<String, List<Object>>> schemeFilter;
        // Used only when no scheme is found for the id; otherwise the scheme's own entry entity
        // replaces it.
        String entryEntity = getBillFormId() == null ? getEntityId() : getBillFormId();

        SchemeQuery schemeQuery = new SchemeQuery();
        FilterScheme filterScheme = schemeQuery.getScheme(((List) search.get(0).get("Id")).get(0).toString());

        schemeFilter = new ArrayList<>();
        // An unknown id leaves schemeFilter empty, so the search still runs with no scheme
        // conditions.
        if (filterScheme != null) {
            entryEntity = filterScheme.getEntryEntity();
            // The scheme is serialized to a map to read its SCHEME entry, which is then
            // base64-deserialized into filter rows.
            Object schemeValue = getDcJsonSerializer().serializeToMap(filterScheme, null);
            Map<String, Object> scheme = (Map<String, Object>) schemeValue;
            schemeFilter = (List<Map<String, List<Object>>>) SerializationUtils
                .deSerializeFromBase64(scheme.get(SCHEME).toString());
        }
        schemeFilterSearchClick(schemeFilter, entryEntity);
    }

    private void filterSearchClick(Map<String, List<Map<String, List<Object>>>> filterValues, List<Map<String, List<Object>>> sortFilter, String entryEntity) {
        // The entry entity is set on the shared context before parsing so that the helper and the
        // client work on the same entry.
        getContext().setEntryEntity(entryEntity);
        FilterControlHelper filterControlHelper = createFilterControlHelper();
        filterControlHelper.setSearchClickListeners(searchClickListeners);
        filterControlHelper.setAfterSearchClickListeners(afterSearchClickListeners);
        filterControlHelper.parseFilterValues(filterValues, sortFilter, entryEntity);
        // Re-sends the columns and entry dtos after every search, with no scheme metadata.
        renderControl(getFixedEntryEntityDtos(), null);
    }

    @NotNull
    private FilterControlHelper createFilterControlHelper() {
        // A new helper per call; state is shared only through the filter model, context and list
        // cache passed in.
        FilterControlHelper filterControlHelper =
            new FilterControlHelper(this, getFilterModel(), getEntityType(), getContext(), getListCache());
        return filterControlHelper;
    }

    /**
     * 根据传递过来的方案信息构造过滤条件查询满足方案的数据.
     *
     * @param schemeFilter 字段、条件、比较值
     * @param entryEntity
     */
    private void schemeFilterSearchClick(List<Map<String, List<Object>>> schemeFilter, String entryEntity) {
        // The resulting QFilters are stored on the context as the scheme query parameter, which
        // the listeners can then read.
        buildSchemeFilter(schemeFilter);
        SearchClickEvent evt = new SearchClickEvent(this, new HashMap<>(), entryEntity, getFilterModel(), null,
            new HashMap<>(), getContext().getFastQueryFilterParameter().getQFilters());
        // Copies the order-by from the list cache's filter-sort parameter into the client query
        // parameter, so a scheme search keeps the last sort order.
        getContext().getClientQueryFilterParameter()
            .setOrderBy(getListCache().getMobFilterSortFilterParameter().getOrderBy());
        // Only after-search listeners are notified here; searchClickListeners are not involved in
        // scheme searches.
        for (AfterSearchClickListener afterSearchClickListener : afterSearchClickListeners) {
            afterSearchClickListener.click(evt);
        }
    }

    @Override
    public void bindData(BindingContext bctx) {
        // Metadata and children are refreshed first, since the entry dtos and default filter below
        // depend on the loaded child columns.
        setMetadata();
        initChildControls();
        List<EntryEntityDto> fixedEntryEntityDtos = getFixedEntryEntityDtos();
        // 无过滤排序项时，取第一个分录key
        String firstEntryEntity = ViewCommonUtil.getFirstEntryEntity(getEntityType(), getFixedEntryEntityDtos());

        ControlContext mobContext = getContext();
        if (mobContext instanceof MobControlContext) {
            ((MobControlContext) mobContext).setMobFilterSortEntryEntityDtos(fixedEntryEntityDtos);
        }
        // 过滤排序排序字段，需要在下面buildDefaultFilter之前调用
        addSortFilterFields();
        FilterControlHelper filterControlHelper = createFilterControlHelper();
        // 返回值为默认过滤条件，暂时没用到

        filterControlHelper
            .buildContext(buildDefaultFilter(ViewCommonUtil.getFirstEntryEntity(getEntityType(), getFixedEntryEntityDtos())));
        // May set defaultScheme, whose saved filter is then applied as the scheme query parameter
        // before anything is rendered.
        List<Map<String, Object>> schemeList = loadSchemeList(fixedEntryEntityDtos, firstEntryEntity);
        if (defaultScheme != null) {
            List<Map<String, List<Object>>> filter =
                (List<Map<String, List<Object>>>) SerializationUtils.deSerializeFromBase64(defaultScheme.getScheme());
            buildSchemeFilter(filter);
        }

        // Starts empty and receives the scheme block, then the columns and entries, before being
        // sent in one client call.
        Map<String, Object> clientMeta = new HashMap<>();
        renderScheme(clientMeta, schemeList);
        renderControl(fixedEntryEntityDtos, clientMeta);

        // Runs after the columns are rendered so that the advanced-filter field names can be
        // mapped from the loaded children.
        renderMobAdvFilterConfig();
        AfterBindDataEvent afterBindDataEvent = new AfterBindDataEvent(this);
        for (AfterBindDataListener afterBindDataListener : afterBindDataListeners) {
            afterBindDataListener.afterBindData(afterBindDataEvent);
        }
    }

    /**
     * Sort columns on encrypted or desensitized fields are skipped with a log line, and
     * black-listed ones add nothing; the others register their possible full fields in the shared
     * map of the model's filter object.
     */
    private void addSortFilterFields() {
        Map<String, FilterField> allFilterFields = getFilterModel().getFilterObject().getAllFilterFields();
        for (Control item : getItems()) {
            if (item instanceof MobSortColumn) {
                MobSortColumn mobSortColumn = (MobSortColumn) item;
                if (mobSortColumn.getFilterField() != null && (mobSortColumn.getFilterField().isEncryptField()
                    || mobSortColumn.getFilterField().isDesensitizeField())) {
                    // 加密和脱敏字段，排序屏蔽
                    log.info("排序屏蔽加密和脱敏字段, prop is {}", mobSortColumn.getFieldName());
                    continue;
                }
                if (!mobSortColumn.isBlackField()) {
                    // 添加排序字段可能出现的完整字段
                    mobSortColumn.addFilterFields(allFilterFields);
                }
            }
        }
    }

    /**
     * A null clientMeta becomes a new map; the filtersort entry replaces any existing one and the
     * entry dtos go under "entryenties" before the client createFilterSortColumns method is
     * invoked.
     */
    private void renderControl(List<EntryEntityDto> entryEntityDtos, Map<String, Object> clientMeta) {
        // 每次都刷新列设置
        if (clientMeta == null) {
            clientMeta = new HashMap<>();
        }
        clientMeta.putAll(collectFilterColumnsClientMeta());
        clientMeta.put("entryenties", entryEntityDtos);
        clientViewProxy.invokeControlMethod(getKey(), "createFilterSortColumns", new Object[] {clientMeta});
    }

    /**
     * Filter columns and sort columns on encrypted or desensitized fields are left out, so the
     * client never gets them as filter or sort options.
     */
    private Map<String, Object> collectFilterColumnsClientMeta() {
        Map<String, Object> clientMeta = new HashMap<>();
        List<Map<String, Object>> metaList = new ArrayList<>();
        for (Control item : getItems()) {
            if (item instanceof FilterColumn) {
                FilterColumn filterColumn = (FilterColumn) item;
                FilterField filterField = filterColumn.getFilterField();
                if (filterField != null && (filterField.isDesensitizeField() || filterField.isEncryptField())) {
                    // filter 不支持脱敏和加密字段列表过滤
                    continue;
                }
                metaList.add(filterColumn.createColumn());
            } else if (item instanceof MobSortColumn) {
                MobSortColumn mobSortColumn = (MobSortColumn) item;
                if (mobSortColumn.getFilterField() != null && (mobSortColumn.getFilterField().isEncryptField()
                    || mobSortColumn.getFilterField().isDesensitizeField())) {
                    // 排序不支持脱敏和加密字段
                    continue;
                }
                metaList.add(mobSortColumn.createColumn());
            }
        }
        clientMeta.put("filtersort", metaList);
        return clientMeta;
    }

    /**
     * Loads the form's MobList runtime metadata for the given key; blank JSON gives an empty map
     * instead of null.
     */
    private Map<String, Object> getFilterMeta(String formId, String key) {
        MetadataService metadataService = (MetadataService) ServiceFactory.getService(MetadataService.class);
        String filterMetaJson =
            metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.MobList.getValue(), key);
        if (StringUtils.isBlank(filterMetaJson)) {
            return new HashMap<>();
        }
        return (Map) SerializationUtils.fromJsonString(filterMetaJson, Map.class);
    }

    /**
     * 设置内嵌过滤控件元数据
     */
    private void setMetadata() {
        if (StringUtils.isBlank(billFormId)) {
            return;
        }
        Map<String, Object> meta = getFilterMeta(billFormId, "FilterSort");
        if (meta != null && meta.containsKey(MobFilterSort.class.getSimpleName())) {
            String strFilterContainer = (String) meta.get(MobFilterSort.class.getSimpleName());
            MobFilterSort mobFilterSort = (MobFilterSort) ControlTypes.fromJsonString(strFilterContainer);
            if (StringUtils.isBlank(title)) {
                title = mobFilterSort.getTitle();
            }
            this.setVisible(mobFilterSort.getVisible());
            this.setSchemeQuery(mobFilterSort.isSchemeQuery());
            // Clearing and refilling the list swaps the entire child set, so any earlier column
            // state is lost before initChildControls runs.
            this.getItems().clear();
            this.getItems().addAll(mobFilterSort.getItems());
            updateControlMeta();
        }
    }

    private void updateControlMeta() {
        List<Object> list = new ArrayList<>();
        list.add(getKey());
        list.add(createClientConfig());
        clientViewProxy.addAction("updateControlMetadata", list);
    }

    @SuppressWarnings("unchecked")
    private void renderMobAdvFilterConfig() {
        Map<String, Object> meta = getFilterMeta(billFormId, "MobAdvFilter");
        if (CollectionUtils.isEmpty(meta) || !meta.containsKey(MobAdvFilterPanel.class.getSimpleName())) {
            return;
        }
        Map<String, Object> map = new HashMap<>(2);
        String strFilterContainer = (String) meta.get(MobAdvFilterPanel.class.getSimpleName());
        MobAdvFilterPanel mobAdvFilterPanel = (MobAdvFilterPanel) ControlTypes.fromJsonString(strFilterContainer);

        Map<String, String> realFilterNameMap = new HashMap<>(10);
        for (Control item : this.getItems()) {
            if (item instanceof CommonFilterColumn && ((CommonFilterColumn) item).isAdvField()) {
                CommonFilterColumn filterColumn = (CommonFilterColumn) item;
                realFilterNameMap.put(filterColumn.getFieldName(), this.getFilterFieldName(filterColumn));
            }
        }

        // Fields with no matching advanced column, or with a blank real name, keep their
        // configured name.
        for (DefaultHiddenField field : mobAdvFilterPanel.getUserInitialField()) {
            String realFilterName = realFilterNameMap.get(field.getFieldName());
            if (StringUtils.isNotBlank(realFilterName)) {
                field.setFieldName(realFilterName);
            }
        }

        map.put("userConfiguration", mobAdvFilterPanel.isUserConfiguration());
        map.put("userInitialField", mobAdvFilterPanel.getUserInitialField());
        map.put("synchronizeFilterItems", mobAdvFilterPanel.isSynchronizeFilterItems());
        map.put("rememberFilterCriteria", mobAdvFilterPanel.isRememberFilterCriteria());
        List<Object> list = new ArrayList<>();
        list.add(getKey());
        map.put("type", "mobilefilter");
        list.add(map);
        clientViewProxy.addAction("updateControlMetadata", list);
    }

    /**
     * Non-entity columns, or columns with no entity type, use their own field name; otherwise the
     * filter field's name is used, e.g. a base-data column may map to a longer property path.
     */
    protected String getFilterFieldName(FilterColumn filterColumn) {
        return (!filterColumn.isEntityField() || filterColumn.getEntityType() == null) ? filterColumn.getFieldName()
            : filterColumn.getFilterField().getFieldName();
    }

    @Override
    public Map<String, Object> createClientConfig() {
        Map<String, Object> map = super.createClientConfig();
        map.put("type", "mobilefilter");
        if (isInvisible()) {
            map.put("vi", 0);
        } else {
            map.put("vi", getVisible());
        }
        map.put("schemeQuery", this.isSchemeQuery());
        return map;
    }

    /**
     * Reloads the metadata and rebinds the children without rendering or searching.
     */
    public void refresh() {
        setMetadata();
        initChildControls();
    }

    /**
     * Every FilterColumn gets the parent key, view, entity type and context, then a blank property
     * via the helper before initProperties; sort columns get the same apart from the parent key
     * and the blank property.
     */
    private void initChildControls() {
        List<FilterColumn> filterColumns = new ArrayList<>();
        List<MobSortColumn> sortColumns = new ArrayList<>();
        FilterColumn filterColumn;
        MobSortColumn mobSortColumn;
        for (Control childitem : getItems()) {
            if (childitem instanceof FilterColumn) {
                filterColumn = (FilterColumn) childitem;
                filterColumn.setParentViewKey(getKey());
                filterColumn.setView(getView());
                // 用于初始化
                filterColumn.setEntityType(getEntityType());
                filterColumn.setContext(getContext());
                FilterControlHelper.createBlankProp(filterColumn);
                filterColumn.initProperties();
                filterColumns.add(filterColumn);
            } else if (childitem instanceof MobSortColumn) {
                mobSortColumn = (MobSortColumn) childitem;
                mobSortColumn.setView(getView());
                // 用于初始化
                mobSortColumn.setEntityType(getEntityType());
                mobSortColumn.setContext(getContext());
                mobSortColumn.initProperties();
                sortColumns.add(mobSortColumn);
            }
        }

        MobFilterSortInitEvent evt = new MobFilterSortInitEvent(this, filterColumns, sortColumns);
        for (MobFilterSortInitListener mobFilterSortInitListener : mobFilterSortInitListeners) {
            mobFilterSortInitListener.mobFilterSortInit(evt);
        }
    }

    /**
     * Rebuilds control filters in the context from the cached values, so an F7 opened later sees
     * the filters already applied; an empty cache leaves the context unchanged.
     */
    private void initContextControlFilters() {
        if (!getCachedFilterValues().isEmpty()) {
            ControlFilters controlFilters = new ControlFilters(getCachedFilterValues().getFastFilterValues(),
                getCachedFilterValues().getOtherFilterValues());
            getContext().setControlFilters(controlFilters);
        }
    }

    public void f7Click(String fieldName, boolean isMulti, List<String> selectedIds) {
        f7Click(fieldName, isMulti, selectedIds, null);
    }

    /**
     * A non-empty filter is read as [rows, entryEntity] and cached before the helper is built; the
     * F7 form is then shown with this control's key as callback owner, so the result comes back to
     * closedCallBack.
     */
    public void f7Click(String fieldName, boolean isMulti, List<String> selectedIds, List<Object> filter) {
        setMetadata();
        initContextControlFilters();
        initChildControls();
        if (!CollectionUtils.isEmpty(filter)) {
            buildCommonFilterValues((List) filter.get(0), filter.get(1).toString());
        }
        FilterControlHelper filterControlHelper = createFilterControlHelper();
        // The column is found by field name among the children just initialised, and its field
        // name then builds the FilterField that supplies the reference property key.
        FilterColumn filterColumn = filterControlHelper.getFilterColumn(fieldName);
        filterControlHelper.setBeforeF7SelectListeners(beforeF7SelectListeners);
        FilterF7Helper f7FormShowParameter = filterControlHelper.createF7FormShowParameter(fieldName, "setCommonF7Value", filterColumn, "");
        FilterField filterField = FilterField.create(this.getEntityType(), filterColumn.getFieldName());
        f7FormShowParameter.setRefPropKey(filterField.getRefPropKey());
        f7FormShowParameter.setMulti(isMulti);
        // selectedIds must not be null, since it is converted to an array unconditionally.
        f7FormShowParameter.setSelectedIds(selectedIds.toArray(new String[0]));
        f7FormShowParameter.setBillFormId(this.getBillFormId());
        ShowFormHelper.showF7Form(f7FormShowParameter, this.getView(), this.getKey(), true);
    }

    // f7 弹出窗口回调
    public void closedCallBack(ClosedCallBackEvent e) {
        String[] actionIds = e.getActionId().split("\\$");
        FilterControlHelper filterControlHelper = createFilterControlHelper();
        filterControlHelper.closeCallBackForBaseData(e, actionIds);
    }

    /**
     * Null input returns an empty list and leaves the context untouched; an empty list still
     * stores a parameter with no QFilters and the model's sort SQL; otherwise each row's field is
     * added to the filter object and one combined QFilter is built.
     */
    private List<QFilter> buildSchemeFilter(List<Map<String, List<Object>>> schemeFilter) {
        List<QFilter> filters = new ArrayList<>();
        if (schemeFilter == null) {
            return filters;
        }
        FilterObject filterObject = getFilterModel().getFilterObject();
        if (!schemeFilter.isEmpty()) {
            for (Map<String, List<Object>> mergeFilter : schemeFilter) {
                // Takes the first value of the row's FieldName list as the property path.
                FilterField filterField = FilterField.create(getEntityType(), mergeFilter.get(FIELD_NAME).get(0).toString());
                filterObject.addField(filterField);
            }
            FilterBuilder filterBuilder = new FilterBuilder(getEntityType(), filterObject);
            filterBuilder.setFieldCompareTypeMap(getContext().getFieldCompareTypeMap());
            filterBuilder.setSchemeSetting(schemeFilter, true);
            filterBuilder.buildFilter();
            filters.add(filterBuilder.getQFilter());
        }
        FilterParameter schemeQueryFilterParameter = new FilterParameter(filters, getFilterModel().getSortObject().getSQLString());
        getContext().setSchemeQueryFilterParameter(schemeQueryFilterParameter);
        return filters;
    }

    /**
     * Kept across calls once loadSchemeList picks it, and read by bindData and renderScheme.
     */
    private FilterScheme defaultScheme;

    /**
     * Lists personal then shared schemes behind an "all" item, but only schemes whose entry entity
     * is the first entry or their own form id; the list stays empty when no scheme exists.
     */
    private List<Map<String, Object>> loadSchemeList(List<EntryEntityDto> fixedEntryEntityDtos, String firstEntryEntity) {
        if (!isSchemeQuery()) {
            return null;
        }
        List<FilterScheme> allSchemeList = new ArrayList<>();
        IFilterModel schemeFilterModel = getFilterModel();
        schemeFilterModel.setFormId(getBillFormId() == null ? getEntityId() : getBillFormId());

        List<FilterScheme> filterSchemes = schemeFilterModel.getSchemeList();
        List<FilterScheme> sharedSchemeList = schemeFilterModel.getSharedSchemeList();
        allSchemeList.addAll(filterSchemes);
        allSchemeList.addAll(sharedSchemeList);
        List<Map<String, Object>> schemeList = new ArrayList<>();
        if (!allSchemeList.isEmpty()) {
            Map<String, Object> allScheme = new HashMap<>();
            allScheme.put("value", "all");
            allScheme.put("caption", new LocaleString(ResManager.loadKDString("不限", "CommonFilterColumn_0", BOS_FORM_CORE)));
            schemeList.add(allScheme);
            for (FilterScheme filterScheme : allSchemeList) {
                if (!filterScheme.getEntryEntity().equals(firstEntryEntity)
                    && !filterScheme.getEntryEntity().equals(filterScheme.getFormId())) {
                    continue;
                }
                Map<String, Object> scheme = new HashMap<>();
                scheme.put("value", filterScheme.getId());
                scheme.put("caption", filterScheme.getLocaleName());
                schemeList.add(scheme);
                if (filterScheme.isDefault()) {
                    // Shared, non-fixed default schemes owned by the current user are listed but
                    // never picked as default.
                    if (filterScheme.isShare() && !filterScheme.isFixed()
                        && RequestContext.get().getCurrUserId() == filterScheme.getUserId()) {
                        continue;
                    }
                    // The first eligible default wins unless it is fixed, in which case a later
                    // default replaces it; e.g. fixed A followed by personal B gives B.
                    if (defaultScheme == null || defaultScheme.isFixed()) {
                        defaultScheme = filterScheme;
                    }
                }
            }
            if (defaultScheme != null) {
                // Only personal schemes are changed, so just the chosen default keeps its default
                // flag among them.
                for (FilterScheme filterScheme : filterSchemes) {
                    if (!defaultScheme.getId().equals(filterScheme.getId())) {
                        filterScheme.setDefault(false);
                    }
                }
                // With at most two entry dtos, or when the default's entry is not found by
                // contains on a dto built from its key, the context and the default scheme both
                // fall back to the first entry.
                if (fixedEntryEntityDtos.size() <= 2
                    || !fixedEntryEntityDtos.contains(new EntryEntityDto(defaultScheme.getEntryEntity()))) {
                    getContext().setEntryEntity(firstEntryEntity);
                    defaultScheme.setEntryEntity(firstEntryEntity);
                }
            }
        }
        return schemeList;
    }

    /**
     * Always adds a single-choice "filterscheme" block whose default value is the default scheme's
     * id when there is one; items may be null when scheme query is off.
     */
    private void renderScheme(Map<String, Object> clientMeta, List<Map<String, Object>> schemeList) {
        List<Map<String, Object>> filterSchemeList = new ArrayList<>();
        Map<String, Object> schemeMap = new HashMap<>();
        List<Object> defaultValues = new ArrayList<>();
        if (defaultScheme != null) {
            defaultValues.add(defaultScheme.getId());
        }
        schemeMap.put("defaultValues", defaultValues);
        schemeMap.put("fieldCaption", new LocaleString(ResManager.loadKDString("默认方案", "MobFilterSort_0", BOS_FORM_CORE)));
        schemeMap.put("items", schemeList);
        schemeMap.put("entryEntity", getBillFormId() == null ? getEntityId() : getBillFormId());
        schemeMap.put("type", "filterscheme");
        schemeMap.put("fieldName", "filterscheme");
        schemeMap.put("isMulti", false);
        filterSchemeList.add(schemeMap);
        clientMeta.put("filterscheme", filterSchemeList);
    }

    /**
     * A new serializer per call, registered only for FilterScheme, enough for schemeSearch to
     * serialize the scheme to a map.
     */
    private static DcJsonSerializer getDcJsonSerializer() {
        List<IDataEntityType> dts = new ArrayList<>();
        dts.add(OrmUtils.getDataEntityType(FilterScheme.class));
        DcJsonSerializer dcJsonSerializer = new DcJsonSerializer(dts);
        return dcJsonSerializer;
    }
}
