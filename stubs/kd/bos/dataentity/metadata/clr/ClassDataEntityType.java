// Stand-in for the platform's ORM type of a data class: the class's bean properties, stored as the entity its annotation names.
package kd.bos.dataentity.metadata.clr;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * The type of a plain data class: one simple property per bean property of a simple type (text,
 * number, boolean, date), named as the bean property. Its name is the entity named by the
 * class's {@link DataEntityTypeAttribute}, else the class name; the primary key is the
 * property "pkId" when the class has one, else "id".
 */
public class ClassDataEntityType extends DataEntityType {

    private final Class<?> beanClass;

    public ClassDataEntityType(Class<?> beanClass) {
        this.beanClass = beanClass;
        DataEntityTypeAttribute attribute = beanClass.getAnnotation(DataEntityTypeAttribute.class);
        this.name = attribute != null ? attribute.name() : beanClass.getName();
        this.displayName = new LocaleString(beanClass.getSimpleName());
        try {
            BeanInfo info = Introspector.getBeanInfo(beanClass, Object.class);
            for (PropertyDescriptor descriptor : info.getPropertyDescriptors()) {
                if (descriptor.getReadMethod() != null && descriptor.getWriteMethod() != null && isSimple(descriptor.getPropertyType())) {
                    BeanProperty property = new BeanProperty(descriptor);
                    property.setParent(this);
                    property.setOrdinal(properties.size());
                    properties.add(property);
                }
            }
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        BeanProperty pk = (BeanProperty) (properties.get("pkId") != null ? properties.get("pkId") : properties.get("id"));
        if (pk != null) {
            pk.setPrimaryKey(true);
            primaryKey = pk;
        }
    }

    private static boolean isSimple(Class<?> type) {
        return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type) || type == Boolean.class
                || Date.class.isAssignableFrom(type) || type == BigDecimal.class;
    }

    public Class<?> getBeanClass() {
        return beanClass;
    }

    @Override
    public Object createInstance() {
        try {
            return beanClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** A bean property: reads and writes the object through its getter and setter. */
    public static class BeanProperty extends DynamicSimpleProperty {

        private final transient Method getter;
        private final transient Method setter;

        BeanProperty(PropertyDescriptor descriptor) {
            super(descriptor.getName(), descriptor.getPropertyType());
            this.getter = descriptor.getReadMethod();
            this.setter = descriptor.getWriteMethod();
        }

        @Override
        public Object getValue(Object dataEntity) {
            try {
                return getter.invoke(dataEntity);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }

        /** Sets the value converted to the property's type (numbers, text, booleans from '1'/'0'); null leaves a primitive as it is. */
        @Override
        public void setValue(Object dataEntity, Object value) {
            Object converted = convert(getPropertyType(), value);
            if (converted == null && getPropertyType().isPrimitive()) {
                return;
            }
            try {
                setter.invoke(dataEntity, converted);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }

        private static Object convert(Class<?> type, Object value) {
            if (value == null || type.isInstance(value)) {
                return value;
            }
            String text = value.toString().trim();
            if (type == String.class) {
                return value.toString();
            }
            if (type == long.class || type == Long.class) {
                return value instanceof Number ? ((Number) value).longValue() : text.isEmpty() ? null : Long.valueOf(text);
            }
            if (type == int.class || type == Integer.class) {
                return value instanceof Number ? ((Number) value).intValue() : text.isEmpty() ? null : Integer.valueOf(text);
            }
            if (type == boolean.class || type == Boolean.class) {
                return "1".equals(text) || "true".equalsIgnoreCase(text);
            }
            if (type == BigDecimal.class) {
                return new BigDecimal(text);
            }
            return value;
        }
    }
}
