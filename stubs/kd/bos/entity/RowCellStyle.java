// Stand-in for the platform's row cell style: a style one cell of an exported row takes.
package kd.bos.entity;

public class RowCellStyle {

    private String fieldKey;
    private String foreColor;
    private String backColor;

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

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }
}
