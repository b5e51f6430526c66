// Stand-in for the platform's sort type of a field: ascending, descending or not sorted.
package kd.bos.entity.filter;

public enum SortType {
    ASC,
    DESC,
    NotOrder;

    /** "asc", "desc", or "" when not sorted. */
    public String toSql() {
        return this == ASC ? "asc" : this == DESC ? "desc" : "";
    }
}
