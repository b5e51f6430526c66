// Stand-in for the platform's register-property listener: a property (e.g. a flex field) whose
// extra properties (its dimensions) the list model registers in its query entity.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IRegisterPropertyListener {

    /** The property the extra properties belong to. */
    IDataEntityProperty getDataEntityProperty();
}
