// Stand-in for the platform's text field property.
package kd.bos.entity.property;

import java.sql.Types;

public class TextProp extends FieldProp {

    public TextProp() {
        setPropertyType(String.class);
        setDbType(Types.VARCHAR);
    }
}
