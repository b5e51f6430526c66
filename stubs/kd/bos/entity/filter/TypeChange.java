// Stand-in for the platform's type change helper: converts values to the type of an entity's primary key.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class TypeChange {

    /**
     * The ids as values of the type's primary key: numbers for a long or integer key (blank text
     * gives 0), text otherwise; nulls are dropped.
     */
    public static List<Object> getRealPkList(IDataEntityType type, List<Object> ids) {
        List<Object> pks = new ArrayList<>();
        if (ids == null) {
            return pks;
        }
        Class<?> pkType = pkType(type);
        for (Object id : ids) {
            if (id == null) {
                continue;
            }
            pks.add(convert(pkType, id));
        }
        return pks;
    }

    /** One id as a value of the type's primary key (see getRealPkList); null stays null. */
    public static Object getRealPk(IDataEntityType type, Object id) {
        return id == null ? null : convert(pkType(type), id);
    }

    private static Class<?> pkType(IDataEntityType type) {
        ISimpleProperty primaryKey = type == null ? null : type.getPrimaryKey();
        return primaryKey == null ? Long.class : primaryKey.getPropertyType();
    }

    private static Object convert(Class<?> pkType, Object id) {
        String text = id.toString().trim();
        if (pkType == Long.class || pkType == long.class) {
            return text.isEmpty() ? 0L : Long.valueOf(text);
        }
        if (pkType == Integer.class || pkType == int.class) {
            return text.isEmpty() ? 0 : Integer.valueOf(text);
        }
        return id instanceof String ? id : text;
    }
}
