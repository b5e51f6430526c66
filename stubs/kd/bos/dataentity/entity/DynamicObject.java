// Stand-in for the platform's dynamic data entity: values by property (name or object) of its type.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONAware;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject implements JSONAware {

    private final DynamicObjectType type;
    private Object[] values;
    private Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        this.values = new Object[type.getProperties().size()];
        for (IDataEntityProperty property : type.getProperties()) {
            values[property.getOrdinal()] = ((DynamicProperty) property).getDefaultValue();
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** The object holding this one (the bill of an entry row), or null. */
    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    /**
     * The value of that property; "xxx_id" of a reference "xxx" gives the referenced pk (a query row
     * holds the pk itself under "xxx").
     */
    public Object get(String name) {
        DynamicProperty property = type.getProperty(name);
        if (property == null && name.endsWith("_id")) {
            DynamicProperty reference = type.getProperty(name.substring(0, name.length() - 3));
            if (reference != null) {
                Object value = get(reference);
                return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
            }
        }
        return get(property(name));
    }

    public Object get(IDataEntityProperty property) {
        int ordinal = property.getOrdinal();
        if (ordinal >= values.length) {
            values = Arrays.copyOf(values, type.getProperties().size());
        }
        Object value = values[ordinal];
        if (value == null && property instanceof DynamicCollectionProperty) {
            value = new DynamicObjectCollection(((DynamicCollectionProperty) property).getItemType(), this);
            values[ordinal] = value;
        }
        return value;
    }

    public void set(String name, Object value) {
        set(property(name), value);
    }

    public void set(IDataEntityProperty property, Object value) {
        int ordinal = property.getOrdinal();
        if (ordinal >= values.length) {
            values = Arrays.copyOf(values, type.getProperties().size());
        }
        values[ordinal] = value;
    }

    /** Starts setting values as loaded data (no change events here). */
    public void beginInit() {
    }

    public void endInit() {
    }

    public Object getPkValue() {
        ISimpleProperty pk = type.getPrimaryKey();
        return pk == null ? null : get(pk);
    }

    public String getString(String name) {
        return toText(get(name));
    }

    public String getString(IDataEntityProperty property) {
        return toText(get(property));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public int getInt(IDataEntityProperty property) {
        return (int) toLong(get(property));
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public long getLong(IDataEntityProperty property) {
        return toLong(get(property));
    }

    public BigDecimal getBigDecimal(String name) {
        return toDecimal(get(name));
    }

    public BigDecimal getBigDecimal(IDataEntityProperty property) {
        return toDecimal(get(property));
    }

    public boolean getBoolean(String name) {
        return toBoolean(get(name));
    }

    public boolean getBoolean(IDataEntityProperty property) {
        return toBoolean(get(property));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public Date getDate(IDataEntityProperty property) {
        return (Date) get(property);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObject getDynamicObject(IDataEntityProperty property) {
        return (DynamicObject) get(property);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(IDataEntityProperty property) {
        return (DynamicObjectCollection) get(property);
    }

    private DynamicProperty property(String name) {
        DynamicProperty property = type.getProperty(name);
        if (property == null) {
            throw new IllegalArgumentException("The entity " + type.getName() + " has no property " + name);
        }
        return property;
    }

    private static String toText(Object value) {
        return value == null ? null : value.toString();
    }

    /** A number, its text, or a reference (its pk) as a long; null and "" as 0. */
    private static long toLong(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || "".equals(value)) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
    }

    private static BigDecimal toDecimal(Object value) {
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString().trim());
    }

    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    /** JSON of the values by property name (references and entry rows nested the same way). */
    @Override
    public String toJSONString() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (IDataEntityProperty property : type.getProperties()) {
            map.put(property.getName(), values.length > property.getOrdinal() ? values[property.getOrdinal()] : null);
        }
        return JSON.toJSONString(map, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(String.valueOf(type.getName())).append('{');
        for (IDataEntityProperty property : type.getProperties()) {
            Object value = values.length > property.getOrdinal() ? values[property.getOrdinal()] : null;
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            text.append(text.charAt(text.length() - 1) == '{' ? "" : ", ").append(property.getName()).append('=').append(value);
        }
        return text.append('}').toString();
    }

    /** The value of a multi-language field as a locale string (text values become one for the current language), or null. */
    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value == null || value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        return new LocaleString(value.toString());
    }
}
