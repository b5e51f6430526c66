// Stand-in for the platform's field editor control: edits a field of the page's model.
package kd.bos.form.field;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    private String fieldKey;

    @SimplePropertyAttribute(name = "FieldKey")
    public String getFieldKey() {
        return fieldKey != null ? fieldKey : key;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }
}
