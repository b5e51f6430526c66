// Stand-in for the platform's complex dynamic property: a reference to one object of another type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicComplexProperty extends DynamicProperty {

    private IDataEntityType complexType;

    public IDataEntityType getComplexType() {
        return complexType;
    }

    public void setComplexType(IDataEntityType complexType) {
        this.complexType = complexType;
    }

    /** The referenced type as a dynamic object type. */
    public DynamicObjectType getDynamicComplexPropertyType() {
        return (DynamicObjectType) getComplexType();
    }
}
