// Stand-in for the platform's snapshot factory: the primary key snapshot of an object as it is now.
package kd.bos.data;

import kd.bos.dataentity.entity.PkSnapshot;
import kd.bos.dataentity.metadata.IDataEntityType;

public class PkSnapshotFactory {

    private PkSnapshotFactory() {
    }

    /** The snapshot of the object's primary key value in the type's table. */
    public static PkSnapshot createDataEntitiesSnapshot(IDataEntityType type, Object dataEntity) {
        Object pk = type.getPrimaryKey() == null ? null : type.getPrimaryKey().getValue(dataEntity);
        return new PkSnapshot(type.getAlias() != null ? type.getAlias() : type.getName(), new Object[] {pk});
    }
}
