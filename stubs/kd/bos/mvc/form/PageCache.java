// Stand-in for the platform's page cache: string values kept in memory per page.
package kd.bos.mvc.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IPageCache;

public class PageCache implements IPageCache {

    private final Map<String, String> values = new LinkedHashMap<>();

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void put(Map<String, String> values) {
        this.values.putAll(values);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }

    /** A copy: changing it does not change the cache. */
    @Override
    public Map<String, String> getAll() {
        return new LinkedHashMap<>(values);
    }
}
