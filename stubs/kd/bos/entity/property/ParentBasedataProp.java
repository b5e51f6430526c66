// Stand-in for the platform's parent field property of a tree basedata.
package kd.bos.entity.property;

public class ParentBasedataProp extends BasedataProp {
}
