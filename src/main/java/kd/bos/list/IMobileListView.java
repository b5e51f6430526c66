package kd.bos.list;

import kd.bos.form.IMobileView;

/**
 * 移动端列表视图。
 */
public interface IMobileListView extends IListView, IMobileView {
}
