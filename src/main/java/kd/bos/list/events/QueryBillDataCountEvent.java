/*
 * The source is the list model, and getListModel casts the source back to IListModel. A listener
 * can set a bill count, which starts at zero, and a cancel flag, which starts false.
 */
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.IListModel;

/**
 * 查询单据总数事件：源为列表模型；监听器取消时以其给出的单据数为准
 */
public class QueryBillDataCountEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private int billDataCount;
	private boolean cancel;

	public QueryBillDataCountEvent(IListModel listModel) {
		super(listModel);
	}

	public IListModel getListModel() {
		return (IListModel) getSource();
	}

	public int getBillDataCount() {
		return billDataCount;
	}

	public void setBillDataCount(int billDataCount) {
		this.billDataCount = billDataCount;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
