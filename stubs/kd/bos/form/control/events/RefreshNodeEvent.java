// Stand-in for the platform's tree refresh event: a node is reloaded; plug-ins may give its children.
package kd.bos.form.control.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class RefreshNodeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Object nodeId;
    private List<TreeNode> childNodes = new ArrayList<>();

    public RefreshNodeEvent(Object source, Object nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }

    public List<TreeNode> getChildNodes() {
        return childNodes;
    }

    public void setChildNodes(List<TreeNode> childNodes) {
        this.childNodes = childNodes;
    }
}
