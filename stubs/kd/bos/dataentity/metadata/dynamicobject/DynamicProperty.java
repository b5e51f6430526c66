// Stand-in for the platform's dynamic property: name, column, caption and value type of one slot.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty, Cloneable {

    private String name;
    private String alias;
    private LocaleString displayName;
    private IDataEntityType parent;
    private int ordinal;
    private Class<?> propertyType = Object.class;

    public DynamicProperty() {
    }

    public DynamicProperty(String name, Class<?> propertyType) {
        this.name = name;
        this.propertyType = propertyType;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName != null ? displayName : new LocaleString(name);
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(Class<?> propertyType) {
        this.propertyType = propertyType;
    }

    @Override
    public Object getValue(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(this);
    }

    /**
     * The value of a row of the property's type; a row of another type (a query's row, whose
     * properties are named by the select fields) is read by the property's name, null when it has none.
     */
    @Override
    public Object getValueFast(Object dataEntity) {
        DynamicObject row = (DynamicObject) dataEntity;
        if (row.getDataEntityType() != getParent()) {
            return row.containsProperty(getName()) ? row.get(getName()) : null;
        }
        return getValue(dataEntity);
    }

    @Override
    public void setValue(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).set(this, value);
    }

    /** The value a new object starts with. */
    public Object getDefaultValue() {
        return null;
    }

    /** A copy of this property, not yet registered on a type. */
    public DynamicProperty copy() {
        try {
            return (DynamicProperty) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
