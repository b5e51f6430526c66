// Stand-in for the platform's design-time field control of a form: the control showing one entity field.
package kd.bos.metadata.form.control;

import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<FieldAp> {

    private Field<?> field;

    public Field<?> getField() {
        return field;
    }

    public void setField(Field<?> field) {
        this.field = field;
    }
}
