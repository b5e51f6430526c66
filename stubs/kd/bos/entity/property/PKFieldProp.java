// Stand-in for the platform's text primary key field property.
package kd.bos.entity.property;

public class PKFieldProp extends TextProp {

    public PKFieldProp() {
        setPrimaryKey(true);
    }
}
