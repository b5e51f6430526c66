/*
 * Defines a filter column for the common filter panel, carrying dropdown items, a must-input flag,
 * an advanced-panel flag and extra base-data filters added by plug-ins. When a base-data column
 * has default values but no items, initProperties and fixContext both call
 * loadDefaultBaseDataItems, which queries those rows by primary key and turns each into an item
 * captioned by its name. createColumn adds getClientItems under "items": date columns get the
 * compare types that need no value, and other columns get their own items or the field's enum
 * items. queryBaseDataCollections combines the column's filters, the plug-in filters, search
 * filters and the current user's data rule from DataPermFilterHelper to list the selectable rows.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.filter.TypeChange;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.filter.helper.DataPermFilterHelper;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 常用过滤列。
 */
public class CommonFilterColumn extends FilterColumn {

    /**
     * 插件在初始化时给该列基础资料选择加的过滤条件
     */
    private List<QFilter> pluginInitQFilters = new ArrayList<>();

    /**
     * 下拉选项中是否加载"空值"项
     */
    private boolean needLoadMissing = true;

    /**
     * 必录：常用过滤面板上必须有值的列
     */
    private boolean mustInput;

    /**
     * 下拉选项（元数据设置的，或基础资料默认值对应的数据）
     */
    private List<ComboItem> comboItems = new ArrayList<>();

    /**
     * 是否高级过滤面板中的字段
     */
    private boolean advField;

    public CommonFilterColumn() {
    }

    @SimplePropertyAttribute(name = "AdvField")
    public boolean isAdvField() {
        return advField;
    }

    public void setAdvField(boolean advField) {
        this.advField = advField;
    }

