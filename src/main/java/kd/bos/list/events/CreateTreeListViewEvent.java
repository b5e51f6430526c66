/*
 * Starts with no view. A listener may put in its own tree list view, so the field stays null
 * unless setView is called.
 */
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.list.ITreeListView;

/**
 * 创建树形列表视图事件：插件可以给出自己的树形列表视图，替代默认视图。
 */
public class CreateTreeListViewEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private ITreeListView view;

	public CreateTreeListViewEvent(Object source) {
		super(source);
	}

	/** 插件给出的视图，未给出时为 null */
	public ITreeListView getView() {
		return view;
	}

	public void setView(ITreeListView view) {
		this.view = view;
	}
}
