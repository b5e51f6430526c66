package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeBuildTreeNodeEvent;
import kd.bos.form.events.BeforeTreeNodeClickEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;

/**
 * 树形列表插件接口：分组树发给插件的事件。每个事件之前代理先把当前树形列表视图交给插件。
 */
public interface ITreeListPlugin extends IFormPlugin {

	/** 当前树形列表视图 */
	void setTreeListView(ITreeListView treeListView);

	/** 初始化分组树 */
	default void initializeTree(EventObject e) {
	}

	/** 初始化分组树工具栏 */
	default void initTreeToolbar(EventObject e) {
	}

	/** 展开树节点 */
	default void expendTreeNode(TreeNodeEvent e) {
	}

	/** 刷新树节点 */
	default void refreshNode(RefreshNodeEvent e) {
	}

	/** 点击树节点 */
	default void treeNodeClick(TreeNodeEvent e) {
	}

	/** 按树节点构建列表过滤条件 */
	default void buildTreeListFilter(BuildTreeListFilterEvent e) {
	}

	/** 构建树节点之前 */
	default void beforeBuildTreeNode(BeforeBuildTreeNodeEvent e) {
	}

	/** 点击树节点之前 */
	default void beforeTreeNodeClick(BeforeTreeNodeClickEvent e) {
	}

	/** 点击分组树工具栏 */
	default void treeToolbarClick(EventObject e) {
	}
}
