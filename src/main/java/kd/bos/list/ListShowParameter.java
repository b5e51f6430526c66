package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * 列表界面的显示参数：单据、是否查找、多选、过滤条件与预选行。
 */
public class ListShowParameter extends FormShowParameter {

	private static final long serialVersionUID = 1L;

	private String billFormId;
	private boolean lookUp;
	private boolean multiSelect = true;
	private boolean showApproved;
	private ListFilterParameter listFilterParameter = new ListFilterParameter();
	private Object[] selectedRows;

	public String getBillFormId() {
		return billFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}

	public boolean isLookUp() {
		return lookUp;
	}

	public void setLookUp(boolean lookUp) {
		this.lookUp = lookUp;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public boolean isShowApproved() {
		return showApproved;
	}

	public void setShowApproved(boolean showApproved) {
		this.showApproved = showApproved;
	}

	public ListFilterParameter getListFilterParameter() {
		return listFilterParameter;
	}

	public void setListFilterParameter(ListFilterParameter listFilterParameter) {
		this.listFilterParameter = listFilterParameter;
	}

	public Object[] getSelectedRows() {
		return selectedRows;
	}

	public void setSelectedRows(Object[] selectedRows) {
		this.selectedRows = selectedRows;
	}
}
