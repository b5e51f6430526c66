// Stand-in for the platform's metadata annotation: a getter whose list holds items of a control's metadata.
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CollectionPropertyAttribute {

    /** The JSON key; the bean property name when empty. */
    String name() default "";

    /** The item type; an item's own "_Type_" may name a subtype. */
    Class<?> collectionItemPropertyType() default Object.class;
}
