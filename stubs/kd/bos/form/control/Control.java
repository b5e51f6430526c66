// Stand-in for the platform's control: a keyed part of a page that sends its changes to the client
// and tells its click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {

    protected String key;
    protected IFormView view;
    protected List<ClickListener> clickListeners = new ArrayList<>();
    private Integer lock;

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
        getClientProxy().invokeControlMethod(key, "setVisible", visible);
    }

    public void setEnable(Boolean enable) {
        getClientProxy().invokeControlMethod(key, "setEnable", enable);
    }
}
