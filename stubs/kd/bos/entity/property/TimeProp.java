// Stand-in for the platform's time-of-day field property (seconds after midnight).
package kd.bos.entity.property;

import java.sql.Types;

public class TimeProp extends FieldProp {

    public TimeProp() {
        setPropertyType(Integer.class);
        setDbType(Types.INTEGER);
    }

    @Override
    public String getClientType() {
        return "time";
    }

    /** The field's value in the row as "HH:mm:ss"; "" when empty. */
    public String getBasePropDisplayValue(kd.bos.dataentity.entity.DynamicObject row) {
        Object value = row.get(getName());
        if (!(value instanceof Number)) {
            return "";
        }
        int seconds = ((Number) value).intValue();
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
