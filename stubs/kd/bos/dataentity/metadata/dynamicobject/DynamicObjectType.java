// Stand-in for the platform's dynamic entity type: registered properties, each with its ordinal.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.clr.DataEntityType;

/**
 * Registering a property gives it this type as parent and the next ordinal, and a simple property
 * marked as primary key becomes the type's key. subType clones the type and re-registers copies of
 * the key and the named properties, so their ordinals restart from zero.
 */
public class DynamicObjectType extends DataEntityType implements Cloneable {

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public void registerProperty(DynamicProperty property) {
        property.setParent(this);
        property.setOrdinal(properties.size());
        properties.add(property);
        if (property instanceof ISimpleProperty && ((ISimpleProperty) property).isPrimaryKey()) {
            primaryKey = (ISimpleProperty) property;
        }
    }

    /** The property of that name (case-insensitive), or null. */
    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    @Override
    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }

    /** A copy of this type holding only the primary key and the properties of those names. */
    public DynamicObjectType subType(Collection<String> names) {
        DynamicObjectType copy;
        try {
            copy = (DynamicObjectType) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        copy.properties = new DataEntityPropertyCollection();
        copy.primaryKey = null;
        for (IDataEntityProperty property : properties) {
            boolean wanted = property == primaryKey;
            for (String name : names) {
                wanted |= property.getName().equalsIgnoreCase(name.trim());
            }
            if (wanted) {
                copy.registerProperty(((DynamicProperty) property).copy());
            }
        }
        return copy;
    }
}
