// Stand-in for the platform's data model of a page: a new data entity of the form's entity, or the
// bill that the show parameter names, read from the stand-in database.
package kd.bos.mvc.form;

import kd.bos.bill.BillShowParameter;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;

public class FormDataModel implements IDataModel {

    private final MainEntityType entityType;
    private DynamicObject dataEntity;

    /** A form whose entity is not defined has no data. */
    public FormDataModel(FormShowParameter parameter) {
        String entityId = parameter.getFormConfig().getEntityTypeId();
        this.entityType = entityType(entityId);
        Object pkId = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        if (entityType == null) {
            dataEntity = null;
        } else if (pkId != null) {
            dataEntity = BusinessDataReader.loadSingle(pkId, entityType);
        } else {
            dataEntity = entityType.createInstance();
        }
    }

    private static MainEntityType entityType(String entityId) {
        try {
            return EntityMetadataCache.getDataEntityType(entityId);
        } catch (KDException e) {
            return null;
        }
    }

    @Override
    public MainEntityType getDataEntityType() {
        return entityType;
    }

    /** The page's data made anew, with the fields' defaults. */
    @Override
    public void createNewData() {
        dataEntity = entityType.createInstance();
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public IDataEntityProperty getProperty(String name) {
        return entityType == null ? null : entityType.findProperty(name);
    }

    @Override
    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        IDataEntityProperty property = getProperty(name);
        if (property instanceof kd.bos.entity.property.BasedataProp && value != null && !(value instanceof DynamicObject)) {
            // a base data field holds the referenced object: the pk set is read
            value = BusinessDataReader.loadSingle(value, (kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType)
                    ((kd.bos.entity.property.BasedataProp) property).getComplexType());
        }
        dataEntity.set(name, value);
    }
}
