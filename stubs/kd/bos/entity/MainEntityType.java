// Stand-in for the platform's main entity type: the top entity of a bill or basedata, with its table.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.MainOrgProp;

public class MainEntityType extends EntityType {

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    /** The name of the entity's main organisation field (a top-level MainOrgProp), or null. */
    public String getMainOrg() {
        for (IDataEntityProperty property : getProperties()) {
            if (property instanceof MainOrgProp) {
                return property.getName();
            }
        }
        return null;
    }

    private PermissionControlType permissionControlType = new PermissionControlType();

    /** The entity's permission control type (no dimension field unless set). */
    public PermissionControlType getPermissionControlType() {
        return permissionControlType;
    }

    public void setPermissionControlType(PermissionControlType permissionControlType) {
        this.permissionControlType = permissionControlType;
    }

    /** The database route of the entity's data; "sys" unless the definition sets one. */
    private String dbRouteKey = "sys";

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    /** Adds a property (a run-time one, e.g. a filter panel's field that is not stored). */
    public void addProperty(DynamicProperty property) {
        registerProperty(property);
    }
}
