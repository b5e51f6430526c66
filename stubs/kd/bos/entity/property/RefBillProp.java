// Stand-in for the platform's reference-to-bill field property: holds a bill of another entity.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;

public class RefBillProp extends DynamicComplexProperty implements IRefBillField, IFieldHandle {

    private String billEntityId;
    private boolean showOnlyAudited;

    public RefBillProp() {
        setPropertyType(DynamicObject.class);
    }

    @Override
    public String getBillEntityId() {
        return billEntityId;
    }

    public void setBillEntityId(String billEntityId) {
        this.billEntityId = billEntityId;
    }

    /** Whether only audited bills may be picked. */
    public boolean isShowOnlyAudited() {
        return showOnlyAudited;
    }

    public void setShowOnlyAudited(boolean showOnlyAudited) {
        this.showOnlyAudited = showOnlyAudited;
    }

    /** The referenced bill's reference type, made from the bill entity when not set. */
    @Override
    public IDataEntityType getComplexType() {
        IDataEntityType type = super.getComplexType();
        if (type != null) {
            return type;
        }
        MainEntityType billType = EntityMetadataCache.getDataEntityType(billEntityId);
        return billType == null ? null : RefEntityType.of(billType);
    }
}
