// Stand-in for the platform's tree model of a tree list: the group tree and its focused node.
package kd.bos.entity.datamodel;

public interface ITreeModel {

    /** The id of the node focused in the tree; null when none is. */
    Object getCurrentNodeId();
}
