// Stand-in for the platform's control metadata serializer: annotation-driven JSON. An object names
// its class in "_Type_" (a simple name of the control packages, or a full name); its keys are the
// names of the getters marked @SimplePropertyAttribute, @ComplexPropertyAttribute and
// @CollectionPropertyAttribute (the annotation's name, else the bean property name; any case); a text
// for a multi-language property is its value in the current language.
package kd.bos.form;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class ControlTypes {

    private static final String TYPE = "_Type_";
    private static final String[] PACKAGES = {"kd.bos.list.", "kd.bos.filter.", "kd.bos.report.", "kd.bos.form.control.",
        "kd.bos.form.container.", "kd.bos.form.field.", "kd.bos.entity.filter.", "kd.bos.entity.rule."};

    public static Object fromJsonString(String json) {
        return read(JSON.parseObject(json), Object.class);
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJsonStringToObj(String json) {
        return (T) fromJsonString(json);
    }

    public static String toJsonString(Object value) {
        return write(value).toJSONString();
    }

    public static Class<?> typeOf(String name) {
        for (String prefix : name.contains(".") ? new String[] {""} : PACKAGES) {
            try {
                return Class.forName(prefix + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new IllegalArgumentException("unknown control type " + name);
    }

    /** An object of the given type (or of the type that its "_Type_" names) from its JSON. */
    @SuppressWarnings("unchecked")
    public static <T> T read(JSONObject json, Class<T> type) {
        try {
            Class<?> actual = json.containsKey(TYPE) ? typeOf(json.getString(TYPE)) : type;
            Object target = actual.newInstance();
            for (Method getter : actual.getMethods()) {
                String name = jsonName(getter);
                Object value = name == null ? null : valueOf(json, name);
                if (value == null) {
                    continue;
                }
                CollectionPropertyAttribute collection = getter.getAnnotation(CollectionPropertyAttribute.class);
                if (collection != null) {
                    Collection<Object> items = (Collection<Object>) getter.invoke(target);
                    for (Object item : (JSONArray) value) {
                        items.add(item instanceof JSONObject ? read((JSONObject) item, collection.collectionItemPropertyType())
                                : TypeUtils.cast(item, collection.collectionItemPropertyType(), ParserConfig.getGlobalInstance()));
                    }
                    continue;
                }
                Method setter = setter(actual, getter);
                if (setter == null) {
                    continue;
                }
                Class<?> valueType = setter.getParameterTypes()[0];
                if (getter.isAnnotationPresent(ComplexPropertyAttribute.class) && value instanceof JSONObject) {
                    setter.invoke(target, read((JSONObject) value, valueType));
                } else if (value instanceof String && valueType == LocaleString.class) {
                    setter.invoke(target, new LocaleString((String) value));
                } else {
                    Object converted = TypeUtils.cast(value, setter.getGenericParameterTypes()[0], ParserConfig.getGlobalInstance());
                    setter.invoke(target, converted);
                }
            }
            return (T) target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The JSON of an object: its type and the annotated values that differ from their defaults. */
    public static JSONObject write(Object value) {
        JSONObject json = new JSONObject(true);
        json.put(TYPE, value.getClass().getName());
        try {
            for (Method getter : value.getClass().getMethods()) {
                String name = jsonName(getter);
                if (name == null) {
                    continue;
                }
                Object item = getter.invoke(value);
                DefaultValueAttribute defaultValue = getter.getAnnotation(DefaultValueAttribute.class);
                if (item == null || defaultValue != null && defaultValue.value().equals(String.valueOf(item))) {
                    continue;
                }
                if (getter.isAnnotationPresent(CollectionPropertyAttribute.class)) {
                    JSONArray items = new JSONArray();
                    for (Object element : (Collection<?>) item) {
                        items.add(isPlain(element) ? element : write(element));
                    }
                    json.put(name, items);
                } else if (getter.isAnnotationPresent(ComplexPropertyAttribute.class)) {
                    json.put(name, isPlain(item) ? item : write(item));
                } else {
                    json.put(name, JSON.toJSON(item));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static boolean isPlain(Object value) {
        return value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Map || value instanceof List;
    }

    private static String jsonName(Method getter) {
        String name = null;
        if (getter.isAnnotationPresent(SimplePropertyAttribute.class)) {
            name = getter.getAnnotation(SimplePropertyAttribute.class).name();
        } else if (getter.isAnnotationPresent(ComplexPropertyAttribute.class)) {
            name = getter.getAnnotation(ComplexPropertyAttribute.class).name();
        } else if (getter.isAnnotationPresent(CollectionPropertyAttribute.class)) {
            name = getter.getAnnotation(CollectionPropertyAttribute.class).name();
        }
        if (name == null || getter.getParameterCount() > 0) {
            return null;
        }
        return name.isEmpty() ? propertyName(getter) : name;
    }

    private static String propertyName(Method getter) {
        String name = getter.getName();
        return name.startsWith("is") ? name.substring(2) : name.startsWith("get") ? name.substring(3) : name;
    }

    private static Object valueOf(JSONObject json, String name) {
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static Method setter(Class<?> type, Method getter) {
        String name = "set" + propertyName(getter);
        // A setter of the getter's type wins over overloads of the same name (setVisible(int) and setVisible(Boolean)).
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == 1
                    && method.getParameterTypes()[0] == getter.getReturnType()) {
                return method;
            }
        }
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == 1) {
                return method;
            }
        }
        return null;
    }
}
