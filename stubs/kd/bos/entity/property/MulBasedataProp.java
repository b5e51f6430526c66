// Stand-in for the platform's multi-select basedata property: a collection of references.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

public class MulBasedataProp extends DynamicCollectionProperty {

    private String baseEntityId;
    private String orgFunc = "";

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getOrgFunc() {
        return orgFunc;
    }

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }

    /** The referenced entity. */
    public kd.bos.dataentity.metadata.IDataEntityType getComplexType() {
        return kd.bos.entity.EntityMetadataCache.getDataEntityType(baseEntityId);
    }

    /** The field's own org field; none. */
    public String getOrgProp() {
        return null;
    }

    /** The pk of an item row's reference ("fbasedataid_id"). */
    public String getRefIdProp() {
        return "fbasedataid_id";
    }

    /** Sets the items of the object to the referenced objects of those pks ("fbasedataid" of each item row). */
    public void setFieldValue(kd.bos.entity.datamodel.IDataModel model, kd.bos.dataentity.entity.DynamicObject dataEntity, Object[] pks) {
        kd.bos.dataentity.entity.DynamicObjectCollection items = (kd.bos.dataentity.entity.DynamicObjectCollection) dataEntity.get(this);
        items.clear();
        java.util.Map<Object, kd.bos.dataentity.entity.DynamicObject> loaded = kd.bos.data.BusinessDataReader.loadFromCache(pks,
                (kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType) getComplexType());
        for (Object pk : pks) {
            if (loaded.containsKey(pk)) {
                items.addNew().set("fbasedataid", loaded.get(pk));
            }
        }
    }
}
