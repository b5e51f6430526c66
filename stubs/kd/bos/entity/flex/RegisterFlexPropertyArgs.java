// Stand-in for the platform's flex dimension registration: one dimension of a flex field, as told to a listener.
package kd.bos.entity.flex;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.property.BasedataProp;

public class RegisterFlexPropertyArgs implements IRegisterPropertyListener {

    private final MainEntityType entityType;
    private final IDataEntityProperty dataEntityProperty;
    private final IDataEntityProperty dimensionProp;

    public RegisterFlexPropertyArgs(MainEntityType entityType, IDataEntityProperty dataEntityProperty, IDataEntityProperty dimensionProp) {
        this.entityType = entityType;
        this.dataEntityProperty = dataEntityProperty;
        this.dimensionProp = dimensionProp;
    }

    /** The flex entity holding the dimensions. */
    public MainEntityType getEntityType() {
        return entityType;
    }

    /** The flex field. */
    @Override
    public IDataEntityProperty getDataEntityProperty() {
        return dataEntityProperty;
    }

    public IDataEntityProperty getDimensionProp() {
        return dimensionProp;
    }

    /** The dimension as a basedata reference, or null for a plain value dimension. */
    public BasedataProp getBaseProp() {
        return dimensionProp instanceof BasedataProp ? (BasedataProp) dimensionProp : null;
    }
}
