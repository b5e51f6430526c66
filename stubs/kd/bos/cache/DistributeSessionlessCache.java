// Stand-in for the platform's distributed cache: keys holding field maps, kept in memory, with an
// optional time-out in seconds.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {

    private final Map<String, Map<String, Object>> values = new ConcurrentHashMap<>();
    private final Map<String, Long> expiries = new ConcurrentHashMap<>();

    public Object get(String key, String field) {
        Map<String, Object> fields = fields(key);
        return fields == null ? null : fields.get(field);
    }

    public Object get(String key) {
        return get(key, "");
    }

    public void put(String key, String field, Object value, int timeoutSeconds) {
        values.computeIfAbsent(key, k -> new ConcurrentHashMap<>()).put(field, value);
        if (timeoutSeconds > 0) {
            expiries.put(key, System.currentTimeMillis() + timeoutSeconds * 1000L);
        }
    }

    public void put(String key, Object value) {
        put(key, "", value, 0);
    }

    public void remove(String key) {
        values.remove(key);
        expiries.remove(key);
    }

    private Map<String, Object> fields(String key) {
        Long expiry = expiries.get(key);
        if (expiry != null && expiry < System.currentTimeMillis()) {
            remove(key);
        }
        return values.get(key);
    }

    public void put(String key, String value, int timeoutSeconds) {
        put(key, "", value, timeoutSeconds);
    }
}
