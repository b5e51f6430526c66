// Stand-in for the platform's column description of a time-of-day field (seconds after midnight).
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class TimeColumnDesc extends ColumnDesc {

    public TimeColumnDesc(String key, String fieldName, IDataEntityProperty srcFieldProp) {
        super(key, fieldName, srcFieldProp);
    }

    /**
     * In a list column (format parameter "columntype" = "listcolumn") a number of seconds is shown
     * as "HH:mm:ss"; otherwise, and for any other value, the value as read.
     */
    @Override
    public Object getValue(DynamicObject rowData) {
        Object value = super.getValue(rowData);
        if ("listcolumn".equals(getFormatParams().get("columntype")) && value instanceof Number) {
            int seconds = ((Number) value).intValue();
            return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return value;
    }
}
