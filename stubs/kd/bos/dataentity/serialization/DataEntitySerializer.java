// Stand-in for the platform's data entity serializer: data classes to and from JSON (fastjson).
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.ClassDataEntityType;

public class DataEntitySerializer {

    private DataEntitySerializer() {
    }

    /** The JSON of a data object. */
    public static String serializerToString(Object dataEntity) {
        return JSON.toJSONString(dataEntity, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** The data object of that type read from its JSON; the type is a data class's (OrmUtils.getDataEntityType). */
    public static Object deSerializerFromString(String text, IDataEntityType type) {
        if (text == null) {
            return null;
        }
        if (!(type instanceof ClassDataEntityType)) {
            throw new IllegalArgumentException("not the type of a data class: " + type);
        }
        return JSON.parseObject(text, ((ClassDataEntityType) type).getBeanClass());
    }
}
