// Stand-in for the platform's field editor control: edits a field of the page's model.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.form.BindingContext;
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

    /** The fields the editor filters by (a filter panel's field editor: its field). */
    public List<String> getFilterKeys() {
        return Collections.singletonList(getFieldKey());
    }

    /** The field's value in the bound data entity. */
    public Object getBindingValue(BindingContext bindingContext) {
        Object dataEntity = bindingContext.getDataEntity();
        return dataEntity instanceof DynamicObject ? ((DynamicObject) dataEntity).get(getFieldKey()) : null;
    }

    /** The filter items of a filter panel's field editor: each of its fields with the model's value. */
    public List<FilterItemInfo> getDefaultFilters() {
        List<FilterItemInfo> items = new ArrayList<>();
        for (String filterKey : getFilterKeys()) {
            items.add(new FilterItemInfo(filterKey, getModel().getValue(filterKey), "="));
        }
        return items;
    }

    /** The value the client posts back for the field goes into the model (a map is the control's state). */
    @Override
    public void postBack(Object value) {
        if (value instanceof java.util.Map) {
            super.postBack(value);
        } else {
            getModel().setValue(getFieldKey(), value);
        }
    }
}
