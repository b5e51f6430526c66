// Stand-in for the platform's bill status field property (a combo of status letters).
package kd.bos.entity.property;

public class BillStatusProp extends ComboProp {
}
