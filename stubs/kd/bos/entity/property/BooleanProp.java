// Stand-in for the platform's check box field property (stored as '1' / '0').
package kd.bos.entity.property;

import java.sql.Types;

public class BooleanProp extends FieldProp {

    public BooleanProp() {
        setPropertyType(Boolean.class);
        setDbType(Types.CHAR);
    }

    @Override
    public Object getDefaultValue() {
        return Boolean.FALSE;
    }

    @Override
    public String getClientType() {
        return "checkbox";
    }
}
