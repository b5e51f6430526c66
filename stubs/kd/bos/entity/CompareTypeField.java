// Stand-in for the platform's configured compare type of a field: an id of the filter metadata's compare types.
package kd.bos.entity;

import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterMetadata;

public class CompareTypeField {

    private String id;

    public CompareTypeField() {
    }

    public CompareTypeField(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The compare type of the id; a new one with that id when the metadata has none. */
    public CompareType createCompareType() {
        CompareType compareType = FilterMetadata.get().getCompareType(id);
        return compareType != null ? compareType : new CompareType(id, id, "=");
    }
}
