// Stand-in for the platform's tree node: a bean with its children (null until one is added).
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class TreeNode {

    private String parentid;
    private String id;
    private String text;
    private Object data;
    private boolean isOpened;
    private List<TreeNode> children;
    private String longNumber;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text, Object data) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
        this.data = data;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void addChild(TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    /** The ids of the node's ancestors below the root, joined by "."; blank for a node under the root. */
    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    /** This node or the descendant of that id; null when there is none. */
    public TreeNode getTreeNode(String nodeId) {
        if (nodeId != null && nodeId.equals(id)) {
            return this;
        }
        for (int i = 0; children != null && i < children.size(); i++) {
            TreeNode found = children.get(i).getTreeNode(nodeId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Adds to the list the descendants whose text contains the text (depth first, at most max of
     * them); each node visited is first handed to the loader, which may load its children.
     */
    public List<TreeNode> getTreeNodeListByText(List<TreeNode> list, String text, Consumer<TreeNode> loader, int max) {
        for (int i = 0; children != null && i < children.size() && list.size() < max; i++) {
            TreeNode child = children.get(i);
            loader.accept(child);
            if (child.getText() != null && text != null && child.getText().contains(text)) {
                list.add(child);
            }
            child.getTreeNodeListByText(list, text, loader, max);
        }
        return list;
    }
}
