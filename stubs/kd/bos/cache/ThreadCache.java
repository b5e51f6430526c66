// Stand-in for the platform's per-thread cache: a value is loaded once per thread and kept.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class ThreadCache {

    private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

    public static Object get(String key, CacheLoader<?> loader) {
        Map<String, Object> values = VALUES.get();
        if (!values.containsKey(key)) {
            values.put(key, loader.load());
        }
        return values.get(key);
    }

    /** A new request starts with an empty cache. */
    public static void clear() {
        VALUES.get().clear();
    }
}
