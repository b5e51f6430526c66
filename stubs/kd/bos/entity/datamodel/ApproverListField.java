// Stand-in for the platform's approver list field: the current approvers of each row's bill, read from the workflow rather than the bill's table.
package kd.bos.entity.datamodel;

public class ApproverListField extends ListField {

    public ApproverListField(String key) {
        super(key);
    }
}
