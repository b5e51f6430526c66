// Stand-in for the platform's quantity field property.
package kd.bos.entity.property;

public class QtyProp extends DecimalProp {

    @Override
    public String getClientType() {
        return "qty";
    }
}
