// Stand-in for the platform's ORM: queries over an entity's tables by field keys and QFilters.
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.impl.CollectionDataSet;
import kd.bos.orm.impl.EntitySql;
import kd.bos.orm.query.QFilter;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /**
     * The algoKey is ignored in this stub; the platform's ORM uses it to name the data set it
     * returns.
     */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return queryDataSet(algoKey, entityName, selectFields, filters, null, -1);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBys, -1);
    }

    /** The first top rows (top < 0: all) of the query as a data set; fields by their keys or aliases. */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
        return new CollectionDataSet(query(entityName, selectFields, filters, orderBys, 0, top));
    }

    /** Rows start..start+limit (limit < 0: all) of the query; each row's properties are the select keys or aliases. */
    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys, int start, int limit) {
        return new EntitySql(EntityMetadataCache.getDataEntityType(entityName)).query(selectFields, filters, orderBys, start, limit);
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, 0, -1);
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return query(entityName, selectFields, filters, orderBys, 0, -1);
    }

    /** The number of rows the filters leave. */
    public int count(String algoKey, String entityName, QFilter[] filters) {
        return new EntitySql(EntityMetadataCache.getDataEntityType(entityName)).count(null, filters, false);
    }

    /** The number of rows of the query (an entry's fields in selectFields give a row per entry row). */
    public int count(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return new EntitySql(EntityMetadataCache.getDataEntityType(entityName)).count(selectFields, filters, false);
    }

    /** The rows of a data set this ORM made (those not read yet), as plain objects whose properties are the select keys. */
    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet) {
        if (!(dataSet instanceof CollectionDataSet)) {
            throw new IllegalArgumentException("Not a data set of the ORM: " + dataSet);
        }
        return ((CollectionDataSet) dataSet).readRest();
    }

    /** Whether the filters leave any row of the entity. */
    public boolean exists(String entityName, QFilter[] filters) {
        return count(null, entityName, filters) > 0;
    }
}
