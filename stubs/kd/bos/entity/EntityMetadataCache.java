// Stand-in for the platform's entity metadata cache: the entity types registered from the scenario.
package kd.bos.entity;

import kd.bos.entity.filter.FilterCondition;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.Operations;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new HashMap<>();
    private static final Map<String, Map<String, List<Map<String, Object>>>> NET_CTRL = new HashMap<>();
    private static final Map<String, List<Map<String, String>>> OPERATIONS = new HashMap<>();

    private EntityMetadataCache() {
    }

    /** Drops every registered type (a new scenario starts clean). */
    public static synchronized void clear() {
        TYPES.clear();
        NET_CTRL.clear();
        OPERATIONS.clear();
    }

    public static synchronized void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    /** Sets the entity's network-control groups: group id -> operations ({"operationKey": ...}). */
    public static synchronized void registerNetCtrlOperate(String entityId, Map<String, List<Map<String, Object>>> groups) {
        NET_CTRL.put(entityId, groups);
    }

    /** Sets the entity's operations: {"key": ..., "type": "save" | "delete" | "modify" ...}. */
    public static synchronized void registerOperations(String entityId, List<Map<String, String>> operations) {
        OPERATIONS.put(entityId, operations);
    }

    /** The entity's operations, none when it defines none. */
    public static synchronized Operations getDataEntityOperations(String entityId) {
        return new Operations(OPERATIONS.get(entityId));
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

    private static final Map<String, FilterCondition> BASEDATA_FIELD_FILTERS = new HashMap<>();

    /** Sets the filter condition configured on a base data field of the entity (null removes it). */
    public static synchronized void registerBaseDataFieldFilterMeta(String entityName, String fieldName, FilterCondition condition) {
        if (condition == null) {
            BASEDATA_FIELD_FILTERS.remove(entityName + "." + fieldName);
        } else {
            BASEDATA_FIELD_FILTERS.put(entityName + "." + fieldName, condition);
        }
    }

    /** The filter condition configured on the base data field of the entity, null when it has none. */
    public static synchronized FilterCondition getBaseDataFieldFilterMeta(String entityName, String fieldName) {
        return BASEDATA_FIELD_FILTERS.get(entityName + "." + fieldName);
    }
}
