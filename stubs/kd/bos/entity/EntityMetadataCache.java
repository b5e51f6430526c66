// Stand-in for the platform's entity metadata cache: the entity types registered from the scenario.
package kd.bos.entity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new HashMap<>();
    private static final Map<String, Map<String, List<Map<String, Object>>>> NET_CTRL = new HashMap<>();

    private EntityMetadataCache() {
    }

    /** Drops every registered type (a new scenario starts clean). */
    public static synchronized void clear() {
        TYPES.clear();
        NET_CTRL.clear();
    }

    public static synchronized void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    /** Sets the entity's network-control groups: group id -> operations ({"operationKey": ...}). */
    public static synchronized void registerNetCtrlOperate(String entityId, Map<String, List<Map<String, Object>>> groups) {
        NET_CTRL.put(entityId, groups);
    }

    public static synchronized MainEntityType getDataEntityType(String entityName) {
        MainEntityType type = TYPES.get(entityName);
        if (type == null) {
            throw new KDException(new ErrorCode("bos.metadata.notfound", "Entity {0} is not defined."), entityName);
        }
        return type;
    }

    /** A copy of the entity type holding only its pk and the named top-level properties. */
    public static MainEntityType getSubDataEntityType(String entityName, Collection<String> properties) {
        return (MainEntityType) getDataEntityType(entityName).subType(properties);
    }

    /** The entity's network-control groups, empty when it has none. */
    public static synchronized Map<String, List<Map<String, Object>>> getDataEntityNetCtrlOperate(String entityId) {
        Map<String, List<Map<String, Object>>> groups = NET_CTRL.get(entityId);
        return groups != null ? groups : Collections.<String, List<Map<String, Object>>>emptyMap();
    }
}
