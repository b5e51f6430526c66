// Stand-in for the platform's basedata field property: holds the referenced object, stores its pk.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class BasedataProp extends DynamicComplexProperty implements IBasedataField {

    private String baseEntityId;
    private String displayProp = "name";
    private boolean mustInput;

    public BasedataProp() {
        setPropertyType(DynamicObject.class);
    }

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** The referenced type, looked up by the base entity id when not set. */
    @Override
    public IDataEntityType getComplexType() {
        IDataEntityType type = super.getComplexType();
        return type != null ? type : EntityMetadataCache.getDataEntityType(baseEntityId);
    }

    /** The property of the referenced object shown for it. */
    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    @Override
    public String getClientType(String fieldKey) {
        int dot = fieldKey == null ? -1 : fieldKey.lastIndexOf('.');
        if (dot >= 0) {
            IDataEntityProperty sub = ((MainEntityType) getComplexType()).findProperty(fieldKey.substring(dot + 1));
            if (sub instanceof FieldProp) {
                return ((FieldProp) sub).getClientType();
            }
        }
        return "text";
    }
}
