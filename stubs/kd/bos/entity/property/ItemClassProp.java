// Stand-in for the platform's item-class field property: a reference whose entity is named by a type field.
package kd.bos.entity.property;

public class ItemClassProp extends BasedataProp {

    private String typePropName;

    /** The field holding the referenced entity's name. */
    public String getTypePropName() {
        return typePropName;
    }

    public void setTypePropName(String typePropName) {
        this.typePropName = typePropName;
    }
}
