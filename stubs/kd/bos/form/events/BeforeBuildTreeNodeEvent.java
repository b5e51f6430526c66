// Stand-in for the platform's event fired before a tree node is built; a plug-in may cancel it.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.tree.TreeNode;

public class BeforeBuildTreeNodeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final TreeNode node;
    private boolean cancel;

    public BeforeBuildTreeNodeEvent(Object source, TreeNode node) {
        super(source);
        this.node = node;
    }

    public TreeNode getNode() {
        return node;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
