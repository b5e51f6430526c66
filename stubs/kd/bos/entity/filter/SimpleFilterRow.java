// Stand-in for the platform's simple filter row: one configured condition (field, compare type id, values, brackets, logic).
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimpleFilterRow implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldName;
    private String compareType;
    private List<Object> value = new ArrayList<>();
    private String leftBracket = "";
    private String rightBracket = "";
    /** "0" and, "1" or: the logic to the next row. */
    private String logic = "0";

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public List<Object> getValue() {
        return value;
    }

    public void setValue(List<Object> value) {
        this.value = value == null ? new ArrayList<>() : value;
    }

    public String getLeftBracket() {
        return leftBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }
}
