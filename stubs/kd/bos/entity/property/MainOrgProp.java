// Stand-in for the platform's main organisation field property of a bill.
package kd.bos.entity.property;

public class MainOrgProp extends OrgProp {
}
