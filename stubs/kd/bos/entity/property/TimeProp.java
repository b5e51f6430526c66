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
}
