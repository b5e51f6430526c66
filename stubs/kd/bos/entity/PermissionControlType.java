// Stand-in for the platform's permission control type of an entity: which field is its data permission dimension.
package kd.bos.entity;

public class PermissionControlType {

    private String dataDimensionField;
    private boolean controlFunction;

    /** The field whose value is the permission dimension (an org field), null when not set. */
    public String getDataDimensionField() {
        return dataDimensionField;
    }

    public void setDataDimensionField(String dataDimensionField) {
        this.dataDimensionField = dataDimensionField;
    }

    /** Whether function permissions are checked on that dimension. */
    public boolean isControlFunction() {
        return controlFunction;
    }

    public void setControlFunction(boolean controlFunction) {
        this.controlFunction = controlFunction;
    }
}
