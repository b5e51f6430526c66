// Stand-in for the platform's sharding (XDB) metadata service: the entities the scenario's "xdb" parameter lists are sharded, no other.
package kd.bos.xdb.mservice;

import java.util.Collection;

import kd.bos.mvc.SystemParameters;

public class ShardingMetadataServiceImpl implements ShardingMetadataService {

    /** The scenario parameter listing the sharded entities: {"xdb": ["entity number", ...]}. */
    public static final String XDB_PARAMETERS = "xdb";

    @Override
    public boolean isXDBEnableByEntity(String entityNumber) {
        Object entities = SystemParameters.getValues().get(XDB_PARAMETERS);
        return entityNumber != null && entities instanceof Collection && ((Collection<?>) entities).contains(entityNumber);
    }
}
