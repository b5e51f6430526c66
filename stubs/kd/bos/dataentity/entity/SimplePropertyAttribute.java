// Stand-in for the platform's metadata annotation: a getter whose value is a simple JSON value of a control's metadata.
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SimplePropertyAttribute {

    /** The JSON key; the bean property name when empty. */
    String name() default "";
}
