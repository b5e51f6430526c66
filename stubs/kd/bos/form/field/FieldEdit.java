// Stand-in for the platform's field editor control: edits a field of the page's model.
package kd.bos.form.field;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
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

    /** The property of the page's entity that the field edits, or null without a model or such a property. */
    public IDataEntityProperty getProperty() {
        IDataModel model = getModel();
        return model == null ? null : model.getProperty(getFieldKey());
    }

    /** Enables or locks the field (its key) on a row of its entry, or everywhere with row -1. */
    public void setEnable(String key, boolean enable, int row) {
        getClientProxy().invokeControlMethod(key, "setEnable", enable, row);
    }
}
