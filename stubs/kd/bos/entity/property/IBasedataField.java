// Stand-in for the platform's basedata field interface: a reference to another entity's object.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;

public interface IBasedataField {

    /** The field's key. */
    String getName();

    /** The referenced entity's type. */
    IDataEntityType getComplexType();

    String getBaseEntityId();

    /** The client column type of a sub-field key such as "customer.name". */
    String getClientType(String fieldKey);
}
