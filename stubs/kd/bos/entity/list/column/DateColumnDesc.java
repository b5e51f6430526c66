// Stand-in for the platform's column description of a date field.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DateColumnDesc extends DateTimeColumnDesc {

    public DateColumnDesc(String key, IDataEntityProperty fieldProp, IDataEntityProperty srcFieldProp) {
        super(key, fieldProp, srcFieldProp);
    }
}
