// Stand-in for the platform's column description of a plain field: the cell shows the field's value as the query read it.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FieldColumnDesc extends ColumnDesc {

    public FieldColumnDesc(String key, String fieldName, IDataEntityProperty srcFieldProp) {
        super(key, fieldName, srcFieldProp);
    }
}
