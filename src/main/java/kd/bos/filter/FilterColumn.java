/*
 * Models one column of a filter panel, bound by field name to a field of a main entity type set on
 * it beforehand. getFilterField lazily resolves and caches a FilterField for that name, and the
 * cache is dropped whenever an entity field's name changes. createColumn, getDefaultFilter and
 * initProperties read that resolved field to build the maps that describe the control and its
 * default condition. For base-data fields, getFilter0 gathers the QFilters that limit the
 * selectable records: list-configured conditions, an approved-data filter, an org business filter
 * and any filters added through addDependQFilter. getOrgDependField links such a column to the org
 * column it depends on through orgFieldColumnsMap, and equality and hashing use only the field
 * name.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.ICompareTypeConfig;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CoreSingleOrgContextHelper;
import kd.bos.form.container.Container;
import kd.bos.list.ControlContext;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.service.KDDateUtils;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 过滤项
 * <p> 过滤面板中用于指定字段、过滤控件类型、过滤范围等。</p>
 * <p> 示例：
 * <p> {@code
 * FilterColumn column = new FilterColumn();
 * column.setFieldName("billno");
 * column.setCaption( new LocaleString("单据编号"));
 * filtercontainer.addFilterColumn(column);
 * }
 * </p>
 */
@SdkPublic
public class FilterColumn extends Container {
    /**
     * Raw control type set by the caller; addProp uses it to choose the property class, while
     * createColumn takes the control type from the resolved filter field instead.
     */
    private String type;
    private LocaleString caption;
    private String fieldName;
    private List<Object> defaultValues = new ArrayList<>();
    private String parentViewKey;
    MainEntityType entityType;
    /**
     * Cache filled by getFilterField; setFieldName resets it for entity fields so it follows the
     * current name.
     */
    FilterField filterField;
    ControlContext context;
    private String entryEntity;
    /**
     * When false, createColumn sends useregion as false, getDefaultFilter returns null and
     * getFilterFieldName returns the raw field name without resolving it.
     */
    private boolean isEntityField = true; // 是否为实体字段

    private static final String USEREGION = "useregion";
    /**
     * Appended to by addDependQFilter and added to the end of every getFilter0 result; nothing
     * here clears it, so repeated adds accumulate.
     */
    private List<QFilter> dependQFilters = new ArrayList<>(10);

    /**
     * 是否是新增的列
     */
    private boolean isNewAdded;

    boolean isBaseDataControl() {
        return baseDataControl;
    }

    void setBaseDataControl(boolean baseDataControl) {
        this.baseDataControl = baseDataControl;
    }

    private boolean baseDataControl;

    boolean isNewAdded() {
        return isNewAdded;
    }

    void setNewAdded(boolean isNewAdded) {
        this.isNewAdded = isNewAdded;
    }

    /**
     * 基础资料依赖过滤，默认返回null，需要依赖过滤时重写该方法
     *
     * @param dependField 当前基础资料字段的依赖和被依赖信息
     */
    QFilter getDependFilter(DependField dependField, FilterField dependFilterField, FilterField joinPropertyFilterField) {
        // Hook that returns null here; it is only reached through getDependFilter(DependField),
        // after both fields have resolved, so an override never receives null fields.
        return null;
    }

    /**
     * 处理自定义的基础资料依赖过滤
     */
    QFilter getDependFilter(DependField dependField) {
        // FilterField.create may return null for names that do not resolve on entityType, which
        // the check below handles.
        FilterField dependFilterField = FilterField.create(entityType, dependField.getDependFieldName());
        FilterField joinPropertyFilterField = FilterField.create(entityType, dependField.getJoinPropertyName());
        // Delegates only when the depend field's latest parent is a base-data field and the join
        // property resolves; in every other case the result is null.
        if (dependFilterField != null
                && dependFilterField.getLatestParent() instanceof IBasedataField
                && joinPropertyFilterField != null) {
            return getDependFilter(dependField, dependFilterField, joinPropertyFilterField);
        }
        return null;
    }

