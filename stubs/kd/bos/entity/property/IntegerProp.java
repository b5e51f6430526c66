// Stand-in for the platform's integer field property.
package kd.bos.entity.property;

import java.sql.Types;

/**
 * Integer field: scale 0, default 0.
 */
public class IntegerProp extends DecimalProp {

    public IntegerProp() {
        setPropertyType(Integer.class);
        setDbType(Types.INTEGER);
        setScale(0);
    }

    @Override
    public Object getDefaultValue() {
        return 0;
    }

    @Override
    public String getClientType() {
        return "integer";
    }
}
