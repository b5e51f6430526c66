// Stand-in for the platform's column description of a flex field.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FlexColumnDesc extends AbstractColumnDesc {

    private final String basePropertyKey;

    public FlexColumnDesc(String key, IDataEntityProperty fieldProp, IDataEntityProperty srcFieldProp, String basePropertyKey) {
        super(key, fieldProp.getName(), srcFieldProp);
        this.basePropertyKey = basePropertyKey;
    }
}
