/*
 * A subclass of SchemeFilterColumn with no state of its own; both constructors only pass through
 * to the parent.
 */
package kd.bos.filter;

/**
 * 弹性域字段的方案过滤列：方案中含此类列时，列表按弹性域过滤。
 */
public class FlexPropSchemeFilterColumn extends SchemeFilterColumn {

	public FlexPropSchemeFilterColumn() {
	}

	public FlexPropSchemeFilterColumn(String fieldName) {
		super(fieldName);
	}
}
