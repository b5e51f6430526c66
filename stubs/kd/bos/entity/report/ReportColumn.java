// Stand-in for the platform's report column: a field of the report's rows, which may refer to base data.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class ReportColumn extends AbstractReportColumn {

    private static final long serialVersionUID = 1L;

    /** The organisation base data. */
    private static final String ORG_ENTITY = "bos_org";

    private String fieldKey;
    private String fieldType;
    private String entityId;
    private String orgFuncs;
    private boolean hide;

    @SimplePropertyAttribute(name = "FieldKey")
    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    /** The column's field type ("text", "basedata" ...). */
    @SimplePropertyAttribute(name = "FieldType")
    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    /** The base data the column refers to, or null. */
    @SimplePropertyAttribute(name = "EntityId")
    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    /** The organisation functions ("01" administrative ...) of an organisation column. */
    @SimplePropertyAttribute(name = "OrgFuncs")
    public String getOrgFuncs() {
        return orgFuncs;
    }

    public void setOrgFuncs(String orgFuncs) {
        this.orgFuncs = orgFuncs;
    }

    /** Whether the column refers to the organisation base data. */
    public boolean isRefOrg() {
        return ORG_ENTITY.equals(entityId);
    }

    @SimplePropertyAttribute(name = "Hide")
    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
