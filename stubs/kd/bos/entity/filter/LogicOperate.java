// Stand-in for the platform's filter row logic: how a row joins the next one.
package kd.bos.entity.filter;

public enum LogicOperate {

    /** Joined by AND: "0". */
    AND("0"),
    /** Joined by OR: "1". */
    OR("1");

    private final String value;

    LogicOperate(String value) {
        this.value = value;
    }

    /** The value a filter row's "Logic" holds (see FilterBuilder.getFiledLogic). */
    public String getValue() {
        return value;
    }
}
