// Stand-in for the platform's hyperlink click event of a grid: the field and the row clicked.
package kd.bos.form.events;

import java.util.EventObject;

public class HyperLinkClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String fieldName;
    private final int rowIndex;

    public HyperLinkClickEvent(Object source, String fieldName, int rowIndex) {
        super(source);
        this.fieldName = fieldName;
        this.rowIndex = rowIndex;
    }

    private kd.bos.dataentity.entity.DynamicObject rowData;

    public HyperLinkClickEvent(Object source, String fieldName, int rowIndex, kd.bos.dataentity.entity.DynamicObject rowData) {
        this(source, fieldName, rowIndex);
        this.rowData = rowData;
    }

    /** The clicked row's data, when the grid gave it. */
    public kd.bos.dataentity.entity.DynamicObject getRowData() {
        return rowData;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
