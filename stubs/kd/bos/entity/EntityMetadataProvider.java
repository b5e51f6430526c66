// Stand-in for the platform's shared (distributed) metadata provider; the stand-in keeps one metadata store, that of EntityMetadataCache.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityType;

public class EntityMetadataProvider {

    /** The entity type the shared store holds for that number, or null. */
    public IDataEntityType getDataEntityType(String entityNumber) {
        return EntityMetadataCache.getDataEntityType(entityNumber);
    }
}
