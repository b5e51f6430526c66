// Stand-in for the platform's tree node event.
package kd.bos.form.control.events;

import java.util.EventObject;

public class TreeNodeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String parentNodeId;
    private final Object nodeId;

    public TreeNodeEvent(Object source, String parentNodeId, Object nodeId) {
        super(source);
        this.parentNodeId = parentNodeId;
        this.nodeId = nodeId;
    }

    public String getParentNodeId() {
        return parentNodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }
}
