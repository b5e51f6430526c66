/*
 * Loads the base data records behind selected list rows and keeps each record's primary key string
 * along with one field's value as text. Both lists come from the same pass over the loaded map,
 * but values skips nulls, so a position in values need not match the same position in ids.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

class SimpleBaseData {

    private List<String> ids = new ArrayList<>(10);
    private List<Object> values = new ArrayList<>(10);

    List<String> getIds() {
        return ids;
    }

    List<Object> getValues() {
        return values;
    }

    SimpleBaseData(List<String> ids, List<Object> values) {
        this.ids = ids;
        this.values = values;
    }

    /**
     * Collects every selected row's primary key and loads the records in one cache call. ids comes
     * from the loaded records, so a key that does not load is absent, and order follows the map
     * returned.
     */
    static SimpleBaseData loadSimpleBaseData(BasedataEntityType basedataEntityType, ListSelectedRowCollection rows, String fieldKey) {
        List<Object> pkValues = new ArrayList<>();
        if (!rows.isEmpty()) {
            // 基础资料必须遍历所有的行
            for (ListSelectedRow row : rows) {
                pkValues.add(row.getPrimaryKeyValue());
            }
        }
        Map<Object, DynamicObject> mapObjects = BusinessDataReader.loadFromCache(pkValues.toArray(new Object[0]), basedataEntityType);
        List<String> ids = new ArrayList<>(10);
        for (DynamicObject entry : mapObjects.values()) {
            ids.add(entry.getPkValue().toString());
        }

        // Looks the key up directly first; if nothing is found, "name" or "number" in any case
        // maps to the entity's name or number property. For example, "NAME" resolves to the name
        // property. Any other unknown key leaves values empty.
        IDataEntityProperty property = basedataEntityType.findProperty(fieldKey);
        if (property == null) {
            if (StringUtils.equalsIgnoreCase("name", fieldKey)) {
                property = basedataEntityType.getProperty(basedataEntityType.getNameProperty());
            } else if (StringUtils.equalsIgnoreCase("number", fieldKey)) {
                property = basedataEntityType.getProperty(basedataEntityType.getNumberProperty());
            }
        }
        List<Object> values = new ArrayList<>();
        if (property != null) {
            for (DynamicObject entry : mapObjects.values()) {
                Object value = property.getValue(entry);
                if (value != null) {
                    // Locale values are turned into text with toString, and a null result is
                    // skipped.
                    if (value instanceof OrmLocaleValue) {
                        String valString = ((OrmLocaleValue) value).toString();
                        if (valString != null) {
                            values.add(valString);
                        }
                    } else {
                        values.add(value.toString());
                    }
                }
            }
        }
        return new SimpleBaseData(ids, values);
    }
}
