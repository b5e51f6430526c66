// Stand-in for the platform's multi-currency sum field of a list: an amount field whose totals
// the list shows per currency.
package kd.bos.entity.datamodel;

import java.io.Serializable;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class MulCurrencyField implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldName;
    private boolean enabled = true;

    @SimplePropertyAttribute(name = "FieldName")
    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    @SimplePropertyAttribute(name = "Enabled")
    @DefaultValueAttribute("true")
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
