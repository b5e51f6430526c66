// Stand-in for the platform's ORM annotation of a data class: the entity it is stored as.
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The entity (defined in the scenario's "entities") whose table holds objects of the class;
 * each bean property is stored in the entity's field of the same key (lower case).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataEntityTypeAttribute {

    /** The entity name. */
    String name();
}
