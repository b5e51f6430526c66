// Stand-in for the platform's tree node click listener.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {

    default void treeNodeClick(TreeNodeEvent evt) {
    }

    default void treeNodeDoubleClick(TreeNodeEvent evt) {
    }
}
