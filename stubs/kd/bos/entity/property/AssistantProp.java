// Stand-in for the platform's assistant data field property (a reference to an assistant data item).
package kd.bos.entity.property;

public class AssistantProp extends BasedataProp {
}
