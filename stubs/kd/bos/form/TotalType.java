// Stand-in for the platform's report total types: where a report shows its totals.
package kd.bos.form;

public enum TotalType {
    Top("top"),
    Bottom("bottom"),
    TopAndBottom("topandbottom");

    private final String value;

    TotalType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The total type of that value (case ignored); null when none has it. */
    public static TotalType createTotalType(String value) {
        for (TotalType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
