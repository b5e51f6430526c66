// Stand-in for the platform's list field: a field key of the list query and the property it reads.
package kd.bos.entity.datamodel;

public class ListField {

    private String fieldName;

    public ListField() {
    }

    public ListField(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
