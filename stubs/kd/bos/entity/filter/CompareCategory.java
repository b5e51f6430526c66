// Stand-in for the platform's compare category: one group of the filter metadata's compare types.
package kd.bos.entity.filter;

import java.util.List;

public class CompareCategory {

    private final String id;
    private final List<CompareType> compareTypes;

    public CompareCategory(String id, List<CompareType> compareTypes) {
        this.id = id;
        this.compareTypes = compareTypes;
    }

    public String getId() {
        return id;
    }

    public List<CompareType> getCompareTypes() {
        return compareTypes;
    }
}
