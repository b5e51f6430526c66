/*
 * Immutable pair of a black-field list and a single-org flag, handed to columns.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表列的上下文：字段黑名单和单组织模式，由列表在创建列前传入。
 */
public class ListColumnContext {

	private final List<String> blackFields;
	private final boolean singleOrgMode;

	public ListColumnContext(List<String> blackFields, boolean singleOrgMode) {
		// A null list becomes an empty one, so getBlackFields never returns null. A list that is
		// given is kept as passed, not copied.
		this.blackFields = blackFields == null ? new ArrayList<>() : blackFields;
		this.singleOrgMode = singleOrgMode;
	}

	/**
	 * 不允许显示的字段标识
	 */
	public List<String> getBlackFields() {
		return blackFields;
	}

	public boolean isSingleOrgMode() {
		return singleOrgMode;
	}
}
