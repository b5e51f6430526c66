// Stand-in for the platform's context menu: a click on an item reaches the page's plug-ins.
package kd.bos.form.control;

import kd.bos.form.events.ContextMenuClickEvent;
import kd.bos.form.plugin.FormViewPluginProxy;

public class ContextMenu extends Control {

    public void itemClick(String itemKey) {
        view.getService(FormViewPluginProxy.class).fireContextMenuClick(new ContextMenuClickEvent(this, itemKey));
    }
}
