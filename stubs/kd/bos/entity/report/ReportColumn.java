// Stand-in for the platform's report column: a field of the report's rows, which may refer to base data.
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.NumberFormatProvider;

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

    private LocaleString width;
    private boolean picture;
    private boolean desensitized;
    private transient DynamicProperty fieldProperty;

    @SimplePropertyAttribute(name = "Width")
    public LocaleString getWidth() {
        return width;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    @SimplePropertyAttribute(name = "Picture")
    public boolean isPicture() {
        return picture;
    }

    public void setPicture(boolean picture) {
        this.picture = picture;
    }

    public boolean isDesensitized() {
        return desensitized;
    }

    public void setDesensitized(boolean desensitized) {
        this.desensitized = desensitized;
    }

    /** The property of the report's row type this column shows; set when the row type is built. */
    public DynamicProperty getFieldProperty() {
        return fieldProperty;
    }

    public void setFieldProperty(DynamicProperty fieldProperty) {
        this.fieldProperty = fieldProperty;
    }

    /** The key of the column's cell in a row's data ("." as "_"). */
    public String getDateIndex() {
        return fieldKey == null ? null : fieldKey.replace(".", "_");
    }

    /** The column for the client grid: its key, header, type, width and visibility. */
    @Override
    public Map<String, Object> createColumn() {
        Map<String, Object> col = new HashMap<>();
        col.put("dataIndex", getDateIndex());
        col.put("header", getCaption());
        col.put("fieldType", fieldType);
        if (width != null) {
            col.put("w", width.getLocaleValue());
        }
        col.put("visible", !hide);
        return col;
    }

    /** The column's value in the row; a base data value shows its name. */
    public Object getValue(DynamicObject row, NumberFormatProvider numberFormatProvider) {
        Object value = row.get(fieldKey);
        if (value instanceof DynamicObject) {
            DynamicObject data = (DynamicObject) value;
            return data.getDynamicObjectType().getProperty("name") != null ? data.get("name") : data.getPkValue();
        }
        return value;
    }

    /** The number formats of the page's rows for these columns. */
    public static NumberFormatProvider initNumberFormatProvider(DynamicObjectCollection rows, List<ReportColumn> columns) {
        return new NumberFormatProvider();
    }
}
