// Stand-in for the platform's local cache of user configs: kept in memory by cache key, in regions named by the config key.
package kd.bos.userconfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserConfigLocalCache {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public static Object getCacheData(String cacheKey, String region) {
        return CACHE.get(region + "|" + cacheKey);
    }

    public static void cache(String cacheKey, Object value, String region) {
        CACHE.put(region + "|" + cacheKey, value);
    }

    /** Forgets every cached config (a new run of the host). */
    public static void clear() {
        CACHE.clear();
    }
}