    /**
     * 添加自定义的基础资料依赖过滤
     */
    @SdkInternal
    protected void addDependQFilter(QFilter qFilter) {
        // No null check is made, so whatever is passed flows unchanged into the lists returned by
        // getFilter0.
        dependQFilters.add(qFilter);
    }

    /**
     * 获取基础资料依赖过滤条件
     */
    List<QFilter> getDependQFilters() {
        return dependQFilters;
    }

    public FilterColumn() {
    }

    /**
     * 字段名称，必须是支持的字段
     */
    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * 字段所在分录名称
     */
    @SimplePropertyAttribute
    public String getEntryEntity() {
        return entryEntity;
    }

    /**
     * 字段所在分录名称
     */
    public void setEntryEntity(String entryEntity) {
        this.entryEntity = entryEntity;
    }

    public ControlContext getContext() {
        return context;
    }

    public void setContext(ControlContext context) {
        this.context = context;
    }

    /**
     * 获取元数据类型
     */
    public MainEntityType getEntityType() {
        return entityType;
    }

    /**
     * 设置元数据类型
     */
    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public String getParentViewKey() {
        return parentViewKey;
    }

    public void setParentViewKey(String parentViewKey) {
        this.parentViewKey = parentViewKey;
    }

    public List<Object> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(List<Object> defaultValues) {
        // The values are copied before the clear because a caller may pass the very list returned
        // by getDefaultValues; clearing first would empty the source. The list object itself is
        // kept, so references already handed out see the new contents, and a null argument leaves
        // it empty.
        List<Object> tempDefaultValues = new ArrayList<>(10);
        if (defaultValues != null) {
            tempDefaultValues.addAll(defaultValues);
        }
        this.defaultValues.clear();
        if (defaultValues == null) {
            return;
        }
        this.defaultValues.addAll(tempDefaultValues);
    }

    public void setDefaultValues(Object... defaultValues) {
        // Each argument becomes one default value.
        setDefaultValues(Arrays.asList(defaultValues));
    }

    /**
     * 设置一个默认值
     * @param value 为null时清空默认值
     */
    public void setDefaultValue(String value) {
        if (value == null) {
            defaultValues.clear();
            return;
        }
        // A non-null value replaces all existing defaults with a one-element list.
        setDefaultValues(Collections.singletonList(value));
    }

    /**
     * 过滤条件控件的类型
     */
    @SimplePropertyAttribute
    public String getType() {
        return type;
    }

    /**
     * 过滤条件控件的类型：文本框、下拉框等。
     * <p> 参见 <FilterControlType></FilterControlType></p>
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 过滤条件名称
     */
    @SimplePropertyAttribute
    public LocaleString getCaption() {
        return caption;
    }

    /**
     * 设置过滤条件名称
     */
    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    /**
     * 字段名称，必须是支持的字段
     */
    @SimplePropertyAttribute
    public String getFieldName() {
        return fieldName;
    }

