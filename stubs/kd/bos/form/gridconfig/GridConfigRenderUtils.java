// Stand-in for the platform's grid configuration renderer: marks the columns the user froze.
package kd.bos.form.gridconfig;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class GridConfigRenderUtils {

    private GridConfigRenderUtils() {
    }

    /**
     * Marks each column whose key is named by an entry of the freeze list ("key", or "dataIndex")
     * as fixed: a column map gets "isFixed" = true, a column control its setFixed(true). Columns
     * not named are left as they are; a null or empty freeze list changes nothing.
     */
    @SuppressWarnings("unchecked")
    public static void setListColumnFixed(List<?> columns, List<Map<String, String>> freezeList) {
        if (columns == null || freezeList == null || freezeList.isEmpty()) {
            return;
        }
        for (Object column : columns) {
            if (column instanceof Map) {
                Map<String, Object> map = (Map<String, Object>) column;
                Object key = map.containsKey("dataIndex") ? map.get("dataIndex") : map.get("key");
                if (key != null && isFrozen(key.toString(), freezeList)) {
                    map.put("isFixed", Boolean.TRUE);
                }
            } else if (column instanceof Control) {
                String key = ((Control) column).getKey();
                if (key != null && isFrozen(key, freezeList)) {
                    setFixed(column);
                }
            }
        }
    }

    private static boolean isFrozen(String key, List<Map<String, String>> freezeList) {
        for (Map<String, String> freeze : freezeList) {
            String frozen = freeze.containsKey("key") ? freeze.get("key") : freeze.get("dataIndex");
            if (frozen != null && frozen.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    private static void setFixed(Object column) {
        try {
            Method setter = column.getClass().getMethod("setFixed", boolean.class);
            setter.invoke(column, Boolean.TRUE);
        } catch (ReflectiveOperationException e) {
            // a column without a fixed flag cannot be frozen
        }
    }
}
