// Stand-in for the platform's serialization helpers: JSON through fastjson, Base64 over Java
// serialization, deep copies through Java serialization.
package kd.bos.dataentity.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class SerializationUtils {

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** The JSON as the type; a Map keeps the JSON's order of keys. */
    @SuppressWarnings("unchecked")
    public static <T> T fromJsonString(String json, Class<T> type) {
        if (type == Map.class) {
            return (T) JSON.parseObject(json, LinkedHashMap.class);
        }
        return JSON.parseObject(json, type);
    }

    /** The items of a JSON array as the type; the list may be of a parameterized form of it (Map<String, Object> from Map.class). */
    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonStringToList(String json, Class<? super T> type) {
        return (List<T>) (List<?>) JSON.parseArray(json, type);
    }

    public static String serializeToBase64(Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /** The object of serializeToBase64's text, typed as the caller takes it. */
    @SuppressWarnings("unchecked")
    public static <T> T deSerializeFromBase64(String text) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T clone(T value) {
        return (T) deSerializeFromBase64(serializeToBase64(value));
    }
}
