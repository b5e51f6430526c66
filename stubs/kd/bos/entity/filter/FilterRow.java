// Stand-in for the platform's filter row: field, compare type, values, brackets and the logic joining it to the next row.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterRow {

    /** The row is joined to the next one by AND. */
    public static final int LOGIC_AND = 0;
    /** The row is joined to the next one by OR. */
    public static final int LOGIC_OR = 1;

    private MainEntityType mainType;
    private FilterObject filterObject;
    private FilterField filterField;
    private String leftBracket;
    private CompareType compareType;
    private List<String> value;
    private String rightBracket;
    private int logic;
    private boolean needParse = true;
    private boolean valueAsText;

    public FilterRow(MainEntityType mainType, FilterObject filterObject, FilterField filterField, String leftBracket,
            CompareType compareType, List<String> value, String rightBracket, int logic) {
        this.mainType = mainType;
        this.filterObject = filterObject;
        this.filterField = filterField;
        this.leftBracket = leftBracket == null ? "" : leftBracket;
        this.compareType = compareType;
        this.value = value == null ? new ArrayList<>() : value;
        this.rightBracket = rightBracket == null ? "" : rightBracket;
        this.logic = logic;
    }

    public MainEntityType getMainType() {
        return mainType;
    }

    public FilterObject getFilterObject() {
        return filterObject;
    }

    public FilterField getFilterField() {
        return filterField;
    }

    public String getLeftBracket() {
        return leftBracket;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public CompareType getCompareType() {
        return compareType;
    }

    public List<String> getValue() {
        return value;
    }

    /** {@link #LOGIC_AND} or {@link #LOGIC_OR}. */
    public int getLogic() {
        return logic;
    }

    /** Whether the row becomes a condition of the query (false: handled elsewhere, e.g. the main org). */
    public boolean isNeedParse() {
        return needParse;
    }

    public void setNeedParse(boolean needParse) {
        this.needParse = needParse;
    }

    /** Whether the row's values on a property of base data are given as written (a scheme's, a header's), not as the picked records' pks. */
    public void setValueAsText(boolean valueAsText) {
        this.valueAsText = valueAsText;
    }

    /** Whether the row has the values its compare type needs. */
    public boolean isValid() {
        return compareType != null && (!compareType.isNeedInput() || !value.isEmpty());
    }

    /**
     * The condition of the row on the field's full name; a value compare on a property of base data
     * ("customer.name") takes the values as the picked records' pks, on the base data's pk ("customer.id").
     */
    public QFilter toQFilter() {
        String operate = compareType.getOperate();
        boolean pks = !valueAsText && ("=".equals(operate) || "<>".equals(operate) || "in".equals(operate) || "not in".equals(operate));
        String field = (pks ? filterField.convertToId() : filterField).getFullFieldName();
        String first = value.isEmpty() ? null : value.get(0);
        switch (operate) {
            case "=":
                return value.size() > 1 ? new QFilter(field, "in", value) : new QFilter(field, "=", first);
            case "<>":
                return value.size() > 1 ? new QFilter(field, "not in", value) : new QFilter(field, "<>", first);
            case "like":
            case "not like":
                return new QFilter(field, operate, "%" + first + "%");
            case "startwith":
                return new QFilter(field, "like", first + "%");
            case "endwith":
                return new QFilter(field, "like", "%" + first);
            case "in":
            case "not in":
                return new QFilter(field, operate, value);
            case "between":
                QFilter between = new QFilter(field, ">=", first);
                if (value.size() > 1) {
                    between.and(new QFilter(field, "<=", value.get(1)));
                }
                return between;
            case "today":
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                Date start = calendar.getTime();
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                return new QFilter(field, ">=", start).and(new QFilter(field, "<", calendar.getTime()));
            case "is null":
            case "is not null":
                return new QFilter(field, operate, null);
            default:
                return new QFilter(field, operate, first);
        }
    }

    @Override
    public String toString() {
        return leftBracket + filterField + " " + (compareType == null ? "?" : compareType.getOperate()) + " " + value + rightBracket
                + (logic == LOGIC_OR ? " or" : " and");
    }
}
