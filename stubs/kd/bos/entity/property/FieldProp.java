// Stand-in for the platform's field property: a stored field of an entity with its client type.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class FieldProp extends DynamicSimpleProperty implements IFieldHandle {

    private boolean mustInput;
    private String privacyStrategy;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** The masking strategy of the definition ("mobile", "email" ...), or null. */
    public String getPrivacyStrategy() {
        return privacyStrategy;
    }

    public void setPrivacyStrategy(String privacyStrategy) {
        this.privacyStrategy = privacyStrategy;
        setPrivacyType(privacyStrategy == null ? 0L : 1L);
    }

    /** The column type the client grid shows the field with. */
    public String getClientType() {
        return "text";
    }

    private String filterControlType;
    private boolean dbIgnore;

    /** The filter control the field is filtered with, null for the one of its type. */
    public String getFilterControlType() {
        return filterControlType;
    }

    public void setFilterControlType(String filterControlType) {
        this.filterControlType = filterControlType;
    }

    /** Whether the field is not stored (a run-time field). */
    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }
}
