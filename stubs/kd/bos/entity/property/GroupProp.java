// Stand-in for the platform's group field property: a reference to the record's group.
package kd.bos.entity.property;

public class GroupProp extends BasedataProp {
}
