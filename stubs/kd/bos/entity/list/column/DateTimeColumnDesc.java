// Stand-in for the platform's column description of a date-time field: the value as text in the field's pattern.
package kd.bos.entity.list.column;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.DateTimeProp;

public class DateTimeColumnDesc extends AbstractColumnDesc {

    private String displayFormatString;
    private String mask;

    public DateTimeColumnDesc(String key, IDataEntityProperty fieldProp, IDataEntityProperty srcFieldProp) {
        super(key, fieldProp.getName(), srcFieldProp);
    }

    public void setDisplayFormatString(String displayFormatString) {
        this.displayFormatString = displayFormatString;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    /** A date in the display format (else the field's own); other values as read. */
    @Override
    public Object getValue(DynamicObject rowData) {
        Object value = super.getValue(rowData);
        if (value instanceof Date) {
            DateTimeProp prop = (DateTimeProp) getSrcFieldProp();
            return displayFormatString != null && !displayFormatString.isEmpty()
                    ? new java.text.SimpleDateFormat(displayFormatString).format((Date) value)
                    : prop.format(rowData, (Date) value);
        }
        return value;
    }
}
