// Stand-in for the platform's long integer field property (also the usual primary key).
package kd.bos.entity.property;

import java.sql.Types;

public class LongProp extends IntegerProp {

    public LongProp() {
        setPropertyType(Long.class);
        setDbType(Types.BIGINT);
    }

    @Override
    public Object getDefaultValue() {
        return 0L;
    }

    @Override
    public String getClientType() {
        return "long";
    }
}
