// Stand-in for the platform's serialization binder: the type a data entity is written and read as.
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectSerializationBinder {

    private final DynamicObjectType type;
    private boolean onlyDbProperty = true;

    public DynamicObjectSerializationBinder(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getType() {
        return type;
    }

    public void setOnlyDbProperty(boolean onlyDbProperty) {
        this.onlyDbProperty = onlyDbProperty;
    }
}
