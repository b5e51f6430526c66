// Stand-in for the platform's package-data event: one cell of a list or report row about to be
// sent to the client; a listener may change its shown value or cancel the formatting.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient DynamicObject rowData;
    private final transient Object value;
    private transient Object formatValue;
    private boolean cancel;

    /** The source is the column the cell belongs to. */
    public PackageDataEvent(Object column, DynamicObject rowData, Object value) {
        super(column);
        this.rowData = rowData;
        this.value = value;
        this.formatValue = value;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public Object getValue() {
        return value;
    }

    /** The value as it will be shown; the raw value until formatted. */
    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }

    /** True: the cell keeps no formatted value (it is sent blank). */
    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    private final java.util.List<String> noLinkKey = new java.util.ArrayList<>();
    private final java.util.List<String> noMergeKey = new java.util.ArrayList<>();

    /** The columns whose cell in this row shows no link. */
    public java.util.List<String> getNoLinkKey() {
        return noLinkKey;
    }

    /** The columns whose cell in this row is not merged. */
    public java.util.List<String> getNoMergeKey() {
        return noMergeKey;
    }
}
