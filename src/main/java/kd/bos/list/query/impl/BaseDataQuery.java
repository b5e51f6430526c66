/*
 * Static helpers that query an entity through QueryServiceHelper. They take the primary key name
 * from entity metadata and return either bare keys or BaseData rows in query order.
 */
package kd.bos.list.query.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 基础资料（及单据）取数：按字段取值查主键等。
 */
public final class BaseDataQuery {

	private BaseDataQuery() {
	}

	/**
	 * 查询某字段取值在 values 中、且满足其余过滤条件的数据主键，按查询顺序、不重复。
	 * values 为空时没有数据匹配；过滤条件中的null被忽略。
	 *
	 * @param entityId  实体标识
	 * @param fieldName 匹配的字段，如 number
	 * @param values    字段取值
	 * @param filters   其余过滤条件
	 */
	public static List<Object> queryPkIdsByField(String entityId, String fieldName, List<Object> values,
			QFilter[] filters) {
		List<Object> pkIds = new ArrayList<>();
		// A null or empty values list returns an empty list and runs no query.
		if (values == null || values.isEmpty()) {
			return pkIds;
		}
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
		// The key column is named by the entity's metadata rather than fixed, so the same code
		// fits any entity.
		String pkName = entityType.getPrimaryKey().getName();
		List<QFilter> qFilters = new ArrayList<>();
		// The field condition is always the first filter, and the caller's filters are added after
		// it.
		qFilters.add(new QFilter(fieldName, "in", values));
		if (filters != null) {
			for (QFilter filter : filters) {
				// Null entries in filters are skipped rather than passed on to the query.
				if (filter != null) {
					qFilters.add(filter);
				}
			}
		}
		DynamicObjectCollection rows = QueryServiceHelper.query(entityId, pkName, qFilters.toArray(new QFilter[0]));
		for (DynamicObject row : rows) {
			Object pkId = row.get(pkName);
			// The contains check keeps only the first occurrence of each key. For example, rows
			// with keys 1, 2, 1 give [1, 2]. Null keys are dropped.
			if (pkId != null && !pkIds.contains(pkId)) {
				pkIds.add(pkId);
			}
		}
		return pkIds;
	}

	/**
	 * 按过滤条件查询基础资料的主键、编码与名称，按查询顺序。
	 *
	 * @param entityType 基础资料类型
	 * @param filters    过滤条件
	 */
	public static List<BaseData> queryBaseDataByFilter(BasedataEntityType entityType, QFilter[] filters) {
		String pkName = entityType.getPrimaryKey().getName();
		// For an entity whose key, number and name properties are id, number and name, this gives
		// "id,number,name".
		String selectFields = pkName + "," + entityType.getNumberProperty() + "," + entityType.getNameProperty();
		List<BaseData> baseDatas = new ArrayList<>();
		for (DynamicObject row : QueryServiceHelper.query(entityType.getName(), selectFields, filters)) {
			baseDatas.add(new BaseData(row.get(pkName), row.getString(entityType.getNumberProperty()),
					row.getString(entityType.getNameProperty())));
		}
		return baseDatas;
	}
}
