// Stand-in for the platform's grid configuration row: a user's setting of one grid column (width, order, hidden, frozen).
package kd.bos.entity.operate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class GridConfigurationRow implements Serializable {

    private static final long serialVersionUID = 1L;

    private LocaleString fieldName;
    private int colWidth;
    private String textAlign;
    private String fieldKey;
    private boolean hide;
    private boolean freeze;
    private List<GridConfigurationRow> children = new ArrayList<>();

    public GridConfigurationRow() {
    }

    public GridConfigurationRow(LocaleString fieldName, int colWidth, String textAlign, String fieldKey, boolean hide, boolean freeze) {
        this.fieldName = fieldName;
        this.colWidth = colWidth;
        this.textAlign = textAlign;
        this.fieldKey = fieldKey;
        this.hide = hide;
        this.freeze = freeze;
    }

    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    public int getColWidth() {
        return colWidth;
    }

    public void setColWidth(int colWidth) {
        this.colWidth = colWidth;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public boolean isFreeze() {
        return freeze;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    public List<GridConfigurationRow> getChildren() {
        return children;
    }

    public void setChildren(List<GridConfigurationRow> children) {
        this.children = children == null ? new ArrayList<>() : children;
    }
}
