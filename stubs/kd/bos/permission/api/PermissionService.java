// Stand-in for the platform's permission service interface.
package kd.bos.permission.api;

public interface PermissionService {

    /** The user's field rules on the entity of the app, or null when none are configured. */
    FieldControlRules getFieldControlRules(long userId, String appId, String entityId);

    /** The dimension objects (orgs) the user may use for the permission item on the entity of the app. */
    HasPermDimObjResult getHasPermDimObjs(long userId, String appId, String entityId, String permItemId);

    /** Whether the user has the permission item on the entity of the app. */
    boolean checkPermission(long userId, String appId, String entityId, String permItemId);

    /** The user's data rule on the base data a field of the entity refers to; null when none. */
    kd.bos.orm.query.QFilter getDataRuleForBdProp(long userId, String appId, kd.bos.dataentity.metadata.IDataEntityType entityType,
            String propName, String permItemId, java.util.List<Long> orgIds, java.util.Map<String, Object> params);
}
