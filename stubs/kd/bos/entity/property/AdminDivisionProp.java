// Stand-in for the platform's administrative division field property (the division's id as text).
package kd.bos.entity.property;

public class AdminDivisionProp extends TextProp {
}
