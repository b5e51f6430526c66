// Stand-in for the platform's entity type: a bill, basedata or entry with its fields and entries.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class EntityType extends DynamicObjectType {

    public EntityType() {
    }

    public EntityType(String name) {
        super(name);
    }

    /**
     * The field of that key on this type or any of its entries (field keys are unique in an
     * entity), or null; "entry.field" looks in that entry only.
     */
    public IDataEntityProperty findProperty(String name) {
        if (name == null) {
            return null;
        }
        IDataEntityProperty property = getProperty(name);
        if (property != null) {
            return property;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            IDataEntityProperty entry = getProperty(name.substring(0, dot));
            return entry instanceof EntryProp
                    ? ((EntityType) ((EntryProp) entry).getItemType()).findProperty(name.substring(dot + 1)) : null;
        }
        for (IDataEntityProperty entry : getProperties()) {
            if (entry instanceof EntryProp) {
                property = ((EntityType) ((EntryProp) entry).getItemType()).findProperty(name);
                if (property != null) {
                    return property;
                }
            }
        }
        return null;
    }
}
