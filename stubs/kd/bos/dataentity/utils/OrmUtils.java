// Stand-in for the platform's ORM helpers: the data entity type of a plain data class.
package kd.bos.dataentity.utils;

import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.ClassDataEntityType;

public class OrmUtils {

    private static final ConcurrentHashMap<Class<?>, ClassDataEntityType> TYPES = new ConcurrentHashMap<>();

    private OrmUtils() {
    }

    /** The type of the class (see {@link ClassDataEntityType}), one per class. */
    public static IDataEntityType getDataEntityType(Class<?> cls) {
        return TYPES.computeIfAbsent(cls, ClassDataEntityType::new);
    }
}
