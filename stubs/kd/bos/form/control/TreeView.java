// Stand-in for the platform's tree control: keeps its nodes (its focus in the page cache), sends them to
// the client and tells its node-click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {

    private List<TreeNodeClickListener> treeNodeClickListeners = new ArrayList<>();
    private List<TreeNode> nodes = new ArrayList<>();

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        treeNodeClickListeners.add(listener);
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
        getClientProxy().invokeControlMethod(key, "addNode", node);
    }

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public void setRootVisible(boolean visible) {
        getClientProxy().invokeControlMethod(key, "setRootVisible", visible);
    }

    public void focusNode(TreeNode node) {
        view.getPageCache().put(key + "_focus", node.getId());
        getClientProxy().invokeControlMethod(key, "focus", node.getParentid(), node.getId());
    }

    /** A click on a node, as the client reports it: the node gets the focus and the listeners are told. */
    public void treeNodeClick(String parentId, Object nodeId) {
        view.getPageCache().put(key + "_focus", String.valueOf(nodeId));
        for (TreeNodeClickListener listener : treeNodeClickListeners) {
            listener.treeNodeClick(new TreeNodeEvent(this, parentId, nodeId));
        }
    }

    /** Sends the node and its children to the client. */
    public void updateNode(TreeNode node) {
        getClientProxy().invokeControlMethod(key, "updateNode", node);
    }

    public void expand(String nodeId) {
        getClientProxy().invokeControlMethod(key, "expand", nodeId);
    }

    public void showNode(String nodeId) {
        getClientProxy().invokeControlMethod(key, "showNode", nodeId);
    }

    public TreeState getTreeState() {
        TreeState treeState = new TreeState();
        treeState.focusNodeId = view.getPageCache().get(key + "_focus");
        return treeState;
    }

    /** The client-side state of the tree. */
    public static class TreeState {
        private String focusNodeId;

        public String getFocusNodeId() {
            return focusNodeId;
        }
    }
}
