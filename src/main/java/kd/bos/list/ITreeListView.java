package kd.bos.list;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.TreeView;

/**
 * 树形列表视图：左侧分组树与右侧列表组成的视图，树形列表插件通过它操作分组树。
 */
public interface ITreeListView {

	/** 分组树的模型：节点与当前焦点节点 */
	ITreeModel getTreeModel();

	/** 分组树控件 */
	TreeView getTreeView();

	/** 重新加载整棵分组树 */
	void refresh();

	/** 重新加载指定节点及其下级 */
	void refreshTreeNode(String nodeId);
}
