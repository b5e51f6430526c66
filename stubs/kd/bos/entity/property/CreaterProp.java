// Stand-in for the platform's creator field property: the user who created the record.
package kd.bos.entity.property;

public class CreaterProp extends UserProp {
}
