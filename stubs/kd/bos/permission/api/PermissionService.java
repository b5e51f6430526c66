// Stand-in for the platform's permission service interface.
package kd.bos.permission.api;

public interface PermissionService {

    /** The user's field rules on the entity of the app, or null when none are configured. */
    FieldControlRules getFieldControlRules(long userId, String appId, String entityId);

    /** The dimension objects (orgs) the user may use for the permission item on the entity of the app. */
    HasPermDimObjResult getHasPermDimObjs(long userId, String appId, String entityId, String permItemId);
}
