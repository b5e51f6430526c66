// Stand-in for the platform's form operation: an operation of a form, by key and type.
package kd.bos.form.operate;

public class FormOperate {

    private final String operateKey;
    private final String operateType;

    public FormOperate(String operateKey, String operateType) {
        this.operateKey = operateKey;
        this.operateType = operateType;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getOperateType() {
        return operateType;
    }

    /** The permission item the operation is checked against; none by default. */
    public String getPermissionItemId() {
        return null;
    }
}