    @SimplePropertyAttribute(name = "MustInput")
    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    @CollectionPropertyAttribute(name = "ComboItems", collectionItemPropertyType = ComboItem.class)
    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        // Null becomes an empty list, so the isEmpty checks in loadDefaultBaseDataItems and
        // getClientItems stay valid. A non-null list is stored as given, so items loaded from
        // defaults are appended to the caller's list.
        this.comboItems = comboItems == null ? new ArrayList<>() : comboItems;
    }

    @Override
    public void initProperties() {
        super.initProperties();
        // Loads items for defaults that are already known when the column's properties are set up.
        loadDefaultBaseDataItems();
    }

    /**
     * 插件初始化之后（插件可能设置了默认值）再按默认值读出基础资料选项
     */
    @Override
    void fixContext() {
        super.fixContext();
        // This runs a second time after plug-ins have had their turn. If the first call already
        // added items, the guard makes this one return, so nothing is duplicated. If the first
        // call found no defaults, defaults set by a plug-in are picked up here.
        loadDefaultBaseDataItems();
    }

    /**
     * 基础资料列没有下拉选项而有默认值时，按默认值（主键）读出这些数据作为选项（标题为名称）
     */
    private void loadDefaultBaseDataItems() {
        // Runs only for a base-data column that has defaults and no items yet. Items from metadata
        // always take precedence over defaults.
        if (!comboItems.isEmpty() || getDefaultValues().isEmpty() || !isBaseDataProp()) {
            return;
        }
        // getLatestParent is cast to the base-data field. The guard's isBaseDataProp check comes
        // first, so the cast follows that check.
        IBasedataField basedataField = (IBasedataField) getLatestParent();
        BasedataEntityType basedataEntityType = getBaseDataEntityType(basedataField);
        String pkName = basedataEntityType.getPrimaryKey().getName();
        String nameProperty = basedataEntityType.getNameProperty();
        // The default values become the pk list for the "in" filter. If the list is empty, no
        // query is sent and no items are added.
        List<Object> ids = TypeChange.getRealPkList(basedataEntityType, getDefaultValues());
        if (ids.isEmpty()) {
            return;
        }
        // Without a name property, only the pk is selected and each caption is the id itself.
        String selectFields = StringUtils.isBlank(nameProperty) ? pkName : pkName + "," + nameProperty;
        DynamicObjectCollection rows = QueryServiceHelper.query(basedataEntityType.getName(), selectFields,
                new QFilter[]{new QFilter(pkName, "in", ids)}, pkName);
        // Example: a default of 2 returns one row with pk 2 and name 华北客户, which becomes the item
        // {caption 华北客户, value "2"}. Rows are ordered by pk, so items follow pk order rather than
        // the order of the defaults.
        for (DynamicObject row : rows) {
            String id = String.valueOf(row.get(pkName));
            String name = StringUtils.isBlank(nameProperty) ? id : row.getString(nameProperty);
            comboItems.add(new ComboItem(new LocaleString(name), id));
        }
    }

    /**
     * 发给客户端的选项：日期列为无需录入值的日期比较符（value 与 compare 为比较符标识），
     * 其它列为下拉选项，没有下拉选项时取字段的枚举项
     */
    public List<Map<String, Object>> getClientItems() {
        List<Map<String, Object>> clientItems = new ArrayList<>();
        // fieldProp is null for a column that is not an entity field, so such a column never takes
        // the date branch.
        IDataEntityProperty fieldProp = isEntityField() ? getFilterField().getFieldProp() : null;
        if (fieldProp instanceof DateTimeProp || fieldProp instanceof DateProp) {
            // Uses the compare types of group "2". Only those that need no input and have a class
            // name are offered, and each item's value and compare are both the compare type's id.
            for (CompareType compareType : FilterMetadata.get().getCompareTypes("2")) {
                if (!compareType.isNeedInput() && StringUtils.isNotBlank(compareType.getClassName())) {
                    clientItems.add(createClientItem(compareType.getId(), compareType.getName(), compareType.getId()));
                }
            }
            return clientItems;
        }
        // The column's own items win. The field's enum items are used only when there are none,
        // and a non-entity column without items gets an empty list.
        if (!comboItems.isEmpty()) {
            for (ComboItem comboItem : comboItems) {
                clientItems.add(createClientItem(comboItem.getValue(),
                        comboItem.getCaption() == null ? null : comboItem.getCaption().getLocaleValue(), null));
            }
        } else if (isEntityField()) {
            for (ValueMapItem valueMapItem : getFilterField().getComboItems()) {
                clientItems.add(createClientItem(valueMapItem.getValue(),
                        valueMapItem.getName() == null ? null : valueMapItem.getName().getLocaleValue(), null));
            }
        }
        return clientItems;
    }

    @Override
    public Map<String, Object> createColumn() {
        Map<String, Object> map = super.createColumn();
        map.put("items", getClientItems());
        return map;
    }

    private static Map<String, Object> createClientItem(String value, String caption, String compare) {
        // A null value is sent as an empty string. The "compare" key is present only for date
        // compare items, so a plain item carries just value and caption.
        Map<String, Object> item = new HashMap<>(4);
        item.put("value", value == null ? "" : value);
        item.put("caption", caption);
        if (compare != null) {
            item.put("compare", compare);
        }
        return item;
    }

    /**
     * 查询本列基础资料的可选数据（主键、编码、名称），条件为列的基础资料过滤、依赖过滤、插件过滤、当前用户的数据权限及给定的搜索条件
     *
     * @param searchFilters 搜索条件，可为null
     */
    public DynamicObjectCollection queryBaseDataCollections(List<QFilter> searchFilters) {
        IBasedataField basedataField = (IBasedataField) getLatestParent();
        BasedataEntityType basedataEntityType = getBaseDataEntityType(basedataField);
        // Copied into a new list so that adding the plug-in, search and permission filters leaves
        // getFilter0's list unchanged.
        List<QFilter> filters = new ArrayList<>(getFilter0(basedataField));
        filters.addAll(pluginInitQFilters);
        if (searchFilters != null) {
            filters.addAll(searchFilters);
        }
        // A null data rule means the user has no restriction and is left out. Otherwise it is
        // combined with all the other conditions.
        QFilter dataPermFilter = DataPermFilterHelper.getDataPermFilter(getAppId(), basedataField, this, new HashMap<>(0));
        if (dataPermFilter != null) {
            filters.add(dataPermFilter);
        }
        String pkName = basedataEntityType.getPrimaryKey().getName();
        // Selects the pk, then the number and name properties where they are set. This gives rows
        // such as pk 1, number C001, name 华南客户, ordered by pk.
        StringBuilder selectFields = new StringBuilder(pkName);
        for (String property : new String[]{basedataEntityType.getNumberProperty(), basedataEntityType.getNameProperty()}) {
            if (StringUtils.isNotBlank(property)) {
                selectFields.append(',').append(property);
            }
        }
        return QueryServiceHelper.query(basedataEntityType.getName(), selectFields.toString(),
                filters.toArray(new QFilter[0]), pkName);
    }

    public CommonFilterColumn(String fieldName) {
        super(fieldName);
    }

    public List<QFilter> getPluginInitQFilters() {
        return pluginInitQFilters;
    }

    public void setPluginInitQFilters(List<QFilter> pluginInitQFilters) {
        this.pluginInitQFilters = pluginInitQFilters == null ? new ArrayList<>() : pluginInitQFilters;
    }

    public boolean isNeedLoadMissing() {
        return needLoadMissing;
    }

    public void setNeedLoadMissing(boolean needLoadMissing) {
        this.needLoadMissing = needLoadMissing;
    }
}
