// Stand-in for the platform's app-level cache: values kept in memory per app.
package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppCache {

    private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

    public static IAppCache get(String appId) {
        return CACHES.computeIfAbsent(appId, k -> new IAppCache() {
            private final Map<String, Object> values = new HashMap<>();

            public void put(String key, Object value) {
                values.put(key, value);
            }

            public <T> T get(String key, Class<T> type) {
                return type.cast(values.get(key));
            }

            public void remove(String key) {
                values.remove(key);
            }
        });
    }
}
