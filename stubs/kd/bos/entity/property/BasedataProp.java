// Stand-in for the platform's basedata field property: holds the referenced object, stores its pk.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class BasedataProp extends DynamicComplexProperty implements IBasedataField, IFieldHandle {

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

    private List<QFilter> f7Filters = new ArrayList<>();

    /** The F7 filters configured on the field (QFilters on the referenced entity's fields). */
    public List<QFilter> getF7Filters() {
        return f7Filters;
    }

    public void setF7Filters(List<QFilter> f7Filters) {
        this.f7Filters = f7Filters == null ? new ArrayList<>() : f7Filters;
    }

    /** The configured F7 filters, the same for any app, form and list or bill. */
    @Override
    public List<QFilter> getF7InnerFilters(String appId, String billFormId, String entityId, boolean isList) {
        return new ArrayList<>(f7Filters);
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

    private String orgProp;

    /** The field's own org field, null when it names none. */
    @Override
    public String getOrgProp() {
        return orgProp;
    }

    public void setOrgProp(String orgProp) {
        this.orgProp = orgProp;
    }

    /** The property of the referenced pk ("xxx_id"): it sets the pk in this property's slot, read as the object once loaded. */
    public DynamicProperty getRefIdProp() {
        DynamicProperty refId = new DynamicProperty(getName() + "_id", Object.class);
        refId.setOrdinal(getOrdinal());
        refId.setParent(getParent());
        return refId;
    }
}
