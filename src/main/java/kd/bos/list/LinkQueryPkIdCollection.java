/*
 * List of link-query targets that turns itself into a query filter and round-trips through a JSON
 * string. toQFilter gathers distinct bill keys and, for each entry entity, distinct entry keys, in
 * first-seen order. serialize writes each item's three fields, and deSerialize reads them back.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QFilter;

/**
 * 联查的数据集合：列表联查打开时只显示这些单据（或分录）。
 */
public class LinkQueryPkIdCollection extends ArrayList<LinkQueryPkId> {

	private static final long serialVersionUID = 1L;

	/**
	 * 限定到联查数据的过滤条件：主键在联查的单据主键中；有分录主键时，按分录再限定（同一分录标识的取第一条的分录）。
	 */
	public QFilter toQFilter() {
		Set<Object> pkIds = new LinkedHashSet<>();
		Map<String, Set<Object>> entryPkIds = new LinkedHashMap<>();
		for (LinkQueryPkId linkQueryPkId : this) {
			if (linkQueryPkId.getPkId() != null) {
				pkIds.add(linkQueryPkId.getPkId());
			}
			if (linkQueryPkId.getEntryEntity() != null && linkQueryPkId.getEntryPkId() != null) {
				entryPkIds.computeIfAbsent(linkQueryPkId.getEntryEntity(), k -> new LinkedHashSet<>())
						.add(linkQueryPkId.getEntryPkId());
			}
		}
		// Each entry entity adds an AND on "<entry>.id" with all its collected keys. For example,
		// items (1,e,10), (2,e,11) and (3) give id in [1,2,3] and e.id in [10,11].
		QFilter filter = new QFilter("id", "in", new ArrayList<>(pkIds));
		for (Map.Entry<String, Set<Object>> entry : entryPkIds.entrySet()) {
			filter = filter.and(new QFilter(entry.getKey() + ".id", "in", new ArrayList<>(entry.getValue())));
		}
		return filter;
	}

	/**
	 * 序列化为 JSON 文本，放入页面缓存
	 */
	public String serialize() {
		JSONArray array = new JSONArray();
		for (LinkQueryPkId linkQueryPkId : this) {
			// The true argument makes an ordered JSONObject, so keys stay in pkId, entryEntity,
			// entryPkId order.
			JSONObject item = new JSONObject(true);
			item.put("pkId", linkQueryPkId.getPkId());
			item.put("entryEntity", linkQueryPkId.getEntryEntity());
			item.put("entryPkId", linkQueryPkId.getEntryPkId());
			array.add(item);
		}
		return array.toJSONString();
	}

	/**
	 * 从 serialize() 的文本还原；空文本得到空集合
	 */
	public static LinkQueryPkIdCollection deSerialize(String text) {
		LinkQueryPkIdCollection collection = new LinkQueryPkIdCollection();
		if (text == null || text.trim().isEmpty()) {
			return collection;
		}
		List<JSONObject> items = JSON.parseArray(text, JSONObject.class);
		for (JSONObject item : items) {
			// pkId and entryPkId come back as fastjson parsed them, so a numeric key may come back
			// as an Integer where a Long was written.
			collection.add(new LinkQueryPkId(item.get("pkId"), item.getString("entryEntity"), item.get("entryPkId")));
		}
		return collection;
	}
}
