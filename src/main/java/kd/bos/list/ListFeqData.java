/*
 * Sends a base-data list's frequently used rows to the client. getFeqData ranks the given primary
 * keys by their position in the input. It queries the number and name of those keys that still
 * pass the list's filter parameters, then sorts the rows by rank. Finally it invokes the client
 * method "setFrequentData" on the bill list control. Rows the filters exclude are not sent.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.filter.TypeChange;
import kd.bos.form.IClientViewProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 基础资料列表的常用数据：按前端给出的常用项（主键与次序）查出仍满足列表过滤条件的数据，
 * 按常用次序发给前端（每行为 [主键, 编码, 名称, 次序]）。与移动列表的常用数据相同。
 */
class ListFeqData {

	private final BillList billList;

	ListFeqData(BillList billList) {
		this.billList = billList;
	}

	/**
	 * 常用项为 {"id": 主键} 的列表，先后即次序；同一主键出现多次时取后一次的次序。
	 * 列表不是基础资料或常用项为空时不发送。
	 */
	@SuppressWarnings("unchecked")
	void getFeqData(List<List<?>> myFrequent) {
		if (myFrequent == null || myFrequent.isEmpty() || !(billList.getEntityType() instanceof BasedataEntityType)) {
			return;
		}
		List<Object> pkIds = new ArrayList<>();
		Map<String, Integer> pkFeq = new HashMap<>();
		int i = 0;
		for (Object frequentItem : myFrequent) {
			if (frequentItem instanceof Map) {
				Object pkId = ((Map<String, Object>) frequentItem).get("id");
				if (pkId != null) {
					pkIds.add(pkId);
					// Only items with an id are counted toward the rank, and a later duplicate
					// overwrites the earlier rank. For example, ids [7, 9, 7] rank 7 as 2 and 9 as
					// 1, so 9 is sent first.
					pkFeq.put(pkId.toString(), i++);
				}
			}
		}
		if (pkIds.isEmpty()) {
			return;
		}
		BasedataEntityType entityType = (BasedataEntityType) billList.getEntityType();
		String pkName = entityType.getPrimaryKey().getName();
		List<QFilter> qFilters = new ArrayList<>();
		// List filter parameters apply only when the view was opened with a ListShowParameter;
		// otherwise only the key filter is used.
		if (billList.getView().getFormShowParameter() instanceof ListShowParameter) {
			qFilters.addAll(((ListShowParameter) billList.getView().getFormShowParameter()).getListFilterParameter()
					.getQFilters());
		}
		qFilters.add(new QFilter(pkName, "in", TypeChange.getRealPkList(entityType, pkIds)));
		String selectFields = pkName + "," + entityType.getNumberProperty() + "," + entityType.getNameProperty();
		DynamicObjectCollection rows = QueryServiceHelper.query(entityType.getName(), selectFields,
				qFilters.toArray(new QFilter[0]));
		List<DynamicObject> found = new ArrayList<>(rows);
		found.sort((a, b) -> Integer.compare(rank(pkFeq, a.get(pkName)), rank(pkFeq, b.get(pkName))));
		List<Object> list = new ArrayList<>(found.size());
		for (DynamicObject row : found) {
			List<Object> vals = new ArrayList<>(4);
			vals.add(String.valueOf(row.get(pkName)));
			vals.add(row.get(entityType.getNumberProperty()));
			vals.add(row.get(entityType.getNameProperty()));
			vals.add(rank(pkFeq, row.get(pkName)));
			list.add(vals);
		}
		billList.getView().getService(IClientViewProxy.class).invokeControlMethod(billList.getKey(), "setFrequentData",
				new Object[] { list });
	}

	private static int rank(Map<String, Integer> pkFeq, Object pkId) {
		Integer rank = pkId == null ? null : pkFeq.get(pkId.toString());
		// Keys with no rank sort last as Integer.MAX_VALUE. Lookup is by toString, so a Long 5
		// from the query matches a client id of "5" or an Integer 5.
		return rank == null ? Integer.MAX_VALUE : rank;
	}
}
