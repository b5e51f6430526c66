// Stand-in for the platform's flex metadata: flex types by id, each the entity whose fields are its dimensions.
package kd.bos.entity.flex;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;

public class FlexEntityMetaUtils {

    private static final List<String> FLEX_ENTITIES = new ArrayList<>();

    private FlexEntityMetaUtils() {
    }

    /** The id of the flex type of that flex entity (given on first use). */
    public static synchronized int getFlexTypeId(String flexEntity) {
        if (!FLEX_ENTITIES.contains(flexEntity)) {
            FLEX_ENTITIES.add(flexEntity);
        }
        return FLEX_ENTITIES.indexOf(flexEntity) + 1;
    }

    /** The dimensions of the flex type: the flex entity's fields but its primary key, in their order. */
    public static synchronized List<FlexProperty> getFlexProperties(int flexTypeId) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(FLEX_ENTITIES.get(flexTypeId - 1));
        List<FlexProperty> properties = new ArrayList<>();
        for (IDataEntityProperty field : type.getProperties()) {
            if (field != type.getPrimaryKey()) {
                properties.add(new FlexProperty(field.getName(), field.getDisplayName(), field instanceof BasedataProp ? "1" : "3"));
            }
        }
        return properties;
    }
}
