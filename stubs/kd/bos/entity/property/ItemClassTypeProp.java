// Stand-in for the platform's item-class type field property: holds the entity name an item-class field points to.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

public class ItemClassTypeProp extends TextProp {

    private List<String> baseEntityIds = new ArrayList<>();

    /** The entities the value may name, in order. */
    public List<String> getBaseEntityIds() {
        return baseEntityIds;
    }

    public void setBaseEntityIds(List<String> baseEntityIds) {
        this.baseEntityIds = baseEntityIds;
    }

    /** The types of those entities, by entity name. */
    public Map<String, DynamicObjectType> getItemTypes() {
        Map<String, DynamicObjectType> types = new LinkedHashMap<>();
        for (String entityId : baseEntityIds) {
            types.put(entityId, EntityMetadataCache.getDataEntityType(entityId));
        }
        return types;
    }
}
