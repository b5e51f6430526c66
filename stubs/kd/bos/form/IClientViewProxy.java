// Stand-in for the platform's client proxy: the actions queued for the browser.
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String actionName, Object param);

    void invokeControlMethod(String key, String methodName, Object... args);

    void preInvokeControlMethod(String key, String methodName, Object... args);

    void setEntryProperty(String key, String property, Object value);

    void setEntryFieldValue(String key, String fieldKey, int row, Object value);

    /** Sets a cell of the grid control's row on the client. */
    default void setEntryFieldValue(kd.bos.form.control.Control control, String fieldKey, int row, Object value) {
        setEntryFieldValue(control.getKey(), fieldKey, row, value);
    }

    java.util.Map<String, Object> getControlMetaState(String key);

    /** The actions queued for the client so far. */
    java.util.List<Object> getActionResult();

    /** The client's state of the page's grids, by their entry keys, kept across requests. */
    java.util.Map<String, kd.bos.form.control.AbstractGrid.GridState> getEntryStates();
}
