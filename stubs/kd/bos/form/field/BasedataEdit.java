// Stand-in for the platform's base data field editor: picks a record of the referenced base data.
package kd.bos.form.field;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.BindingContext;

public class BasedataEdit extends FieldEdit {

    /** The picked record as the client shows it: [pk, name (the field's display property)]; null when none. */
    @Override
    public Object getBindingValue(BindingContext bindingContext) {
        Object value = super.getBindingValue(bindingContext);
        if (!(value instanceof DynamicObject)) {
            return value;
        }
        DynamicObject record = (DynamicObject) value;
        return new Object[] {record.getPkValue(), record.get(((BasedataProp) getProperty()).getDisplayProp())};
    }
}
