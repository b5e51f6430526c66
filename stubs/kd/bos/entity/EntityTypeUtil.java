// Stand-in for the platform's entity type helpers: entries of an entity, key fields, pk fields.
package kd.bos.entity;

import kd.bos.entity.property.IBasedataField;

import kd.bos.entity.filter.FilterMetadata;

import kd.bos.entity.filter.CompareType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MainOrgProp;

public class EntityTypeUtil {

    private EntityTypeUtil() {
    }

    /** The entity itself (blank parent key) and all its entries, parents before children. */
    public static List<EntryEntityDto> getEntryEntities(EntityType entityType) {
        List<EntryEntityDto> dtos = new ArrayList<>();
        dtos.add(new EntryEntityDto(entityType.getName(), "", entityType.getPrimaryKey().getName()));
        addEntries(entityType, dtos);
        return dtos;
    }

    private static void addEntries(EntityType parent, List<EntryEntityDto> dtos) {
        for (IDataEntityProperty property : parent.getProperties()) {
            if (property instanceof EntryProp) {
                EntityType entry = (EntityType) ((EntryProp) property).getItemType();
                String pkName = entry.getName() + "." + entry.getPrimaryKey().getName();
                dtos.add(new EntryEntityDto(entry.getName(), parent.getName(), pkName));
                addEntries(entry, dtos);
            }
        }
    }

    /** The entity of that key followed by its parents up to the main entity. */
    public static List<EntryEntityDto> getParentEntryEntities(List<EntryEntityDto> entryEntityDtos, String key) {
        List<EntryEntityDto> chain = new ArrayList<>();
        String current = key;
        while (current != null && !current.isEmpty()) {
            EntryEntityDto found = null;
            for (EntryEntityDto dto : entryEntityDtos) {
                if (current.equalsIgnoreCase(dto.getKey())) {
                    found = dto;
                    break;
                }
            }
            if (found == null || chain.contains(found)) {
                break;
            }
            chain.add(found);
            current = found.getParentKey();
        }
        return chain;
    }

    public static boolean isContainKey(List<EntryEntityDto> entryEntityDtos, String key) {
        for (EntryEntityDto dto : entryEntityDtos) {
            if (dto.getKey() != null && dto.getKey().equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isContainPropertyName(DynamicObjectType type, String name) {
        return type != null && type.getProperties().containsKey(name);
    }

    public static boolean isMainOrgProp(IDataEntityProperty property) {
        return property instanceof MainOrgProp;
    }

    /**
     * The entity's key fields by role: "number" and "name" of a basedata, "billNo", "billStatus"
     * and "billType" of a bill, "mainOrgId" (the main org field); only those it has, in this order (the
     * order of the key values after the pks in the rows the client sends back).
     */
    public static Map<String, String> getKeyFields(MainEntityType entityType) {
        Map<String, String> keys = new LinkedHashMap<>();
        if (entityType instanceof BasedataEntityType) {
            BasedataEntityType basedata = (BasedataEntityType) entityType;
            putIfField(keys, entityType, "number", basedata.getNumberProperty());
            putIfField(keys, entityType, "name", basedata.getNameProperty());
        }
        if (entityType instanceof BillEntityType) {
            BillEntityType bill = (BillEntityType) entityType;
            putIfField(keys, entityType, "billNo", bill.getBillNo());
            putIfField(keys, entityType, "billStatus", bill.getBillStatus());
            putIfField(keys, entityType, "billType", bill.getBillType());
        }
        for (IDataEntityProperty property : entityType.getProperties()) {
            if (property instanceof MainOrgProp) {
                keys.put("mainOrgId", property.getName());
                break;
            }
        }
        return keys;
    }

    private static void putIfField(Map<String, String> keys, MainEntityType type, String role, String field) {
        if (field != null && !field.isEmpty() && type.getProperty(field) != null) {
            keys.put(role, field);
        }
    }

    /** The field names of the list fields, as the list cache keeps them. */
    public static List<String> toCachedListFields(List<ListField> listFields) {
        List<String> names = new ArrayList<>(listFields.size());
        for (ListField listField : listFields) {
            names.add(listField.getFieldName());
        }
        return names;
    }

    /**
     * The list fields that are primary keys, in order: the entity's pk, then each entry's pk
     * ("entryentity.id") whose entry the list shows (a new list field when no list field is it), then its sub-entries' pks. Each pk field found
     * gets its pk property (getSrcFieldProp) and its entity key (getEntityName) when they are not set.
     */
    /** As getValidPkFields(MainEntityType, ...) for the entity type of a list, which is a main entity type. */
    public static List<ListField> getValidPkFields(EntityType entityType, List<ListField> listFields) {
        return getValidPkFields((MainEntityType) entityType, listFields);
    }

    public static List<ListField> getValidPkFields(MainEntityType entityType, List<ListField> listFields) {
        List<ListField> pkFields = new ArrayList<>();
        for (EntryEntityDto dto : getEntryEntities(entityType)) {
            // the list always queries the pk of its entity and of each entry it shows, also when no column shows it
            List<ListField> fields = listFields;
            boolean shown = dto.getKey().equals(entityType.getName());
            for (ListField listField : listFields) {
                shown |= listField.getFieldName() != null && listField.getFieldName().startsWith(dto.getKey() + ".");
            }
            if (shown) {
                fields = new ArrayList<>(listFields);
                fields.add(new ListField(dto.getPkFieldName()));
            }
            for (ListField listField : fields) {
                if (dto.getPkFieldName().equalsIgnoreCase(listField.getFieldName())) {
                    // the pk property (its parent is the entity or entry holding it), when not set yet
                    if (listField.getSrcFieldProp() == null) {
                        listField.setSrcFieldProp(entityType.findProperty(dto.getPkFieldName()));
                    }
                    if (listField.getEntityName() == null) {
                        listField.setEntityName(dto.getKey());
                    }
                    pkFields.add(listField);
                    break;
                }
            }
        }
        return pkFields;
    }

    /**
     * The property of a field path of the entity: a field of the entity or, with searchEntries, of
     * one of its entries ("qty", "entryentity.qty"); a path through a base data field
     * ("customer.name") gives the base data's property. Null when there is none.
     */
    public static IDataEntityProperty getDataEntityProperty(String fieldName, MainEntityType entityType, boolean searchEntries) {
        if (fieldName == null || entityType == null) {
            return null;
        }
        IDataEntityProperty property = searchEntries ? entityType.findProperty(fieldName) : entityType.getProperty(fieldName);
        int dot = fieldName.indexOf('.');
        if (property == null && dot > 0) {
            IDataEntityProperty head = searchEntries ? entityType.findProperty(fieldName.substring(0, dot)) : entityType.getProperty(fieldName.substring(0, dot));
            if (head instanceof IBasedataField && ((IBasedataField) head).getComplexType() instanceof MainEntityType) {
                return getDataEntityProperty(fieldName.substring(dot + 1), (MainEntityType) ((IBasedataField) head).getComplexType(), false);
            }
        }
        return property;
    }

    /**
     * The compare types with, when withRange, the range ones (group "9" of the filter metadata)
     * added after them, each once.
     */
    public static List<CompareType> setCompareTypes(List<CompareType> compareTypes, boolean withRange) {
        List<CompareType> result = new ArrayList<>(compareTypes);
        if (withRange) {
            for (CompareType compareType : FilterMetadata.get().getCompareTypes("9")) {
                if (!result.contains(compareType)) {
                    result.add(compareType);
                }
            }
        }
        return result;
    }
}
