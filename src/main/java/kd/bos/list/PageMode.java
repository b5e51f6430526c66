package kd.bos.list;

/**
 * 列表分页模式：Default 显示总页数与总条数；Simplest 只能上下翻页，不统计总数，由本页行数判断是否末页。
 */
public enum PageMode {
	/**
	 * ListShowParameter stores the mode by name, so renaming a constant changes the stored string.
	 */
	Default, Simplest
}
