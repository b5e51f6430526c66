/*
 * Carries the settings a caller fills in before opening a list or a lookup list: the bill form,
 * lookup and multi-select flags, filter and paging options, and preselected rows. Preselected rows
 * are held twice, as raw primary keys and as a ListSelectedRowCollection. Because setSelectedRows
 * rebuilds the collection from the keys, whichever of setSelectedRows and
 * setListSelectedRowCollection runs last decides the collection. Fields start with defaults the
 * list relies on: multi-select, data loading and used-only display on, paging mode Default, and an
 * empty filter parameter and row collection.
 */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.option.ListUserOption;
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
	/**
	 * Starts as an empty filter so callers can add QFilters without a null check.
	 * setListFilterParameter can still store null here.
	 */
	private ListFilterParameter listFilterParameter = new ListFilterParameter();
	private Object[] selectedRows;
	/**
	 * Stored as the enum constant's name, so setPageMode takes "Default" or "Simplest".
	 */
	private String pageMode = PageMode.Default.name();
	private boolean sqlQuery;
	private boolean loadData = true;
	private ListUserOption listUserOption;
	private boolean showUsed = true;
	private int f7Style;
	private boolean f7ClickByFilter;
	private ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();
	private boolean mustInput;
	private long useOrgId;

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
		// 预选行的主键也是查找列表打开时已选的行
		listSelectedRowCollection = new ListSelectedRowCollection();
		if (selectedRows != null) {
			for (Object pk : selectedRows) {
				listSelectedRowCollection.add(new ListSelectedRow(pk));
			}
		}
	}

	/**
	 * 分页模式，{@link PageMode} 的名称，默认 Default
	 */
	public String getPageMode() {
		return pageMode;
	}

	public void setPageMode(String pageMode) {
		this.pageMode = pageMode;
	}

	/**
	 * 是否以 SQL 子查询方式取列表数据
	 */
	public boolean isSqlQuery() {
		return sqlQuery;
	}

	public void setSqlQuery(boolean sqlQuery) {
		this.sqlQuery = sqlQuery;
	}

	/**
	 * 打开时是否加载数据；为false时列表只显示列，不查询行
	 */
	public boolean isLoadData() {
		return loadData;
	}

	public void setLoadData(boolean loadData) {
		this.loadData = loadData;
	}

	/**
	 * 列表个人设置（合并行、隐藏序号等）
	 */
	public ListUserOption getListUserOption() {
		return listUserOption;
	}

	public void setListUserOption(ListUserOption listUserOption) {
		this.listUserOption = listUserOption;
	}

	/**
	 * 查找列表是否只显示可用（未禁用）的数据；默认是
	 */
	public boolean isShowUsed() {
		return showUsed;
	}

	public void setShowUsed(boolean showUsed) {
		this.showUsed = showUsed;
	}

	/**
	 * 查找列表的界面样式（0 默认，2 过滤面板打开的弹窗样式）
	 */
	public int getF7Style() {
		return f7Style;
	}

	public void setF7Style(int f7Style) {
		this.f7Style = f7Style;
	}

	/**
	 * 查找列表是否由过滤面板打开（选择结果回填过滤条件）
	 */
	public boolean isF7ClickByFilter() {
		return f7ClickByFilter;
	}

	public void setF7ClickByFilter(boolean f7ClickByFilter) {
		this.f7ClickByFilter = f7ClickByFilter;
	}

	/**
	 * 查找列表打开时已选的行
	 */
	public ListSelectedRowCollection getListSelectedRowCollection() {
		return listSelectedRowCollection;
	}

	public void setListSelectedRowCollection(ListSelectedRowCollection listSelectedRowCollection) {
		this.listSelectedRowCollection = listSelectedRowCollection;
	}

	/**
	 * 打开查找列表的字段是否必录
	 */
	public boolean isMustInput() {
		return mustInput;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	/**
	 * 打开查找列表的使用组织
	 */
	public long getUseOrgId() {
		return useOrgId;
	}

	public void setUseOrgId(long useOrgId) {
		this.useOrgId = useOrgId;
	}
}
