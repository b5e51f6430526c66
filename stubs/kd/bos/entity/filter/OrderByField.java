// Stand-in for the platform's order-by field: a field name and its sort type.
package kd.bos.entity.filter;

import java.io.Serializable;

public class OrderByField implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fieldName;
    private final SortType sortType;

    public OrderByField(String fieldName, SortType sortType) {
        this.fieldName = fieldName;
        this.sortType = sortType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public SortType getSortType() {
        return sortType;
    }

    /** "field asc" / "field desc", the field alone when not sorted. */
    @Override
    public String toString() {
        String sql = sortType == null ? "" : sortType.toSql();
        return sql.isEmpty() ? fieldName : fieldName + " " + sql;
    }
}
