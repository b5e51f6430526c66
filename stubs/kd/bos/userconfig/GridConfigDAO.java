// Stand-in for the platform's grid configuration store: each user's column settings of a form's grid, in memory.
package kd.bos.userconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.entity.operate.GridConfigurationRow;

public class GridConfigDAO {

    private static final Map<String, List<GridConfigurationRow>> CONFIGS = new ConcurrentHashMap<>();

    private static String key(String formId, String gridKey) {
        return RequestContext.get().getCurrUserId() + "." + formId + "." + gridKey;
    }

    /** The current user's rows of that grid; empty when never saved. */
    public List<GridConfigurationRow> getGridConfig(String formId, String gridKey) {
        List<GridConfigurationRow> rows = CONFIGS.get(key(formId, gridKey));
        return rows == null ? new ArrayList<>() : new ArrayList<>(rows);
    }

    public void saveGridConfig(String formId, String gridKey, List<GridConfigurationRow> rows) {
        CONFIGS.put(key(formId, gridKey), new ArrayList<>(rows));
    }

    /** A new run starts with no grid settings. */
    public static void clear() {
        CONFIGS.clear();
    }

    public void deleteGridConfig(String formId, String gridKey) {
        CONFIGS.remove(key(formId, gridKey));
    }
}
