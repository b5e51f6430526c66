// Stand-in for the platform's column description of an entity field: the cell value, masked for display when the field is.
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class ColumnDesc extends AbstractColumnDesc {

    public ColumnDesc(String key, String fieldName, IDataEntityProperty srcFieldProp) {
        super(key, fieldName, srcFieldProp);
    }

    /** The value as shown in that language: a field with a masking type shows a star for each character. */
    public Object getDesensitizeValue(String lang, DynamicObject rowData, Object value) {
        if (value != null && getSrcFieldProp() instanceof ISimpleProperty && ((ISimpleProperty) getSrcFieldProp()).getPrivacyType() != 0L) {
            return value.toString().replaceAll(".", "*");
        }
        return value;
    }
}
