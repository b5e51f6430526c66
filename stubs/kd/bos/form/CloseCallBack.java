// Stand-in for the platform's close callback of a shown form: the plug-in (or callback class) and action id told when it closes.
package kd.bos.form;

import java.io.Serializable;

public class CloseCallBack implements Serializable {

    private static final long serialVersionUID = 1L;

    private String className;
    private String actionId;
    private transient Object plugin;
    private String controlKey;

    public CloseCallBack() {
    }

    public CloseCallBack(String className, String actionId) {
        this.className = className;
        this.actionId = actionId;
    }

    public CloseCallBack(Object plugin, String actionId) {
        this(plugin.getClass().getName(), actionId);
        this.plugin = plugin;
    }

    public String getClassName() {
        return className;
    }

    public String getActionId() {
        return actionId;
    }

    public Object getPlugin() {
        return plugin;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    /** The key of the control (of the parent page) told when the form closes; null when a plug-in is. */
    public String getControlKey() {
        return controlKey;
    }

    public void setControlKey(String controlKey) {
        this.controlKey = controlKey;
    }
}
