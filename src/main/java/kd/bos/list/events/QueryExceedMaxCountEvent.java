/*
 * Lets a listener answer whether a list query exceeds the maximum number of returned rows. The
 * listener can set the exceed flag, the data count and cancel, which start as false, zero and
 * false. The list model is kept in its own field, apart from the event source.
 */
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.IListModel;

/**
 * 查询是否超出最大返回行数事件；监听器取消时以其给出的是否超出与数量为准
 */
public class QueryExceedMaxCountEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a serialized event drops the model and a deserialized copy returns null here.
	 */
	private final transient IListModel listModel;
	private boolean exceedMaxCount;
	private int dataCount;
	private boolean cancel;

	public QueryExceedMaxCountEvent(Object source, IListModel listModel) {
		super(source);
		this.listModel = listModel;
	}

	public IListModel getListModel() {
		return listModel;
	}

	public boolean isExceedMaxCount() {
		return exceedMaxCount;
	}

	public void setExceedMaxCount(boolean exceedMaxCount) {
		this.exceedMaxCount = exceedMaxCount;
	}

	public int getDataCount() {
		return dataCount;
	}

	public void setDataCount(int dataCount) {
		this.dataCount = dataCount;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
