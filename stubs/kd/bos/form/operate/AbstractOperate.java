// Stand-in for the platform's operation base: an operation of an entity, by key and type, on the rows picked in a list.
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

    /** The operation's type ("delete", "disable", "enable" ...). */
    public String getType() {
        return type;
    }

    /** The operation of that type: a delete, a status conversion (disable, enable), else a plain one. */
    public static AbstractOperate create(String operateKey, String type) {
        if ("delete".equals(type)) {
            return new kd.bos.entity.operate.Delete(operateKey);
        } else if ("disable".equals(type) || "enable".equals(type)) {
            return new kd.bos.entity.operate.StatusConvert(operateKey, type);
        }
        return new AbstractOperate(operateKey, type) {
        };
    }
}
