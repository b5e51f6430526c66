// Stand-in for the platform's client proxy: queues the actions a page sends to the browser; the
// host prints and clears them after each step.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AbstractGrid.GridState;

public class ClientViewProxy implements IClientViewProxy {

    private static final List<Map<String, Object>> ACTIONS = new ArrayList<>();

    private final String pageId;
    private final Map<String, Map<String, Object>> controlStates = new LinkedHashMap<>();
    private final Map<String, GridState> entryStates = new LinkedHashMap<>();

    public ClientViewProxy(String pageId) {
        this.pageId = pageId;
    }

    /** The actions queued since the last call, in order. */
    public static List<Map<String, Object>> drainActions() {
        List<Map<String, Object>> actions = new ArrayList<>(ACTIONS);
        ACTIONS.clear();
        return actions;
    }

    private void queue(String method, String key, List<Object> args) {
        Map<String, Object> action = new LinkedHashMap<>();
        action.put("page", pageId);
        action.put("method", method);
        if (key != null) {
            action.put("key", key);
        }
        action.put("args", copy(args));
        ACTIONS.add(action);
    }

    /** What the caller handed at the moment of the call: maps, lists and arrays copied (a caller may reuse them). */
    private static Object copy(Object value) {
        if (value instanceof Map) {
            Map<Object, Object> map = value instanceof LinkedHashMap ? new LinkedHashMap<>() : new java.util.HashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(k, copy(v)));
            return map;
        } else if (value instanceof java.util.Collection) {
            List<Object> list = new ArrayList<>();
            ((java.util.Collection<?>) value).forEach(v -> list.add(copy(v)));
            return list;
        } else if (value instanceof Object[]) {
            return copy(Arrays.asList((Object[]) value));
        }
        return value;
    }

    @Override
    public void addAction(String actionName, Object param) {
        queue(actionName, null, Arrays.asList(param));
    }

    /** A control disabled on the client is locked there ("lockControl"). */
    @Override
    public void invokeControlMethod(String key, String methodName, Object... args) {
        if ("setEnable".equals(methodName) && args != null && args.length > 0) {
            controlStates.computeIfAbsent(key, k -> new LinkedHashMap<>()).put("lockControl", !Boolean.TRUE.equals(args[0]));
        }
        queue(methodName, key, args == null ? new ArrayList<>() : Arrays.asList(args));
    }

    @Override
    public Map<String, Object> getControlMetaState(String key) {
        return controlStates.get(key);
    }

    @Override
    public Map<String, GridState> getEntryStates() {
        return entryStates;
    }

    @Override
    public void preInvokeControlMethod(String key, String methodName, Object... args) {
        invokeControlMethod(key, methodName, args);
    }

    @Override
    public void setEntryProperty(String key, String property, Object value) {
        queue("setEntryProperty", key, Arrays.asList(property, value));
    }

    @Override
    public void setEntryFieldValue(String key, String fieldKey, int row, Object value) {
        queue("setEntryFieldValue", key, Arrays.asList(fieldKey, row, value));
    }

    /** The actions this page has queued and the host has not printed yet. */
    @Override
    public List<Object> getActionResult() {
        List<Object> actions = new ArrayList<>();
        for (Map<String, Object> action : ACTIONS) {
            if (pageId.equals(action.get("page"))) {
                actions.add(action);
            }
        }
        return actions;
    }
}
