package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ITreeListView;

/**
 * 树形列表插件基类：保存代理交来的树形列表视图；树与列表事件默认不处理，由子类覆盖。
 */
public abstract class AbstractTreeListPlugin extends AbstractFormPlugin implements ITreeListPlugin, IPCListPlugin {

	protected ITreeListView treeListView;

	@Override
	public void setTreeListView(ITreeListView treeListView) {
		this.treeListView = treeListView;
	}

	public ITreeListView getTreeListView() {
		return treeListView;
	}

	/**
	 * 设置自定义参数：树形列表初始化时调用，子类覆盖以设置分组树的参数。
	 */
	public void setCustomerParam() {
	}
}
