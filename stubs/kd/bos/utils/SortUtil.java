// Stand-in for the platform's sort helpers: merge key orders, order selected rows by keys.
package kd.bos.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class SortUtil {

    private SortUtil() {
    }

    /**
     * The keys of the first list in their order, then the keys of the second list that the first
     * does not hold, in the second list's order: ([b, a], [a, b, c]) gives [b, a, c].
     */
    public static List<String> sortListByKeys(List<String> keys, List<String> sortKeys) {
        LinkedHashSet<String> merged = new LinkedHashSet<>();
        if (keys != null) {
            merged.addAll(keys);
        }
        if (sortKeys != null) {
            merged.addAll(sortKeys);
        }
        return new ArrayList<>(merged);
    }

    /**
     * A new collection with the rows ordered by the position of their key (given by keyFunction)
     * in sortKeys; rows whose key is not listed follow, in their order.
     */
    public static ListSelectedRowCollection getSortedNewListSelectRowCollection(ListSelectedRowCollection rows,
            List<String> sortKeys, Function<ListSelectedRow, String> keyFunction) {
        Map<String, Integer> positions = new HashMap<>();
        for (int i = 0; i < sortKeys.size(); i++) {
            positions.putIfAbsent(sortKeys.get(i), i);
        }
        List<ListSelectedRow> listed = new ArrayList<>(rows.size());
        List<ListSelectedRow> others = new ArrayList<>();
        for (ListSelectedRow row : rows) {
            if (positions.containsKey(keyFunction.apply(row))) {
                listed.add(row);
            } else {
                others.add(row);
            }
        }
        listed.sort((a, b) -> Integer.compare(positions.get(keyFunction.apply(a)), positions.get(keyFunction.apply(b))));
        ListSelectedRowCollection sorted = new ListSelectedRowCollection();
        sorted.addAll(listed);
        sorted.addAll(others);
        return sorted;
    }
}
