// Stand-in for the platform's filter model context: how the filter model builds its filters (or-query on or off).
package kd.bos.entity.filter;

public class FilterModelContext {

    private final boolean orQuery;

    public FilterModelContext(boolean orQuery) {
        this.orQuery = orQuery;
    }

    /** Whether scheme rows may be joined by "or" (else every row is joined by "and"). */
    public boolean isOrQuery() {
        return orQuery;
    }
}
