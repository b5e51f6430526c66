// Stand-in for the platform's field format context: the columns and rows a page of values is formatted for.
package kd.bos.form.field.format;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.column.AbstractColumnDesc;

public class FieldFormatContext {

    private final MainEntityType entityType;
    private final List<AbstractColumnDesc> columns;
    private final DynamicObjectCollection rows;
    private boolean forExport;
    private int perPageSize;

    public FieldFormatContext(MainEntityType entityType, List<AbstractColumnDesc> columns, DynamicObjectCollection rows) {
        this.entityType = entityType;
        this.columns = columns;
        this.rows = rows;
    }

    public void setForExport(boolean forExport) {
        this.forExport = forExport;
    }

    public void setPerPageSize(int perPageSize) {
        this.perPageSize = perPageSize;
    }
}
