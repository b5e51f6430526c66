// Stand-in for the platform's summary type of a list field: summed or not; SUM's description is
// the caption of the total row.
package kd.bos.entity.list;

import kd.bos.dataentity.resource.ResManager;

public enum SummaryType {
    NOT(0), SUM(1);

    private final int value;

    SummaryType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The caption shown for the type in the sequence column of a total row. */
    public String getDesc() {
        return this == SUM ? ResManager.loadKDString("合计", "SummaryType_0", "bos-entity-core") : "";
    }
}
