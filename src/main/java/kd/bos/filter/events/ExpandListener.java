/*
 * A callback interface whose one method receives each ExpandEvent.
 */
package kd.bos.filter.events;

/**
 * 过滤面板展开/收起的监听器。
 */
public interface ExpandListener {

	void expand(ExpandEvent evt);
}
