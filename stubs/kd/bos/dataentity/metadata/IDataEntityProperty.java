// Stand-in for the platform's data entity property: a named, typed slot of an entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {

    String getName();

    /** The database column of the property (blank when it is not stored). */
    String getAlias();

    LocaleString getDisplayName();

    /** The entity type that holds the property. */
    IDataEntityType getParent();

    Class<?> getPropertyType();

    int getOrdinal();

    Object getValue(Object dataEntity);

    /** The value without checks; as getValue. */
    default Object getValueFast(Object dataEntity) {
        return getValue(dataEntity);
    }

    void setValue(Object dataEntity, Object value);

    /** Sets the value without checks; as setValue. */
    default void setValueFast(Object dataEntity, Object value) {
        setValue(dataEntity, value);
    }
}