    /**
     * 字段名称，必须是支持的字段
     */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
        // Dropping the cache makes the next getFilterField resolve the new name; a non-entity
        // column keeps its cached field.
        if (isEntityField() && filterField != null) {
            filterField = null;
        }
    }

    public boolean isEntityField() {
        return isEntityField;
    }

    public void setEntityField(boolean isEntityField) {
        this.isEntityField = isEntityField;
    }

    @SdkInternal
    protected Set<CompareType> getCustomCompareTypes() {
        // A LinkedHashSet keeps insertion order and drops entries that compare equal, so
        // context-configured types come first, followed by those from the field's own compare type
        // config.
        Set<CompareType> compareTypes = new LinkedHashSet<>(16);
        // Requires a context; the map is keyed by the raw field name, not the resolved filter
        // field name.
        Map<String, List<CompareType>> fieldCompareTypeMap = getContext().getFieldCompareTypeMap();
        if (fieldCompareTypeMap.containsKey(getFieldName())) {
            List<CompareType> thisCompareTypes = fieldCompareTypeMap.get(getFieldName());

            for (CompareType compareType : thisCompareTypes) {
                compareTypes.add(compareType);
            }
        }

        // getFilterField throws if the name cannot be resolved, except in report views.
        IDataEntityProperty fieldProp = getFilterField().getLatestParent();
        if (fieldProp instanceof ICompareTypeConfig) {
            kd.bos.entity.CompareTypeConfig compareTypeConfig = ((ICompareTypeConfig) fieldProp).getCompareTypeConfig();
            if (compareTypeConfig != null) {
                for (kd.bos.entity.CompareTypeField compareTypeField : compareTypeConfig.getCompareTypeFields()) {
                    compareTypes.add(compareTypeField.createCompareType());
                }
            }
        }

        return compareTypes;
    }

    /**
     * 创建控件对应的TypedMap
     */
    @SdkInternal
    public Map<String, Object> createColumn() {
        // Keys are the property names read by the client control.
        Map<String, Object> map = new HashMap<>();
        map.put("entryEntity", getEntryEntity());
        // Initial control type, which the region check below may replace with date.
        map.put("type", getFilterControlType());

        map.put("fieldCaption", getCaption());
        map.put("fieldName", getFilterFieldName());
        List<Object> defValues = getDefaultValues();
        if (defValues != null && !defValues.isEmpty()) {
            map.put("defaultValues", defValues);
        }

        // For date-time fields the current server time is sent as today.
        if (isEntityField() && (getFilterField().getFieldProp() instanceof DateTimeProp)) {
            map.put("today", KDDateUtils.now());
        }

        if (isEntityField() && (getFilterField() != null)) {
            if (getFilterField().getFieldProp() instanceof DateTimeProp) {
                map.put(USEREGION, ((DateTimeProp) getFilterField().getFieldProp()).isUseRegion());
                // A region type of 1 replaces the control type with date.
                if (((DateTimeProp) getFilterField().getFieldProp()).getRegionType() == 1) {
                    map.put("type", "date");
                }
            } else if (getFilterField().getFieldProp() instanceof DecimalProp) {
                map.put(USEREGION, ((DecimalProp) getFilterField().getFieldProp()).isUseRegion());
                // Integer and long properties reach this branch as DecimalProp; exact class
                // comparison excludes only those two classes, so every other decimal property gets
                // sc set to 10 and sz set to true.
                if (!getFilterField().getFieldProp().getClass().equals(IntegerProp.class)
                        && !getFilterField().getFieldProp().getClass().equals(LongProp.class)) {
                    map.put("sc", 10);
                    map.put("sz", true);
                }
            }
        } else {
            // Reached for non-entity columns or when no filter field resolved.
            map.put(USEREGION, false);
        }

        return map;
    }

    /**
     * 获得比较器
     */
    @SdkInternal
    protected List<Object>getCompares(){return new ArrayList<>();}

    /**
     * 创建控件值对应的TypedMap
     */
    @SdkInternal
    public Map<String, List<Object>> getDefaultFilter() {
        // Null, not an empty map, is returned when there is nothing to apply, so callers must
        // check for it.
        Map<String, List<Object>> filter = null;
        List<Object> defValues = getDefaultValues();
        // Example: an entity column with defaults ["A"] yields {FieldName: [resolved name],
        // Compare: getCompares(), Value: ["A"]}, where Value is the live default list rather than
        // a copy.
        if (isEntityField() && defValues != null && !defValues.isEmpty()) {
            List<Object> compares = getCompares();

            filter = new HashMap<>();
            List<Object> values = new ArrayList<>();
            values.add(getFilterField().getFieldName());
            filter.put("FieldName", values);
            filter.put("Compare", compares);
            filter.put("Value" , defValues);
        }

        return filter;
    }

    /**
     * 获取默认筛选条件，不限于实体字段
     */
    Map<String, List<Object>> getDefaultFilterWithVirtural() {
        // Same shape as getDefaultFilter but without the entity-field check, though it still
        // resolves the filter field for its name.
        Map<String, List<Object>> filter = null;
        List<Object> defValues = getDefaultValues();
        if (defValues != null && !defValues.isEmpty()) {
            List<Object> compares = getCompares();

            filter = new HashMap<>();
            List<Object> values = new ArrayList<>();
            values.add(getFilterField().getFieldName());
            filter.put("FieldName", values);
            filter.put("Compare", compares);
            filter.put("Value", defValues);
        }

        return filter;
    }

    /**
     * 一些配置在注册的时候不方便获得的属性，在这里填充
     */
    @SdkInternal
    public void initProperties() {
        // The entry entity is always overwritten with the field's entity key, while the caption is
        // filled only when none was set.
        setEntryEntity(getFilterField().getEntityKey());
        if (getCaption() == null) {
            setCaption(getFilterField().getCaption());
        }
    }

    void fixContext() {
        // Filled only when blank; it falls back to the entity type name when no filter field
        // resolved, which only a report view allows.
        if (StringUtils.isBlank(getEntryEntity())) {
            if (getFilterField() != null) {
                setEntryEntity(getFilterField().getEntityKey());
            } else {
                setEntryEntity(getEntityType().getName());
            }
        }
    }


    /**
     * 初始化默认值
     */
    @SdkInternal
    protected void initDefaultValues() {

    }

    /**
     * 缓存的基础资料实体类型
     */
    protected MainEntityType bindBaseDataEntityType;

    /**
     * 获取基础资料的实体类型
     */
    @SdkInternal
    protected MainEntityType getMainEntityType(String baseEntityId) {
        // The first resolved type is kept for this column; later calls return it whatever id they
        // pass.
        if (bindBaseDataEntityType == null) {
            bindBaseDataEntityType = EntityMetadataCache.getDataEntityType(baseEntityId);
        }
        return bindBaseDataEntityType;
    }

    /**
     * 生成基础资料类型字段的QFilter
     */
    @SdkInternal
    protected List<QFilter> getBaseDataPropQFilters(IBasedataField basedataProp) {
        List<QFilter> qFilters = new ArrayList<>();
        // Only org properties contribute, via their business-org filter; any other base-data field
        // yields an empty list.
        if (basedataProp instanceof OrgProp) {
            QFilter qFilter = ((OrgProp) basedataProp).getBizOrgFilter();
            if (qFilter != null) {
                qFilters.add(qFilter);
            }
        }
        return qFilters;
    }

    /**
     * @param basedataProp 已知是基础资料的Prop
     * @return 获取BaseDataPropEntityType
     */
    @SdkInternal
    protected BasedataEntityType getBaseDataEntityType(IBasedataField basedataProp) {
        IDataEntityType complexType = basedataProp.getComplexType();
        // Precondition: the field's complex type is a BasedataEntityType, otherwise the cast
        // fails.
        return (BasedataEntityType) complexType;
    }

    /**
     * 返回属性的qFilter
     */
    @SdkInternal
    public List<QFilter> getFilter(BasedataProp bdProp) {
        return getFilter0(bdProp);
    }

    /**
     * 获取过滤条件
     *
     * @param bdProp 已知是basedataProp
     */
    @SdkInternal
    protected List<QFilter> getFilter0(IBasedataField bdProp) {
        List<QFilter> filters = new ArrayList<>();

        BasedataEntityType baseDataEntityType = getBaseDataEntityType(bdProp);
        // Looked up by the main entity name and the base-data field name.
        FilterCondition filterCondition = EntityMetadataCache.getBaseDataFieldFilterMeta(getEntityType().getName(), bdProp.getName());
        if (getView() instanceof IListView) { // 仅列表页面处理基础资料字段配置的过滤条件
            // The stored condition must be marked for list use; it is built against the base-data
            // entity type, and only a non-null result is kept.
            if (filterCondition != null && filterCondition.isForList()) {
                FilterBuilder filterBuilder = new FilterBuilder(baseDataEntityType, filterCondition);
                filterBuilder.buildFilter();
                QFilter qFilter = filterBuilder.getQFilter();
                if (qFilter != null) {
                    filters.add(filterBuilder.getQFilter());
                }
            }
        }
        // Result order is the list-configured filter, then the custom filters for the base-data
        // type, then the org filter, then the depend filters.
        filters.addAll(getCustomFilter(getMainEntityType(baseDataEntityType.getName())));
        filters.addAll(getBaseDataPropQFilters(bdProp));
        // 自定义的基础资料依赖过滤
        filters.addAll(dependQFilters);
        return filters;
    }

    /**
     * 组织字段名与其依赖组织字段名的对应关系
     */
    Map<String, String> orgFieldColumnsMap = new HashMap<>(16);

    /**
     * 获取组织字段依赖的组织字段名称Map,key为组织字段名，value为依赖组织字段名
     *
     * @return key为组织字段名，value为依赖组织字段名
     */
    @SdkInternal
    protected Map<String, String> getOrgFieldColumnsMap() {
        return orgFieldColumnsMap;
    }

    @SdkInternal
    protected void setOrgFieldColumnsMap(Map<String, String> orgFieldColumnsMap) {
        this.orgFieldColumnsMap = orgFieldColumnsMap;
    }

    /**
     * 判断组织列是否是单据的组织字段
     */
    @SdkInternal
    protected boolean isEntityOrgField() {
        // True only for two-segment names such as "org.name" whose source field is an org
        // property.
        String[] split = getFieldName().split("\\.");
        return split.length == 2 && isBaseDataProp() && getFilterField().getSrcFieldProp() instanceof OrgProp;
    }

    /**
     * 转有权限的字段转换为标准字段
     */
    @SdkInternal
    FilterField convertDependOrgFilterFieldToId(FilterField dependOrgFilterField) {

        // Identity here; subclasses may map the field to another one whose name is then used.
        return dependOrgFilterField;
    }

    /**
     * Returns null when the name is null or does not resolve on the entity type.
     */
    private String getDependOrgFilterFieldName(String dependOrgFieldName) {
        if (dependOrgFieldName == null) {
            return null;
        }

        FilterField dependOrgFilterField = FilterField.create(getEntityType(), dependOrgFieldName);

        if (dependOrgFilterField != null) {
            return convertDependOrgFilterFieldToId(dependOrgFilterField).getFieldName();
        }
        return null;
    }

    /**
     * 获取过滤面板中相对于该基础资料的依赖组织字段
     *
     * @return 依赖的组织字段，如果没有，则为空
     */
    DependField getOrgDependField() {
        // Applies only to two-segment names of base-data columns that are not themselves entity
        // org fields; all other columns get null.
        String[] split = getFieldName().split("\\.");
        if (split.length == 2 && isBaseDataProp() && !isEntityOrgField()) {//不是单据体中的组织字段
            OrgDependField orgDependField = null;
            String mainOrg = getEntityType().getMainOrg();//主实体的主组织字段名
            Map<String, String> orgFieldColumnsmMap = getOrgFieldColumnsMap();
            IBasedataField latestParent = (IBasedataField) getLatestParent();//主实体中的基础资料字段的最近父字段(高级字段)
            //主实体基础资料字段的最近父字段(高级字段)中的基础资料的元数据
            BasedataEntityType baseDataEntityType = getBaseDataEntityType(latestParent);
            // The base-data field's own org property takes priority over the entity's main org.
            String usedOrg = latestParent.getOrgProp();
            if (StringUtils.isNotBlank(usedOrg) || StringUtils.isNotBlank(mainOrg)) {
                String dependOrgFieldName = null;
                if (StringUtils.isNotBlank(usedOrg)) {//引入组织
                    dependOrgFieldName = orgFieldColumnsmMap.get(usedOrg);
                } else if (StringUtils.isNotBlank(mainOrg)) {//使用主业务组织
                    dependOrgFieldName = orgFieldColumnsmMap.get(mainOrg);
                }

                // Built even when the map has no entry, in which case both depend names are null;
                // when neither org property nor main org is set, the method returns null.
                orgDependField = new OrgDependField(getFieldName(), dependOrgFieldName,
                        getDependOrgFilterFieldName(dependOrgFieldName), baseDataEntityType.getName());
            }

            return orgDependField;
        } else {
            return null;
        }

    }

    /**
     * 判断是否是需要的基础资料类型的字段
     */
    boolean isBaseDataProp() {
        // getFilterField is called before the direct field reads, so filterField is populated
        // whenever those reads run; combo, boolean and date-time fields are excluded even under a
        // base-data parent.
        return (isEntityField() && getFilterField() != null
                && (getLatestParent() instanceof IBasedataField)
                && !(filterField.getFieldProp() instanceof ComboProp)
                && !(filterField.getFieldProp() instanceof BooleanProp)
                && !(filterField.getFieldProp() instanceof DateTimeProp)
        );
    }

    /**
     * 获取配置的固定过滤条件
     *
     * @return 固定过滤的条件
     */
    @SdkInternal
    protected List<QFilter> getDefaultDataFilters(MainEntityType mainEntityType) {
        List<QFilter> qFilters = new ArrayList<>();
        // Only a non-null approved-data filter is added, so the list may be empty.
        QFilter approvedQFilter = PermissionFilterUtil.getApprovedFilter(mainEntityType);
        if (approvedQFilter != null) {
            qFilters.add(approvedQFilter);
        }
        return qFilters;
    }

    /**
     * 获取用户自定义的过滤
     *
     * @return 自定义的过滤条件
     */
    protected List<QFilter> getCustomFilter(MainEntityType mainEntityType) {
        // Subclasses can override this to add filters; getFilter0 calls it for the base-data main
        // entity type.
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.addAll(getDefaultDataFilters(mainEntityType));
        return qFilters;
    }

    @SdkInternal
    protected String getAppId() {
        // Requires a view with a show parameter.
        return getView().getFormShowParameter().getAppId();
    }



    /**
     * 是否是主业务组织字段，用于进行基础资料字段根据该组织字段的控制
     */
    @SdkInternal
    protected boolean isMainOrgProp(IDataEntityProperty basedataProp) {
        return EntityTypeUtil.isMainOrgProp(basedataProp);
    }

    /**
     * 获取基础资料所在实体的id
     *
     * @return 字段所在单据的id
     */
    @SdkInternal
    protected String getEntityId(BasedataProp basedataProp) {
        // Precondition: the property's parent is a MainEntityType, otherwise the cast fails.
        MainEntityType billEntityType = (MainEntityType) basedataProp.getParent();
        return billEntityType.getName();
    }



    @SdkInternal
    protected IDataEntityProperty getEntityProperty(MainEntityType entityType) {
        return EntityTypeUtil.getDataEntityProperty(getFieldName(), entityType, true);
    }

    @SdkInternal
    String getItemClassTypeEntityId(ItemClassProp itemClassProp) {
        // Null keeps the plain filter field built in getFilterField.
        return null;
    }

    /**
     * 获取当前列的过滤对象
     */
    @SdkInternal
    public FilterField getFilterField() {
        // Built once and reused until setFieldName clears it; create may return null.
        if (filterField == null) {
            filterField = FilterField.create(entityType, getFieldName());
            if (filterField != null) {
                IDataEntityProperty basedataProp = filterField.getLatestParent();
                if (basedataProp instanceof ItemClassProp) {
                    String itemClassTypeEntityId = getItemClassTypeEntityId((ItemClassProp) basedataProp);
                    if (itemClassTypeEntityId != null) {
                        // Rebuilt with the item class type entity id when a subclass supplies one.
                        filterField = FilterField.createForItemClassProp(entityType, fieldName, itemClassTypeEntityId);
                    }
                }
                // Hook called once each time the field is newly resolved.
                addFieldCompareTypes();
            }
        }
        // Report views accept an unresolved field and get null back; any other view throws a
        // field-not-exists error carrying the entity and field names.
        if (!(getView() instanceof IReportView) && (filterField == null)) {
            throw new KDBizException(BosErrorCode.fieldNotExist,new Object[]{entityType.getName(),String.format(ResManager.loadKDString("%1$s，错误代码: %2$s", "FilterColumn_1", "bos-form-core", new Object[0]), getFieldName(), "FIELDNOTEXISTS000005")});
        }
        return filterField;
    }

    protected void addFieldCompareTypes(){
    }

    @SdkInternal
    protected String getFilterControlType() {
        // A text control is replaced by the base-data control type whenever the latter is set.
        if ("text".equals(getFilterField().getFilterControlType()) && StringUtils.isNotBlank(
                getFilterField().getBaseDataFilterControlType())) {
            return getFilterField().getBaseDataFilterControlType();
        }
        return getFilterField().getFilterControlType();
    }

    /**
     * 过滤字段名，实体字段取FilterField中的字段名
     */
    public String getFilterFieldName() {
        // Without an entity type the raw name is returned and no resolution is attempted.
        return (isEntityField() && entityType != null) ? getFilterField().getFieldName() : fieldName;
    }

    @SdkInternal
    protected void createBlankProp() {
        // A null field name throws; otherwise each registered init listener receives this column
        // in list order.
        if (getFieldName() == null) {
            throw new KDBizException(BosErrorCode.fieldNotExist,new Object[]{entityType.getName(), String.format(ResManager.loadKDString("%1$s，错误代码: %2$s", "FilterColumn_1", "bos-form-core", new Object[0]), getFieldName(), "FIELDNOTEXISTS000006")});
        }
        for (Consumer<FilterColumn> clickListener : context.getFilterColumnInitListeners()) {
            clickListener.accept(this);
        }
    }

    @SdkInternal
    public void addProp() {

        FieldProp p = null;
        // date selects a DateProp and any other type a TextProp.
        if ("date".equals(getType())) {
            p = new DateProp();
        } else {
            p = new TextProp();
        }

        p.setFilterControlType(getType());
        p.setName(getFieldName());
        p.setDisplayName(getCaption());
        p.setDbIgnore(true);

        // Adding the property to the entity type lets later FilterField.create calls resolve this
        // field name.
        entityType.addProperty((DynamicProperty) p);
    }

    @Override
    public boolean equals(Object obj) {
        // With a null name a column is never equal to anything, itself included, and hashCode
        // returns 0.
        if (fieldName == null) return false;

        if (obj instanceof FilterColumn) {
            FilterColumn state = (FilterColumn) obj;
            // Only field names are compared, so columns with different captions or types are still
            // equal; non-column objects fall to the container's equals.
            return this.fieldName.equals(state.getFieldName());
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return this.fieldName == null ? 0 : this.fieldName.hashCode();
    }

    @Override
    public String toString() {
        return this.fieldName;
    }

    @SdkInternal
    public void addFilterFields(Map<String, FilterField> filterFields) {
        if (this.caption != null) {
            // The column caption overrides the filter field's caption before registration.
            getFilterField().setCaption(this.caption);
        }

        // Keyed by the resolved name, so two columns resolving to the same name leave only the
        // later one.
        filterFields.put(getFilterField().getFieldName(), getFilterField());
    }

    /**
     * 获取当前列的FilterColumn
     */
    public List<FilterColumn> getFilterColumns() {
        // A single-element list here; its order must match the list built by getFilterValues.
        List<FilterColumn> filterColumns = new ArrayList<>();
        filterColumns.add(this);
        return filterColumns;
    }

    /**
     * 获取ui返回的filtervalues，顺序须和getFilterColumns()的顺序一一对应
     */
    @SdkInternal
    protected List<Map<String, List<Object>>> getFilterValues(Map<String, List<Object>> value) {
        List<Map<String, List<Object>>> fillterValues = new ArrayList<>();
        // Wraps the one value map to pair with the single column from getFilterColumns.
        fillterValues.add(value);
        return fillterValues;
    }

    @SdkInternal
    protected IDataEntityProperty getLatestParent() {
        return getFilterField().getLatestParent();
    }

    /**
     * 是否需要隐藏组织的标识
     */
    @SdkInternal
    protected boolean isNeedHideOrg(){
        // Checked only in single-org mode; otherwise the org is never hidden.
        if(getContext().isSingleOrgMode() && getFilterField() != null){
            return CoreSingleOrgContextHelper.isNeedHideOrg(getFilterField());
        }
        return false;
    }

    /**
     * 检查字段是否在黑名单中
     *
     * @return 字段是否在黑名单中
     */
    @SdkInternal
    protected boolean isBlackField(){
        // Only the first segment is checked, so "org.name" is looked up as "org".
        return getContext().getBlackFields().contains(getFieldName().split("\\.")[0]);
    }
}
