/*
 * Adds nothing to ListShowParameter; mobile lists reuse the same settings under their own type.
 */
package kd.bos.list;

/**
 * 移动端列表的显示参数。
 */
public class MobileListShowParameter extends ListShowParameter {

	private static final long serialVersionUID = 1L;
}
