// Stand-in for the platform's event fired before a tree node click is handled; a plug-in may cancel it.
package kd.bos.form.events;

import kd.bos.form.control.events.TreeNodeEvent;

public class BeforeTreeNodeClickEvent extends TreeNodeEvent {

    private static final long serialVersionUID = 1L;

    private boolean cancel;

    public BeforeTreeNodeClickEvent(Object source, String parentNodeId, Object nodeId) {
        super(source, parentNodeId, nodeId);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
