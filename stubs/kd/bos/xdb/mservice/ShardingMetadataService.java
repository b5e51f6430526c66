// Stand-in for the platform's sharding (XDB) metadata service interface.
package kd.bos.xdb.mservice;

public interface ShardingMetadataService {

    /** Whether the entity's data is sharded. */
    boolean isXDBEnableByEntity(String entityNumber);
}
