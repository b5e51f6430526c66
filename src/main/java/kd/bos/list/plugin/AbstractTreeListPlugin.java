/*
 * Base for tree list plugins. It stores the tree list view given to setTreeListView, and
 * getTreeListView falls back to the list view's tree view when none was set.
 */
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;

/**
 * 树形列表插件基类：保存代理交来的树形列表视图；树与列表事件默认不处理，由子类覆盖。
 */
public abstract class AbstractTreeListPlugin extends AbstractFormPlugin implements ITreeListPlugin, IPCListPlugin, SearchEnterListener {

	/**
	 * Filled by setTreeListView, or lazily by getTreeListView when it is still null.
	 */
	protected ITreeListView treeListView;

	@Override
	public void setTreeListView(ITreeListView treeListView) {
		this.treeListView = treeListView;
	}

	/**
	 * 树形列表视图：代理未交来时取列表视图的树形视图
	 */
	public ITreeListView getTreeListView() {
		// If nothing was set and the current view is a list view, that view's tree list view is
		// cached in the field. Otherwise the field's current value, possibly null, is returned.
		if (treeListView == null && getView() instanceof IListView) {
			treeListView = ((IListView) getView()).getTreeListView();
		}
		return treeListView;
	}

	/**
	 * 分组树的模型
	 */
	public ITreeModel getTreeModel() {
		// Relies on getTreeListView returning a view. With none, this call throws
		// NullPointerException.
		return getTreeListView().getTreeModel();
	}

	/**
	 * 分组树的搜索框回车，子类覆盖以定位节点
	 */
	@Override
	public void search(SearchEnterEvent e) {
	}

	/**
	 * 设置自定义参数：树形列表初始化时调用，子类覆盖以设置分组树的参数。
	 */
	public void setCustomerParam() {
	}
}
