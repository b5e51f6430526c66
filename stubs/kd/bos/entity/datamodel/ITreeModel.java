// Stand-in for the platform's tree model of a tree list: the group tree, its focused node, and changes to its groups.
package kd.bos.entity.datamodel;

import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {

    /** The id of the node focused in the tree; null when none is. */
    Object getCurrentNodeId();

    /** The group field whose group entity gives the nodes. */
    GroupProp getGroupProp();

    /** The root node, holding the group tree. */
    TreeNode getRoot();

    /** Reads the node's children again from the group entity. */
    void refreshNode(Object nodeId);

    /** Deletes the groups through the group entity's delete operation. */
    IOperationResult deleteGroup(Object[] ids);

    /** Takes the node out of the tree (and its children; the flag tells whether they are kept). */
    void deleteNode(TreeNode node, boolean keepChildren);
}
