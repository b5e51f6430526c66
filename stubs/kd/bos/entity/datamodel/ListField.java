// Stand-in for the platform's list field: a field key of the list query and the property it reads.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.FieldColumnDesc;
import kd.bos.entity.list.column.TimeColumnDesc;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.filter.SortType;

public class ListField {

    private String fieldName;

    public ListField() {
    }

    /** A field of that key; its field name is the key until set otherwise. */
    public ListField(String fieldName) {
        this.fieldName = fieldName;
        this.key = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    private String key;
    private IDataEntityProperty srcFieldProp;
    private String entityName;

    /** The list field key (the column's field key, dots kept); the field name when not set. */
    public String getKey() {
        return key != null ? key : fieldName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The entity property the field reads (for "customer.name" the bill's "customer"); null until resolved. */
    public IDataEntityProperty getSrcFieldProp() {
        return srcFieldProp;
    }

    public void setSrcFieldProp(IDataEntityProperty srcFieldProp) {
        this.srcFieldProp = srcFieldProp;
    }

    private IDataEntityProperty fieldProp;

    /**
     * The property that holds the field's value in the rows of the list query (of the query's
     * return type); null until a query type resolved it (getColumnDesc) or it was set.
     */
    public IDataEntityProperty getFieldProp() {
        return fieldProp;
    }

    public void setFieldProp(IDataEntityProperty fieldProp) {
        this.fieldProp = fieldProp;
    }

    /**
     * The column description that takes the field's cell value from a row of the query: a time
     * field's shows it as a time of day, any other field's the value as read. The field's property
     * in the query's return type (when given) becomes getFieldProp. The main organisation field and
     * forExport (a cell of an export file) do not change how the stand-in reads a value.
     */
    public AbstractColumnDesc getColumnDesc(DynamicObjectType returnEntityType, String mainOrg, boolean forExport) {
        if (returnEntityType != null) {
            IDataEntityProperty property = returnEntityType.getProperty(getFieldName());
            if (property != null) {
                this.fieldProp = property;
            }
        }
        if (srcFieldProp instanceof TimeProp) {
            return new TimeColumnDesc(getKey(), getFieldName(), srcFieldProp);
        }
        return new FieldColumnDesc(getKey(), getFieldName(), srcFieldProp);
    }

    /** The entity (or, in a query entity, the alias of the joined entity) holding the field. */
    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    private boolean visible = true;
    private boolean client;
    private boolean seq;
    private SortType sortType;
    private ListField controlField;

    /** Whether the column of the field is shown (a hidden field is still queried). */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Whether the field's values are sent to the client rows. */
    public boolean isClient() {
        return client;
    }

    public void setClient(boolean client) {
        this.client = client;
    }

    /** Whether the field is the row number of the list (no stored field behind it). */
    public boolean isSeq() {
        return seq;
    }

    public void setSeq(boolean seq) {
        this.seq = seq;
    }

    /** The order the column asks for, or null. */
    public SortType getSortType() {
        return sortType;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    /**
     * The field whose value decides how this one is read (the type field of an item-class field,
     * the base data id of a flex field), or null.
     */
    public ListField getControlField() {
        return controlField;
    }

    public void setControlField(ListField controlField) {
        this.controlField = controlField;
    }

    /** The key of the list column the field belongs to (the same as getKey). */
    public String getListFieldKey() {
        return getKey();
    }

    public void setListFieldKey(String listFieldKey) {
        setKey(listFieldKey);
    }

    private boolean lookup;

    public void setLookup(boolean lookup) {
        this.lookup = lookup;
    }

    private int summary;

    /** The summary type's value (kd.bos.entity.list.SummaryType): 1 summed, 0 not. */
    public int getSummary() {
        return summary;
    }

    public void setSummary(int summary) {
        this.summary = summary;
    }
}
