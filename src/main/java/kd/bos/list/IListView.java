package kd.bos.list;

import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

/**
 * 列表视图：宿主的列表界面，在表单视图之上提供左树右表的树形视图。
 */
public interface IListView extends IFormView {

	/**
	 * 左树右表列表的树形视图；不是树形列表时为null
	 */
	ITreeListView getTreeListView();

	/**
	 * 列表当前选中的行
	 */
	ListSelectedRowCollection getSelectedRows();

	/**
	 * 过滤面板选定的主业务组织，列表据此限定查询范围
	 */
	void setSelectedMainOrgIds(List<Long> selectedMainOrgIds);
}
