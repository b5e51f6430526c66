// Stand-in for the platform's JSON helper: Jackson.
package kd.bos.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JSONUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static <T> T cast(String json, Class<T> type) throws IOException {
        return MAPPER.readValue(json, type);
    }

    /** A JSON array as a collection of that type holding elements of that type. */
    public static <T> T cast(String json, Class<T> collectionType, Class<?> elementType) throws IOException {
        return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(
                collectionType.asSubclass(java.util.Collection.class), elementType));
    }
}
