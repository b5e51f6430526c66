/*
 * Lets a listener give the real row count and cancel. They start at zero and false. The list model
 * is kept in its own field, apart from the source.
 */
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.IListModel;

/**
 * 查询实际条数事件；监听器取消时以其给出的条数为准
 */
public class QueryRealCountEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so the model is not serialized with the event.
	 */
	private final transient IListModel listModel;
	private int realcount;
	private boolean cancel;

	public QueryRealCountEvent(Object source, IListModel listModel) {
		super(source);
		this.listModel = listModel;
	}

	public IListModel getListModel() {
		return listModel;
	}

	public int getRealcount() {
		return realcount;
	}

	public void setRealcount(int realcount) {
		this.realcount = realcount;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
