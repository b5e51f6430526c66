// Stand-in for the platform's data entity JSON serializer: a dynamic object as a map of its values
// (a referenced object as its primary key), or a data class's object (as a map of its bean properties, or
// through DataEntitySerializer).
package kd.bos.dataentity.serialization;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * With a binder, it reads JSON into an object of the binder's type and sets only the keys that
 * type has. With a type list, it reads through DataEntitySerializer using the first type. A
 * dynamic object is written as a map of its properties, with each referenced object reduced to its
 * primary key; any other object goes through fastjson.
 */
public class DcJsonSerializer {

    private DynamicObjectSerializationBinder binder;
    private List<IDataEntityType> types;

    public DcJsonSerializer(DynamicObjectSerializationBinder binder) {
        this.binder = binder;
    }

    public DcJsonSerializer(List<IDataEntityType> types) {
        this.types = types;
    }

    public void setIsLocaleValueFull(boolean localeValueFull) {
    }

    public void setSerializeComplexProperty(boolean serializeComplexProperty) {
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> serializeToMap(Object dataEntity, Object option) {
        if (!(dataEntity instanceof DynamicObject)) {
            return (Map<String, Object>) JSON.toJSON(dataEntity);
        }
        DynamicObject object = (DynamicObject) dataEntity;
        Map<String, Object> values = new LinkedHashMap<>();
        for (IDataEntityProperty property : object.getDynamicObjectType().getProperties()) {
            Object value = object.get(property.getName());
            values.put(property.getName(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        }
        return values;
    }

    public String serializeToString(Object dataEntity, Object option) {
        if (dataEntity instanceof DynamicObject) {
            return JSON.toJSONString(serializeToMap(dataEntity, option));
        }
        return DataEntitySerializer.serializerToString(dataEntity);
    }

    public Object deserializeFromString(String text, Object option) {
        if (binder == null) {
            return DataEntitySerializer.deSerializerFromString(text, types.get(0));
        }
        DynamicObjectType type = binder.getType();
        DynamicObject object = type.createInstance();
        Map<String, Object> values = JSON.parseObject(text);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (type.getProperty(entry.getKey()) != null) {
                object.set(entry.getKey(), entry.getValue());
            }
        }
        return object;
    }
}
