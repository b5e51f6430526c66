// Stand-in for the platform's control: a keyed part of a page that sends its changes to the client
// and tells its click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {

    protected String key;
    protected IFormView view;
    /** The page's client proxy, taken from the view when it is set. */
    protected IClientViewProxy clientViewProxy;
    protected List<ClickListener> clickListeners = new ArrayList<>();
    private Integer lock;
    /** The metadata's visibility bits (0 hidden). */
    private int visibleBits = -1;
    /** Set by setVisible(Boolean): whether the control was hidden at run time. */
    private boolean invisible;

    /** The control's metadata id; its key when the metadata gives none. */
    public String getId() {
        return key;
    }

    @SimplePropertyAttribute(name = "Key")
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The lock bits of the metadata: the bill statuses (16 submitted, 32 audited ...) in which it is locked. */
    @SimplePropertyAttribute(name = "Lock")
    public Integer getLockIntegerVal() {
        return lock;
    }

    public void setLockIntegerVal(Integer lock) {
        this.lock = lock;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
        this.clientViewProxy = view == null ? null : view.getService(IClientViewProxy.class);
    }

    public IDataModel getModel() {
        return view == null ? null : view.getModel();
    }

    protected IClientViewProxy getClientProxy() {
        return view.getService(IClientViewProxy.class);
    }

    public void bindData(BindingContext bindingContext) {
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** A click on the control, as the client reports it. */
    public void click() {
        EventObject event = new EventObject(this);
        for (ClickListener listener : clickListeners) {
            listener.click(event);
        }
    }

    public void setVisible(Boolean visible) {
        this.invisible = visible != null && !visible;
        getClientProxy().invokeControlMethod(key, "setVisible", visible);
    }

    /** Whether setVisible(false) hid the control at run time. */
    public boolean isInvisible() {
        return invisible;
    }

    /** The metadata's visibility bits (-1, all, unless the metadata set them). */
    public int getVisible() {
        return visibleBits;
    }

    public void setVisible(int visible) {
        this.visibleBits = visible;
    }

    /** The control's configuration for the client: its key; controls add their own entries. */
    public Map<String, Object> createClientConfig() {
        Map<String, Object> config = new HashMap<>();
        config.put("id", key);
        return config;
    }

    /** The state the client posts back for the control before a request; controls read what they keep. */
    public void postBack(Object value) {
        if (value instanceof Map) {
            Object visible = ((Map<?, ?>) value).get("visible");
            if (visible != null) {
                this.invisible = !Boolean.parseBoolean(visible.toString());
            }
        }
    }

    public void setEnable(Boolean enable) {
        getClientProxy().invokeControlMethod(key, "setEnable", enable);
    }
}
