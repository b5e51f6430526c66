// Stand-in for the platform's data set over query results: the rows of a collection, fields by name.
package kd.bos.orm.impl;

import java.util.Iterator;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class CollectionDataSet implements DataSet {

    private final Iterator<DynamicObject> rows;
    private final DynamicObjectCollection collection;

    public CollectionDataSet(DynamicObjectCollection rows) {
        this.rows = rows.iterator();
        this.collection = rows;
    }

    /** The rows not read yet, as a collection of the rows' type; reading them ends the data set. */
    public DynamicObjectCollection readRest() {
        DynamicObjectCollection rest = new DynamicObjectCollection(collection.getDynamicObjectType(), null);
        while (rows.hasNext()) {
            rest.add(rows.next());
        }
        return rest;
    }

    /** The fields of the rows' type. */
    @Override
    public kd.bos.algo.RowMeta getRowMeta() {
        return new kd.bos.algo.RowMeta(collection.getDynamicObjectType().getProperties().stream()
                .map(p -> new kd.bos.algo.Field(p.getName())).toArray(kd.bos.algo.Field[]::new));
    }

    @Override
    public boolean hasNext() {
        return rows.hasNext();
    }

    @Override
    public Row next() {
        DynamicObject values = rows.next();
        return new Row() {
            public Object get(int index) {
                return values.get(values.getDynamicObjectType().getProperties().get(index));
            }

            public Object get(String field) {
                return values.get(field);
            }

            public String getString(String field) {
                return values.getString(field);
            }

            public Long getLong(String field) {
                Object value = values.get(field);
                return value == null ? null : values.getLong(field);
            }
        };
    }

    /**
     * Closing does nothing in this stub; the platform's data sets free their resources on close.
     */
    @Override
    public void close() {
    }
}
