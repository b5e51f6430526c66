// Stand-in for the platform's operation base: an operation of an entity, by key and type.
package kd.bos.form.operate;

public abstract class AbstractOperate {

    private final String operateKey;
    private final String type;

    protected AbstractOperate(String operateKey, String type) {
        this.operateKey = operateKey;
        this.type = type;
    }

    public String getOperateKey() {
        return operateKey;
    }

    /** The operation's type ("save", "delete", "disable" ...). */
    public String getType() {
        return type;
    }
}
