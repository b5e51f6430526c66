package kd.bos.list;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IMobileView;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.EntryHyperLinkClickListener;
import kd.bos.form.events.ScrollListListener;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.column.ListTemplateTextColumnDesc;
import kd.bos.list.events.CreateListColumnsListener;
import kd.bos.list.events.QueryBillDataCountListener;
import kd.bos.list.events.QueryExceedMaxCountListener;
import kd.bos.list.events.QueryRealCountListener;
import kd.bos.list.events.QuerySumDataListener;
import kd.bos.list.events.SetCellsDataListener;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.jetbrains.annotations.NotNull;

@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl, IConfirmCallBack {

    private ListCache listCache;
    private EntityType entityType;
    private IListModel listModel;
    ListUserOption listUserOption;
    private String bindEntityId;
    private String innerSelectEntryEntity;

    /**
     * 是否包含父字段，在子分录显示时使用
     */
    private boolean isIncludeParent = true;
    /**
     * 列表自定义列数据
     */
    private List<Map<String, Object>> listFieldsControlColumns;
    /**
     * 合计字段
     */
    private List<String> userSummaryFields;

    /**
     * 创建列表字段事件，参数实体
     */
    private BeforeCreateListColumnsArgs beforeCreateListColumnsArgs = null;

    private ControlContext context = null;
    private boolean isClearSelection;
    private String entryEntity;

    private List<CreateListColumnsListener> createListColumnsListenerListeners = new ArrayList<>();

    List<EntryEntityDto> detailGridEntityEntryEntities = new ArrayList<>();

    List<SetCellsDataListener> setCellsDataListeners = new ArrayList<>();

    public void addSetCellsDataListener(SetCellsDataListener setCellsDataListener) {
        setCellsDataListeners.add(setCellsDataListener);
    }

    private List<QueryExceedMaxCountListener> queryExceedMaxCountListeners = new ArrayList<>();

    @KSMethod
    public void addQueryExceedMaxCountListener(QueryExceedMaxCountListener listener) {
        queryExceedMaxCountListeners.add(listener);
    }

    private List<QueryRealCountListener> queryRealCountListeners = new ArrayList<>();

    @KSMethod
    public void addQueryRealCountListener(QueryRealCountListener listener) {
        queryRealCountListeners.add(listener);
    }

    private List<QueryBillDataCountListener> queryBillDataCountListeners = new ArrayList<>();

    @KSMethod
    public void addQueryBillDataCountListener(QueryBillDataCountListener listener) {
        queryBillDataCountListeners.add(listener);
    }

    private List<QuerySumDataListener> querySumDataListeners = new ArrayList<>();

    @KSMethod
    public void addQuerySumDataListener(QuerySumDataListener listener) {
        querySumDataListeners.add(listener);
    }

    private List<ScrollListListener> scrollListListeners = new ArrayList<>();

    public void addScrollListListener(ScrollListListener listener) {
        scrollListListeners.add(listener);
    }

    private List<EntryHyperLinkClickListener> entryHyperLinkClickListeners = new ArrayList<>(10);

    public void addEntryHyperLinkClickListener(EntryHyperLinkClickListener entryHyperLinkClickListener) {
        entryHyperLinkClickListeners.add(entryHyperLinkClickListener);
    }

    FilterParameter filterParameter = null;

    public FilterParameter getFilterParameter() {
        // Read lazily from listCache. A null value in the cache is re-read on every call.
        if (filterParameter == null) {
            filterParameter = listCache.getFilterParameter();
            return filterParameter;
        }
        return filterParameter;
    }

    @KSMethod
    public void setFilterParameter(FilterParameter filterParameter) {
        // Writes both the field and listCache so later reads and other instances on the same cache
        // agree.
        this.filterParameter = filterParameter;
        listCache.setFilterParameter(filterParameter);
    }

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
        // bindEntityId is also compared against the cached form id when deciding whether to reload
        // list metadata.
        this.bindEntityId = entityId;
        this.entityId = entityId;
    }

    private String billFormId;

    private List<IListColumn> showListColumns;

    public void setBillFormId(String formId) {
        if (StringUtils.isBlank(formId)) {
            return;
        }
        // A blank id is ignored. Otherwise the entity type, entry entity and list model are
        // dropped so they are rebuilt for the new form. listCache is not touched here.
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
        if (entityType != null) {
            return entityType;
        }
        // The form id held in listCache takes precedence over the local billFormId. The local one
        // only fills entityId while entityId is still blank. The result is cached in entityType
        // until setBillFormId resets it.
        if (StringUtils.isNotBlank(listCache.getBillFormId())
                && !listCache.getBillFormId().equalsIgnoreCase(getEntityId())) {
            entityId = FormMetadataCache.getFormConfig(listCache.getBillFormId()).getEntityTypeId();
        } else if (StringUtils.isNotBlank(billFormId) && StringUtils.isBlank(entityId))  {
            entityId = FormMetadataCache.getFormConfig(billFormId).getEntityTypeId();
        }
        // Both failures throw KDException with the metaNotFound code instead of returning null.
        // Callers can rely on a non-null result.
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
        // Unlike setBillFormId, a blank id here throws. The local id and the cached id are set
        // first, then the entry entity and context entry DTOs are cleared, and only then is the
        // list refreshed, so the refresh sees the new form.
        if (StringUtils.isBlank(formId)) {
            throw new KDException(BosErrorCode.metaNotFound,
                    String.format(ResManager.loadKDString("%s切换表单实体标识不能为空。", "BillList_2",
                            "bos-form-core", new Object[0]), getKey()));
        }
        setBillFormId(formId);
        listCache.setBillFormId(formId);
        listCache.setEntryEntity("");// 变更灵活构型的时候，原明细分录清空
        getContext().getEntryEntityDtos().clear();
        refresh();
    }

    public void closedCallBack(ClosedCallBackEvent e) {
        if (e.getActionId().equalsIgnoreCase("listFieldsControl")) {
            // The selection is flagged for clearing before rebinding, so setPageCache returns to
            // page 1.
            setClearSelection(true);
            if (e.getReturnData() != null) {
                Map<String, Object> objectMap = (Map<String, Object>) e.getReturnData();
                this.listFieldsControlColumns = (List<Map<String, Object>>) objectMap.get("listFieldControl");
                this.userSummaryFields = (List<String>) objectMap.get("userSummaryFields");
                Map<String, Object> map = (Map<String, Object>) objectMap.get("listOption");
                ListUserOption newListUserOption;
                if (map != null) {
                    newListUserOption = createListUserOption(map);
                    this.listUserOption = newListUserOption;
                } else {
                    newListUserOption = createListUserOption();
                }
                // The show parameter is updated and re-cached only when the dialog returned a
                // listOption. Otherwise the previous listUserOption field is kept.
                if (map != null && getView().getFormShowParameter() instanceof ListShowParameter) {
                    ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
                    listShowParameter.setListUserOption(newListUserOption);
                    getView().cacheFormShowParameter();
                }
                bindData(null);
            } else if (e.getActionId().equalsIgnoreCase("stoprefreshlist")) {
                bindData(null);
            }
        }
    }

    @KSMethod
    public void refresh() {
        // The trace span is closed by try-with-resources, even when binding throws.
        try (EntityTraceSpan ignored = EntityTracer.create("billlist", "BillList.refresh", EntityTraceHint.getHintLinkAPM())) {
            // The entry state is cleared before binding, so the reload starts from a reset grid
            // state.
            clearEntryState();
            bindData(null);
            if (isDetailEntry()) {
                autoExpandOrCloseRowDetail(new int[0], new int[0], true);
            }
        }
    }

    /**
     * 把新加的列，放到平铺表格中，其他不动
     */
    void rearrangeListColumns(List<Control> permListColumns) {
        // QingView items are skipped even when they are ListGridViews. Every matching grid
        // receives the same column list.
        for (Control item : this.getItems()) {
            if (!(item instanceof QingView) && item instanceof ListGridView) {
                Container container = (Container) item;
                container.getItems().clear();
                container.getItems().addAll(permListColumns);
            }
        }
    }


    private void collectPluginColumns() {

        BeforeCreateListColumnsArgs createBeforeCreateListColumnArgs = ViewCommonUtil.createBeforeCreateListColumnArgs(this);
        // The three branches are exclusive. With no column args yet, and a fresh args object
        // holding neither columns nor group columns, the list layout is loaded from the metadata
        // of billFormId. Otherwise, if the cached form id differs from the bound entity id, the
        // layout is loaded from the cached form. Otherwise the plugin listeners are fired only
        // once. Once args exist and the ids match, the existing args are reused.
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
        // Requires beforeCreateListColumnsArgs, which fireCreateListColumnsListenerListeners sets.
        List<EntryEntityDto> entryEntityDtos = ViewCommonUtil.getValidEntryListByListColumn(getEntityType(), beforeCreateListColumnsArgs.getListColumns());
        getContext().setEntryEntityDtos(entryEntityDtos);

        // An already chosen entry entity is kept; the first entry entity is used only when none is
        // set.
        if (StringUtils.isBlank(getEntryEntity())) {
            setEntryEntity(ViewCommonUtil.getFirstEntryEntity(getEntityType(), entryEntityDtos));
        }
    }

    private void fireCreateListColumnsListenerListeners(BillList billList) {
        beforeCreateListColumnsArgs = ViewCommonUtil.createBeforeCreateListColumnArgs(billList);
        for (CreateListColumnsListener createListColumnsListener : createListColumnsListenerListeners) {
            createListColumnsListener.createListColumns(beforeCreateListColumnsArgs);
        }
        // The context is attached after the listeners run, so plugin-added columns get it too. One
        // context instance is shared by all three column groups.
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
        // Mobile views use the mobile list layout of the form.
        if (getView() instanceof IMobileView) {
            return FormMetadataCache.getMobListMeta(formId);
        }
        return FormMetadataCache.getListMeta(formId);
    }

    private void changeMetaData(String formId) {
        // 获取FormConfig中缓存的表单列表元数据
        Map<String, Object> meta = getListMetadata(formId);
        // Items are cleared before the metadata check. When the metadata is missing or has no
        // BillList entry, the list is left with no child controls.
        this.getItems().clear();
        if (meta != null && meta.containsKey(BillList.class.getSimpleName())) {
            String strBillList = (String) meta.get(BillList.class.getSimpleName());
            BillList list = (BillList) ControlTypes.fromJsonString(strBillList);
            // View and context go onto the deserialized list before the listeners fire, because
            // the column args are built from that list.
            list.setView(getView());
            list.setContext(getContext());
            fireCreateListColumnsListenerListeners(list);
            initEntryEntities();
            setPageRow(list.getPageRow());
            setDefaultView(list.getDefaultView());
            // This also overwrites bindEntityId, which collectPluginColumns compares against the
            // cached form id on later calls.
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
            // The moved children still belong to the deserialized list, so each IListChild is
            // re-parented to this list and given this view.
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
        List<EntryEntityDto> entryEntityDtos = this.getContext().getEntryEntityDtos();
        String selectedEntryEntity = this.getEntryEntity();
        //创建分录实体默认使用第一个
        if (StringUtils.isBlank(selectedEntryEntity)) {
            String entryName = ViewCommonUtil.getFirstEntryEntity(this.getEntityType(), entryEntityDtos);
            // Example: with root "bill", a selected "entry1" whose parent is "bill" returns
            // "entry1", and a selected "sub1" whose parent is "entry1" returns "entry1". No
            // selection that resolves to the root returns "".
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
        // An unknown key or a DTO without a parent key yields "", the same as the root entity.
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
        // The internal selection wins over getEntryEntity; createBillListColumnParser sets it to
        // the root name in detail-entry mode.
        return StringUtils.isNotBlank(innerSelectEntryEntity) ? innerSelectEntryEntity : getEntryEntity();
    }

    /**
     * 获取当前分录实体选择以后所拥有后所有分录
     */
    @SdkInternal
    protected List<EntryEntityDto> getSelectedEntryEntityDtos() {
        return ViewCommonUtil.getEntityEntryList(this.getEntityType(), getSelectdEntryEntity(), this.getContext().getEntryEntityDtos(), true);
    }

    /**
     * 获取显示的列表列集合
     */
    public List<IListColumn> getShowListColumns() {
        BillListColumnParser billListColumnParser = createBillListColumnParser();
        return billListColumnParser.parseShowListColumns();
    }

    @NotNull
    private BillListColumnParser createBillListColumnParser() {
        // This must run before collectPluginColumns and decorateBillListColumnParser, because
        // getSelectedEntryEntityDtos reads innerSelectEntryEntity.
        if (isDetailEntry()) {
            this.innerSelectEntryEntity = this.getEntityType().getName();
        }
        collectPluginColumns();
        BillListColumnParser billListColumnParser = new BillListColumnParser(getListGridViewKey(), beforeCreateListColumnsArgs.getListColumns(), beforeCreateListColumnsArgs.getListGroupColumns());
        decorateBillListColumnParser(billListColumnParser);
        return billListColumnParser;
    }

    private void decorateBillListColumnParser(BillListColumnParser billListColumnParser) {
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
        BillListColumnParser billListColumnParser = createBillListColumnParser();
        List<Control> permListColumns = billListColumnParser.getPermListColumns();
        // Stores the shown columns as a side effect, so a single parse serves both the permission
        // columns and showListColumns.
        showListColumns = billListColumnParser.getShowListColumns();
        return permListColumns;
    }

    /**
     * 获取缓存的列表字段
     */
    public List<String> getCachedListFields() {
        return this.listCache.getCachedListFields();
    }

    /**
     * 递归注册模板文本列监听
     */

    private void registerTemplateTextColumnListeners(Container parentControl, IListModel listModel) {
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
        List<Control> itemList = collectChildItems(this);
        // Columns are collected first so that view, parent and context are set before listeners
        // are registered. Listeners are registered on every call.
        for (Control control : itemList) {
            if (control instanceof IListColumn) {
                registerListColumnListeners(control);
            }
        }
        return createListColumnToListField().getListFields(itemList);
    }

    @NotNull
    private ListColumnToListField createListColumnToListField() {
        // Parent fields are included only when the list shows detail entries and isIncludeParent
        // is true.
        ListColumnToListField listColumnToListField = new ListColumnToListField(getEntityType(), isDetailEntry() && isIncludeParent, getView().getFormShowParameter() instanceof ListShowParameter, isLookUp(), getEntryEntitySet());
        return listColumnToListField;
    }

    /**
     * 递归收集列表列，并设置视图、父控件与上下文
     */
    private List<Control> collectChildItems(Container parentControl) {
        List<Control> childItems = new ArrayList<>();
        for (Control control : parentControl.getItems()) {
            // A control that is both a column and a container is taken as a column, and its
            // children are not walked.
            if (control instanceof IListColumn) {
                control.setView(getView());
                IListColumn listColumn = (IListColumn) control;
                setListColumnContext(parentControl, listColumn);
                childItems.add(control);
            } else if (control instanceof Container) {
                control.setView(getView());
                // Only direct children of a BillList get this list as parent; deeper containers
                // keep theirs.
                if (control instanceof IListChild && parentControl instanceof BillList) {
                    ((IListChild) control).setParent((BillList) parentControl);
                }
                childItems.addAll(collectChildItems((Container) control));
            }
        }
        return childItems;
    }

    private boolean isListGridView(Control control) {
        return control instanceof ListGridView && !(control instanceof QingView);
    }

    private void setListColumnContext(Container parentControl, IListColumn listColumn) {
        // An existing parent is kept. A new parent is set only when the enclosing container is a
        // ListGridView that is not a QingView. Each column gets its own context.
        if (listColumn.getParent() == null) {
            if (isListGridView(parentControl)) {
                listColumn.setParent(parentControl);
            }
        }
        listColumn.setContext(new ListColumnContext(getContext().getBlackFields(), getContext().isSingleOrgMode()));
    }

    /**
     * 获取加载列动态加载数据实体集合
     */
    private Set<String> getEntryEntitySet() {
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
        // These are two separate checks, not else-if, so a control matching both types registers
        // both listeners.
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
        // Cached after the first lookup. A null page id is looked up again on each call.
        if (pageId == null) {
            pageId = getView().getPageId();
        }
        return pageId;
    }

    private void setPageCache(boolean clearPageRowCache) {
        // Max page size and scroll loading are taken from the bill parameter only when they were
        // not set on the control. Explicit settings are never overwritten.
        if (clearPageRowCache) {
            PageRowCacheUtils.clearPageRowcache(getPageId(), getKey());
            GridState entryState = this.getEntryState();
            Map<String, Object> billParam = loadBillParameterObjectFromCache();
            Integer loadMaxPageSize = loadMaxPageSize(billParam);
            if (getMaxPageSize() == null && loadMaxPageSize != null) {
                entryState.setMaxPageSize(loadMaxPageSize);
            }
            if (isScrollLoad() == null) {
                entryState.setScrollLoad(isScrollLoad(billParam));
            }
            resetScrollState(entryState);
        }

        //需要清除已选数据时回到第一页并清除选择（查找模式除外），否则只清除表格状态
        if (getContext().isClearSelection() || isClearSelection()) {
            GridState entryState = getEntryState();
            entryState.setCurrentPageIndex(1);
            if (!context.isLookup()) {
                this.clearSelection();
            }
        } else {
            this.clearEntryState();

        }
    }
}
