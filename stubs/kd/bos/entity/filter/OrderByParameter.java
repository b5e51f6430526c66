// Stand-in for the platform's order-by parameter: the fields a query is sorted by, in order.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderByParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<OrderByField> orderByFields = new ArrayList<>();

    public void addOrderByField(OrderByField orderByField) {
        orderByFields.add(orderByField);
    }

    public List<OrderByField> getOrderByFields() {
        return orderByFields;
    }

    /** The order by text of the query: "f1 asc,f2 desc", "" without fields. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (OrderByField field : orderByFields) {
            text.append(text.length() == 0 ? "" : ",").append(field);
        }
        return text.toString();
    }
}
