// Stand-in for the platform's entry property: the rows of an entry (EntryType) of a bill.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

public class EntryProp extends DynamicCollectionProperty {

    /** The type of the entry's rows. */
    public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getDynamicCollectionItemPropertyType() {
        return getItemType();
    }
}
