/*
 * Plain holder for one cell style rule: the column key, the foreground and background colours, a
 * degree, and the row condition. Plugins fill a list of these in setCellStyleRules.
 */
package kd.bos.report.events;

/**
 * 单元格样式规则：满足条件的行，该列单元格的前景色、背景色
 */
public class CellStyleRule {

    /**
     * The key of the column whose cells the rule colours.
     */
    private String fieldKey;
    private String foreColor;
    private String backgroundColor;
    /**
     * Defaults to 0 when never set.
     */
    private int degree;
    /**
     * The condition is kept as a string. Nothing in this class evaluates it.
     */
    private String condition;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
