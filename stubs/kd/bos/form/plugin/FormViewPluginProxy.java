// Stand-in for the platform's plug-in proxy of a view: holds the view's plug-ins and fires the
// engine's lifecycle and events to each in order.
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.ContextMenuClickEvent;
import kd.bos.form.events.CustomEventArgs;

public class FormViewPluginProxy {

    private final List<IFormPlugin> plugIns = new ArrayList<>();

    public List<IFormPlugin> getPlugIns() {
        return plugIns;
    }

    public void registerPlugIn(IFormPlugin plugIn) {
        plugIns.add(plugIn);
    }

    protected void fire(Consumer<IFormPlugin> event) {
        for (IFormPlugin plugIn : new ArrayList<>(plugIns)) {
            event.accept(plugIn);
        }
    }

    public void fireInitialize() {
        fire(IFormPlugin::initialize);
    }

    public void fireRegisterListener(EventObject e) {
        fire(p -> p.registerListener(e));
    }

    public void fireAfterCreateNewData(EventObject e) {
        fire(p -> p.afterCreateNewData(e));
    }

    public void fireBeforeBindData(EventObject e) {
        fire(p -> p.beforeBindData(e));
    }

    public void fireAfterBindData(EventObject e) {
        fire(p -> p.afterBindData(e));
    }

    public void fireCustomEvent(CustomEventArgs e) {
        fire(p -> p.customEvent(e));
    }

    public void fireClosedCallBack(ClosedCallBackEvent e) {
        fire(p -> p.closedCallBack(e));
    }

    public void fireContextMenuClick(ContextMenuClickEvent e) {
        fire(p -> p.contextMenuClick(e));
    }
}
