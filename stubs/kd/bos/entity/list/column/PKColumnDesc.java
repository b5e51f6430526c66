// Stand-in for the platform's primary key column of a list query (of the bill or of an entry).
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PKColumnDesc extends AbstractColumnDesc {

    public PKColumnDesc(String key, String fieldName, IDataEntityProperty srcFieldProp) {
        super(key, fieldName, srcFieldProp);
    }
}
