/*
 * Carries one tree-node click to tree list listeners. The clicked node id is fixed at
 * construction. Listeners append QFilter conditions to a list the event owns, and they may set a
 * cancel flag, which starts false.
 */
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 树形列表构建列表过滤条件事件：点击树节点后，插件可以为列表追加过滤条件，或取消默认的节点过滤。
 */
public class BuildTreeListFilterEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Object nodeId;
	/**
	 * Created empty and has no setter, so listeners can only add to this same list.
	 */
	private final List<QFilter> filters = new ArrayList<>();
	private boolean cancel;

	public BuildTreeListFilterEvent(Object source, Object nodeId) {
		super(source);
		this.nodeId = nodeId;
	}

	/** 当前点击的树节点 */
	public Object getNodeId() {
		return nodeId;
	}

	/** 插件追加的列表过滤条件 */
	public List<QFilter> getFilters() {
		return filters;
	}

	public void addFilter(QFilter filter) {
		filters.add(filter);
	}

	/** 取消后列表不再按节点默认过滤 */
	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
