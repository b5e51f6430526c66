// Stand-in for the platform's form operation: an operation of a form, by key and type.
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {

    public FormOperate(String operateKey, String operateType) {
        super(operateKey, operateType);
    }

    public String getOperateType() {
        return getType();
    }

    /** The permission item the operation is checked against; none by default. */
    public String getPermissionItemId() {
        return null;
    }
}
