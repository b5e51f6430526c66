// Stand-in for the platform's query service: rows of an entity by field keys, QFilters and order.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.impl.EntitySql;
import kd.bos.orm.query.QFilter;

/**
 * Select fields are field keys, comma separated, each with an optional "as alias": "id, billno,
 * customer.name as customername, entryentity.qty". A basedata key alone gives the referenced pk.
 * Each row's properties are named by the keys (or aliases) as written.
 */
public class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return query(entityName, selectFields, filters, orderBy, -1);
    }

    /** The first top rows (top < 0: all). */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        return ORM.create().query(entityName, selectFields, filters, orderBy, 0, top);
    }

    /** The first row, or null. */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return count(entityName, null, filters) > 0;
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return ORM.create().queryDataSet(algoKey, entityName, selectFields, filters, orderBy, -1);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        return ORM.create().queryDataSet(algoKey, entityName, selectFields, filters, orderBy, top);
    }

    /** The distinct primary keys of the entity's rows that the filters leave, in order, at most limit (< 0: all). */
    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBy, int limit) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        String pk = type.getPrimaryKey().getName();
        Set<Object> keys = new LinkedHashSet<>();
        for (DynamicObject row : query(entityName, pk, filters, orderBy)) {
            if (limit >= 0 && keys.size() >= limit) {
                break;
            }
            keys.add(row.get(pk));
        }
        return new ArrayList<>(keys);
    }

    /** The number of rows of the query (an entry's fields in selectFields give a row per entry row). */
    public static int count(String entityName, String selectFields, QFilter[] filters) {
        return new EntitySql(EntityMetadataCache.getDataEntityType(entityName)).count(selectFields, filters, false);
    }

    /** The number of distinct main rows (bills) of the query. */
    public static int countBills(String entityName, String selectFields, QFilter[] filters) {
        return new EntitySql(EntityMetadataCache.getDataEntityType(entityName)).count(selectFields, filters, true);
    }

    /** The sums of the number fields over the rows of the query, by field key. */
    public static Map<String, BigDecimal> sum(String entityName, String selectFields, List<String> sumFields, QFilter[] filters) {
        return new EntitySql(EntityMetadataCache.getDataEntityType(entityName)).sum(selectFields, sumFields, filters);
    }
}
