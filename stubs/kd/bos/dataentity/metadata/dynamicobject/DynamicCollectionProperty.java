// Stand-in for the platform's collection dynamic property: rows of an item type (entries).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DynamicCollectionProperty extends DynamicProperty {

    private DynamicObjectType itemType;

    public DynamicCollectionProperty() {
        setPropertyType(DynamicObjectCollection.class);
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }
}
