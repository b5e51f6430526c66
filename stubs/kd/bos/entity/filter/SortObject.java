// Stand-in for the platform's sort object: the order-by entries a filter scheme chose.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SortObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Entries such as "billno asc". */
    private final List<String> orderBys = new ArrayList<>();

    public List<String> getOrderBys() {
        return orderBys;
    }

    /** The entries joined by ",", "" when there are none. */
    public String getSQLString() {
        return String.join(",", orderBys);
    }

    /** Removes every order-by entry. */
    public void deleteSortRows() {
        orderBys.clear();
    }
}
