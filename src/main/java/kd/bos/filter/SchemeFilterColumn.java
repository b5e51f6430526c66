/*
 * Describes one field in a scheme filter and turns it into a map for the client, holding its combo
 * items, allowed compare types, referenced entity id and preset id values. initProperties, or
 * fixContext for columns flagged as new, fills the compare types and entity id from the filter
 * field, and createColumn later reads that state. The addDependFilter overloads read the user's
 * control filters from the shared context and add QFilters that limit this field's base data ids.
 * Two columns count as equal when they have the same field name, and the hash uses only that name.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.filter.ColumnParam;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.filter.TypeChange;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IRefBillField;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.field.ComboItem;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class SchemeFilterColumn extends FilterColumn {
    /**
     * Sent to the client as "items"; initProperties copies the filter field's combo items here
     * only while this list is empty, so items set earlier are kept.
     */
    private List<ComboItem> comboItems = new ArrayList<>();

    /**
     * Only appended to, never cleared: each initCompareTypes call adds the field's compare types
     * again. SchemeFilterView.fixCompareTypes flags a column as new while this list is empty, so
     * fixContext fills it once.
     */
    private List<CompareType> compareTypes = new ArrayList<>();

    /**
     * Id of the referenced base data or bill entity, or "bos_multitext" for text fields; sent as
     * "entityId".
     */
    private String entityId;

    private String defaultCompareType;

    /**
     * Sent under key "id" only when non-null.
     */
    private List<String> idValues;

    public SchemeFilterColumn() {
    }

    public SchemeFilterColumn(String fieldName) {
        super(fieldName);
    }

    @SimplePropertyAttribute
    public String getDefaultCompareType() {
        return defaultCompareType;
    }

    @SdkInternal
    public void setDefaultCompareType(String defaultCompareType) {
        this.defaultCompareType = defaultCompareType;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = ComboItem.class)
    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }


    List<CompareType> getCompareTypes() {
        return compareTypes;
    }

    void setIdValues(List<String> idValues) {
        this.idValues = idValues;
    }

    /**
     * 在方案过滤条件中专用，需要时返回新生成的过滤条件，默认不生成。
     */
    SchemeFilterColumn creatBaseDataIdFilterColumn() {
        // Returning null means SchemeFilterView emits no extra column; an override that returns a
        // column has its map placed just before this column's own entry.
        return null;
    }

    @Override
    public Map<String, Object> createColumn() {
        // Entries put below replace any same keys already in the parent's map.
        Map<String, Object> map = super.createColumn();

        FilterField myFilterField = getFilterField();
        if (myFilterField != null) {
            map.put("compareGroupId", myFilterField.getCompareGroupID());
        }

        map.put("items", comboItems);


        map.put("compareTypes", FilterUtil.getCompareTypeDtos(this.compareTypes));


        map.put("entityId", entityId);

        map.put("defaultCompareType", defaultCompareType);
        map.put("defaultValues", super.getDefaultValues());
        if (idValues != null) {
            map.put("id", idValues);
        }

        // For base data fields the property gets the last word: afterCreateFilterColumn receives
        // the finished map plus a ColumnParam that carries the filter field and compare types.
        IDataEntityProperty latestParent = getLatestParent();
        if (latestParent instanceof IBasedataField) {
            IBasedataField bProp = (IBasedataField) latestParent;
            ColumnParam param = new ColumnParam(true);
            param.setFilterField(myFilterField);
            param.setCompareTypes(this.compareTypes);
            bProp.afterCreateFilterColumn(map, param);
        }
        return map;
    }

    /**
     * Copies each ValueMapItem's name and value into a ComboItem in the same order; a prop with no
     * items gives an empty list.
     */
    protected List<ComboItem> getComboItems(ComboProp comboProp) {
        List<ComboItem> myComboItems = new ArrayList<>(10);
        List<ValueMapItem> valueMapItems = comboProp.getComboItems();
        for (ValueMapItem valueMapItem : valueMapItems) {
            ComboItem comboItem = new ComboItem(valueMapItem.getName(), valueMapItem.getValue());
            myComboItems.add(comboItem);
        }
        return myComboItems;
    }

    @Override
    protected void addFieldCompareTypes() {
        // Acts only in list views and only on date-time or quantity source fields. It changes the
        // shared filterField: the compare types are passed through EntityTypeUtil.setCompareTypes
        // with true, and ",9" is appended to the group id, so "1" becomes "1,9". Each call appends
        // ",9" again.
        if (getView() instanceof IListView && filterField != null) {
            if (filterField.getSrcFieldProp() instanceof DateTimeProp || filterField.getSrcFieldProp() instanceof QtyProp) {
                List<CompareType> allCompareTypes = new ArrayList<>();
                allCompareTypes.addAll(filterField.getCompareTypes());
                allCompareTypes = EntityTypeUtil.setCompareTypes(allCompareTypes, true);
                filterField.setCompareTypes(allCompareTypes);
                String oldCompareGroupID = filterField.getCompareGroupID();
                StringBuilder newCompareGroupId = new StringBuilder(oldCompareGroupID);
                newCompareGroupId.append(",9");
                filterField.setCompareGroupID(newCompareGroupId.toString());
            }
        }
    }

    @Override
    public void initProperties() {
        super.initProperties();
        // Combo items that were already supplied are kept; only an empty list is filled from the
        // filter field.
        if (comboItems.isEmpty()) {
            List<ComboItem> myComboItems = new ArrayList<>(10);
            for (ValueMapItem mapItem : this.getFilterField().getComboItems()) {
                ComboItem comboItem = new ComboItem(mapItem.getName(), mapItem.getValue());
                myComboItems.add(comboItem);
            }
            setComboItems(myComboItems);
        }
        initEntityId();

        initCompareTypes();
    }

    @Override
    void fixContext() {
        super.fixContext();
        // Only columns flagged as new are reinitialised, so a populated compare type list is not
        // extended a second time. The entity id is looked up only while it is still empty.
        if (isNewAdded()) {
            initCompareTypes();
        }

        if (StringUtils.isEmpty(entityId)) {
            initEntityId();
        }
    }

    private void initCompareTypes() {
        this.compareTypes.addAll(getFilterField().getCompareTypes());

        // Primary key fields get the group "2" compare types that need no input value and have a
        // class name, skipping any already present. Every other field gets the custom compare
        // types instead.
        if (getFilterField().getFieldProp() instanceof PKFieldProp) {
            // 补全分组"2"中无需输入值的比较符
            for (CompareType compareType : FilterMetadata.get().getCompareTypes("2")) {
                if (!compareType.isNeedInput() && StringUtils.isNotBlank(compareType.getClassName()) && !this.compareTypes.contains(compareType)) {
                    this.compareTypes.add(compareType);
                }
            }
        } else {
            this.compareTypes.addAll(getCustomCompareTypes());
        }
    }

    private void initEntityId() {
        // Base data fields take their base entity id and referenced bill fields their bill entity
        // id. Any other field leaves entityId unchanged.
        IDataEntityProperty latestParent = getLatestParent();
        if (latestParent instanceof IBasedataField) {
            this.entityId = ((IBasedataField) latestParent).getBaseEntityId();
        } else if (latestParent instanceof IRefBillField) {
            this.entityId = ((IRefBillField) latestParent).getBillEntityId();
        }

        // && binds tighter than ||, so either condition gives "bos_multitext": no entity id with a
        // "text" control over a flex source field, or no entity id with a text source field.
        if (entityId == null && "text".equals(getFilterControlType()) && getFilterField().getSrcFieldProp() instanceof FlexProp || entityId == null && getFilterField().getSrcFieldProp() instanceof TextProp) {
            this.entityId = "bos_multitext";
        }
    }

    private BasedataEntityType getBaseDataEntityType() {
        // The latest parent must be a BasedataProp; any other type throws ClassCastException here.
        BasedataProp basedataProp = (BasedataProp) getLatestParent();
        return getBaseDataEntityType(basedataProp);
    }

    @Override
    String getItemClassTypeEntityId(ItemClassProp itemClassProp) {
        // Uses the type the user picked in the control filter of the item class's type field. For
        // values ["a", "b"] it returns "a". If that filter is missing, empty or has an empty first
        // value, the parent's lookup decides. context must be non-null.
        String typePropName = itemClassProp.getTypePropName();
        Map<String, ControlFilter> controlFilters = context.getControlFiltersMap();
        ControlFilter controlFilter = controlFilters.get(typePropName);
        if (controlFilter != null) {
            List<Object> itemTypeList = controlFilter.getValue();
            if (itemTypeList != null && !itemTypeList.isEmpty() && StringUtils.isNotEmpty(itemTypeList.get(0).toString())) {
                return itemTypeList.get(0).toString();
            }
        }
        return super.getItemClassTypeEntityId(itemClassProp);
    }

    @Override
    protected BasedataEntityType getBaseDataEntityType(IBasedataField basedataProp) {
        IDataEntityType complexType = basedataProp.getComplexType();
        // For an item class field, the chosen type's entity is loaded from the metadata cache in
        // place of the declared complex type; the result is cast to BasedataEntityType either way.
        if (basedataProp instanceof ItemClassProp && context != null) {
            String itemClassTypeEntityId = getItemClassTypeEntityId((ItemClassProp) basedataProp);
            if (itemClassTypeEntityId != null) {
                complexType = EntityMetadataCache.getDataEntityType(itemClassTypeEntityId);
            }
        }
        return (BasedataEntityType) complexType;
    }

    DependField getDependField() {
        // A null return lets addDependFilter fall back to the organisation depend field for base
        // data controls.
        return null;
    }

    void addDependFilter(Map<String, List<DependField>> dependFieldMap) {
        // Depend fields registered for this field name take precedence. Without them, the
        // organisation depend field is applied only when getDependField gives null and the column
        // is a base data control.
        List<DependField> dependFields = dependFieldMap.get(getFieldName());
        if (dependFields != null) {
            for (DependField dependField : dependFields) {
                addDependFilter(dependField);
            }
        } else {
            DependField dependField = null;
            dependField = getDependField();

            if (dependField == null && isBaseDataControl()) {
                dependField = getOrgDependField();
                if (dependField != null) {
                    addDependFilter(dependField);
                }
            }
        }
    }

    @SdkInternal
    protected void addDependFilter(DependField dependField) {
        // Takes the control filter stored under the depend field's name, if any.
        Map<String, ControlFilter> controlFilters = context.getControlFiltersMap();
        ControlFilter controlFilter = controlFilters.get(dependField.getDependFieldName());

        FilterField dependFilterField = FilterField.create(getEntityType(), dependField.getDependFieldName());
        // Returns without adding anything when the depend field name does not resolve to a field
        // of this entity.
        if (dependFilterField == null) {
            return;
        }
        if (controlFilter == null) {
            // With no filter under the plain name, the id form of the field is tried. If that form
            // has a filter and a base data parent, its values are converted to real primary keys
            // for an "id in" QFilter.
            FilterField idFilterField = dependFilterField.convertToId();
            controlFilter = idFilterField == null ? null : controlFilters.get(idFilterField.getFieldName());
            if (controlFilter != null && idFilterField != null && idFilterField.getLatestParent() instanceof IBasedataField) {
                addDependQFilter(new QFilter("id", "in",
                        TypeChange.getRealPkList((DynamicObjectType) ((IBasedataField) idFilterField.getLatestParent()).getComplexType(),
                                controlFilter.getValue())));
                return;
            }
        }

        // Otherwise the filter is added only when the depend field itself is base data.
        if (dependFilterField.getLatestParent() instanceof IBasedataField) {
            addDependQFilter(getDependFilter(dependField));
        }

    }

    @Override
    QFilter getDependFilter(DependField dependField, FilterField dependFilterField, FilterField joinPropertyFilterField) {
        // When the user set no filter on the depend field, null compare type and values are
        // passed. The depend field's base data entity type is resolved through
        // getBaseDataEntityType, so item class types follow the user's choice, and its latest
        // parent must be an IBasedataField for the cast.
        Map<String, ControlFilter> controlFilters = context.getControlFiltersMap();
        ControlFilter controlFilter = controlFilters.get(dependField.getDependFieldName());
        return dependField.getDependFilter(dependFilterField,
                joinPropertyFilterField,
                controlFilter == null ? null : controlFilter.getCompareType(),
                controlFilter == null ? null : controlFilter.getValue(),
                getBaseDataEntityType((IBasedataField) dependFilterField.getLatestParent()), getEntityType());
    }

    @Override
    public boolean equals(Object obj) {
        // With a null field name the column equals nothing, not even itself. Two
        // SchemeFilterColumns are equal by field name alone; any other type is left to the
        // parent's equals.
        if (this.getFieldName() == null) {
            return false;
        }
        if (obj instanceof SchemeFilterColumn) {
            SchemeFilterColumn state = (SchemeFilterColumn) obj;
            return this.getFieldName().equals(state.getFieldName());
        }

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Needs a non-null field name; a null one throws NullPointerException.
        return this.getFieldName().hashCode();
    }
}
