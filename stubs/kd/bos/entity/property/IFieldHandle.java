// Stand-in for the platform's field handle: the compare types a filter offers first for a field.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

/**
 * Ids are those of the filter metadata's compare types: "67" equals, "17" equals any of,
 * "18" equals none of.
 */
public interface IFieldHandle {

    /** The compare type of one value. */
    default String getDefaultCompareTypeId() {
        return "67";
    }

    /** The compare type of several values. */
    default String getDefaultMultiCompareTypeId() {
        return "17";
    }

    /** The compare types of the field's reference by primary key, the default first. */
    default List<String> getPkPropCompareTypeIds() {
        List<String> ids = new ArrayList<>();
        ids.add("17");
        ids.add("18");
        return ids;
    }
}
