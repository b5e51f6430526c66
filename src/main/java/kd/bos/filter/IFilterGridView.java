package kd.bos.filter;

import java.util.List;

/**
 * 过滤视图：过滤面板中承载过滤列的区域（快速、常用、方案）。
 */
public interface IFilterGridView {

	/**
	 * 视图中的过滤列
	 */
	List<FilterColumn> getFilterColumns();
}
