// Stand-in for the platform's design-time entity metadata: the fields of an entity (and its entries), made from its runtime type.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.metadata.entity.businessfield.AmountField;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.TextField;

public class EntityMetadata {

    private final MainEntityType entityType;

    public EntityMetadata(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public String getKey() {
        return entityType.getName();
    }

    /**
     * The fields of the entity and its entries; each property of the kinds text, integer, long integer,
     * decimal and amount gives a field of that kind, any other property (a sub-kind too) a plain field.
     */
    public List<Field<?>> getFields() {
        List<Field<?>> fields = new ArrayList<>();
        addFields(entityType, fields);
        return fields;
    }

    private static void addFields(EntityType type, List<Field<?>> fields) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                addFields((EntityType) ((EntryProp) property).getItemType(), fields);
                continue;
            }
            Field<?> field = fieldOf(property);
            field.setKey(property.getName());
            fields.add(field);
        }
    }

    @SuppressWarnings("rawtypes")
    private static Field<?> fieldOf(IDataEntityProperty property) {
        Class<?> kind = property.getClass();
        if (kind == AmountProp.class) {
            return new AmountField();
        } else if (kind == LongProp.class) {
            return new BigIntField();
        } else if (kind == IntegerProp.class) {
            return new IntegerField();
        } else if (kind == DecimalProp.class) {
            return new DecimalField();
        } else if (kind == TextProp.class) {
            return new TextField();
        }
        return new Field();
    }
}
