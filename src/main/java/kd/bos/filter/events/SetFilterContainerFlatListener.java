/*
 * A callback interface whose one method receives the flat-mode event.
 */
package kd.bos.filter.events;

/**
 * 设置过滤面板是否使用新（平铺）过滤模式的监听器；用户未保存过模式时触发。
 */
public interface SetFilterContainerFlatListener {

	void setFilterContainerFlat(SetFilterContainerFlatEvent evt);
}
