// Stand-in for the platform's report column group: a header over child columns.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class ReportColumnGroup extends AbstractReportColumn {

    private static final long serialVersionUID = 1L;

    private List<AbstractReportColumn> children = new ArrayList<>();

    @CollectionPropertyAttribute(name = "Children", collectionItemPropertyType = AbstractReportColumn.class)
    public List<AbstractReportColumn> getChildren() {
        return children;
    }

    public void setChildren(List<AbstractReportColumn> children) {
        this.children = children;
    }

    private String fieldKey;
    private LocaleString ctlTips;
    private String textAlign = "default";
    private boolean merge;

    @SimplePropertyAttribute(name = "FieldKey")
    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    @SimplePropertyAttribute(name = "CtlTips")
    public LocaleString getCtlTips() {
        return ctlTips;
    }

    public void setCtlTips(LocaleString ctlTips) {
        this.ctlTips = ctlTips;
    }

    @SimplePropertyAttribute(name = "TextAlign")
    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    /** A merged group shows its children in one cell. */
    @SimplePropertyAttribute(name = "Merge")
    public boolean isMerge() {
        return merge;
    }

    public void setMerge(boolean merge) {
        this.merge = merge;
    }

    /** The group's header over its children's columns. */
    @Override
    public Map<String, Object> createColumn() {
        Map<String, Object> col = new HashMap<>();
        col.put("header", getCaption());
        if (fieldKey != null) {
            col.put("dataIndex", fieldKey.replace(".", "_"));
        }
        List<Object> items = new ArrayList<>(children.size());
        for (AbstractReportColumn child : children) {
            items.add(child.createColumn());
        }
        col.put("children", items);
        return col;
    }
}
