// Stand-in for the platform's filter field: a field path of an entity ("billno", "customer.name", "entryentity.qty") resolved to its properties.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.TimeProp;

/**
 * A field of an entity as the filter sees it. For "customer.name" the source field (the one on
 * the bill) and the latest parent (the nearest base data field on the path) are "customer" and
 * the field itself is the base data's "name"; for "billno" all three are "billno".
 */
public class FilterField {

    private MainEntityType mainType;
    private String fieldName;
    private String fullFieldName;
    private String entityKey;
    private IDataEntityProperty fieldProp;
    private IDataEntityProperty srcFieldProp;
    private IDataEntityProperty latestParent;
    /** The properties met inside referenced base data along the path, in order ("customer.group.name": group, name). */
    private final List<IDataEntityProperty> refProps = new ArrayList<>();
    private LocaleString caption;
    private String compareGroupID;
    private List<CompareType> compareTypes = new ArrayList<>();
    private List<CompareType> customCompareTypes = new ArrayList<>();
    private String filterControlType;
    private String baseDataFilterControlType;

    public FilterField() {
    }

    /** The filter field of that path of the entity, or null when the entity has no such field. */
    public static FilterField create(MainEntityType mainType, String fieldName) {
        return create(mainType, fieldName, null);
    }

    /**
     * As {@link #create}, with the item-class field of the path pointing at the entity chosen in
     * its type field.
     */
    public static FilterField createForItemClassProp(MainEntityType mainType, String fieldName, String itemClassTypeEntityId) {
        return create(mainType, fieldName, itemClassTypeEntityId);
    }

    private static FilterField create(MainEntityType mainType, String fieldName, String itemClassTypeEntityId) {
        if (mainType == null || fieldName == null || fieldName.trim().isEmpty()) {
            return null;
        }
        FilterField field = new FilterField();
        return field.resolve(mainType, fieldName.trim(), itemClassTypeEntityId) ? field : null;
    }

