/*
 * Carries the selectFields and selectFieldsWithNotCompare name sets; the constructor stores the
 * given references without copying them.
 */
package kd.bos.list;

import java.util.Set;

class HeaderFilterParameter {

	private Set<String> selectFields;
	private Set<String> selectFieldsWithNotCompare;

	HeaderFilterParameter(Set<String> selectFields, Set<String> selectFieldsWithNotCompare) {
		this.selectFields = selectFields;
		this.selectFieldsWithNotCompare = selectFieldsWithNotCompare;
	}

	Set<String> getSelectFields() {
		return this.selectFields;
	}

	Set<String> getSelectFieldsWithNotCompare() {
		return this.selectFieldsWithNotCompare;
	}
}
