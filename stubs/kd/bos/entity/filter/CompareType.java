// Stand-in for the platform's filter compare type: an id, its caption and the operation it applies to a field.
package kd.bos.entity.filter;

import java.io.Serializable;

/**
 * A compare type of the filter metadata. The operate is one of "=", "<>", ">", ">=", "<", "<=",
 * "like" (contains), "not like", "startwith", "endwith", "in", "not in", "between", "is null",
 * "is not null", "today".
 */
public class CompareType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String operate;
    private boolean needInput = true;
    private boolean multi;
    private String className;
    private String inputCtlType;

    public CompareType() {
    }

    public CompareType(String id, String name, String operate) {
        this.id = id;
        this.name = name;
        this.operate = operate;
        this.needInput = !"is null".equals(operate) && !"is not null".equals(operate) && !"today".equals(operate);
        this.multi = "in".equals(operate) || "not in".equals(operate) || "between".equals(operate);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The operation applied to the field (see the class comment). */
    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    /** The value sent to the client for the compare type: its operation. */
    public String getValue() {
        return operate;
    }

    /** Whether the compare type takes values from the user. */
    public boolean isNeedInput() {
        return needInput;
    }

    public void setNeedInput(boolean needInput) {
        this.needInput = needInput;
    }

    /** Whether the compare type takes several values. */
    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    /** The class computing a compare type that needs no input (a date range ...), or null. */
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /** The client control the value is typed in, null for the field's own control. */
    public String getInputCtlType() {
        return inputCtlType;
    }

    public void setInputCtlType(String inputCtlType) {
        this.inputCtlType = inputCtlType;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CompareType && id != null && id.equals(((CompareType) obj).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