    private boolean resolve(MainEntityType type, String name, String itemClassTypeEntityId) {
        this.mainType = type;
        this.fieldName = name;
        this.entityKey = type.getName();
        String[] parts = name.split("\\.");
        EntityType current = type;
        StringBuilder entryPath = new StringBuilder();
        boolean inBasedata = false;
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            boolean last = i == parts.length - 1;
            IDataEntityProperty property = current.getProperty(part);
            if (property == null && current.getPrimaryKey() != null && current.getPrimaryKey().getName().equalsIgnoreCase(part)) {
                property = current.getPrimaryKey();
            }
            if (property == null && i == 0) {
                // A field of an entry named without its entry.
                EntityType entry = findEntryOf(type, part);
                if (entry != null) {
                    current = entry;
                    entityKey = entry.getName();
                    entryPath.append(entry.getName()).append('.');
                    property = entry.getProperty(part);
                }
            }
            if (property == null) {
                return false;
            }
            if (inBasedata) {
                refProps.add(property);
            }
            if (property instanceof EntryProp && !inBasedata) {
                current = (EntityType) ((EntryProp) property).getItemType();
                entityKey = current.getName();
                if (last) {
                    fieldProp = current.getPrimaryKey();
                    srcFieldProp = fieldProp;
                    latestParent = fieldProp;
                    break;
                }
                continue;
            }
            if (!inBasedata) {
                srcFieldProp = property;
            }
            if (property instanceof IBasedataField && !last) {
                latestParent = property;
                inBasedata = true;
                if (property instanceof ItemClassProp && itemClassTypeEntityId != null) {
                    current = EntityMetadataCache.getDataEntityType(itemClassTypeEntityId);
                } else {
                    current = (EntityType) ((IBasedataField) property).getComplexType();
                }
                continue;
            }
            if (!last) {
                return false;
            }
            fieldProp = property;
            if (latestParent == null) {
                latestParent = property;
            }
        }
        String entryPrefix = entryPath.toString();
        fullFieldName = name.startsWith(entryPrefix) ? name : entryPrefix + name;
        caption = captionOf(parts);
        initControlType();
        return fieldProp != null;
    }

    private static EntityType findEntryOf(EntityType type, String field) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                EntityType entry = (EntityType) ((EntryProp) property).getItemType();
                if (entry.getProperty(field) != null) {
                    return entry;
                }
                EntityType found = findEntryOf(entry, field);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private LocaleString captionOf(String[] parts) {
        if (srcFieldProp == null || fieldProp == null) {
            return null;
        }
        if (srcFieldProp == fieldProp || parts.length == 1) {
            return srcFieldProp.getDisplayName();
        }
        return new LocaleString(srcFieldProp.getDisplayName() + "." + fieldProp.getDisplayName());
    }

    private void initControlType() {
        if (fieldProp instanceof DateTimeProp || fieldProp instanceof DateProp) {
            filterControlType = fieldProp instanceof DateTimeProp ? "datetime" : "date";
            compareGroupID = "2";
        } else if (fieldProp instanceof TimeProp) {
            filterControlType = "time";
            compareGroupID = "1";
        } else if (fieldProp instanceof MulComboProp) {
            filterControlType = "mulcombo";
            compareGroupID = "4";
        } else if (fieldProp instanceof ComboProp) {
            filterControlType = "combo";
            compareGroupID = "4";
        } else if (fieldProp instanceof BooleanProp) {
            filterControlType = "checkbox";
            compareGroupID = "4";
        } else if (fieldProp instanceof DecimalProp || fieldProp instanceof IntegerProp || fieldProp instanceof LongProp
                && !((LongProp) fieldProp).isPrimaryKey()) {
            filterControlType = "number";
            compareGroupID = "1";
        } else if (fieldProp instanceof IBasedataField) {
            filterControlType = "basedata";
            compareGroupID = "3";
        } else {
            filterControlType = "text";
            compareGroupID = latestParent instanceof IBasedataField ? "3" : "0";
        }
        if (latestParent instanceof IBasedataField && "text".equals(filterControlType)) {
            baseDataFilterControlType = "basedata";
        }
        if (fieldProp instanceof FieldProp && ((FieldProp) fieldProp).getFilterControlType() != null
                && !((FieldProp) fieldProp).getFilterControlType().trim().isEmpty()) {
            // A field that names its filter control (a panel's run-time field) is filtered with it.
            filterControlType = ((FieldProp) fieldProp).getFilterControlType();
        }
        compareTypes = FilterMetadata.get().getCompareTypes(compareGroupID);
    }

    /** The first property of the path inside the base data the source field refers to, or null. */
    public IDataEntityProperty getRefProp1() {
        return refProps.size() > 0 ? refProps.get(0) : null;
    }

    /** The second property of the path inside referenced base data, or null. */
    public IDataEntityProperty getRefProp2() {
        return refProps.size() > 1 ? refProps.get(1) : null;
    }

    public MainEntityType getMainType() {
        return mainType;
    }

    /** The field path as given. */
    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /** The path with the entry prefix of an entry field ("entryentity.qty"), as queries take it. */
    public String getFullFieldName() {
        return fullFieldName;
    }

    /** The entity or entry holding the source field. */
    public String getEntityKey() {
        return entityKey;
    }

    /** The property at the end of the path. */
    public IDataEntityProperty getFieldProp() {
        return fieldProp;
    }

    /** The property of the bill (or its entry) the path starts with. */
    public IDataEntityProperty getSrcFieldProp() {
        return srcFieldProp;
    }

    /** The nearest base data field on the path, else the field itself. */
    public IDataEntityProperty getLatestParent() {
        return latestParent;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    /** The compare groups (comma separated ids) the field offers. */
    public String getCompareGroupID() {
        return compareGroupID;
    }

    public void setCompareGroupID(String compareGroupID) {
        this.compareGroupID = compareGroupID;
    }

    public List<CompareType> getCompareTypes() {
        return compareTypes;
    }

    public void setCompareTypes(List<CompareType> compareTypes) {
        this.compareTypes = compareTypes;
    }

    /** Compare types the field's configuration adds to its groups' ones. */
    public List<CompareType> getCustomCompareTypes() {
        return customCompareTypes;
    }

    /** The compare types of the groups followed by the custom ones. */
    public List<CompareType> getAllCompareTypes() {
        List<CompareType> all = new ArrayList<>(compareTypes);
        for (CompareType compareType : customCompareTypes) {
            if (!all.contains(compareType)) {
                all.add(compareType);
            }
        }
        return all;
    }

    /** The client control of the value: text, number, date, datetime, time, combo, mulcombo, checkbox, basedata. */
    public String getFilterControlType() {
        return filterControlType;
    }

    public void setFilterControlType(String filterControlType) {
        this.filterControlType = filterControlType;
    }

    /** "basedata" for a text field of a base data (its name or number), else null. */
    public String getBaseDataFilterControlType() {
        return baseDataFilterControlType;
    }

    /** The java.sql.Types code of the field's column (91 date, 92 time, 93 timestamp ...). */
    public int getFieldType() {
        if (fieldProp instanceof DateProp || fieldProp instanceof DateTimeProp) {
            return java.sql.Types.TIMESTAMP;
        }
        return fieldProp instanceof ISimpleProperty ? ((ISimpleProperty) fieldProp).getDbType() : java.sql.Types.OTHER;
    }

    /** The compare type used for one value when none is given. */
    public CompareType getDefaultCompareType() {
        String id;
        if ("text".equals(filterControlType) && baseDataFilterControlType == null) {
            id = "59";
        } else {
            id = "67";
        }
        return FilterMetadata.get().getCompareType(id);
    }

    /** The compare type used for several values when none is given. */
    public CompareType getDefaultMultiCompareType() {
        return FilterMetadata.get().getCompareType("2".equals(compareGroupID) ? "92" : "17");
    }

    /** The id of {@link #getDefaultMultiCompareType()}. */
    public String getDefaultMultiCompareTypeId() {
        CompareType compareType = getDefaultMultiCompareType();
        return compareType == null ? null : compareType.getId();
    }

    /** The compare type of that id among the field's own and custom ones, or null. */
    public CompareType getCompareType(String compareTypeId) {
        for (CompareType compareType : getAllCompareTypes()) {
            if (compareType.getId() != null && compareType.getId().equals(compareTypeId)) {
                return compareType;
            }
        }
        return null;
    }

    /** The key of the source field the path starts with ("customer" for "customer.name"). */
    public String getSrcFieldKey() {
        return srcFieldProp == null ? null : srcFieldProp.getName();
    }

    /** The entity the base data field on the path refers to, null when the field is under none. */
    public String getRefEntityId() {
        if (!(latestParent instanceof IBasedataField)) {
            return null;
        }
        IBasedataField basedataField = (IBasedataField) latestParent;
        if (basedataField.getBaseEntityId() != null) {
            return basedataField.getBaseEntityId();
        }
        return basedataField.getComplexType() == null ? null : basedataField.getComplexType().getName();
    }

    /** Whether the field has no database column (a field computed or not stored), so it cannot be sorted or filtered. */
    public boolean isFieldPropAliasEmpty() {
        return fieldProp == null || fieldProp.getAlias() == null || fieldProp.getAlias().trim().isEmpty();
    }

    /** The combo items of a combo field, else empty. */
    public List<ValueMapItem> getComboItems() {
        return fieldProp instanceof ComboProp ? ((ComboProp) fieldProp).getComboItems() : new ArrayList<>();
    }

    /** The property of the base data the F7 shows ("name", "number" ...), null when the field is not under one. */
    public String getRefPropKey() {
        if (!(latestParent instanceof IBasedataField) || latestParent == fieldProp) {
            return null;
        }
        return fieldProp.getName();
    }

    /** The first property met inside the referenced base data ("group" of "customer.group.name"), null when none. */
    public String getRefPropKey1() {
        return refProps.isEmpty() ? null : refProps.get(0).getName();
    }

    /** The second property met inside the referenced base data ("name" of "customer.group.name"), null when none. */
    public String getRefPropKey2() {
        return refProps.size() < 2 ? null : refProps.get(1).getName();
    }

    /** Whether the field is masked for the user (a privacy field). */
    public boolean isDesensitizeField() {
        return fieldProp instanceof ISimpleProperty && ((ISimpleProperty) fieldProp).getPrivacyType() != 0L
                && !((ISimpleProperty) fieldProp).isEncrypt();
    }

    /** Whether the field is stored encrypted. */
    public boolean isEncryptField() {
        return fieldProp instanceof ISimpleProperty && ((ISimpleProperty) fieldProp).isEncrypt();
    }

    /** The id field of the base data this field is under ("customer.name" gives "customer.id"), else this field. */
    public FilterField convertToId() {
        if (!(latestParent instanceof BasedataProp) || latestParent == fieldProp && fieldProp instanceof FieldProp) {
            return this;
        }
        int dot = fieldName.lastIndexOf('.');
        if (dot < 0) {
            FilterField idField = create(mainType, fieldName + ".id");
            return idField != null ? idField : this;
        }
        FilterField idField = create(mainType, fieldName.substring(0, dot) + ".id");
        return idField != null ? idField : this;
    }

    @Override
    public String toString() {
        return fieldName;
    }
}
