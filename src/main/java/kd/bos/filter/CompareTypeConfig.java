/*
 * Holds the list of compare-type entries, saved as the collection property "CompareTypeFields".
 * Each entry is one CompareTypeField.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;

/**
 * 过滤面板的比较符配置：各字段额外可用的比较符。
 */
public class CompareTypeConfig {

	private List<CompareTypeField> compareTypeFields = new ArrayList<>();

	@CollectionPropertyAttribute(name = "CompareTypeFields", collectionItemPropertyType = CompareTypeField.class)
	public List<CompareTypeField> getCompareTypeFields() {
		return compareTypeFields;
	}

	public void setCompareTypeFields(List<CompareTypeField> compareTypeFields) {
		// A null argument becomes an empty list, so the getter never returns null.
		this.compareTypeFields = compareTypeFields == null ? new ArrayList<>() : compareTypeFields;
	}
}
