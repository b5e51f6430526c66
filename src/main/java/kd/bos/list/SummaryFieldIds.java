/*
 * Wraps the configured summary fields as the collection property "SummaryFieldIds" of
 * SummaryFieldId items. The getter returns the live list, and the setter replaces it, accepting
 * null.
 */
package kd.bos.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;

/**
 * 列表设计中配置的合计字段集合。
 */
public class SummaryFieldIds implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<SummaryFieldId> summaryFieldIds = new ArrayList<>();

	@CollectionPropertyAttribute(name = "SummaryFieldIds", collectionItemPropertyType = SummaryFieldId.class)
	public List<SummaryFieldId> getSummaryFieldIds() {
		return summaryFieldIds;
	}

	public void setSummaryFieldIds(List<SummaryFieldId> summaryFieldIds) {
		this.summaryFieldIds = summaryFieldIds;
	}
}
