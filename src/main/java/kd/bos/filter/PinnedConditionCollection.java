/*
 * An ArrayList of PinnedCondition that can convert itself into data for the client.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 过滤面板的已选条件集合。
 */
public class PinnedConditionCollection extends ArrayList<PinnedCondition> {

	/**
	 * Needed because ArrayList is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 发给客户端的数据：按顺序每条一个 {fieldName, caption, values}
	 */
	public List<Map<String, Object>> createClientData() {
		// Each values list is put into the map as the same list reference, so later changes to a
		// condition's values show up in this data.
		List<Map<String, Object>> data = new ArrayList<>(size());
		for (PinnedCondition pinnedCondition : this) {
			Map<String, Object> item = new HashMap<>(4);
			item.put("fieldName", pinnedCondition.getFieldName());
			item.put("caption", pinnedCondition.getCaption());
			item.put("values", pinnedCondition.getValues());
			data.add(item);
		}
		return data;
	}
}
